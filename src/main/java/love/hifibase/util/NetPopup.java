package love.hifibase.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import love.hifibase.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPopup extends AsyncTask<String, String, String> {

     String popupServer;
     Context ctx;
        final String PREFIX = "netpop";
        final SharedPreferences pref;

        NetPopup(Context ctx, String svr) {
            this.popupServer = svr;
            this.ctx = ctx;
            pref = ctx.getSharedPreferences("PREF", 0);
        }

        @Override
        public String doInBackground(String... params) {
            return NetIO.wget(ctx, "https://" + popupServer);
        }

        @Override
        public void onPostExecute(String rawJSON) {
            // A null result means wget failed, so nothing is shown.
            if (rawJSON == null) {
                return;
            }

            // If the package lookup fails this stays -1, so every entry with a "vc" of 0 or more
            // qualifies.
            int thisVersionCode = -1;

            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                thisVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            try {
                JSONArray popuplist = new JSONArray(rawJSON);


                for (int i = 0; i < popuplist.length(); i++) {
                    JSONObject popup = popuplist.getJSONObject(i);


                    int msgVersionCode = -1;

                    try {
                        msgVersionCode = popup.getInt("vc");
                    } catch (JSONException e) {
                    }

                    // With versionCode 40 installed, an entry with "vc" 42 is shown and one with
                    // 40 is not.
                    if (msgVersionCode == -1 || thisVersionCode < msgVersionCode) {

                        displayDialog(popup);

                    }
                }

            } catch (JSONException e) {
            }
        }

        public void displayDialog(JSONObject showMe) throws JSONException {
            // A missing "title", "pkg" or "msg" throws here; the exception reaches the outer catch
            // in onPostExecute and stops the loop.
            final String title = showMe.getString("title");
            final String pkg = showMe.getString("pkg");
            final String msg = showMe.getString("msg");
            int mid = -1;
            final int mmid;
            boolean alreadyShown = false;

            if (showMe.has("id")) {
                mid = showMe.getInt("id");
                // Only the key's presence counts, and only the positive button ever writes it.
                if (pref.contains("NETPOPUP" + mid)) {
                    alreadyShown = true;
                }
            }

            mmid = mid;

            if (!alreadyShown) {
            new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(ctx.getResources().getString(R.string.uit_update_popup_now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // "pkg" is opened as-is with ACTION_VIEW, so it must be a URI some
                            // activity can handle.
                            Uri uri = Uri.parse(pkg);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                            ctx.startActivity(marketIntent);
                            if (mmid != -1) {
                                SharedPreferences.Editor edit = pref.edit();
                                edit.putBoolean("NETPOPUP" + mmid, true);
                                edit.apply();
                            }
                        }
                    })

                    .setNeutralButton(ctx.getResources().getString(R.string.uit_update_popup_later), new DialogInterface.OnClickListener() {
                        // "Later" only dismisses the dialog and records nothing, so the popup
                        // returns on the next check.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
            }
        }
    }
