/*
 * Robolectric tests of what the recordings list offers: the scan and its ordering, playback
 * controls, delete, rename, ringtone, send and info from the file menu, the options menu, the
 * tweet reward, opening a file shared by another app, the mono setting and the rating prompt.
 * Tests write WAVs with set modification times, launch Main through launch, which waits for an
 * exact row count, and drive the UI with fileAction and dialog. dialog always idles first and
 * returns the newest showing alert that is not a progress dialog, because scan and copy dialogs
 * come and go meanwhile. State persists through Persist records and PersistPrefs.
 */
package love.hifibase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import love.hifibase.persist.GrowthPersist;
import love.hifibase.persist.Persist;
import love.hifibase.persist.PersistPrefs;
import love.hifibase.service.PlayService;
import love.hifibase.util.Util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs reached from the recordings list, its file menu and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    Application app;
    File dir;
    Main main;
    /**
     * Whole seconds, so a modification time set from it loses nothing on a file system that keeps
     * only seconds.
     */
    long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void setUp() {
        Host.install();
        app = RuntimeEnvironment.getApplication();
        dir = new File(Util.getBaseDir(app));
        dir.mkdirs();
    }

    /** A mono 8 kHz 16-bit WAV of whole seconds, modified at the given time. */
    File wav(File in, String name, int seconds, long modified) throws Exception {
        File f = EditTest.tone(new File(in, name), 8000, seconds);
        // Set after the file is written, since writing would move the time.
        f.setLastModified(modified);
        return f;
    }

    ActivityController<Main> launch(Intent intent, final int listed) throws Exception {
        ActivityController<Main> c = Host.launch(intent);
        main = c.get();
        Host.waitFor(listed + " listed", 10000, new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs exactly listed rows; fewer or more keeps waiting.
                return main.fileList.getAdapter() != null && main.fileList.getAdapter().getCount() == listed;
            }
        });
        return c;
    }

    void launch(int listed) throws Exception {
        launch(new Intent(app, Main.class), listed);
    }

    /** The latest alert still showing; the scan's and copy's progress dialogs come and go meanwhile. */
    AlertDialog dialog() {
        Host.idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, so an older alert left showing is only used
        // when nothing newer is.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog");
    }

    /** Taps a row of the list, then the named item of its file menu. */
    void fileAction(int row, String action) {
        main.fileList.performItemClick(null, row, row);
        ListView menu = (ListView) shadowOf(dialog()).getView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by label equality, so the action is found wherever it sits in the
            // menu.
            if (menu.getAdapter().getItem(i).equals(action)) {
                menu.performItemClick(null, i, i);
                Host.idle();
                return;
            }
        }
        // The failure names the missing label.
        fail("no " + action + " in the file menu");
    }

    Persist row(int i) {
        return (Persist) main.fileList.getAdapter().getItem(i);
    }

    static int resId(Drawable d) {
        // The resource id a drawable was built from, used to tell the play, pause and loop icons
        // apart.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void listScansWavsDropsGoneEntriesNewestFirst() throws Exception {
        // A record for a file never written, which the scan must drop.
        new Persist(dir + "/gone.wav", null, "WAV", "gone", new Date(now), 8000, 0, 1, true).persist(app);
        wav(dir, "older.wav", 1, now - 120000);
        File newer = wav(dir, "newer.wav", 2, now - 60000);
        // a header whose byte rate is 0 is listed with no length, and the scan goes on
        File zero = wav(dir, "zero.wav", 1, now);
        RandomAccessFile header = new RandomAccessFile(zero, "rw");
        // Byte offset 28 holds the byte rate in a canonical WAV header; an int of 0 is the same
        // bytes in either byte order.
        header.seek(28);
        header.writeInt(0);
        header.close();
        // Set after the write moved the time, making zero the oldest of the three.
        zero.setLastModified(now - 180000);
        // Worked order, newest first: newer at −60 s, older at −120 s, zero at −180 s.
        launch(3);
        assertFalse(Persist.getPersistedItems(app).containsKey(dir + "/gone.wav"));
        assertEquals("older", row(1).title);
        assertEquals("zero", row(2).title);
        // A zero byte rate gives a length of 0 rather than stopping the scan.
        assertEquals(0, row(2).recTime);
        View v = main.fileList.getAdapter().getView(0, null, main.fileList);
        assertEquals("newer", ((TextView) v.findViewById(R.id.txt_title)).getText().toString());
        // Two seconds is shown as minutes and seconds.
        assertEquals("00:02", ((TextView) v.findViewById(R.id.txt_time)).getText().toString());
        // The subtitle is the platform's date-time format of the file's modification time.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(newer.lastModified())),
                ((TextView) v.findViewById(R.id.txt_subtitle)).getText().toString());
    }

    @Test
    public void playPauseSeekLoopStop() throws Exception {
        wav(dir, "a.wav", 2, now);
        launch(1);
        fileAction(0, "Play");
        assertEquals(View.VISIBLE, main.layoutPlay.getVisibility());
        assertTrue(main.isPlaying());
        // After 1000 ms of a 2 s file the assertion expects 500, halfway, and the clock reads one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(500, main.playSeek.getProgress());
        assertEquals("00:01", main.playDigits.getText().toString());

        // Each press toggles playback and swaps the button between the play and pause icons.
        main.playButton.performClick();
        assertFalse(main.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, resId(main.playButton.getDrawable()));
        main.playButton.performClick();
        assertTrue(main.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, resId(main.playButton.getDrawable()));

        // Loop is shown only through the button's background, toggled on each press.
        main.loopButton.performClick();
        assertEquals(R.drawable.rounded_small_selected, resId(main.loopButton.getBackground()));
        main.loopButton.performClick();
        assertEquals(R.drawable.rounded_small, resId(main.loopButton.getBackground()));

        // Stopping hides the player and brings back the list.
        main.stopPlayButton.performClick();
        assertEquals(View.GONE, main.layoutPlay.getVisibility());
        assertEquals(View.VISIBLE, main.layoutFileList.getVisibility());
        assertFalse(main.isPlaying());
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        File a = wav(dir, "a.wav", 1, now);
        launch(1);
        fileAction(0, "Delete");
        // The file goes only after the positive button is pressed, and its record leaves the store
        // too.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(a.exists());
        assertEquals(0, main.fileList.getAdapter().getCount());
        assertTrue(Persist.getPersistedItems(app).isEmpty());
    }

    void rename(int row, String title) {
        fileAction(row, "Rename");
        AlertDialog d = dialog();
        // The rename dialog opens filled with the row's current title.
        EditText input = (EditText) d.findViewById(R.id.save_title);
        assertEquals(row(row).title, input.getText().toString());
        input.setText(title);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void renameMovesFileAndEntryAndRefusesAClash() throws Exception {
        // a is older so it sits at row 1 and is the one renamed.
        File a = wav(dir, "a.wav", 1, now - 60000);
        File b = wav(dir, "b.wav", 1, now);
        launch(2);
        rename(1, "c");
        File c = new File(dir, "c.wav");
        assertFalse(a.exists());
        assertTrue(c.exists());
        assertEquals("c", row(1).title);
        // The record moves with the file: the old path is no longer a key.
        assertFalse(Persist.getPersistedItems(app).containsKey(a.getPath()));

        // Renaming c to b clashes with b.wav: a toast names the clash, both files stay and each
        // record keeps its title.
        rename(1, "b");
        assertEquals(app.getString(R.string.already_named) + " /b.wav", ShadowToast.getTextOfLatestToast());
        assertTrue(c.exists());
        assertTrue(b.exists());
        LinkedHashMap<String, Persist> kept = Persist.getPersistedItems(app);
        assertEquals(2, kept.size());
        assertEquals("c", kept.get(c.getPath()).title);
        assertEquals("b", kept.get(b.getPath()).title);
    }

    /** The media store of the app's target platform (API 22): rows name their file in _data. */
    @Test
    public void ringtoneSetFromTheChooserAndRemovedWithItsButton() throws Exception {
        File a = wav(dir, "a.wav", 1, now);
        launch(1);
        fileAction(0, app.getString(R.string.action_ringtone));
        ListView chooser = (ListView) shadowOf(dialog()).getView();
        // Item 0 of the chooser sets the ringtone, and a message confirms it.
        chooser.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.default_ringtone), shadowOf(dialog()).getMessage());

        // The ringtone is a copy under a ringtones subfolder with a _ringtone suffix, the same
        // length as the recording.
        File copy = new File(dir, "ringtones/a_ringtone.wav");
        assertEquals(a.length(), copy.length());
        Persist p = Persist.getPersistedItems(app).get(a.getPath());
        assertTrue(p.hasRingTone);
        // The stored ringtone path is a content URI whose last segment is the media row's id.
        String id = Uri.parse(p.ringTonePath).getLastPathSegment();
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_id=? and is_ringtone=1", new String[]{id}, null);
        assertTrue(c.moveToFirst());
        // The media row's DATA column names the copy, not the recording.
        assertEquals(copy.getPath(), c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));

        fileAction(0, app.getString(R.string.action_ringtone));
        chooser = (ListView) shadowOf(dialog()).getView();
        // a row recycled for the alarm, which is not set, shows no button
        View recycled = chooser.getAdapter().getView(0, null, chooser);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.btn_list_btn).getVisibility());
        // The same view, reused for row 1, must hide the button again rather than keep row 0's
        // visible state.
        chooser.getAdapter().getView(1, recycled, chooser);
        assertEquals(View.GONE, recycled.findViewById(R.id.btn_list_btn).getVisibility());
        View remove = chooser.getAdapter().getView(0, null, chooser).findViewById(R.id.btn_list_btn);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Removing deletes the copy and every media row, clears the record's flag and path, and
        // keeps the recording.
        remove.performClick();
        assertFalse(copy.exists());
        assertEquals(0, app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, null).getCount());
        p = Persist.getPersistedItems(app).get(a.getPath());
        assertFalse(p.hasRingTone);
        assertNull(p.ringTonePath);
        assertTrue(a.exists());
    }

    @Test
    public void sendStartsAShareIntentWithTheFileAndItsType() throws Exception {
        File a = wav(dir, "a.wav", 1, now);
        launch(1);
        fileAction(0, "Send");
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("audio/wav", sent.getType());
        // The stream extra is a file URI of the recording's path.
        assertEquals(Uri.parse("file://" + a.getPath()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void infoDialogShowsTheDetails() throws Exception {
        File a = wav(dir, "a.wav", 2, now);
        launch(1);
        fileAction(0, "Info");
        String info = shadowOf(dialog()).getMessage().toString();
        // Worked size: 2 s × 8000 Hz × 2 bytes is 32000 data bytes, shown as 32.0 kB; each value
        // follows ": " in the message.
        for (String s : new String[]{": a\n", ": " + a.getPath() + "\n", ": WAV\n", ": 8000\n", ": 2s\n",
                ": 32.0 kB\n", ": Mono"}) {
            assertTrue(info + " lacks " + s, info.contains(s));
        }
    }

    @Test
    public void optionsMenuItems() throws Exception {
        launch(0);
        // The RoboMenu is filled directly by onCreateOptionsMenu, so items can be looked up by id.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Buy", menu.findItem(main.MENU_BUY).getTitle().toString());
        // No contact item is added, while debug is.
        assertNull(menu.findItem(main.MENU_CONTACT));
        assertEquals("debug", menu.findItem(main.MENU_DEBUG).getTitle().toString());
        assertNotNull(menu.findItem(main.MENU_SHOWALL));
        assertEquals("Settings", menu.findItem(main.MENU_SETTINGS).getTitle().toString());
        assertEquals("Translate", menu.findItem(main.MENU_TRANSLATE).getTitle().toString());

        ShadowActivity activity = shadowOf(main);
        activity.clickMenuItem(main.MENU_HELP);
        AlertDialog help = dialog();
        assertEquals("About " + app.getString(R.string.app_name), shadowOf(help).getTitle().toString());
        // The help message starts with the first line of the raw about text.
        String about = new Scanner(app.getResources().openRawResource(R.raw.about)).nextLine();
        String text = shadowOf(help).getMessage().toString();
        assertTrue(text.startsWith(about + "\n"));
        assertTrue(text.endsWith("Current Version: 90"));

        activity.clickMenuItem(main.MENU_SETTINGS);
        assertEquals(Settings.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        activity.clickMenuItem(main.MENU_TRANSLATE);
        assertEquals(app.getString(R.string.uit_trans_popup_msg), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void tweetAddsAWeekLongMinute() throws Exception {
        launch(0);
        // The limit is read first so the reward can be measured against it.
        int limit = main.mBoundRecService.REC_TIME_LIMIT;
        main.btnRecTwitter.performClick();
        ShadowActivity.IntentForResult tweet = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Main.REQ_TWITTER, tweet.requestCode);
        assertEquals("com.twitter.android", tweet.intent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, tweet.intent.getAction());
        // The \A delimiter reads the whole list as one token; the leading newline bounds the first
        // line like the others.
        String songs = "\n" + new Scanner(app.getResources().openRawResource(R.raw.top1000)).useDelimiter("\\A").next();
        String text = tweet.intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is an 11-character mention prefix followed by exactly one whole line of the
        // list.
        assertTrue(text, text.startsWith("@sampleapp ") && songs.contains("\n" + text.substring(11) + "\n"));
        assertEquals(0, GrowthPersist.getNumTwit(app));

        // Only a RESULT_OK return counts: the tweet count goes from 0 to 1 and the limit rises by
        // 60 s, shown as +1:00.
        shadowOf(main).receiveResult(tweet.intent, Activity.RESULT_OK, null);
        assertEquals(1, GrowthPersist.getNumTwit(app));
        assertEquals("+1:00", main.txtRecTwitter.getText().toString());
        assertEquals(limit + 60, main.mBoundRecService.REC_TIME_LIMIT);
    }

    @Test
    public void viewIntentFromAnotherAppScansListsAndPlays() throws Exception {
        File shared = wav(app.getCacheDir(), "shared.wav", 2, now);
        // A file from the cache directory, outside the recordings folder, is scanned, listed with
        // its 2 s length and played at once.
        ActivityController<Main> c = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared), app, Main.class), 1);
        assertEquals(shared.getPath(), row(0).fid);
        assertEquals(2, row(0).recTime);
        assertEquals(View.VISIBLE, main.layoutPlay.getVisibility());
        assertTrue(main.isPlaying());

        // paused, it stays paused when the app comes back
        main.playButton.performClick();
        // Once paused, playback stays paused across a pause and resume.
        c.pause().resume();
        Host.idle();
        assertFalse(main.isPlaying());
        // The paused player is kept so its state can be read after the next launch.
        MediaPlayer paused = Host.service(PlayService.class).cmp.mPlayer;

        // the next file to view cannot be opened: the paused one is released and no player shows
        c.pause().stop().destroy();
        // The file does not exist, yet the launch still waits for one listed row.
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getCacheDir(), "gone.wav")), app, Main.class), 1);
        // END means the paused player was released when the missing file could not be opened.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals(View.GONE, main.layoutPlay.getVisibility());
        assertFalse(main.isPlaying());
    }

    @Test
    public void settingsMonoToggleIsKept() throws Exception {
        ActivityController<Settings> first = Robolectric.buildActivity(Settings.class).setup();
        Settings s = first.get();
        // Stereo is the default label before any toggle.
        assertEquals("Stereo", s.txtStereo.getText().toString());
        s.stereoButton.performClick();
        assertEquals("Mono", s.txtStereo.getText().toString());
        assertTrue(PersistPrefs.getBoolean(app, PersistPrefs.PREF_IS_MONO));
        // the closed screen is not kept alive by the preferences it used
        WeakReference<Settings> closed = new WeakReference<Settings>(s);
        first.pause().stop().destroy();
        first = null;
        s = null;
        // Up to 50 rounds of collection with 20 ms sleeps, about one second, ending as soon as the
        // screen is collected.
        for (int i = 0; i < 50 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(closed.get());

        // A new Settings screen reads Mono back from the preferences, and one more press returns
        // to Stereo.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Mono", again.txtStereo.getText().toString());
        again.stereoButton.performClick();
        assertEquals("Stereo", again.txtStereo.getText().toString());
        assertFalse(PersistPrefs.getBoolean(app, PersistPrefs.PREF_IS_MONO));
    }

    boolean ratingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The rating dialog is recognised by its rate button view.
            if (d.isShowing() && d.findViewById(R.id.btn_rate_rate) != null) return true;
        }
        return false;
    }

    @Test
    public void ratingPromptAfterLaunchesAndDays() throws Exception {
        ActivityController<Main> first = launch(new Intent(app, Main.class), 0);
        assertFalse(ratingShown());
        // The first launch is counted but shows no prompt.
        assertEquals(1, PersistPrefs.getPrefs(app).getLong("launch_count", 0));
        first.pause().stop().destroy();
        // Worked numbers: 2 × 86400000 ms backdates the first launch by two days.
        PersistPrefs.getPrefs(app).edit().putLong("date_firstlaunch", now - 2 * 86400000L).commit();
        launch(0);
        // The second launch, two days after the recorded first, shows the prompt.
        assertTrue(ratingShown());
    }
}
