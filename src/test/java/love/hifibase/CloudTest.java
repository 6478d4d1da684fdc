/*
 * Robolectric tests of the cloud upload paths: the per-file menu's sign-in and upload, the menu
 * toggle that starts and stops the automatic upload loop, the free-upload limit with its upsell
 * and purchase flag, and the single-file upload service. Each test writes WAVs into the recordings
 * folder, launches Main through Host, returns from sign-in with a pause and resume, then waits on
 * conditions. Results are read from three shared places: the temporary folder named by a system
 * property, the preferences holding the upload counter and toggle, and the notification with id 0.
 * launch must run before the helpers that read main or c.
 */
package love.hifibase;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import love.hifibase.persist.Persist;
import love.hifibase.persist.PersistPrefs;
import love.hifibase.service.AutoCloudService;
import love.hifibase.service.SingleSoundCloudService;
import love.hifibase.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * Uploads are expected to land in this folder; the rule makes a fresh one for each test and
     * deletes it afterwards, so file counts start at zero.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    File box;
    /**
     * Set by launch; the tests drive Main's lifecycle through it, for example pause then resume to
     * return from sign-in.
     */
    ActivityController<Main> c;
    Main main;

    @Before
    public void setUp() throws Exception {
        Host.install();
        app = RuntimeEnvironment.getApplication();
        box = tmp.newFolder("dropbox");
        // The system property carries the folder's path to the upload code, and the assertions
        // then count the files in box to see what was sent.
        System.setProperty("dropbox.folder", box.getPath());
    }

    @After
    public void tearDown() {
        // Cleared so the path of a folder the rule has deleted does not reach the next test run in
        // the same JVM.
        System.clearProperty("dropbox.folder");
    }

    /** A one-second 8 kHz mono WAV in the recordings folder. */
    File wav(String name) throws Exception {
        // At 8000 Hz for one second this is 8000 samples of 2 bytes: 16000 data bytes after the
        // 44-byte header, placed where Main's scan lists it.
        return EditTest.tone(new File(Util.getBaseDir(app), name + ".wav"), 8000, 1);
    }

    /**
     * The WAVs are written before launch so the first scan finds them, and the wait ends only when
     * the list holds exactly wavs rows.
     */
    void launch(final int wavs, boolean dropboxApp) throws Exception {
        for (int i = 0; i < wavs; i++) wav("take" + i);
        if (dropboxApp) {
            // A package record with the app's name makes the package manager report it installed;
            // without it the file menu offers an install instead of signing in.
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.dropbox.android";
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        c = Host.launch(new Intent(app, Main.class));
        main = c.get();
        Host.waitFor("the recordings listed", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return main.fileList.getAdapter() != null && main.fileList.getAdapter().getCount() == wavs;
            }
        });
    }

    /** Opens the file menu of the first row and clicks its Dropbox item (the last one). */
    void fileMenuDropbox() {
        ListView list = main.fileList;
        // Clicking row 0 with a freshly built view opens the file menu dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.idle();
        ListView menu = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // The label is checked before the click, so a reordered menu fails here rather than
        // running some other action.
        int last = menu.getAdapter().getCount() - 1;
        View row = menu.getAdapter().getView(last, null, menu);
        assertEquals("Dropbox", ((TextView) row.findViewById(R.id.img_list_txt)).getText().toString());
        menu.performItemClick(row, last, last);
        Host.idle();
    }

    /** The sign-in returns to Main, which then kicks off the upload loop. */
    void signInReturns() {
        // The menu action or toggle must already have opened a session before the return is
        // simulated.
        assertNotNull(main.dbSession);
        c.pause().resume();
        Host.idle();
    }

    int uploads() {
        return PersistPrefs.getInt(app, "PREF_NUM_AUTO_UPLOADS");
    }

    String notifText(Notification n) {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so the title
        // TextView can be read as text.
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(R.id.auto_notif_title)).getText().toString();
    }

    Notification notif() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void withoutTheDropboxAppItsInstallIsOffered() throws Exception {
        launch(1, false);
        fileMenuDropbox();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install DropBox?", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dropbox.android", market.getDataString());
        // Declining sign-in leaves no session and nothing uploaded.
        assertNull(main.dbSession);
        assertEquals(0, box.list().length);
    }

    @Test
    public void fileMenuSignsInAndUploadsEachRecording() throws Exception {
        launch(2, true);
        fileMenuDropbox();
        signInReturns();
        // The stored access key is what later lets a toggle start the loop with no new sign-in, as
        // the purchase step of the upsell test relies on.
        assertNotNull(PersistPrefs.getPrefs(app).getString("ACCESS_KEY", null));
        final AutoCloudService auto = Host.service(AutoCloudService.class);
        Host.waitFor("both uploads", 20000, new Callable<Boolean>() {
            public Boolean call() {
                // Both are needed: the counter reaching 2 alone could be seen before the service
                // has marked itself stopped.
                return uploads() == 2 && auto.isStopped;
            }
        });
        Host.idle();
        for (int i = 0; i < 2; i++) {
            Persist p = (Persist) main.fileList.getAdapter().getItem(i);
            // Each upload keeps the recording's file name and must match its byte length; its
            // stored path is "/" plus that name.
            File up = new File(box, new File(p.fid).getName());
            assertEquals(new File(p.fid).length(), up.length());
            assertEquals("/" + up.getName(), p.soundCloudPath);
            View row = main.fileList.getAdapter().getView(i, null, main.fileList);
            ImageView cloud = (ImageView) row.findViewById(R.id.cli_img_cloud);
            // The row's cloud icon built from the dropbox drawable shows the file as uploaded.
            assertEquals(R.drawable.dropbox, shadowOf(cloud.getDrawable()).getCreatedFromResId());
        }
        assertTrue(notifText(notif()).startsWith("Upload complete: take"));
        assertTrue(PersistPrefs.getBoolean(app, "PREF_AUTO_UPLOAD"));
    }

    @Test
    public void theToggleAgainStopsTheLoop() throws Exception {
        launch(2, true);
        // hold the serial executor so the loop is still waiting when the stop arrives
        final CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // The finally releases the held executor even when an assertion fails, otherwise later
        // AsyncTasks in this JVM would queue behind it.
        try {
            shadowOf(main).clickMenuItem(main.MENU_AUTOCLOUD);
            signInReturns();
            final AutoCloudService auto = Host.service(AutoCloudService.class);
            assertFalse(auto.isStopped);
            assertTrue(PersistPrefs.getBoolean(app, "PREF_AUTO_UPLOAD"));

            // The second press stops the loop; the idle notification text shows the stop was
            // handled while the executor was still held.
            shadowOf(main).clickMenuItem(main.MENU_AUTOCLOUD);
            Host.waitFor("the stopped notification", 10000, new Callable<Boolean>() {
                public Boolean call() {
                    return notif() != null && notifText(notif()).equals("Click to start upload");
                }
            });
            assertTrue(auto.isStopped);
        } finally {
            hold.countDown();
        }
        // After the release the queued work gets 1.5 s to run, and must still upload nothing: the
        // toggle pref is off, box is empty and the counter reads -1.
        Host.run(1500);
        assertFalse(PersistPrefs.getBoolean(app, "PREF_AUTO_UPLOAD"));
        assertEquals(0, box.list().length);
        assertEquals(-1, uploads());
    }

    @Test
    public void pastTheFreeUploadsTheCloudUpsellShows() throws Exception {
        // Worked numbers: the counter starts at 4, the first upload takes it to 5 and the loop
        // ends there, so of two recordings only one reaches box.
        PersistPrefs.setInt(app, "PREF_NUM_AUTO_UPLOADS", 4);
        launch(2, true);
        shadowOf(main).clickMenuItem(main.MENU_AUTOCLOUD);
        signInReturns();
        final AutoCloudService auto = Host.service(AutoCloudService.class);
        Host.waitFor("the loop to end", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return auto.isStopped && uploads() == 5;
            }
        });
        // Gives the upsell dialog time to show after the loop ends.
        Host.run(300);
        assertUpsell();
        assertEquals(1, box.list().length);
        assertFalse(PersistPrefs.getBoolean(app, "PREF_AUTO_UPLOAD"));

        // the toggle now shows the upsell at once and starts no sign-in
        ShadowDialog.reset();
        shadowOf(main).clickMenuItem(main.MENU_AUTOCLOUD);
        Host.run(300);
        assertUpsell();
        // No session means the toggle went straight to the upsell without starting sign-in.
        assertNull(main.dbSession);
        assertEquals(1, box.list().length);

        // the cloud purchase lifts the limit; the stored sign-in starts the loop at once
        PersistPrefs.setBoolean(app, "PREF_IAB_HAS_DROPBOX", true);
        shadowOf(main).clickMenuItem(main.MENU_AUTOCLOUD);
        Host.waitFor("the second upload", 20000, new Callable<Boolean>() {
            public Boolean call() {
                // One more upload takes the counter from 5 to 6 and the second recording into box.
                return uploads() == 6 && auto.isStopped;
            }
        });
        assertEquals(2, box.list().length);
    }

    void assertUpsell() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        // The upsell is recognised by the unlock_db string anywhere in the dialog's view tree, not
        // by its title.
        assertTrue(hasText(d.getWindow().getDecorView(), main.getString(R.string.unlock_db)));
    }

    /**
     * Depth-first search: a TextView with equal text returns true at once, a ViewGroup is searched
     * child by child, and any other view gives false.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void singleUploadMarksTheFileAndStops() throws Exception {
        File f = wav("single");
        // The file is scanned first so it has a record before the upload request names it.
        Util.scanSingleFile(app, f);
        final SingleSoundCloudService s = Robolectric.buildService(SingleSoundCloudService.class).create().get();
        final String fid = f.getAbsolutePath();
        // The extra carries the absolute path, the same string uploadingPID is compared with
        // below.
        app.sendBroadcast(new Intent(SingleSoundCloudService.ACTION_SINGLE_UPLOAD)
                .putExtra(SingleSoundCloudService.EXTRA_SINGLE_PID, fid));
        Host.waitFor("the upload mark", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return fid.equals(s.uploadingPID) && notif() != null;
            }
        });
        assertTrue(notifText(notif()).startsWith("single ("));

        app.sendBroadcast(new Intent(SingleSoundCloudService.ACTION_NOTIF_STOP));
        // isStopped is read through reflection with access checks turned off, since the test
        // reaches it only that way.
        final Field stopped = SingleSoundCloudService.class.getDeclaredField("isStopped");
        stopped.setAccessible(true);
        Host.waitFor("the stop", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stopped.getBoolean(s) && notifText(notif()).equals("Click to start upload");
            }
        });
    }
}
