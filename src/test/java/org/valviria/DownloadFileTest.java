package org.valviria;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    HttpServer server;
    ExecutorService pool = Executors.newCachedThreadPool();
    Context ctx = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<String>();
    final List<Integer> progress = new ArrayList<Integer>();
    final boolean[] done = new boolean[1];

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        pool.shutdownNow();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bo);
        gz.write(data);
        gz.close();
        return bo.toByteArray();
    }

    /** Serves body at path; the URL of the folder it is in. */
    String serve(String path, final byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path.substring(0, path.lastIndexOf('/') + 1);
    }

    /** Starts the download with a handler that records what it is told. */
    void download(String url) {
        events.clear();
        done[0] = false;
        DLHandler dlh = new DLHandler() {
            public void initPD() { events.add("init"); }
            public void onError() { events.add("error"); }
            public void updatePD(int pct) { progress.add(pct); }
            public void closePD() { events.add("close"); }
        };
        new DownloadFile(dlh, url, ctx) {
            void afterExecute() { done[0] = true; }
        }.execute();
    }

    @Test(timeout = 60000)
    public void downloadsAndUnpacksAGzipWithProgress() throws Exception {
        // 100 KB of text over a 4-letter alphabet packs to about 30 % of its size
        final byte[] original = new byte[100000];
        Random r = new Random(1);
        for (int i = 0; i < original.length; i++) original[i] = (byte) ('a' + r.nextInt(4));

        download(serve("/dl/notes.txt.gz", gzip(original)) + "notes.txt.gz");
        while (!done[0]) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("init", "close"), events);
        String dir = MUtil.getDownloadPath(ctx);
        assertTrue(Arrays.equals(original, Files.readAllBytes(new File(dir + "notes.txt").toPath())));
        assertFalse(new File(dir + "notes.txt.gz").exists());

        // the download fills 0-50, the unpacking 50-100, never going back
        assertTrue(progress.contains(50));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress " + progress, progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test(timeout = 60000)
    public void aFailedDownloadOrUnpackReportsOneErrorAndNoSuccess() throws Exception {
        byte[] packed = gzip(new byte[50000]);
        String base = serve("/dl/cut.txt.gz", Arrays.copyOf(packed, packed.length / 2));
        // not on the server: the download fails and nothing is unpacked
        assertEquals(Arrays.asList("init", "error"), failedDownload(base + "gone.txt.gz"));
        // a cut-off .gz: the unpacking fails and the download is kept
        assertEquals(Arrays.asList("init", "error"), failedDownload(base + "cut.txt.gz"));
        assertTrue(new File(MUtil.getDownloadPath(ctx) + "cut.txt.gz").exists());
    }

    /** Runs a download that is to fail; the events it reported, once the app is idle. */
    List<String> failedDownload(String url) throws Exception {
        download(url);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(done[0]);
        return new ArrayList<String>(events);
    }
}
