// Stand-in for the Google Play in-app billing helper. There is no billing server and the user
// never pays: setup succeeds, the inventory holds only purchases a test recorded with
// recordPurchaseForTest (none by default), and every purchase flow ends in failure.
// Setup and inventory answer at once on the calling thread; a purchase flow answers later on the
// main thread, as the store's purchase screen would.
package love.hifibase.iab_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final String TAG = "IabHelper";
    static final String PREFS = "iab_stub_purchases";

    Context mContext;

    public IabHelper(Context ctx, String base64PublicKey) {
        // base64PublicKey is ignored here, while the sample helper keeps it to verify purchase
        // signatures.
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.v(TAG, "startSetup");
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Set<String> skus = new HashSet<String>(
                mContext.getSharedPreferences(PREFS, 0).getAll().keySet());
        Log.v(TAG, "queryInventoryAsync " + skus);
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."),
                new Inventory(skus));
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        // There is no check that setup ran or that no other async operation is pending, which the
        // sample helper enforces with IllegalStateException.
        Log.v(TAG, "launchPurchaseFlow " + sku);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                        "Billing unavailable, no purchase of " + sku), null);
            }
        });
    }

    /** No purchase flow is ever left pending, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        // Only logs, where the sample helper also unbinds from the billing service.
        Log.v(TAG, "dispose");
    }

    /** For tests only: records sku as bought, so later inventory queries report it. */
    public static void recordPurchaseForTest(Context ctx, String sku) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(PREFS, 0).edit();
        edit.putBoolean(sku, true);
        edit.commit();
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
