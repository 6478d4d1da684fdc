/*
 * A background task that turns the static AACToM4A.bytesRead counter into a percentage of fileSize
 * every 500 ms while isPolling stays true. Each percentage is posted under Main.E_PROG_UPDATE
 * through Util.sendPendingAndExtras. Only another thread setting isPolling to false ends the loop.
 */
package love.hifibase.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.todoroo.aacenc.AACToM4A;

import love.hifibase.Main;

public class FilePoller extends AsyncTask<String, String, String> {

    public boolean isPolling = true;
    public long fileSize;
    private Context ctx;

    public String m4af;
    int multiplier;

    public FilePoller(Context ctx,long filesize, String m4af, int multiplier) {
        Util.log("constructed:" + m4af);
        this.fileSize = filesize;
        this.m4af = m4af;
        this.multiplier = multiplier;
        this.ctx = ctx;
    }


    @Override
    protected String doInBackground(String... params) {
        Util.log("polling file:" + m4af);




        while (isPolling) {
            Util.log("m4a.bytes:" + AACToM4A.bytesRead);
            Util.log("fileSize" + fileSize);
            int prog = (int) (((float) AACToM4A.bytesRead/(float) fileSize) * 100f);
            if (multiplier != 1) {
                // Shifts progress for a later pass; with multiplier 2 and raw progress 50, this
                // gives 50 + 25 = 75, mapping the pass into the 50–100 range.
                prog = (100/multiplier)+(prog/multiplier);
            }
            Util.log("prog" + prog);

            Bundle update = new Bundle();
            update.putInt(Main.E_PROG_UPDATE,prog);

            Util.sendPendingAndExtras(ctx, Main.hProgUpdate, update);


            try {
                // The 500 ms sleep paces the updates; an interrupt is only logged and polling
                // continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Util.logException(e);
            }
        }

        return null;
    }

}
