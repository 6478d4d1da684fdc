// Part of the stand-in for the Google Play in-app billing helper (no billing server): a
// completed purchase. The stand-in's purchase flow always fails, so none is ever handed out.
package love.hifibase.iab_util;

public class Purchase {

    String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
