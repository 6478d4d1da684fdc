/*
 * Robolectric tests of Ogg Vorbis and AAC handling: recording in each format, compressing a listed
 * WAV from the file menu, cancelling a long compression, a convert request sent to Main by intent,
 * and scanning existing files. Source audio is made by running the host's ffmpeg, and lengths are
 * measured with Host.lengthMillis. Every test calls start first, which waits until Main has copied
 * its bundled ffmpeg, and then waits on the list and the converter's flags before asserting.
 * listed and count read Main's adapter and tolerate it being absent.
 */
package love.hifibase;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import love.hifibase.encode.EncodeUtil;
import love.hifibase.persist.Persist;
import love.hifibase.service.AudioConverter;
import love.hifibase.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ogg Vorbis and AAC: recording, compressing a WAV, a convert request, and scanning. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    Application app;
    ActivityController<Main> ctl;
    Main main;

    @Before
    public void setUp() {
        Host.install();
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches Main and waits until its bundled ffmpeg has been copied to the bin dir. */
    void start(Intent intent) throws Exception {
        ctl = Host.launch(intent);
        main = ctl.get();
        // The copied binary is the file "f" in the app's private "bin" directory; the wait needs
        // it executable and the copy dialog either never made or closed.
        final File bin = new File(main.getDir("bin", Context.MODE_PRIVATE), "f");
        Host.waitFor("the bundled ffmpeg", 30000, () -> bin.canExecute()
                && (main.copyDialog == null || !main.copyDialog.isShowing()));
    }

    Intent mainIntent() {
        return new Intent(app, Main.class);
    }

    /** The listed recording whose file name ends so, or null. */
    Persist listed(String suffix) {
        Adapter a = main.fileList.getAdapter();
        // Before the first scan the adapter is null and the loop ends at once, giving null.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Persist p = (Persist) a.getItem(i);
            if (p.fid.endsWith(suffix)) return p;
        }
        return null;
    }

    int count() {
        // Zero rows before the adapter exists, so the waits can poll from the first moment.
        return main.fileList.getAdapter() == null ? 0 : main.fileList.getAdapter().getCount();
    }

    /** Records about 3 s in the format at that spinner position; the recording, once listed. */
    Persist record(int format, String suffix) throws Exception {
        // As the tests use it, position 0 records AAC into .m4a and position 1 records OGG into
        // .ogg.
        main.formatSpin.setSelection(format);
        Host.idle();
        main.recButton.performClick();
        // About 3.3 s of clock pass between start and stop, which assertRecorded expects as 2 to 4
        // whole seconds.
        Host.run(3300);
        main.recordingButton.performClick();
        Host.waitFor("the recording to be listed", 30000,
                () -> !main.mBoundRecService.isRecording && count() == 1 && listed(suffix) != null);
        return listed(suffix);
    }

    /** A tone made by ffmpeg, its format chosen by the file's extension. */
    static File tone(File out, int seconds, int channels) throws Exception {
        out.getParentFile().mkdirs();
        // The host's ffmpeg writes a 440 Hz sine of the given seconds and channel count; -y
        // overwrites, -nostdin and -v error keep it from waiting or chattering.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, "-ac", "" + channels, out.getPath())
                .inheritIO().start();
        // Any nonzero exit fails the test at once, before a missing file could cause a confusing
        // later failure.
        assertEquals(0, p.waitFor());
        return out;
    }

    static void assertLength(String path, int millis) {
        int ms = Host.lengthMillis(path);
        // Tolerance is under 600 ms either way: an expected 3000 ms passes for 2401 to 3599.
        assertTrue(path + " lasts " + ms + " ms", Math.abs(ms - millis) < 600);
    }

    /** A recording of about 3 s, its file as long as its listed length. */
    static void assertRecorded(Persist p) {
        assertTrue("length " + p.recTime, p.recTime >= 2 && p.recTime <= 4);
        int ms = Host.lengthMillis(p.fid);
        // Example: recTime 3 allows 2700 < ms < 4300, with more room above since recTime is in
        // whole seconds.
        assertTrue(p.fid + " lasts " + ms + " ms", ms > p.recTime * 1000 - 300 && ms < p.recTime * 1000 + 1300);
    }

    /** File menu -> Compress -> the dialog's button (positive AAC, negative OGG). */
    ProgressDialog compress(Persist wav, int button) {
        int pos = 0;
        while (!((Persist) main.fileList.getAdapter().getItem(pos)).fid.equals(wav.fid)) pos++;
        main.fileList.performItemClick(null, pos, pos);
        Host.idle();
        ListView actions = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        int item = 0;
        while (!actions.getAdapter().getItem(item).equals(main.getUIS(Constants.UIS.uit_compress))) item++;
        actions.performItemClick(null, item, item);
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
        // The conversion is still running when compress returns; callers wait for the dialog to
        // close.
        assertTrue(main.progressDialog.isShowing());
        return main.progressDialog;
    }

    @Test
    public void recordOggIsListedWithItsLength() throws Exception {
        start(mainIntent());
        Persist p = record(1, ".ogg");
        assertEquals("OGG", p.recFormat);
        assertRecorded(p);
    }

    @Test
    public void recordAacIsCopiedIntoAnM4aAndListed() throws Exception {
        start(mainIntent());
        Persist p = record(0, ".m4a");
        assertEquals("AAC", p.recFormat);
        assertRecorded(p);
        // The intermediate .aac must be gone once copied into the .m4a, and the scan dialog
        // closed.
        assertFalse(new File(Util.stripSuffix(p.fid) + ".aac").exists());
        assertFalse(main.fileScanDialog.isShowing());
    }

    @Test
    public void compressListedWavToAacAndOgg() throws Exception {
        tone(new File(Util.getBaseDir(app), "c.wav"), 2, 1);
        start(mainIntent());
        Host.waitFor("the wav to be listed", 30000, () -> count() == 1);
        final Persist wav = listed(".wav");
        final String base = Util.stripSuffix(wav.fid);
        // Measured before compressing, as the reference for both outputs.
        int wavMs = Host.lengthMillis(wav.fid);

        final ProgressDialog aac = compress(wav, AlertDialog.BUTTON_POSITIVE);
        // the listed WAV's record is the one the converter renames, so wait for the rescan's list
        Host.waitFor("the m4a to be listed", 30000,
                () -> count() == 2 && listed(".wav") != null && listed(".m4a") != null && !aac.isShowing());
        // The output keeps the source's base name with the new extension.
        assertEquals(base + ".m4a", listed(".m4a").fid);
        assertEquals("AAC", listed(".m4a").recFormat);
        assertLength(base + ".m4a", wavMs);
        assertFalse(new File(base + ".aac").exists());

        // The WAV row is looked up again, since the rescan after the first conversion built a new
        // record.
        final ProgressDialog ogg = compress(listed(".wav"), AlertDialog.BUTTON_NEGATIVE);
        Host.waitFor("the ogg to be listed", 30000,
                () -> count() == 3 && listed(".wav") != null && listed(".ogg") != null && !ogg.isShowing());
        assertEquals(base + ".ogg", listed(".ogg").fid);
        // 2 s of 16-bit mono is not a whole number of 4096-byte reads: no stale tail is encoded
        assertEquals(wavMs, Host.lengthMillis(base + ".ogg"), 5);
        // The encoder's progress ends at 100 and the source WAV is kept.
        assertEquals(100, EncodeUtil.getProgress());
        assertTrue(new File(wav.fid).exists());
    }

    @Test
    public void compressLaterCancelsAndLeavesNoPartialFile() throws Exception {
        // 300 s keeps the encoder busy long enough for the cancel to reach it mid-file.
        File wav = tone(new File(Util.getBaseDir(app), "long.wav"), 300, 1);
        start(mainIntent());
        Host.waitFor("the wav to be listed", 30000, () -> listed(".wav") != null);
        ProgressDialog pd = compress(listed(".wav"), AlertDialog.BUTTON_NEGATIVE);
        pd.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        final AudioConverter conv = Host.service(AudioConverter.class);
        // The wait ends only when the converter's thread aic exists and has terminated, allowing
        // up to 60 s.
        Host.waitFor("the converter to stop", 60000,
                () -> conv.aic != null && conv.aic.getState() == Thread.State.TERMINATED);
        Host.run(500);
        assertFalse(pd.isShowing());
        // Cancelling leaves no partial .ogg, keeps the source and lists only the one row.
        assertFalse(new File(wav.getParent(), "long.ogg").exists());
        assertTrue(wav.exists());
        assertNull(listed(".ogg"));
        assertEquals(1, count());
    }

    @Test
    public void convertRequestGivesOggAndM4a() throws Exception {
        // A 3 s stereo WAV in the cache directory, outside the recordings folder.
        final File wav = tone(new File(app.getCacheDir(), "req/req.wav"), 3, 2);
        // The request is shared by both runs; each copy adds its own format extra.
        Intent req = mainIntent().setAction(Main.ACTION_CONVERT).putExtra("fid", wav.getPath())
                .putExtra("title", "req").putExtra("sampleRate", 44100).putExtra("bitRate", 131072);
        final AudioConverter conv = Host.service(AudioConverter.class);

        start(new Intent(req).putExtra("format", "OGG"));
        Host.waitFor("the ogg to be listed", 30000, () -> listed("req.ogg") != null && !conv.isConverting);
        Host.idle();
        assertLength(listed("req.ogg").fid, 3000);
        // handled once: coming back to the app converts nothing again
        ctl.pause().resume();
        Host.idle();
        assertNull(main.progressDialog);
        assertFalse(conv.isConverting);
        // Main is torn down fully so the second request starts a new activity.
        ctl.pause().stop().destroy();

        start(new Intent(req).putExtra("format", "AAC"));
        Host.waitFor("the m4a to be listed", 30000, () -> listed("req.m4a") != null && !conv.isConverting);
        assertLength(listed("req.m4a").fid, 3000);
        // No .aac is left beside the source, and the source itself is kept.
        assertFalse(new File(wav.getParent(), "req.aac").exists());
        assertTrue(wav.exists());
    }

    @Test
    public void scanListsOggAndM4aWithTheirLengths() throws Exception {
        File dir = new File(Util.getBaseDir(app));
        tone(new File(dir, "a.ogg"), 2, 1);
        tone(new File(dir, "b.m4a"), 2, 2);
        start(mainIntent());
        Host.waitFor("both to be listed", 30000, () -> count() == 2);
        assertEquals("OGG", listed("a.ogg").recFormat);
        assertEquals(2, listed("a.ogg").recTime);
        // 44100 is the sample rate ffmpeg's sine source produces by default, so the scan must read
        // it from the file.
        assertEquals(44100, listed("a.ogg").sampleRate);
        assertEquals("AAC", listed("b.m4a").recFormat);
        assertEquals(2, listed("b.m4a").recTime);
        assertEquals(44100, listed("b.m4a").sampleRate);
        assertFalse(listed("b.m4a").isMono);
    }
}
