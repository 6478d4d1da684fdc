/*
 * Robolectric tests of the editor's trim ("splice") on WAV and Ogg files, started from Main's file
 * menu, from an EditActivity intent, and from the editor pane Main shows in a large landscape
 * layout. tone writes the test WAVs used across the suite. edit launches EditActivity, types start
 * and end times in seconds into its fragment and presses splice; results are checked by reading
 * the output's header or Vorbis info and through the activity's result intent, which Main then
 * lists.
 */
package love.hifibase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ideaheap.io.VorbisFileInputStream;
import com.ideaheap.io.VorbisInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

import love.hifibase.editor.EditActivity;
import love.hifibase.editor.EditFragment;
import love.hifibase.encode.EncodeUtil;
import love.hifibase.encode.WavWriter;
import love.hifibase.encode.WaveHeader;
import love.hifibase.persist.Persist;
import love.hifibase.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    File dir;

    @Before
    public void setUp() {
        Host.install();
        // Created because tests write into it before Main has run.
        dir = new File(Util.getBaseDir(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
    }

    /**
     * A 440 Hz tone, mono 16-bit, written as AudioRecorder does: 44 bytes reserved, then the
     * header. The other tests make their WAVs with it too.
     */
    static File tone(File f, int rate, double seconds) throws Exception {
        f.getParentFile().mkdirs();
        // Example: 8000 Hz for 3 s gives 24000 samples and 48000 PCM bytes.
        int n = (int) (rate * seconds);
        byte[] pcm = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            // An amplitude of 8000 stays far below the 16-bit limit of 32767, so no sample clips.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            // Little-endian, low byte first, the sample order WAV data uses.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // Truncated first so rewriting an existing file leaves no old tail.
        raf.setLength(0);
        raf.write(new byte[44]);
        raf.write(pcm);
        raf.close();
        // The 44 reserved bytes are overwritten in place with a header for pcm.length data bytes
        // at this rate and 16 bits.
        WavWriter.writeWavHeader(f.getAbsolutePath(), pcm.length, rate, 16, true);
        return f;
    }

    static EditFragment fragment(android.support.v4.app.FragmentActivity a, int container) {
        // Looks up the EditFragment in whichever container holds it: EditActivity's own, or Main's
        // pane in the large layout.
        return (EditFragment) a.getSupportFragmentManager().findFragmentById(container);
    }

    static ActivityController<EditActivity> edit(Intent i, String start, String end) {
        // setup runs the activity through create, start and resume, and the idle lets the fragment
        // finish loading before its views are used.
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, i).setup();
        Host.idle();
        View v = fragment(c.get(), R.id.edit_fragment_container).getView();
        ((TextView) v.findViewById(R.id.starttext)).setText(start);
        ((TextView) v.findViewById(R.id.endtext)).setText(end);
        v.findViewById(R.id.edit_splice).performClick();
        Host.idle();
        return c;
    }

    static Intent editIntent(File f) {
        return new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(EditActivity.FRAG_FID, f.getAbsolutePath());
    }

    static boolean listed(Main main, String fid) {
        // A null adapter, before the first scan, gives false.
        for (int i = 0; main.fileList.getAdapter() != null && i < main.fileList.getAdapter().getCount(); i++) {
            if (((Persist) main.fileList.getAdapter().getItem(i)).fid.equals(fid)) return true;
        }
        return false;
    }

    @Test
    public void trimWavFromMainsEditActionIsListed() throws Exception {
        final File rec = tone(new File(dir, "tone.wav"), 8000, 3);
        // The source length is kept to prove the trim leaves the original untouched.
        final long recLength = rec.length();
        final Main main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Main.class)).get();
        Host.waitFor("the recording to be listed", 10000, () -> listed(main, rec.getAbsolutePath()));

        main.fileList.performItemClick(null, 0, 0);
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        menu.performItemClick(null, 1, 1); // uit_edit
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());

        // 0.5 s to 2.0 s asks for 1.5 s; a finishing activity means the splice completed.
        Activity ea = edit(started, "0.5", "2.0").get();
        assertTrue(ea.isFinishing());
        final File out = new File(dir, "tone_edit1.wav");
        WaveHeader wh = new WaveHeader();
        FileInputStream in = new FileInputStream(out);
        // read returns the header's size, so the data bytes are the file length minus it.
        int header = wh.read(in);
        in.close();
        // 1.5 s cut on whole frames of 1024 samples: up to a frame more at each end
        long samples = (out.length() - header) / 2;
        assertEquals(samples * 2, wh.getNumBytes());
        assertEquals(8000, wh.getSampleRate());
        // Worked numbers: 1.5 s × 8000 Hz is 12000 samples, allowed up to 12000 + 2 × 1024 =
        // 14048.
        assertTrue("samples " + samples, samples >= 12000 && samples <= 12000 + 2 * 1024);
        assertEquals(recLength, rec.length());

        // The editor's result is handed back to Main as if returning from it; the trimmed file
        // must then be listed alongside the source.
        shadowOf(main).receiveResult(started, shadowOf(ea).getResultCode(), shadowOf(ea).getResultIntent());
        Host.waitFor("the edit to be listed", 10000, () -> listed(main, out.getAbsolutePath()));
        assertTrue(listed(main, rec.getAbsolutePath()));
    }

    @Test
    public void trimOggGivesOggOfThatLength() throws Exception {
        File wav = tone(new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.wav"), 22050, 3);
        File ogg = new File(dir, "tone.ogg");
        // The Ogg source is encoded at 22050 Hz from a 3 s WAV kept in the cache directory, so
        // only the Ogg is in the recordings folder.
        EncodeUtil.wav2ogg(wav.getAbsolutePath(), ogg.getAbsolutePath(), 22050, 0.5f, true);

        Activity ea = edit(editIntent(ogg), "1", "2.5").get();
        assertTrue(ea.isFinishing());
        File out = new File(dir, "tone_edit1.ogg");
        // The result intent's data names the output file.
        assertEquals(out.getAbsolutePath(), shadowOf(ea).getResultIntent().getData().getPath());
        VorbisFileInputStream vis = new VorbisFileInputStream(out.getAbsolutePath());
        VorbisInfo info = vis.getInfo();
        vis.close();
        assertEquals(22050, info.sampleRate);
        // 1.5 s; a frame at each end
        long want = 22050 * 3 / 2;
        assertTrue("length " + info.length, info.length >= want - 1024 && info.length <= want + 2 * 1024);
        assertTrue(ogg.isFile());
        // The source stays and no "temp" leftover remains in the folder.
        assertFalse(new File(dir, "temp").exists());
    }

    @Test
    public void editorStaysThroughPauseAndResume() throws Exception {
        File rec = tone(new File(dir, "tone.wav"), 8000, 3);
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, editIntent(rec)).setup();
        // The full pause, stop, restart cycle must keep the loaded file, shown by the info text
        // still starting with its name.
        c.pause().stop().restart().start().resume();
        Host.idle();
        View v = fragment(c.get(), R.id.edit_fragment_container).getView();
        assertTrue(((TextView) v.findViewById(R.id.info)).getText().toString().startsWith("tone.wav"));
        ((TextView) v.findViewById(R.id.starttext)).setText("1");
        v.findViewById(R.id.edit_splice).performClick();
        Host.idle();
        assertTrue(c.get().isFinishing());
        // Output is named from the source with _edit1, and the result intent carries that path.
        assertEquals(new File(dir, "tone_edit1.wav").getAbsolutePath(), shadowOf(c.get()).getResultIntent().getData().getPath());
    }

    @Test
    public void endBeforeStartAndM4aAreRefused() throws Exception {
        File rec = tone(new File(dir, "tone.wav"), 8000, 3);
        String error = RuntimeEnvironment.getApplication().getString(R.string.error);

        EditActivity ea = edit(editIntent(rec), "2", "1").get();
        TextView info = (TextView) ea.findViewById(R.id.info);
        // An end before the start shows the error text, keeps the editor open and writes nothing.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith(error));
        assertFalse(ea.isFinishing());
        assertFalse(new File(dir, "tone_edit1.wav").exists());

        File m4a = new File(dir, "tone.m4a");
        // An empty .m4a is enough: opening it shows the error and disables splice.
        m4a.createNewFile();
        ea = Robolectric.buildActivity(EditActivity.class, editIntent(m4a)).setup().get();
        Host.idle();
        info = (TextView) ea.findViewById(R.id.info);
        assertTrue(info.getText().toString(), info.getText().toString().contains(error));
        assertFalse(ea.findViewById(R.id.edit_splice).isEnabled());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largeLandscapeEditsBesideTheList() throws Exception {
        final File rec = tone(new File(dir, "tone.wav"), 8000, 3);
        final Main main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Main.class)).get();
        Host.waitFor("the recording to be listed", 10000, () -> listed(main, rec.getAbsolutePath()));
        Host.waitFor("the edit fragment", 10000, () -> fragment(main, R.id.main_edit_frag) != null
                && fragment(main, R.id.main_edit_frag).getView() != null);
        EditFragment f = fragment(main, R.id.main_edit_frag);
        assertTrue(((TextView) f.getView().findViewById(R.id.info)).getText().toString().startsWith("tone.wav"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_edit_frag).getVisibility());

        View v = f.getView();
        ((TextView) v.findViewById(R.id.starttext)).setText("1");
        v.findViewById(R.id.edit_splice).performClick();
        final File out = new File(dir, "tone_edit1.wav");
        // Checked with no idle after the click, so in this pane the file is written before
        // performClick returns.
        assertTrue(out.isFile());
        Host.waitFor("the edit to be listed", 10000, () -> listed(main, out.getAbsolutePath()));
    }
}
