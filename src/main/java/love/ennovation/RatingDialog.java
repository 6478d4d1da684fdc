/*
 * Decides on each launch whether to ask for a rating, using the PersistPrefs preferences.
 * app_launched counts launches and records the first-launch time. Once there have been at least
 * two launches and a day has passed, it calls showRateDialog with its own editor, which the
 * dialog's three buttons later write through. Later resets the first-launch time, while No and
 * Rate set dontshowagain, which stops every later call at the top.
 */
package love.ennovation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;

import love.hifibase.persist.PersistPrefs;

public class RatingDialog {
    // how long until we ask to rate,
    // in number of days
    private static final int DAYS_UNTIL_PROMPT = 1;
    // in number of launches
    private static final int LAUNCHES_UNTIL_PROMPT = 2;

    public static void app_launched(Activity act, String appName, String marketLink, int marketImage) {
        SharedPreferences prefs = PersistPrefs.getPrefs(act);
        // Once the flag is set, nothing is counted or stored on later launches.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time yet; this launch becomes the start of the one-day wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait atleast n days before prompting
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(act, editor, appName, marketLink, marketImage);
            }
        }
        // Applied whether or not the dialog appeared, so the count and first-launch time are saved
        // right away; the button handlers apply the same editor again with their own value.
        editor.apply();
    }

    public static void showRateDialog(final Activity act, final SharedPreferences.Editor editor, String appName, final String marketLink, final int marketImage) {
        View customLayout = act.getLayoutInflater().inflate(love.hifibase.R.layout.image_dia, null);
        // The title is the first prompt text, the app name followed by " ? ", then the second
        // prompt text.
        String title = act.getString(love.hifibase.R.string.ui_helprate1) + " " + appName + " ? " + act.getString(love.hifibase.R.string.ui_helprate2);
        AlertDialog dialog;
        // Falls back to an unthemed builder if the themed one throws NoSuchMethodError.
        try {
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(act, love.hifibase.R.style.LightDiaTheme))
                    .setTitle(title)
                    .setView(customLayout)
                    .create();
        }
        catch(NoSuchMethodError e) {
            dialog = new AlertDialog.Builder(act)
                    .setTitle(title)
                    .setView(customLayout)
                    .create();
        }
        final AlertDialog myDialog = dialog;
        myDialog.show();

        customLayout.findViewById(love.hifibase.R.id.btn_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the wait: the launch count stays at 2 or more, so the dialog can show
                // again on the first launch a day from now.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.apply();
                myDialog.dismiss();
            }
        });

        customLayout.findViewById(love.hifibase.R.id.btn_rate_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                myDialog.dismiss();
            }
        });

        ImageButton btnRate = (ImageButton) customLayout.findViewById(love.hifibase.R.id.btn_rate_rate);
        // marketImage is a drawable resource id chosen by the caller, shown on the rate button.
        btnRate.setImageResource(marketImage);
        customLayout.findViewById(love.hifibase.R.id.btn_rate_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)));
                myDialog.dismiss();
                // Rating also ends the prompts for good, the same as No.
                editor.putBoolean("dontshowagain", true);
                editor.apply();
            }
        });
    }
}
