/*
 * Checks when PayDialog.free_app_launched shows a purchase dialog, driven by date_firstlaunch in
 * the "buyapp" preferences. The test rewrites that date before each call. The first call returns
 * false even with a date two days back, half a day returns false with no dialog shown, and a day
 * and a minute returns true with a showing dialog whose title starts with buy_title. Async tasks
 * run on a cached pool that the finally block shuts down, so the countdown thread does not outlive
 * the test.
 */
package love.ennovation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    @Test(timeout = 60000)
    public void promptsAfterTwoLaunchesAndADay() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = act.getSharedPreferences("buyapp", 0);
        long day = 24 * 3600 * 1000L;
        // the dialog's 13 s countdown runs on its own thread, stopped at the end
        ExecutorService countdown = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(countdown);
        try {
            prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * day).apply();
            assertFalse("first launch", PayDialog.free_app_launched(act, "app", "market://details?id=x"));
            prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - day / 2).apply();
            assertFalse("half a day", PayDialog.free_app_launched(act, "app", "market://details?id=x"));
            assertNull(ShadowDialog.getLatestDialog());

            // A day plus a minute, so the date is past the one-day mark however long the earlier
            // calls took.
            prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - day - 60000).apply();
            assertTrue(PayDialog.free_app_launched(act, "app", "market://details?id=x"));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertTrue(shadowOf(d).getTitle().toString().startsWith(act.getString(love.hifibase.R.string.buy_title)));
        } finally {
            countdown.shutdownNow();
        }
    }
}
