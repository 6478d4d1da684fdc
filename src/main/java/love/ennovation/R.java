package love.ennovation;

public final class R {
    public static final class drawable {
        public static final int amazon_appstore_logo=0x7f020000;
        public static final int btn_close=0x7f020004;
        public static final int close=0x7f02000a;
        public static final int close_sel=0x7f02000b;
        public static final int gplay=0x7f020030;
        public static final int later=0x7f02003d;
        public static final int tstore_logo=0x7f020064;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class id {
        public static final int action_settings=0x7f080048;
        public static final int btn_rate_later=0x7f080024;
        public static final int btn_rate_no=0x7f080025;
        public static final int btn_rate_rate=0x7f080023;
        public static final int buttonHolder=0x7f080014;
        public static final int cmdLogin=0x7f080016;
        public static final int cmdSignup=0x7f080015;
        public static final int relativeLayout1=0x7f080022;
    }
    public static final class layout {
        public static final int dia=0x7f030004;
        public static final int image_dia=0x7f030007;
    }
    public static final class menu {
        public static final int main=0x7f0d0001;
    }
    public static final class string {
        public static final int action_settings=0x7f0b0002;
        public static final int buy_long=0x7f0b000e;
        public static final int buy_title=0x7f0b000f;
        public static final int hello_world=0x7f0b0036;
        public static final int no=0x7f0b003d;
        public static final int ui_dontshow=0x7f0b004c;
        public static final int ui_helprate1=0x7f0b004e;
        public static final int ui_helprate2=0x7f0b004f;
        public static final int ui_later=0x7f0b0050;
        public static final int yes=0x7f0b0084;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c0000;
        public static final int LightDiaButton=0x7f0c0001;
        public static final int LightDiaTheme=0x7f0c0002;
        public static final int LightTheme=0x7f0c0003;
    }
}
