/*
 * Sets up a Robolectric environment that lets Main run as it would on a phone. install() does this
 * in several steps: it registers free space for internal and external storage, feeds every
 * AudioRecord from a synthetic tone source, and maps media opened by file descriptor back to a
 * path whose length ffprobe measures. It also registers an in-memory media store under the "media"
 * authority, then creates and binds the four services. Tests call install() before launching Main
 * and drive the main looper through idle(), run() and waitFor(). service() returns the instance
 * that install() bound, held in a static map until the next install().
 */
package love.hifibase;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.IBinder;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import love.hifibase.service.AudioConverter;
import love.hifibase.service.AudioRecorder;
import love.hifibase.service.AutoCloudService;
import love.hifibase.service.PlayService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a phone does for the app and Robolectric does not: free space of the app's
 * storage, a microphone, the services Main starts and binds, the length of the media it plays and
 * the media store.
 * Shared by the start launcher and the tests.
 */
public class Host {

    /**
     * Keyed by service class. bind() fills it and service() reads it, so each class has exactly
     * one instance per install().
     */
    static HashMap<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage roots report the real usable space of the app's files directory until a
        // test overrides one with setFreeSpace().
        setFreeSpace(app.getFilesDir(), app.getFilesDir().getUsableSpace());
        File ext = Environment.getExternalStorageDirectory();
        setFreeSpace(ext, app.getFilesDir().getUsableSpace());

        // Each AudioRecord the app opens gets its own Microphone, so its sample clock starts when
        // that record asks for a source.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new Microphone(record.getSampleRate(), record.getChannelCount());
            }
        });

        // When the player gets a file descriptor, the descriptor is turned back into its path.
        // That path is registered with its probed length, so the shadow player knows the media and
        // reports a real duration.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            public String toString(FileDescriptor fd, long offset) {
                String path = pathOf(fd);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                        new ShadowMediaPlayer.MediaInfo(lengthMillis(path), 0));
                return path;
            }
        });

        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");

        // Clearing first drops services from an earlier install(), so service() never hands back
        // an instance from a previous test.
        services.clear();
        bind(app, AudioRecorder.class);
        bind(app, AudioConverter.class);
        bind(app, PlayService.class);
        bind(app, AutoCloudService.class);
    }

    static void bind(Application app, Class<? extends Service> cls) {
        // The service is created but not started. Its onBind binder is handed to the shadow
        // application, so a later bindService with an equal intent connects to this same instance.
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        services.put(cls, service);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls);
    }

    /** Free space reported for a storage path, as StatFs blocks. */
    public static void setFreeSpace(File path, long bytes) {
        // Total, free and available blocks all get the same count. For example, 8192 bytes at a
        // 4096-byte block size make 2 blocks. The count is capped at Integer.MAX_VALUE so the cast
        // cannot wrap negative.
        int blocks = (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(path, blocks, blocks, blocks);
    }

    public static ActivityController<Main> launch(Intent intent) {
        // setup() brings the activity to the resumed state. idle() then drains the work that was
        // posted during startup.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, intent).setup();
        idle();
        return c;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle pass, so it sees the effects of posted work.
        // The deadline is only checked after a failed check. The 20 ms sleep gives background
        // threads real time to progress.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Lets the app run for a while on the main looper. */
    public static void run(long millis) throws Exception {
        // Real time passes between idle passes so the recorder's thread can produce data. The
        // final idle() flushes work posted during the last sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    static String pathOf(FileDescriptor fd) {
        try {
            // Reads the private descriptor number by reflection and resolves the /proc/self/fd
            // link to the file it names. This needs that directory to exist, and any failure
            // becomes an IllegalStateException.
            Field f = FileDescriptor.class.getDeclaredField("fd");
            f.setAccessible(true);
            return new File("/proc/self/fd/" + f.getInt(fd)).getCanonicalPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The media length in milliseconds, as the phone's decoder would report it. */
    public static int lengthMillis(String path) {
        try {
            // Asks ffprobe for only the container duration in seconds, printed as a bare number.
            // For example, "3.3015" becomes 3301 ms after the cast truncates.
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (int) (Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            // Every failure gives a length of 0: a missing tool, no output (readLine returns null,
            // so trim throws) or a line that cannot be parsed.
            return 0;
        }
    }

    /** A microphone hearing a 440 Hz tone, delivering samples at the real-time rate. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * channels is at least 1, so the divisions in next() and pace() never divide by zero.
         */
        final int rate, channels;
        final long start = System.nanoTime();
        /**
         * Counts samples delivered across all channels, so samples / channels is the frame index.
         */
        long samples;

        Microphone(int rate, int channels) {
            this.rate = rate;
            this.channels = Math.max(1, channels);
        }

        short next() {
            // Interleaved samples of one frame share a frame index, so in stereo both channels
            // carry the same value. The amplitude of 8000 stays well inside the short range.
            return (short) (8000 * Math.sin(2 * Math.PI * 440 * (samples++ / channels) / rate));
        }

        /** Waits until the samples delivered so far have been heard. */
        void pace() {
            // Target time is start plus frames delivered divided by rate. For example, at 44100 Hz
            // mono, after 44100 samples the target is one second after start; if 0.4 s has passed,
            // it sleeps 0.6 s. This keeps a take as long as the real time the test runs.
            long wait = start + (samples / channels) * 1000000000L / rate - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so the reading thread can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }

        public int readInShortArray(short[] data, int off, int size, boolean blocking) {
            // Always fills the full size and ignores the blocking flag, so a read never comes back
            // short.
            for (int i = 0; i < size; i++) data[off + i] = next();
            pace();
            return size;
        }

        public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
            // Writes each sample low byte first, as 16-bit little-endian PCM. An odd trailing byte
            // is left untouched and not counted, so 7 requested bytes yield 3 samples and a return
            // of 6.
            for (int i = 0; i + 1 < size; i += 2) {
                short s = next();
                data[off + i] = (byte) s;
                data[off + i + 1] = (byte) (s >> 8);
            }
            pace();
            return size & ~1;
        }
    }

    /** The phone's media store of the app's era, where a row names its file in _data. */
    public static class LegacyMediaStore extends ContentProvider {
        SQLiteDatabase db;

        public boolean onCreate() {
            // create(null) opens an in-memory database, so the store starts empty every time
            // install() sets the provider up.
            db = SQLiteDatabase.create(null);
            // The columns have no declared types, so each row keeps whatever value type the app
            // inserts.
            db.execSQL("create table audio (_id integer primary key, _data, title, _size, mime_type, duration,"
                    + " is_ringtone, is_notification, is_alarm)");
            return true;
        }

        public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
            // The URI is ignored, so every URI queries the one audio table.
            return db.query("audio", cols, where, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the URI it was given. A failed insert yields an id of -1.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        public int delete(Uri uri, String where, String[] args) {
            return db.delete("audio", where, args);
        }

        /**
         * Updates change nothing and report zero rows.
         */
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        public String getType(Uri uri) { return null; }
    }
}
