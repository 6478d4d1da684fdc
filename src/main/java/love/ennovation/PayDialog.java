/*
 * Counts launches in the buyapp preferences and, once enough launches and time have passed, shows
 * a purchase prompt. free_app_launched records the count and first-launch time and calls
 * showPayDialog when both thresholds are met. That dialog cannot be cancelled, and its buttons
 * stay unclickable while a background countdown runs in the title. Yes opens the market link; No
 * stores the current time as the first launch, so the prompt waits another day.
 */
package love.ennovation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

public class PayDialog {
    // how long until we ask to buy,
    // in number of days
    private static final int DAYS_UNTIL_PROMPT = 1;
    // in number of launches
    private static final int LAUNCHES_UNTIL_PROMPT = 2;

    public static boolean free_app_launched(final Activity act, String appName, final String marketLink) {
    	SharedPreferences prefs = act.getSharedPreferences("buyapp", 0);

        SharedPreferences.Editor editor = prefs.edit();

        // The stored count defaults to 0, so the first launch gives 1 and the second gives 2,
        // which meets LAUNCHES_UNTIL_PROMPT.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero marks that no first-launch time has been stored yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait atleast n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // One day is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, computed in int; with a first
            // launch at noon, a launch at noon the next day or later shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            	showPayDialog(act, marketLink);
            	return true;
            }
            else editor.apply();
        }
        else editor.apply();
        return false;
    }

    public static void showPayDialog(final Activity act, final String marketLink) {
        final AlertDialog payDialog = buildDialog(act);
        payDialog.setTitle(act.getString(love.hifibase.R.string.buy_title));
        payDialog.setMessage(act.getString(love.hifibase.R.string.buy_long));

        payDialog.setButton(AlertDialog.BUTTON_POSITIVE, act.getString(love.hifibase.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)));
            }
        });

        payDialog.setButton(AlertDialog.BUTTON_NEGATIVE, act.getString(love.hifibase.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting the first launch while the count is already at least 2 means the
                // prompt returns on the first launch a day after this click.
                long date_firstLaunch = System.currentTimeMillis();
                SharedPreferences prefs = act.getSharedPreferences("buyapp", 0);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.apply();

                payDialog.dismiss();
            }
        });
        payDialog.setCancelable(false);
        payDialog.show();

        // The buttons are fetched after show(), since AlertDialog only creates them then.
        payDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
        payDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setClickable(false);


        // Count down in the title before the buttons become clickable
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Thirteen one-second ticks: the title shows 13 down to 2, then the bare title on
                // the last tick, so the buttons unlock after about 13 seconds.
                int i = 13;
                while (i > 0) {
                    final int ii = i;
                    try {
                        // doInBackground runs off the UI thread, so each title change is posted to
                        // the activity's UI thread.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payDialog.setTitle(act.getString(love.hifibase.R.string.buy_title) + " " + (ii == 1 ? "" : ii));
                            }
                        });
                        Thread.sleep(1000);
                        i--;
                    } catch (InterruptedException e) {
                        // An interrupt ends the countdown early, and the buttons are still made
                        // clickable below.
                        break;
                    }
                }
                payDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
                payDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setClickable(true);
                return null;
            }
        }.execute();

    }

    public static AlertDialog buildDialog(Activity act) {
        AlertDialog.Builder builder;
        try {
        	// If the themed builder throws NoSuchMethodError, an unthemed builder on the activity
        	// is used instead.
        	builder = new AlertDialog.Builder(new ContextThemeWrapper(act, love.hifibase.R.style.LightDiaTheme));
        }
        catch (NoSuchMethodError e) {
            builder = new AlertDialog.Builder(act);
        }
        return builder.create();
    }
    
}
