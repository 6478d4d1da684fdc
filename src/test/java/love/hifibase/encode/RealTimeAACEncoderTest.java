package love.hifibase.encode;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RealTimeAACEncoderTest {

    @Test(timeout = 60000)
    public void writesAdtsFrames() throws Exception {
        // the device's AAC encoder: hands each queued input on as one encoded packet
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rt.aac");
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        RealTimeAACEncoder enc = new RealTimeAACEncoder(out.getPath(), 44100, 64000, 1, 2048);

        final List<Throwable> died = new ArrayList<Throwable>();
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getClass().getName().startsWith(RealTimeAACEncoder.class.getName())) {
                threads.add(t);
                t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread th, Throwable e) {
                        died.add(e);
                    }
                });
            }
        }
        assertEquals(2, threads.size());

        // 2 s of a 440 Hz tone in 2048-byte chunks at real-time pace
        byte[] pcm = new byte[2048];
        for (int n = 0; n < 86; n++) {
            for (int i = 0; i < pcm.length / 2; i++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 1024 + i) / 44100.0));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            enc.encoder.add(ByteBuffer.wrap(pcm));
            Thread.sleep(23);
        }
        enc.stop();
        // both threads end, the drain thread having stopped the codec and closed the file
        for (Thread t : threads) {
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
        if (!died.isEmpty()) throw new AssertionError("an encoder thread died", died.get(0));

        byte[] aac = Files.readAllBytes(out.toPath());
        int frames = 0;
        for (int at = 0; at < aac.length; frames++) {
            assertEquals("sync at " + at, 0xFFF, ((aac[at] & 0xff) << 4) | ((aac[at + 1] & 0xff) >> 4));
            assertEquals("sampling index", 4, (aac[at + 2] >> 2) & 0xF);
            int len = ((aac[at + 3] & 3) << 11) | ((aac[at + 4] & 0xff) << 3) | ((aac[at + 5] & 0xff) >> 5);
            assertEquals(7 + 2048, len);
            at += len;
        }
        assertTrue("frames " + frames, frames >= 40);
    }

    @Test(timeout = 60000)
    public void anOutputThatCannotBeOpenedStartsNoEncoder() {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/rt.aac");
        try {
            new RealTimeAACEncoder(out.getPath(), 44100, 64000, 1, 2048);
            fail("an encoder without its file");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
    }
}
