package love.hifibase;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import love.hifibase.persist.GrowthPersist;
import love.hifibase.persist.Persist;
import love.hifibase.persist.PersistPrefs;
import love.hifibase.util.Util;

import static org.junit.Assert.*;

/** The rules the list, menus and tweet bonus rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeAndSizeStrings() {
        assertEquals("00:00:00", Util.digitsUpdate(0));
        assertEquals("00:00:59", Util.digitsUpdate(59));
        assertEquals("01:02:05", Util.digitsUpdate(3725));
        assertEquals("10:00:00", Util.digitsUpdate(36000));
        assertEquals("100:00:00", Util.digitsUpdate(360000));

        assertEquals("00:00", Util.seconds2TimeString(0));
        assertEquals("00:59", Util.seconds2TimeString(59));
        assertEquals("10:05", Util.seconds2TimeString(605));
        assertEquals("62:05", Util.seconds2TimeString(3725));

        assertEquals("999 B", Util.humanReadableByteCount(999, true));
        assertEquals("1.0 kB", Util.humanReadableByteCount(1000, true));
        assertEquals("1.5 KiB", Util.humanReadableByteCount(1536, false));
        assertEquals("1.5 MB", Util.humanReadableByteCount(1500000, true));
        assertEquals("5.0 GiB", Util.humanReadableByteCount(5L << 30, false));
    }

    @Test
    public void fileNamesFromTitlesAndFormatsFromTheSpinner() {
        assertEquals("/d/MySong.wav", Util.fileNameFilter("/d/rec.wav", "My Song!"));
        assertEquals("/a/b.c/a_bc1.ogg", Util.fileNameFilter("/a/b.c/x.ogg", "a_b-c 1"));
        assertEquals("/d/x.m4a", Util.fileNameFilter("/d/2020-01-01.m4a", "x"));

        assertEquals("WAV", Util.recFormatFromSpinner("WAV(uncompressed)"));
        assertEquals("AAC", Util.recFormatFromSpinner("AAC(compressed)"));
    }

    @Test
    public void persistJsonRoundTrip() {
        Persist p = new Persist("/d/a.ogg", "/d/a.tmp", "OGG", "a", new Date(1234567890123L), 22050, 0.6f, 75, true);
        p.converted = true;
        p.ringTonePath = "content:///external/audio/media/1";
        p.notifPath = "content:///external/audio/media/2";
        p.alarmPath = "content:///external/audio/media/3";
        p.hasRingTone = p.hasNotif = p.hasAlarm = true;
        p.soundCloudPath = "/HiFi/a.ogg";
        Persist q = Persist.fromJSONString(p.toJSONString());
        assertEquals(p.toFullString(), q.toFullString());
        assertEquals(p.created, q.created);
        assertEquals(0.6f, q.quality, 0f);

        // an entry stored without the optional fields
        q = Persist.fromJSONString("{\"fid\":\"/d/c.wav\",\"recFormat\":\"WAV\",\"title\":\"c\",\"created\":5,"
                + "\"sampleRate\":8000,\"quality\":0,\"recTime\":3,\"isMono\":false,\"converted\":false}");
        assertEquals("/d/c.wav", q.fid);
        assertEquals(3, q.recTime);
        assertNull(q.tempfid);
        assertNull(q.ringTonePath);
        assertNull(q.soundCloudPath);
        assertFalse(q.hasRingTone || q.hasAlarm || q.hasNotif || q.isMono);

        assertNull(Persist.fromJSONString("not json"));
        assertNull(Persist.fromJSONString("{\"fid\":\"/d/c.wav\",\"recFormat\":\"WAV\",\"title\":\"c\"}"));
    }

    @Test
    public void persistedOldestFirstListedNewestFirst() {
        new Persist("/d/c.wav", null, "WAV", "c", new Date(3000), 8000, 0, 1, true).persist(app);
        new Persist("/d/a.wav", null, "WAV", "a", new Date(1000), 8000, 0, 1, true).persist(app);
        new Persist("/d/b.wav", null, "WAV", "b", new Date(2000), 8000, 0, 1, true).persist(app);
        LinkedHashMap<String, Persist> items = Persist.getPersistedItems(app);
        assertEquals(Arrays.asList("/d/a.wav", "/d/b.wav", "/d/c.wav"), Arrays.asList(items.keySet().toArray()));

        // an entry that does not parse sorts first and leaves the dated ones in order
        app.getSharedPreferences(Persist.PERSIST_PREFS, 0).edit().putString("/d/l.wav", "not json").commit();
        assertEquals(Arrays.asList("/d/l.wav", "/d/a.wav", "/d/b.wav", "/d/c.wav"),
                Arrays.asList(Persist.getPersistedItems(app).keySet().toArray()));
        Persist[] rev = Persist.getReversedArray(items);
        assertEquals("c", rev[0].title);
        assertEquals("b", rev[1].title);
        assertEquals("a", rev[2].title);
    }

    @Test
    public void tweetsCountForOneWeek() throws Exception {
        long now = System.currentTimeMillis();
        long week = 7 * 24 * 3600 * 1000L;
        PersistPrefs.setJSONArray(app, PersistPrefs.PREF_TWITTER_DATES,
                new JSONArray().put(now - week - 60000).put(now - week + 60000).put(now - 1000));
        assertEquals(2, GrowthPersist.getNumTwit(app));
        assertEquals(2, new JSONArray(PersistPrefs.getString(app, PersistPrefs.PREF_TWITTER_DATES)).length());
        GrowthPersist.addTwitterDate(app);
        assertEquals(3, GrowthPersist.getNumTwit(app));

        PersistPrefs.setString(app, PersistPrefs.PREF_TWITTER_DATES, "[broken");
        assertEquals(0, GrowthPersist.getNumTwit(app));
        GrowthPersist.addTwitterDate(app);
        assertEquals(1, GrowthPersist.getNumTwit(app));
    }
}
