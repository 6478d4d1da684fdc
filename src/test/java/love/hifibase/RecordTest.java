/*
 * Robolectric tests of recording: pausing and resuming, takes that cannot write or that run out of
 * space, and the warnings when storage is already full. Each test installs Host fresh, and most
 * then launch Main. The recorder works on its own thread, fed by Host's Microphone at real-time
 * pace, so tests advance real time with Host.run and Host.waitFor. Format spinner positions are 0
 * AAC, 1 OGG, 2 WAV. stop() and recordUntilItEnds() wait on the recorder service's flags, and
 * recordUntilItEnds() also on Main's, so a test does not go on while a take's task is still
 * running.
 */
package love.hifibase;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import love.hifibase.ui.VolumeMeter;
import love.hifibase.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    Application app;
    Main main;

    @Before
    public void setUp() {
        Host.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Launching is left to each test, so it can prepare files or storage before Main starts.
     */
    Main launch() {
        return Host.launch(new Intent(app, Main.class)).get();
    }

    /** Stops the recording started by the test and waits until the recorder's task is done. */
    static void stop(final Main main) throws Exception {
        main.recordingButton.performClick();
        Host.waitFor("the recording to stop", 15000, new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the recorder to be null as well as for the flag to clear means the
                // task has let go of its recorder, not only been told to stop.
                return !main.mBoundRecService.isRecording && main.mBoundRecService.recorder == null;
            }
        });
    }

    static int pauseImage(Main main) {
        // Identifies the shown image by the resource id its drawable was created from.
        return shadowOf(main.pauseButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pauseFreezesTheDigitsAndTheMeterMoves() throws Exception {
        main = launch();
        main.formatSpin.setSelection(2);
        Host.idle();
        main.recButton.performClick();
        Host.run(1600);
        assertNotEquals("00:00:00", main.digits.getText().toString());
        // currentPower is private, so it is read by reflection. A positive value means the meter
        // received a level from the tone.
        Field power = VolumeMeter.class.getDeclaredField("currentPower");
        power.setAccessible(true);
        assertTrue("meter updated", power.getFloat(main.volumeMeter) > 0);
        assertEquals(R.drawable.pause_btn, pauseImage(main));

        main.pauseButton.performClick();
        // The image switches on the click itself, with no looper pass needed.
        assertEquals(R.drawable.unpause_btn, pauseImage(main));
        // A short run first lets the display settle after pausing. Then 1.8 s more must leave the
        // digits unchanged.
        Host.run(300);
        String frozen = main.digits.getText().toString();
        Host.run(1800);
        assertEquals(frozen, main.digits.getText().toString());

        main.pauseButton.performClick();
        assertEquals(R.drawable.pause_btn, pauseImage(main));
        // After resuming, 2.3 s of recording must move the digits past the frozen value.
        Host.run(2300);
        assertNotEquals(frozen, main.digits.getText().toString());
        stop(main);
    }

    /** Starts a take in the format at that spinner position and waits until it ends by itself. */
    static void recordUntilItEnds(final Main main, int format) throws Exception {
        main.formatSpin.setSelection(format);
        Host.idle();
        main.recButton.performClick();
        // The click sets Main's flag at once, before any looper pass.
        assertTrue(main.isRecording);
        Host.waitFor("the take to end", 20000, new Callable<Boolean>() {
            public Boolean call() {
                // No stop click is made here, so the take must end on its own; if a failure left
                // it running, the wait times out.
                return !main.mBoundRecService.isRecording && main.mBoundRecService.recorder == null
                        && !main.isRecording;
            }
        });
    }

    @Test
    public void aTakeThatCannotWriteEndsAndTheNextOneRecords() throws Exception {
        // on the SD card, the recordings folder is a file, so no recording can be written there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file at the base directory's path means nothing can be created inside it.
        File folder = new File(Util.getBaseDir(app));
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        main = launch();
        // on a phone, an exception that escapes the take's task ends the app
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // The current handler is saved and restored in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            // WAV cannot open its file; OGG's encoder fails as it writes and as it closes
            for (int format : new int[]{2, 1}) {
                recordUntilItEnds(main, format);
                // After each failed take, the wake lock must be released and the file list shown
                // again.
                assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
                assertEquals(View.VISIBLE, main.layoutFileList.getVisibility());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        // Comparing with an empty list makes a failure print the crashes that were caught.
        assertEquals(new ArrayList<Throwable>(), crashes);

        // With the blocking file gone, the next WAV take must record. A file longer than the
        // 44-byte WAV header holds audio.
        assertTrue(folder.delete());
        main.formatSpin.setSelection(2);
        Host.idle();
        main.recButton.performClick();
        Host.run(1500);
        assertTrue(main.mBoundRecService.isRecording);
        stop(main);
        assertTrue(new File(main.mBoundRecService.persist.fid).length() > 44);
    }

    @Test
    public void compressedTakesStopWhenTheirOutputFillsTheFreeSpace() throws Exception {
        main = launch();
        File storage = Util.isExternalStorageAvailable() ? Environment.getExternalStorageDirectory() : app.getFilesDir();
        // fullSize is a byte count from resources. Free space is set four blocks above it, so a
        // compressed take can write only about 16 KB before space counts as full. OGG and then AAC
        // must each end on their own.
        Host.setFreeSpace(storage, Integer.parseInt(app.getString(R.string.fullSize)) + 4 * 4096);
        for (int format : new int[]{1, 0}) {
            recordUntilItEnds(main, format);
        }
    }

    @Test
    public void fullSpaceRefusesRecordAndCompress() throws Exception {
        // A WAV is written before launch so Main finds and lists it at start.
        EditTest.tone(new File(Util.getBaseDir(app), "tone.wav"), 8000, 1);
        main = launch();
        Host.waitFor("the WAV to be listed", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return main.fileList.getAdapter() != null && main.fileList.getAdapter().getCount() == 1;
            }
        });

        File storage = Util.isExternalStorageAvailable() ? Environment.getExternalStorageDirectory() : app.getFilesDir();
        int fullSize = Integer.parseInt(app.getString(R.string.fullSize));
        // Checks isSpaceFull right at its threshold: one block above fullSize is not full, and
        // exactly fullSize is full.
        Host.setFreeSpace(storage, fullSize + 4096);
        assertFalse(Util.isSpaceFull(app));
        Host.setFreeSpace(storage, fullSize);
        assertTrue(Util.isSpaceFull(app));

        // fullSize / 1000000 is integer division, so the message shows whole megabytes. For
        // example, 50000000 shows as 50.
        String warning = app.getString(R.string.uit_space_warn_1) + fullSize / 1000000 + app.getString(R.string.uit_space_warn_2);
        main.recButton.performClick();
        Host.idle();
        AlertDialog recWarn = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(recWarn.isShowing());
        assertEquals(warning, shadowOf(recWarn).getMessage().toString());
        assertFalse(main.isRecording);
        assertFalse(main.mBoundRecService.isRecording);
        assertNull(main.mBoundRecService.recorder);

        // Clicking the first file opens its action list. Compress is found by its label rather
        // than by a fixed position.
        main.fileList.performItemClick(null, 0, 0);
        ListView actions = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int compress = -1;
        for (int i = 0; i < actions.getCount(); i++) {
            if (main.getUIS(Constants.UIS.uit_compress).equals(actions.getItemAtPosition(i))) compress = i;
        }
        assertTrue("compress offered", compress >= 0);
        actions.performItemClick(null, compress, compress);
        Host.idle();
        AlertDialog compWarn = ShadowAlertDialog.getLatestAlertDialog();
        // Compress must show its own warning dialog, not the one left from the record attempt.
        assertNotSame(recWarn, compWarn);
        assertTrue(compWarn.isShowing());
        assertEquals(warning, shadowOf(compWarn).getMessage().toString());
        // A refused compress must open no progress dialog and start no conversion.
        assertNull(main.progressDialog);
        assertFalse(main.mBoundConvService.isConverting);
    }
}
