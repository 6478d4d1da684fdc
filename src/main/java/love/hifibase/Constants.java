/*
 * Application-wide fixed values: a date pattern, app package names, in-app product ids, a log tag,
 * notification ids, key strings and an enum of UI text keys. Every member is static, so the values
 * are read through the class name and never through an instance.
 */
package love.hifibase;

public class Constants {
	/**
	 * The pattern uses only hyphens and underscores between fields, with no colons or slashes.
	 */
	public static final String DATE_STRING = "yyyy-MM-dd-HH_mm_ss";
	public static final String DROPBOX_PACKAGE = "com.dropbox.android";
	public static final String TWITTER_PACKAGE = "com.twitter.android";
	
	public static final String GOOGLE_PLAY_SKU_DROPBOX = "hificorder_product_cloud_upload";
	public static final String GOOGLE_PLAY_SKU_ADD_TIME = "hificorder_product_unlimited_time";

	public static final String HIFI_LOG_TAG = "HiFiLogTag";

	/**
	 * The six notification ids are distinct values from 1 to 6, so no two kinds share an id.
	 */
	public static final int NOTI_AUTO_UPLOAD = 6;

	public static final int NOTI_SINGLE_UPLOAD = 5;
	public static final int NOTI_RECORDING = 2;
	public static final int NOTI_REC_FINISHED = 1;
	public static final int NOTI_CONVERTING = 3;
	public static final int NOTI_PLAYING = 4;
	

	
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";
	
	
	/**
	 * Keys for UI texts. Ordinals follow declaration order, so inserting a member shifts the
	 * ordinal of every member after it.
	 */
	public static enum UIS {
		uit_play,
		uit_send,
		uit_edit_title,
		uit_delete,
		uit_compress,
		uit_enter_title,
		
		uit_space_warn_1,
		uit_space_warn_2,
		uit_check_space,
		uit_save,
		uit_see_full,
		
		uit_sell_pitch1,
		uit_sell_pitch2,
		uit_compressing,
		uit_compress_later,
		uit_notif_complete,
		uit_help,
		uit_sell_pitch_menu,
		uit_compressing_notif,
		uit_recording_ready,
		uit_recording_ready_long,
		uit_recording_long,
		uit_recording,
		uit_trans_popup_msg,
		uit_translate,
		uit_contact,
		uit_blog,
		uit_update_popup_now,
		uit_update_popup_later,
		uit_sample_rate_err,
		
		uit_plus60_message,
		uit_ok,
		uit_no,
		uit_playing,
		uit_dropdown_compressed,
		uit_dropdown_uncompressed,
		uit_compress_mp3,
		uit_download_freemp3_app,
		uit_rate,
		uit_settings,
		uit_edit
	}
	

	public static final String GOOGLE_PLAY_IAB_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

	/**
	 * The product is 604,800,000 ms, which is one week, and it fits in an int. The L suffix makes
	 * the result a long.
	 */
	public static final long TWITTER_TIME_ELAPSE = 60 * 60 * 24 * 7 * 1000L ;
	public static final String B1 = "YOUR_KEY_1";
	public static final String B2 = "YOUR_KEY_2" ;
}
