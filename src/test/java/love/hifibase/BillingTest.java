/*
 * Robolectric tests of how Main gates recording behind a purchase: the free recording limit, the
 * upsell dialog, the buy menu entry and the ad. setUp installs Host before each test, and launch
 * starts Main, selects the third format and lets queued work run. The first test records past a
 * forced one-second limit and expects the recording to stop with an upsell. It then starts
 * purchases from the dialog and from the menu and checks that neither unlocks anything. The second
 * test stores a purchase before launch and expects no limit, no ad and a rate entry in place of
 * buy.
 */
package love.hifibase;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import love.hifibase.iab_util.IabHelper;
import love.hifibase.persist.GrowthPersist;
import love.hifibase.persist.Persist;
import love.hifibase.persist.PersistPrefs;
import love.hifibase.service.AudioRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    Application app;
    Main main;

    @Before
    public void setUp() {
        Host.install();
        app = RuntimeEnvironment.getApplication();
    }

    Main launch() {
        main = Host.launch(new Intent(app, Main.class)).get();
        main.formatSpin.setSelection(2);
        Host.idle();
        return main;
    }

    boolean unlimited() {
        // Reads the stored preference rather than Main's fields, so the checks see what was saved.
        return PersistPrefs.getBoolean(app, "PREF_IAB_IS_UNLIMITED");
    }

    /**
     * Only a visible AdView that is a direct child of layout_frame counts; one nested deeper is
     * not found.
     */
    boolean adShown() {
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.layout_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            if (v instanceof AdView && v.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    /**
     * Searches the whole view tree depth-first for a TextView whose text equals text exactly.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    MenuItem buyItem() {
        // A fresh menu is built on each call, so its title reflects the purchase state at that
        // moment.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu.findItem(main.MENU_BUY);
    }

    /** Clicks to buy, sees the purchase flow launched, then lets the store answer on the main looper. */
    void buyAndIdle(Runnable click) {
        click.run();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!main.isIABPurchasing && !looper.isIdle()) looper.runOneTask();
        assertTrue("purchase flow launched", main.isIABPurchasing);
        Host.idle();
        // After the answer the flow has ended and the unlimited flag is still off.
        assertFalse(main.isIABPurchasing);
        assertFalse(unlimited());
    }

    @Test
    public void freeRecordingStopsAtTheLimitAndBuyingLeavesItUnpaid() throws Exception {
        // Before Main launches, the prefs hold one date eight days old and two dates added now.
        JSONArray stale = new JSONArray();
        stale.put(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        PersistPrefs.setJSONArray(app, PersistPrefs.PREF_TWITTER_DATES, stale);
        GrowthPersist.addTwitterDate(app);
        GrowthPersist.addTwitterDate(app);
        launch();
        assertTrue(main.isIABSetup);
        assertFalse(unlimited());
        // Parsed from a string resource, e.g. a lite_rec_time of 300 gives an expected limit of
        // 420.
        int limit = Integer.parseInt(app.getString(R.string.lite_rec_time)) + 2 * 60;

        final AudioRecorder rec = main.mBoundRecService;
        main.recButton.performClick();
        assertFalse(rec.IS_UNLIMITED);
        assertEquals(limit, rec.REC_TIME_LIMIT);
        // The limit is forced to one second so the stop happens well inside the 15 s wait.
        rec.REC_TIME_LIMIT = 1;
        Host.waitFor("the recording to stop by itself with the upsell", 15000, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Passes only once recording has stopped, the recorder is released, one file is
                // listed and a showing dialog contains the unlock_time text.
                return !rec.isRecording && rec.recorder == null && main.fileList.getAdapter().getCount() == 1
                        && d != null && d.isShowing() && shows(d.getWindow().getDecorView(), app.getString(R.string.unlock_time));
            }
        });
        Persist p = (Persist) main.fileList.getAdapter().getItem(0);
        assertTrue("length " + p.recTime, p.recTime >= 2 && p.recTime <= 3);

        final AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.buy_title), upsell.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        buyAndIdle(new Runnable() {
            public void run() {
                upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });

        final MenuItem buy = buyItem();
        // Without a purchase the menu entry offers the sell pitch.
        assertEquals(app.getString(R.string.uit_sell_pitch_menu), buy.getTitle().toString());
        buyAndIdle(new Runnable() {
            public void run() {
                main.onOptionsItemSelected(buy);
            }
        });

        // Recording again after both attempts still has the free limit, the ad and the upsell
        // button.
        main.recButton.performClick();
        assertFalse(rec.IS_UNLIMITED);
        assertEquals(limit, rec.REC_TIME_LIMIT);
        assertTrue(adShown());
        assertTrue(main.btnRecordingUpsell.isShown());
        RecordTest.stop(main);
    }

    @Test
    public void recordedPurchaseLiftsTheLimitAndHidesTheUpsell() throws Exception {
        // The purchase is stored before launch, so Main starts already unlocked.
        IabHelper.recordPurchaseForTest(app, "hificorder_product_unlimited_time");
        launch();
        assertTrue(unlimited());
        assertFalse(adShown());
        assertEquals(View.GONE, main.btnRecordingUpsell.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_recording_upsell).getVisibility());

        MenuItem rate = buyItem();
        assertEquals(app.getString(R.string.uit_rate), rate.getTitle().toString());
        // With the purchase, the menu entry opens a view intent instead of a purchase flow.
        main.onOptionsItemSelected(rate);
        assertFalse(main.isIABPurchasing);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());

        AudioRecorder rec = main.mBoundRecService;
        main.recButton.performClick();
        assertTrue(rec.IS_UNLIMITED);
        rec.REC_TIME_LIMIT = 1;
        // Runs 2.6 s of work, past the one-second limit; the recording must still be going.
        Host.run(2600);
        assertTrue("still recording past the limit", rec.isRecording);
        assertFalse(main.btnRecordingUpsell.isShown());
        RecordTest.stop(main);
    }
}
