/*
 * Describes one saved recording and keeps each one as a JSON string in its own preferences file,
 * keyed by the recording's file path (fid). persist or persistOnly write an entry,
 * getPersistedItems reads every entry back through fromJSONString and orders them with sortByDate,
 * and delete removes both the audio file and its entry. The reversed-array helpers then turn that
 * oldest-first map into newest-first arrays. persist also starts a cloud-upload broadcast when
 * either auto-upload flag is set in PersistPrefs.
 */
package love.hifibase.persist;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import love.hifibase.R;
import love.hifibase.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Persist {

    /**
     * Written into every JSON entry, but fromJSONString does not read it back.
     */
    public static final int 	PERSIST_VERSION		= 2;
    public static final String  PERSIST_PREFS       = "HiFiCorderPersist";

    /**
     * Keyed by application context only; see getPrefs.
     */
    private static HashMap<Context, SharedPreferences> prefMap = new HashMap<Context, SharedPreferences>();
    /**
     * Caches one SharedPreferences per application context, so no activity is held. Every cached
     * entry refers to the same preferences file.
     */
    private static SharedPreferences getPrefs(Context ctx) {
        SharedPreferences sp;
        ctx = ctx.getApplicationContext();
        if (prefMap.containsKey(ctx)) {
            sp = prefMap.get(ctx);
        } else {
            sp = ctx.getSharedPreferences(PERSIST_PREFS, Context.MODE_PRIVATE);
            prefMap.put(ctx, sp);
        }
        return sp;
    }

    // preference serializable data
    public String 	fid;     // the location of the recorded file -- used as a key for the persist prefs
    public String	tempfid; // the temporary recording file
    public String	title;
    public Date		created;
    public	int		sampleRate;
    public	float	quality; // compression quality, 0 if not set
    public	String	recFormat;
    public	int		recTime; // in Seconds

    public	boolean   converted;
    public  String ringTonePath;
    public  String notifPath;
    public  String alarmPath;
    public  boolean hasRingTone;
    public  boolean hasNotif;
    public  boolean hasAlarm;
    public  boolean isMono;
    public  String  soundCloudPath;

    /**
     * Only converted and the three has flags get fixed values here; the path fields and
     * soundCloudPath stay null until set.
     */
    public Persist(String fid, String tempfid, String recFormat, String title, Date created, int sampleRate, float _quality, int _recTime, boolean _isMono) {
        if (fid == null) {
            // The division by zero throws ArithmeticException, so a null fid never yields an
            // object.
            int w = 1/0;
        }
        this.fid = fid;
        this.title = title;
        this.created = created;
        this.tempfid = tempfid;
        this.converted = false;
        this.sampleRate = sampleRate;
        this.quality = _quality;
        this.recFormat = recFormat;
        this.recTime = _recTime;
        this.isMono = _isMono;

        this.hasNotif = false;
        this.hasRingTone = false;
        this.hasAlarm = false;

    }

    /**
     * Every stored value is parsed, so an entry that fromJSONString cannot read stays in the map
     * under its key with a null value. sortByDate then places it first.
     */
    public static LinkedHashMap<String, Persist> getPersistedItems(Context ctx) {
        Util.log("getPersistedItem");
        LinkedHashMap<String, Persist> ret = new LinkedHashMap<String, Persist>();
        SharedPreferences pref = getPrefs(ctx);
        Map<String,?> all = pref.getAll();
        Set<String> keys = all.keySet();
        for (String key : keys) {
            // persistOnly stores only strings. A missing value gives "", which fails to parse and
            // becomes null.
            ret.put(key, fromJSONString(pref.getString(key, "")));
        }
        Util.log("DONE getPersistedItem");
        return sortByDate(ret);
    }

    public void persistOnly(Context ctx) {
        Util.log("Persist.persistONLY");
        Util.log(this.toFullString());
        SharedPreferences pref = getPrefs(ctx);
        SharedPreferences.Editor edit = pref.edit();
        // The file path is the key, so saving again under the same fid replaces the earlier entry.
        edit.putString(this.fid, toJSONString());
        // apply writes to disk in the background. The in-memory preferences are updated at once,
        // so a following getPersistedItems already sees the entry.
        edit.apply();
    }

    public void persist(Context ctx) {
        Util.log("Persist.persist");
        // Saves first, so the upload broadcast sent below can already find this entry.
        persistOnly(ctx);
        // Either flag is enough: the normal auto-upload setting or the soft-stopped state.
        if (PersistPrefs.getBoolean(ctx, PersistPrefs.PREF_AUTO_UPLOAD) ||
            PersistPrefs.getBoolean(ctx, PersistPrefs.PREF_AUTO_UPLOAD_SOFT_STOPPED)) {
            Util.log("AutoSoundCloud: kicking off Cloud Service");
            Intent radio = new Intent("love.hifibase.service.AutoCloudService.ACTION_NOTIF_START");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action on
            // every call rather than creating a new one each time.
            PendingIntent pMain = PendingIntent.getBroadcast(ctx, 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pMain.send();
            } catch (PendingIntent.CanceledException e) {
                Util.logException(e);
            }
        }
    }

    public static void delete(Context ctx, String fid) {
        Util.log("Persist.delete ("+fid+")");
        // A null fid skips the file deletion, but the preference remove below still runs.
        if (fid != null) {
            File f = new File(fid);
            f.delete();
        }
        SharedPreferences pref = getPrefs(ctx);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(fid);
        edit.apply();
    }

    public static SimpleDateFormat getDateFormatter() {
        // A new formatter on every call keeps one SimpleDateFormat from being shared between
        // threads. Its underscores stand in for the colons of the time part.
        return new SimpleDateFormat ("yyyy-MM-dd-HH_mm_ss");
    }

    public String toString() {
        SimpleDateFormat sdf = getDateFormatter();
        String outDate = sdf.format(created);
        // An empty title shows the formatted creation date. A title equal to that date shows it
        // with underscores turned into colons, so the time reads HH:mm:ss. Any other title is
        // shown as is.
        if (!title.equals("")) {
            if (title.equals(outDate)) {
                outDate = title.replace("_", ":");
            } else {
                outDate = title;
            }
        }
        return outDate;
    }

    public String getDateString() {
        DateFormat df = DateFormat.getDateTimeInstance();
        return df.format(created);
    }

    /**
     * Builds a log text that opens with the display name and then lists every field. A missing
     * creation date is formatted as the current time.
     */
    public String toFullString() {
        SimpleDateFormat sdf = getDateFormatter();
        String outDate = "";
        if (created != null) {
            outDate = sdf.format(created);
        } else {
            outDate = sdf.format(new Date());
        }
        // This sets the object's own title field, not just a local copy, so a null title stays ""
        // after this call.
        if (title == null) title = "";
        String out = "";
        if (title.equals("")) {
            out = outDate;
        } else if (title.equals(outDate)) {
            out = title;
        } else {
            out = title + " -- " + outDate;
        }
        out += "title: " + title + "\n";
        out += "fid: "   + fid     + "\n";
        out += "tempfid: "   + tempfid     + "\n";
        out += "converted: " + converted  + "\n";
        out += "recFormat: " + recFormat  + "\n";
        out += "sampleRate: " + sampleRate + "\n";
        out += "quality: "   + quality   + "\n";
        out += "created: "   + created   + "\n";
        out += "recTime: " + recTime + "\n";
        out += "channels: " + (this.isMono ? "Mono" : "Stereo");

        out += "ringTonePath:" + ringTonePath;
        out += "alarmPath:" + alarmPath;
        out += "notifPath:" + notifPath;

        out += "hasRingTone:" + hasRingTone;
        out += "hasAlarm:" + hasAlarm;
        out += "hasNotif:" + hasNotif;

        out += "soundCloudPath:" + soundCloudPath;

        out += "PERSIST_VERSION:" + PERSIST_VERSION;
        return out;
    }

    public String toInfoString(Context ctx) {
        String out = "\n";
        out += ctx.getString(R.string.title) + ": " + title + "\n";
        out += ctx.getString(R.string.file_location) + ": " + fid + "\n";
        out += ctx.getString(R.string.uit_format) + ": " + recFormat + "\n";
        out += ctx.getString(R.string.uit_rec_quality) + ": " + sampleRate + "\n";
        // A quality of 0 means no compression quality was set, so that line is left out.
        if (quality != 0) {
            out += ctx.getString(R.string.uit_comp_quality) + ": " + quality + "\n";
        }
        out += ctx.getString(R.string.date_created) + ": " + created + "\n";
        out += ctx.getString(R.string.record_length) + ": " + recTime + "s\n";
        // Reads the size of the file at fid. File.length gives 0 when the file does not exist.
        out += ctx.getString(R.string.file_size) + ": " + Util.humanReadableByteCount(new File(fid).length(), true) + "\n";
        out += ctx.getString(R.string.number_of_chanels) + ": " + (this.isMono ? "Mono" : "Stereo");
        return out;
    }

    /**
     * Walks the keys from last to first. With keys a, b, c, i=3 fills ret[0] with c, i=2 fills
     * ret[1] with b, and i=1 fills ret[2] with a. For a map from sortByDate this gives newest
     * first.
     */
    public static Persist[] getReversedArray (LinkedHashMap<String, Persist> persisted) {
        String[] keys = persisted.keySet().toArray(new String[0]);
        Persist[] ret = new Persist[keys.length];
        for (int i=keys.length; i>0; i--) {
            ret[keys.length - i] = persisted.get(keys[(i-1)]);
        }
        return ret;
    }

    /**
     * Uses the same reversal as getReversedArray, so index k of both arrays refers to the same
     * recording.
     */
    public static String[] getReversedPIDArray (LinkedHashMap<String, Persist> persisted) {
        String[] keys = persisted.keySet().toArray(new String[0]);
        String[] ret = new String[keys.length];
        for (int i=keys.length; i>0; i--) {
            ret[keys.length - i] = keys[(i-1)];
        }
        return ret;
    }

    /**
     * org.json's put with a null value removes the key, so null strings such as tempfid or the
     * paths are left out of the JSON. fromJSONString checks for them with has.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("PERSIST_VERSION",PERSIST_VERSION);
            jo.put("fid", 		this.fid);
            jo.put("tempfid", 	this.tempfid);
            jo.put("title", 	this.title);

            if (this.created != null) {
                jo.put("created", 	this.created.getTime());
            } else {
                // A missing creation date is saved as the time of writing, so it is never absent
                // when read back.
                jo.put("created", 	(new Date()).getTime());
            }
            jo.put("sampleRate",this.sampleRate);
            jo.put("quality", 	this.quality);
            jo.put("recFormat", this.recFormat);
            jo.put("recTime", 	this.recTime);
            jo.put("converted", this.converted);
            jo.put("isMono", 	this.isMono);

            jo.put("ringTonePath", this.ringTonePath);
            jo.put("alarmPath", this.alarmPath);
            jo.put("notifPath", this.notifPath);

            jo.put("hasRingTone", this.hasRingTone);
            jo.put("hasAlarm", this.hasAlarm);
            jo.put("hasNotif", this.hasNotif);

            jo.put("soundCloudPath", this.soundCloudPath);
        } catch (JSONException e) {
            Util.logException(e);
        }
        return jo.toString();
    }

    /**
     * These keys must be present: fid, recFormat, title, created, sampleRate, quality, recTime,
     * isMono and converted. If any is missing or of the wrong type, the JSONException is logged
     * and null is returned.
     */
    public static Persist fromJSONString(String jString) {
        Persist ret;
        try {
            JSONObject jo = new JSONObject(jString);

            // stored entries may lack some of the optional fields
            String _tempfid = null;
            if (jo.has("tempfid")) _tempfid = jo.getString("tempfid");

            ret = new Persist(
                jo.getString("fid"),
                _tempfid,
                jo.getString("recFormat"),
                jo.getString("title"),
                new Date(jo.getLong("created")),
                jo.getInt("sampleRate"),
                (float)jo.getDouble("quality"),
                jo.getInt("recTime"),
                jo.getBoolean("isMono")
            );
            ret.converted = jo.getBoolean("converted");
            if (jo.has("ringTonePath")) ret.ringTonePath = jo.getString("ringTonePath");
            if (jo.has("notifPath")) ret.notifPath = jo.getString("notifPath");
            if (jo.has("alarmPath")) ret.alarmPath = jo.getString("alarmPath");
            if (jo.has("hasRingTone")) ret.hasRingTone = jo.getBoolean("hasRingTone");
            if (jo.has("hasAlarm")) ret.hasAlarm = jo.getBoolean("hasAlarm");
            if (jo.has("hasNotif")) ret.hasNotif = jo.getBoolean("hasNotif");
            if (jo.has("soundCloudPath")) ret.soundCloudPath = jo.getString("soundCloudPath");
        } catch (JSONException e) {
            Util.logException(e);
            ret = null;
        }
        return ret;
    }

    /**
     * Orders entries oldest first by created; entries without a record or date come first.
     * Collections.sort is stable, so equal dates keep their input order.
     */
    public static LinkedHashMap<String, Persist> sortByDate(LinkedHashMap<String, Persist> inMap) {
        // First step is to fetch the map entries and sort them according to the recorded date
        List<Map.Entry<String, Persist>> entryList = new ArrayList<Map.Entry<String, Persist>>(inMap.entrySet());
        // Sort Entry objects based on their associated records' creation date
        Collections.sort(entryList, new Comparator<Map.Entry<String, Persist>>() {
            public int compare(Map.Entry<String, Persist> entry1, Map.Entry<String, Persist> entry2) {
                // Entries from entrySet are not null, so this branch does not run for maps built
                // here.
                if (entry1 == null || entry2 == null) return -1;
                if (entry1.getValue() == null || entry1.getValue().created == null) {
                    // Two undated entries compare equal and keep their order; an undated entry
                    // comes before a dated one.
                    return (entry2.getValue() == null || entry2.getValue().created == null) ? 0 : -1;
                }
                if (entry2.getValue() == null || entry2.getValue().created == null) return 1;
                return entry1.getValue().created.compareTo(entry2.getValue().created);
            }
        });
        // final step is to put the Entry objects back in a LinkedHashMap, which retains insertion order
        LinkedHashMap<String, Persist> sortedMap = new LinkedHashMap<String, Persist>();
        for (Map.Entry<String, Persist> entry: entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

}
