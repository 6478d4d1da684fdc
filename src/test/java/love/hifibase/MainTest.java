/*
 * Robolectric tests of Main's start screen and of a plain WAV recording. Each test runs
 * Host.install() and launches Main. One test checks the spinners, buttons and ad shown at start.
 * The other records for about 3.3 seconds in WAV, stops, and checks that the listed file is stereo
 * and holds more than a second of audio.
 */
package love.hifibase;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;

import love.hifibase.encode.WaveHeader;
import love.hifibase.persist.Persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    Main main;

    @Before
    public void setUp() {
        Host.install();
        main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Main.class)).get();
    }

    @Test
    public void startShowsTheRecorderScreen() {
        // Three formats in the order AAC, OGG, WAV. Other tests select by these positions, with 2
        // meaning WAV.
        assertEquals(3, main.formatSpin.getCount());
        assertTrue(main.formatSpin.getItemAtPosition(0).toString().startsWith("AAC("));
        assertTrue(main.formatSpin.getItemAtPosition(1).toString().startsWith("OGG("));
        assertTrue(main.formatSpin.getItemAtPosition(2).toString().startsWith("WAV("));
        String[] rates = main.getResources().getStringArray(R.array.rec_quality);
        assertEquals(rates.length, main.recSpin.getCount());
        // The second entry of rec_quality is the preselected rate.
        assertEquals(rates[1], main.recSpin.getSelectedItem().toString());
        assertEquals(10, main.compressSpin.getCount());
        assertEquals(View.VISIBLE, main.recButton.getVisibility());
        ViewGroupHas(main.findViewById(R.id.layout_frame), AdView.class);
        assertEquals(View.VISIBLE, main.btnRecTwitter.getVisibility());
    }

    /**
     * Looks only at direct children of the group, not nested ones, and fails if none is of the
     * given class.
     */
    static void ViewGroupHas(View frame, Class<?> cls) {
        android.view.ViewGroup g = (android.view.ViewGroup) frame;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (cls.isInstance(g.getChildAt(i))) return;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void recordWavIsListedWithItsLength() throws Exception {
        main.formatSpin.setSelection(2);
        Host.idle();
        main.recButton.performClick();
        // 3.3 s of real time, so Microphone delivers more than three seconds of samples.
        Host.run(3300);
        main.recordingButton.performClick();
        // The file is listed once the recorder is done, so the test waits for one list entry and
        // for the service to stop recording.
        Host.waitFor("the recording to be listed", 10000, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return main.fileList.getAdapter() != null && main.fileList.getAdapter().getCount() == 1
                        && !main.mBoundRecService.isRecording;
            }
        });
        Persist p = (Persist) main.fileList.getAdapter().getItem(0);
        assertTrue(p.fid.endsWith(".wav"));
        // Stereo is the Settings default: a 2-channel file as long as the take
        assertFalse(p.isMono);
        WaveHeader wh = new WaveHeader();
        FileInputStream in = new FileInputStream(p.fid);
        wh.read(in);
        in.close();
        assertEquals(2, wh.getNumChannels());
        // The bound is one second of 16-bit stereo at 44100 Hz (44100 × 2 channels × 2 bytes), so
        // the file must hold more than a second.
        assertTrue(new File(p.fid).length() > 44100 * 2 * 2);
        CodecTest.assertRecorded(p);
    }
}
