/*
 * Static helpers for a recording app. They send app actions as broadcast pending intents and pick
 * the storage directory and its free space. They also scan that directory for OGG, WAV and M4A/AAC
 * files and store a Persist record for each, format times and sizes, build dialogs and
 * notifications, and register recordings as system tones. Most methods report through log, which
 * writes nothing until logCtx is set and then opens the shared append stream mLogOutputStream on
 * out.log in the base directory. getBaseDir picks that directory, so scanning, output paths and
 * the log all follow the external storage state.
 */
package love.hifibase.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.util.Path;
import com.crashlytics.android.Crashlytics;
import com.ideaheap.io.VorbisFileInputStream;
import com.ideaheap.io.VorbisInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import love.hifibase.Constants;
import love.hifibase.Main;
import love.hifibase.R;
import love.hifibase.RingToneChooser;
import love.hifibase.encode.WaveHeader;
import love.hifibase.persist.Persist;
import love.hifibase.persist.PersistPrefs;

/** 
 * Class containing utility functions
 */
public class Util {
    /**
     * This is our log context, we use it for persisting the output stream.
     */
    public static Context logCtx;
    
    /**
     * Our log stream.
     */
    public static FileOutputStream mLogOutputStream;
    /**
     * Indexed by qual2Bitrate and bitRate2Qual with quality times ten truncated, so qualities 0.0
     * to 0.9 map to the ten entries in order; for example 0.5 gives index 5 and 163840.
     */
    static int[] bitRates = { 65536, 81920, 98304, 114688, 131072, 163840, 196608, 229376, 262144, 327680 };
    
    /**
     * Wraps the action in a broadcast PendingIntent with request code 0 and FLAG_UPDATE_CURRENT
     * and sends it at once. A cancelled intent is only logged, so callers get no signal that
     * delivery failed.
     */
    public static void sendPending(Context context, String action) {
        Intent radio = new Intent(action);
        PendingIntent pMain = PendingIntent.getBroadcast(context, 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pMain.send();
            
        } catch (PendingIntent.CanceledException e) {
            logException(e);
        }        
    }  
    
    /**
     * Like sendPending but carries the bundle's extras. Request code and action are the same as
     * sendPending's, so FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent for
     * that action before it is sent.
     */
    public static void sendPendingAndExtras(Context context, String action, Bundle bun) {
        Intent radio = new Intent(action);
        radio.putExtras(bun);
        PendingIntent pMain = PendingIntent.getBroadcast(context, 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pMain.send();
            
        } catch (PendingIntent.CanceledException e) {
            logException(e);
        }        
    }   
    
    /**
     * Chooses between the free and paid link resources by isFreeVersion.
     */
    public static String getMarketLink(Activity ctx) {
        if(isFreeVersion(ctx)) {
            return ctx.getString(R.string.market_link_free);
        } else {
            return ctx.getString(R.string.market_link_paid);
        }
    }
    
    public static boolean isMono(Context ctx) {
        return PersistPrefs.getBoolean(ctx, "PREF_IS_MONO");
    }
    
    /**
     * The build counts as free when the running package name equals the freeversion string
     * resource. The package name is logged on every call.
     */
    public static boolean isFreeVersion(Activity ctx) {
        log("IS FREE:"+ctx.getPackageName());
        return ctx.getPackageName().equals(ctx.getString(R.string.freeversion));
    }

    /**
     * Measures the same storage that getBaseDir writes to: external storage while it is mounted,
     * otherwise the app's files directory.
     */
    public static long getAvailableMemory(Context ctx) {
        if(isExternalStorageAvailable()) {
            return(getAvailableExternalMemorySize());
        } else {
            return(getAvailableInternalMemorySize(ctx));
        }
    }
    
    /**
     * Storage must be in the MEDIA_MOUNTED state for the HiFiRecordings folder to be used;
     * otherwise the private files directory is returned. The directory is not created here;
     * createOutPath and log create it when they need it.
     */
    public static String getBaseDir(Context ctx) {
        String baseDirPath = "";
        if(isExternalStorageAvailable()) {
            baseDirPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/HiFiRecordings";
        } else {
            baseDirPath=ctx.getFilesDir().getAbsolutePath();
        }
        return(baseDirPath);
    }
    
    public static boolean isExternalStorageAvailable() {
         // Any state other than mounted counts as unavailable, including read-only mounts.
         if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
             return true;
         } else {
             return false;
         }
    }
    
    
    /**
     * Calculate if we're now close enough to the full space for warning/stopping
     */
    public static boolean isRunOutOfSpace(long availableSpace, long curSize, float quality, Context ctx,int maxSize) {
        // Adds the estimated compressed output to the current size, because both files must fit at
        // once, and keeps maxSize bytes spare. For example, curSize 1,000,000 at quality 0.5
        // estimates 200,000 more, so 1,200,000 is compared with availableSpace minus maxSize.
        return (calcCompressedSize(curSize, quality)+curSize>=(availableSpace-maxSize));
    }    

    /**
     * Free bytes on the files directory's file system, as available blocks times block size; 0
     * when the files directory is null. Both StatFs values are widened to long before they are
     * multiplied, so large volumes do not overflow int.
     */
    public static long getAvailableInternalMemorySize(Context ctx) {
        File path = ctx.getFilesDir();
        long availableSpace = 0;
        if(path != null) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSpace = availableBlocks*blockSize;
        }
        return(availableSpace);
    }
 
    /**
     * Same calculation for the external storage root, with the same result of 0 when the path is
     * null.
     */
    public static long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        long availableSpace = 0;
        if(path != null) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSpace = availableBlocks*blockSize;
        }
        return(availableSpace);
    }
    
    public static int getAndroidVersion() {
        return(android.os.Build.VERSION.SDK_INT);
    }
    
    /**
     * Broadcasts the hRecordFlag action with the recording's pid in the E_RECORDING_CLICK_PID
     * extra.
     */
    public static void sendRecordClick(Context ctx,String pid) {
        log("sendRecordClick:"+pid);
        Bundle bun = new Bundle();
        bun.putString(Main.E_RECORDING_CLICK_PID, pid);
        sendPendingAndExtras(ctx, Main.hRecordFlag, bun);
    }
    
   
    
    /**
     * Brings the stored records in line with the base directory on a background task. Records
     * whose files are gone are deleted first. Then every file that has a dot in its name and has
     * no record is handed to scanSingleFile. At the end the progress dialog is dismissed and a
     * refresh is requested, both by broadcast.
     */
    public static void scanAndPopulate(final Context ctx) {
    	log("scanAndPopulate METHOD");
    	AsyncTask<String, String, String> theTask = new AsyncTask<String, String, String>() {
    	    protected String doInBackground(String... strings) {
    		log("scanAndPopulate");
		// hScanProg is broadcast before any disk work; onPostExecute later sends hDismissProgScan
		// to close what it started.
		sendPending(ctx,Main.hScanProg);
		String dirPath = getBaseDir(ctx);
	
		/** Purge persist of deleted files */
		LinkedHashMap<String,Persist> pl = Persist.getPersistedItems(ctx);
		boolean mutated = false;
		
		// Records are keyed by absolute file path. A null key is removed through Persist.delete
		// with null, and a path whose file no longer exists is deleted.
		for(String fid : pl.keySet()) {
		    if(fid == null) {
                        Persist.delete(ctx,null);
                        mutated = true;
                        continue;		        
		    }
		    File chk = new File(fid);
		    if(!chk.exists()) {
		        mutated = true; /* We must repersist */
		        Persist.delete(ctx, fid);
		    }                    
		}
		
		// The map is reloaded after deletions so that the membership test below sees the current
		// records.
		if(mutated) pl = Persist.getPersistedItems(ctx);
	
		File dir = new File(dirPath);
		File[] listFiles = dir.listFiles();
		// listFiles returns null when the directory is missing or unreadable; then no file is
		// scanned, but the post-execute broadcasts still run.
		if (listFiles != null) {
		    for (File file : listFiles) {
		        String fPath = file.getAbsolutePath();
		        // Names without a dot are skipped here. scanSingleFile also returns without a
		        // record for any suffix other than .ogg, .wav, .m4a and .aac.
		        if (file.getName().lastIndexOf(".")==-1) continue;
		        // Only files without an existing record are read, so known files are not scanned
		        // again on each run.
		        if (!pl.containsKey(fPath)) {
		            scanSingleFile(ctx, file);
		        }
		    }
		}
                return null;
		}

                // Runs on the main thread after doInBackground returns; the returned value is
                // always null.
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    log("ON POST EXECUTE");
                    sendPending(ctx,Main.hDismissProgScan);
                    sendPending(ctx,Main.hRefresh);
                }
            };
            // From Honeycomb on, the task goes to the thread pool executor, so it runs alongside
            // other AsyncTasks instead of waiting behind them on the serial default. Older
            // versions use execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                theTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            }else {
                theTask.execute(new String[]{});
            }	
        }
    
    
    /**
     * Reads the audio header chosen by suffix and stores a Persist record. The record holds the
     * format tag, the name without suffix, the modification date, sample rate, quality,
     * whole-second duration and a mono flag. OGG and AAC records are marked converted; WAV records
     * are not. An IOException from any branch is logged and leaves no record.
     */
    public static void scanSingleFile(Context ctx, File file) {
        Date modified = new Date(file.lastModified());
        String fPath = file.getAbsolutePath();
        String fName = file.getName();
        long fileSize = file.length();
        String suffix = "";
        
            // Splits at the last dot, so "take.01.wav" gives suffix ".wav" and name "take.01". The
            // suffix comparisons below are case-sensitive.
            if(fName.contains(".")) {
                suffix = fName.substring(fName.lastIndexOf("."));
                fName = fName.substring(0,fName.lastIndexOf("."));
            }
            

        try {
            if(suffix.equals(".ogg")) {
                VorbisFileInputStream vis = null;
                try {
                    vis = new VorbisFileInputStream(fPath);
                    VorbisInfo info = vis.getInfo();
                    log("Vorbis sampleRate:" + info.sampleRate);
                    log("Vorbis qual:" + info.quality);
                    // The Vorbis length is divided by the sample rate and truncated to whole
                    // seconds; for example 441000 at 44100 gives 10.
                    int dur = (int) (info.length / info.sampleRate);
                    log("Vorbis duration:" + dur);
                    // One channel counts as mono; any other count is stored as stereo.
                    boolean isMono = info.channels == 1;
                    Persist persist = new Persist(fPath, null, "OGG", fName, modified, info.sampleRate, info.quality,
                            dur, isMono);
                    persist.converted = true;
                    persist.persist(ctx);
                } catch (IOException ex) {
                    logException(ex);
                } finally {
                    // Closed in finally so the stream is released even when reading the info
                    // fails.
                    if(vis != null) vis.close();
                }
            } else if(suffix.equals(".wav")) {
                FileInputStream wavStream = null;
                try {
                    wavStream = new FileInputStream(file);                    
                    WaveHeader wh = new WaveHeader();
                    // The header is read from the start of the file; the byte rate and channel
                    // count below come from it.
                    wh.read(wavStream);

                    int byteRate = wh.getByteRate();
                    // The byte count includes the header, and integer division truncates. For
                    // example, byteRate 176400 and 1,764,044 bytes give 10 s. A header with a zero
                    // byteRate gives 0 s.
                    int dur = byteRate == 0 ? 0 : (int) (fileSize / byteRate);
                    // WAV files keep quality 0, and their format tag is "WAV".
                    boolean isMono = wh.getNumChannels()==1;
                    Persist persist = new Persist(fPath, null, "WAV", fName, modified, wh.getSampleRate(), 0, dur,
                            isMono);
                    persist.persist(ctx);

                } finally {
                    if (wavStream != null) {                        
                        wavStream.close();
                    }
                }                
            } else if(suffix.equals(".m4a") || (suffix.equals(".aac"))) {
                int sampleRate = 0;
                int dur = 0;
                // The channel count of the AAC audio track, 1 if the file has none.
                int tracks = 1; //1 track is mono 2 is stereo
                
                log("SCANCHAN:"+file);
                // The stream opens outside the inner try, so a FileNotFoundException goes to the
                // outer catch and is logged there.
                FileInputStream isoStream = new FileInputStream(file);
                log("SCANCHAN2:"+isoStream.getChannel());
                try {
                    IsoFile isoFile = new IsoFile(isoStream.getChannel());
                    // A file without a movie header is still stored, with sample rate 0, duration
                    // 0 and the mono flag, since tracks stays 1.
                    if(isoFile != null && isoFile.getMovieBox() != null && isoFile.getMovieBox().getMovieHeaderBox() != null) {
                        // The duration is in movie timescale units. For example, 10000 / 1000 gives
                        // 10 s. The sample rate and channels come from the audio track's sample entry.
                        long timescale = isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
                        double duration = isoFile.getMovieBox().getMovieHeaderBox().getDuration() / (double) timescale;
                        // Looks up the first mp4a sample entry along the track path; when none is
                        // found, rate and channel count keep their defaults.
                        AudioSampleEntry audio = (AudioSampleEntry) Path.getPath(isoFile, "/moov/trak/mdia/minf/stbl/stsd/mp4a");
                        if (audio != null) {
                            sampleRate = (int) audio.getSampleRate();
                            tracks = audio.getChannelCount();
                        }
                        dur = (int) duration;
                    }                     
                    // Both .m4a and .aac files are recorded with the "AAC" tag.
                    Persist persist = new Persist(fPath, null, "AAC", fName,
                            modified, sampleRate, 0, dur,
                            tracks == 1);
                    persist.converted = true;
                    persist.persist(ctx);
                } catch(RuntimeException rex) {
                    logException(rex);
                } finally {
                    // Closed in finally so the channel that IsoFile read is released on every
                    // path.
                    isoStream.close();
                }
            } else {
                // Other suffixes are ignored without logging.
                return;
            }

          
        } catch (IOException ex) {
            logException(ex);
        }
    }
    
    /**
     * Estimates the compressed size as the input times quality times 0.4, with the multiplier
     * never below 0.1. For example, quality 0.5 gives 0.2, so 1,000,000 bytes become 200,000.
     * Quality 0.2 gives 0.08, which is raised to 0.1, so the result is 100,000.
     */
    public static long calcCompressedSize(long in, float quality) {
        final float TOP_Q_MULT = 0.4f; /* Relationship between q and compressed file size */
        final float BOT_Q_MULT = 0.1f; /* But no lower than this */        
        /** We calculate the new safe space */
        float ourMult = quality*TOP_Q_MULT;
        if(ourMult < BOT_Q_MULT) ourMult = BOT_Q_MULT;        
        return((long)(in*ourMult));        
    }    
    
    /**
     * Indexes the compress_quality string array with quality times ten truncated, then parses the
     * digits before the first 'k'; an entry such as "96k" yields 96.
     */
    public static int getBitRate(Context ctx,float quality) {
        String compressionQuality[] = ctx.getResources().getStringArray(R.array.compress_quality);
        return(Integer.parseInt(compressionQuality[(int)(quality*10.0f)].split("k")[0])); 
    }
    
    /**
     * Formats seconds as zero-padded HH:MM:SS; for example 3725 is 1 hour, 2 minutes and 5
     * seconds, giving "01:02:05". Hours have no cap, so 360000 gives "100:00:00".
     */
    public static String digitsUpdate(int inSeconds) {
        String hS,mS,sS;
        int secs = inSeconds;
        int hours = secs /3600;
        if(hours > 0) secs -= hours*3600;
        int minutes = secs/60;
        if(minutes > 0) secs -= minutes*60;
        hS = hours+"";
        mS = minutes+"";
        sS = secs+"";
        
        // Zero parts are set to "00" directly; the padding below adds a leading zero to single
        // digits only.
        if(hours==0) hS = "00";
        if(minutes==0) mS = "00";
        if(secs==0) sS = "00";
        
        if (hS.length() == 1) {
            hS = "0" + hS;
        }
        if (mS.length() == 1) {
            mS = "0" + mS;
        }
        if (sS.length() == 1) {
            sS = "0" + sS;
        }
        return (hS + ":" + mS + ":" + sS);
    }
    
    /**
     * Reads the raw resource line by line and ends each line with '\n', so the text ends with a
     * newline even when the resource does not. An IOException while reading yields an empty
     * string.
     */
    public static String readRawText(Activity ctx,int resid) {
        String s = null;
        BufferedReader in = null;
        
        try {
            InputStream raw = ctx.getResources().openRawResource(resid);
        in  = new BufferedReader(new InputStreamReader(raw));

                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                      buffer.append(line).append('\n');
                }
                s = buffer.toString();            
        } catch (IOException e) {
            s = "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                logException(e);
            }
        }
        return s;
    }
    
	/**
	 * Same line-by-line read for a file in the assets folder, with an empty string on IOException.
	 */
	public static String readAsset(Activity activity, String path) { 
        	String s = null;
        	BufferedReader in = null;

        	try {
        		AssetManager am = activity.getAssets();
        		in = new BufferedReader(new InputStreamReader(am.open(path)));
        		StringBuilder buffer = new StringBuilder();
        		String line;

        		while ((line = in.readLine()) != null) {
        			buffer.append(line).append('\n');
        		}
        		s = buffer.toString();
        	} catch (IOException e) {
                    s = "";
        	} finally {
        		try {
        			// in is checked for null because am.open can throw before the reader exists.
        			if (in != null) in.close();
        		} catch (IOException e) {
                            logException(e);
        		}
        	}
        	return s;
	}
    
    
    /**
     * Builds a path in the same directory with the title reduced to word characters, plus the last
     * three characters of the old path as the suffix. For example, "/r/a.wav" with title "My
     * take!" gives "/r/Mytake.wav". A title with no word characters gives "/r/.wav".
     */
    public static String fileNameFilter(String infid,String title) {
        String suffix = infid.substring(infid.length()-3);        
        String dirName = infid.substring(0, infid.lastIndexOf("/"));
        String newName = dirName+"/"+title.replaceAll("[^\\w_]","")+"."+suffix;
        return(newName);
    }
    
    /**
     * Creates the base directory if needed and names the file after the current local time, to the
     * second. Two calls within the same second therefore return the same path.
     */
    public static String createOutPath(String suffix,Context ctx) {
        long dateTaken = System.currentTimeMillis();
        String baseDirPath = getBaseDir(ctx);
        File baseDir = new File(baseDirPath);
        baseDir.mkdirs();
        SimpleDateFormat mDateFormat = new SimpleDateFormat ("yyyy-MM-dd-HH_mm_ss");
        Date resultdate = new Date(dateTaken);
        String filepart = mDateFormat.format(resultdate);
        String filename = baseDirPath + "/" + filepart +suffix;
             
        return(filename);        
    }
    
    

    /**
     * Renames the file to match the title, then moves the record to the new key: the old record is
     * deleted and p is saved under the new path. p is changed in place and also returned. When the
     * name is unchanged or the rename fails, neither the file nor the record changes.
     */
    public static Persist titleToFileNameAndPersist(Context ctx, Persist p) {
        final String fid = p.fid;
        log("titleToFileNameAndPersist(Persist p):"+p.toFullString());
        String newName = fileNameFilter(fid, p.title);
        log("newName: (" + newName + ")");
        if (newName.equals(fid)) {
            log("NO TITLE CHANGE, doing nothing");
        } else {
            File from = new File(fid);
            File to = new File(newName);
            // The record moves only when the file did, e.g. not onto a name that already exists.
            if (!from.renameTo(to))
                return p;
            Persist.delete(ctx, fid);
            p.fid = newName;
            p.persist(ctx);
        }
        return p;        
    }
    
    /**
     * Shows a cancelable dialog; its Ok button opens a send intent to the email_addr resource. The
     * subject holds the current locale's display name, and the body lists every UIS key with its
     * current string, each block ending in a line of '=' signs.
     */
    public static void popUpTranslate(final Activity ctx) {
        AlertDialog transDialog;
        transDialog = new AlertDialog.Builder(ctx).create();
        transDialog.setCancelable(true);
        transDialog.setMessage(ctx.getResources().getString(R.string.uit_trans_popup_msg));
        transDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {    
                Locale locale = ctx.getResources().getConfiguration().locale;                
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ctx.getResources().getString(R.string.email_addr)});

                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "User i18n for " + locale.getDisplayName());
                HashMap<String, String> uiStrings = initUIStrings(ctx);
                String uitList = "";
                for(String key : uiStrings.keySet()) {
                    uitList += key+"\n"+uiStrings.get(key)+"\n===========\n";
                }
                
                intent.putExtra(android.content.Intent.EXTRA_TEXT, uitList);
                ctx.startActivity(intent);               
            }
        });
        transDialog.show();        
    }
    
    /**
     * Looks up each Constants.UIS name as a field of R.string by reflection and reads its static
     * int id; for a static field, getInt ignores its argument. Lookup errors are logged. The map
     * is keyed by the enum name, and each value is the string for the current locale.
     */
    public static HashMap<String,String> initUIStrings(Context ctx) {
        Resources res = ctx.getResources();
        HashMap<String, String> uiStrings = new HashMap<String, String>();
        for(Constants.UIS uis : Constants.UIS.values()) {
            Field field = null;
            int resId = -1;
            try {
                field = R.string.class.getField(uis.toString());
            } catch (SecurityException e) {
                logException(e);
            } catch (NoSuchFieldException e) {
                logException(e);
            }
            try {
                resId = field.getInt(field);
            } catch (IllegalArgumentException e) {
                logException(e);
            } catch (IllegalAccessException e) {
                logException(e);
            }
            uiStrings.put(uis.toString(), res.getString(resId));
        }     
        return(uiStrings);
    }
    
    /**
     * Swaps the two bytes of a 16-bit value, so 0x1234 becomes 0x3412. The 0xff masks drop sign
     * extension, so the negative short 0x80FF becomes 0xFF80.
     */
    public static short swapShort(short value) {
	int b1 = value & 0xff;
	int b2 = (value >> 8) & 0xff;

	return (short) (b1 << 8 | b2 << 0);
    }

    /**
     * Swaps every element in place; an empty array is left as it is.
     */
    public static void swapShortArr(short[] array){
	for(int i= 0; i<array.length; i++){
	    array[i] = swapShort(array[i]);
	}
    }
    
    /**
     * Writes each short in the given byte order. For example, {0x1234} gives {0x34, 0x12}
     * little-endian and {0x12, 0x34} big-endian.
     */
    public static byte[] toByteArray(short[] src,boolean bigEndian) {

        // Two bytes per short, so dest is twice the input length.
        int count = src.length;
        byte[] dest = new byte[count << 1];
        
        // The short view writes through to dest, so dest holds the result with no extra copy.
        ByteBuffer.wrap(dest).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(src);
        return dest;
    }  
    
    /**
     * The only button is the negative uit_no one, which dismisses the dialog. The dialog is
     * returned unshown, and the back key or a touch outside also closes it.
     */
    public static AlertDialog buildAlert(Context ctx,String message) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.uit_no) ,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return(dialog);
    }
    
    /**
     * Same cancelable dialog with no buttons, so only the back key or an outside touch closes it.
     */
    public static AlertDialog buildAlertNoButton(Context ctx,String message) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return(dialog);
    }    
    
    /**
     * Copies array1 and then array2 into a new array in that order; duplicates are kept.
     */
    public static String[] join(String[] array1,String[] array2) {
        List<String> list = new ArrayList<String>(Arrays.asList(array1));        
        list.addAll(Arrays.asList(array2));
        return list.toArray(new String[0]);        
    }

    public static String recFormatFromSpinner(String inTxt) {
        // Returns the text before the first '(' including any trailing space, so "WAV (raw)" gives
        // "WAV ".
        return(inTxt.substring(0, inTxt.indexOf("(")));
    }
    
    /**
     * Walks every installed package and stops at the first exact name match.
     */
    public static boolean isPackageInstalled(Context ctx,String pName) {
        boolean installed = false;
       List<PackageInfo> installedPackages = ctx.getPackageManager().getInstalledPackages(0);
       for (PackageInfo pi : installedPackages) {
           if (pi.packageName.equals(pName))
          {
            installed= true;
            break;
          }
       }    
      return installed;
   }
    
    /**
     * Formats as MM:SS with no cap on minutes: 59 gives "00:59", 125 gives "02:05" and 3600 gives
     * "60:00".
     */
    public static String seconds2TimeString(final int inSec) {
        int minutes = -1;
        if(inSec >= 60) {
            minutes = inSec/60;
        }  
        String ret = "";
        if(minutes == -1) {
            ret = "00:";
        } else {
            if(minutes<10) ret+= "0";
            ret+=minutes+":";
        }
        
        int seconds = inSec % 60;
        if(seconds < 10) ret += "0";
        ret += seconds;
        return(ret);
        
    }
    
    /**
     * The inverse of bitRate2Qual for qualities on tenths; 0.5 gives index 5 and 163840.
     */
    public static int qual2Bitrate(float quality) {
        int idx = (int)(quality*10.0f);
        return(bitRates[idx]);
    }
    
    /**
     * Returns the table index divided by ten, so 163840 gives 0.5. A rate that is not in the table
     * falls back to 0.7.
     */
    public static float bitRate2Qual(int bitRate) {
        for(int i=0;i<bitRates.length;i++) {
            if(bitRates[i]==bitRate) {
                return(i/10.0f);
            }
        }        
        return(0.7f);        
    }    
    
    public static String stripSuffix(String file) {
        // Cuts at the last dot, so "a.b.wav" gives "a.b".
        return(file.substring(0, file.lastIndexOf(".")));
    }

    /**
     * Horizontal bar from 0 to 100 that cannot be cancelled by the user; it is returned unshown.
     */
    public static ProgressDialog genProgressDia(Context ctx, String msg,
            String title) {
        ProgressDialog pDialog;
        pDialog = new ProgressDialog(ctx);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setProgress(0);
        pDialog.setMax(100);
        pDialog.setTitle(title);
        pDialog.setMessage(msg);
        pDialog.setCancelable(false);
        return(pDialog);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder getAlertBuilder(Context ctx) {
        AlertDialog.Builder builder;
        try {
            // The themed constructor is tried first; on a runtime that lacks it, NoSuchMethodError
            // falls back to the plain builder.
            builder = new AlertDialog.Builder(ctx,R.style.LightTheme);
        } catch (java.lang.NoSuchMethodError e) {
            builder = new AlertDialog.Builder(ctx);
        }
        return(builder);
    }    
    
    /**
     * exp is the largest power of the unit that fits in bytes, and it selects the prefix letter.
     * For example, 1536 in binary units gives exp 1, prefix "Ki" and 1536/1024 = 1.5, so the
     * result is "1.5 KiB". In SI units 1500 gives "1.5 kB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    } 
    
    /**
     * Copies the recording into the ringtones directory, registers it in the media store
     * and offers to make it the default tone of the given kind.
     * @param ctx
     * @param persist
     * @param mNewFileKind one of RingToneChooser's FILE_KIND values
     */
    public static void afterSavingRingtone(final Activity ctx,Persist persist,int mNewFileKind) {
        // The kind selects a name suffix; an unknown kind leaves it empty, giving a name like
        // "a_.wav".
        String suffix = "";
        if (mNewFileKind == RingToneChooser.FILE_KIND_ALARM) suffix = "alarm";
        if (mNewFileKind == RingToneChooser.FILE_KIND_NOTIFICATION) suffix = "notif";
        if (mNewFileKind == RingToneChooser.FILE_KIND_RINGTONE) suffix = "ringtone";
        String mOutPath = persist.fid;
         
        // Builds name_kind.ext in a ringtones folder next to the original, so /r/a.wav saved as an
        // alarm becomes /r/ringtones/a_alarm.wav.
        String newFile = mOutPath.substring(0, persist.fid.lastIndexOf("."));
        newFile = newFile + "_" + suffix;
        newFile = newFile + mOutPath.substring(mOutPath.lastIndexOf("."));        
        String pdir = new File(newFile).getParent();
        File tempDir = new File( pdir + "/ringtones");
        // mkdir creates one level only; the parent already holds the original file.
        tempDir.mkdir();
        newFile = tempDir.getAbsolutePath() + "/" + new File(newFile).getName();
        // A tone that could not be copied whole is not registered.
        if (!copy(new File(persist.fid),new File(newFile)))
            return;
        
        File outFile = new File(newFile);
        // The duration comes from the stored record, not from the copied file.
        int duration = persist.recTime;
        log("OUTPATH:"+newFile);
        long fileSize = outFile.length();
              
        // Create the database record, pointing to the existing file path
        String mimeType = getMimeType(persist);

        // The row carries the new path, the title, the size, the MIME type from getMimeType and
        // one true flag matching the kind.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newFile);
        values.put(MediaStore.MediaColumns.TITLE, persist.title);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, mNewFileKind == RingToneChooser.FILE_KIND_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mNewFileKind == RingToneChooser.FILE_KIND_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, mNewFileKind == RingToneChooser.FILE_KIND_ALARM);
        
        // Picks the internal or external audio content URI according to where the path lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newFile);
        Uri newUri = ctx.getContentResolver().insert(uri, values);
        log("INSERTING:"+newUri);
        // null when the media store refuses the row, e.g. the same file saved as a tone again
        if (newUri == null)
            return;
        /** Set our persist media location */
        if(mNewFileKind == RingToneChooser.FILE_KIND_ALARM) {
           // The stored path is the inserted row's scheme, "://" and path; setDefaultTone then
           // asks whether to make it the system default.
           persist.hasAlarm = true;
           persist.alarmPath = newUri.getScheme()+"://"+newUri.getPath();
           setDefaultTone(ctx,newUri,RingtoneManager.TYPE_ALARM,R.string.default_alarm);
        } else if(mNewFileKind == RingToneChooser.FILE_KIND_NOTIFICATION) {
            persist.hasNotif = true;
            persist.notifPath = newUri.getScheme()+"://"+newUri.getPath();
            setDefaultTone(ctx,newUri,RingtoneManager.TYPE_NOTIFICATION,R.string.default_notification);
        } else if(mNewFileKind == RingToneChooser.FILE_KIND_RINGTONE) {
            persist.hasRingTone = true;
            persist.ringTonePath = newUri.getScheme()+"://"+newUri.getPath();
            setDefaultTone(ctx,newUri,RingtoneManager.TYPE_RINGTONE,R.string.default_ringtone);
        }        
        // Saved after a successful insert, even for an unknown kind where no flag changed.
        persist.persist(ctx);
    }
    
   /**
    * Ask the user what they would like to do with the new sound, whether they want to set it
    * to be the default/UIT
    */     
    public static void setDefaultTone(final Context ctx,final Uri newUri,final int ringType,final int message) {
        // Positive sets newUri as the actual default for ringType and negative does nothing. The
        // dialog cannot be cancelled by back, so the user must pick a button.
        new AlertDialog.Builder(ctx)
            .setMessage(message)
            .setPositiveButton(R.string.uit_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            ctx,
                            ringType, newUri);                              
                }
            })
            .setNegativeButton(R.string.uit_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* Decline dialog, do nothing */
                }
            })
            .setCancelable(false)
            .show();            
    }
    
    public static void deleteMediaContent(Context ctx,Uri uri) {
        // The last path segment of the URI is taken as the media _ID; for example ".../media/42"
        // gives "42".
        String id = uri.getLastPathSegment();
        String path = uri.toString();
        String parent = path.substring(0,path.lastIndexOf("/"));
        
        final Cursor cursor = ctx.getContentResolver().query(
                           MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                           MediaStore.Audio.Media._ID + "= ?",
                           new String[]{id}, null);
        if(cursor == null) {
            log("RETURNING");
        } else {
            // No row matches when the entry is already gone; then nothing is deleted.
            String file = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)) : null;
            cursor.close();
            log("MEDIA FILE:"+file);
            if (file != null) {
                // The media row is removed first, then the file it pointed to.
                ctx.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                      MediaStore.Audio.Media._ID + "=" +id, null);
                new File(file).delete();
            }
        }      
    }    
    
    public static String getMimeType(Persist persist) {
        // OGG and AAC map to their own types; any other recFormat, WAV included, gets audio/wav.
        return(persist.recFormat.equals("OGG")?"audio/ogg":persist.recFormat.equals("AAC")?"audio/aac":"audio/wav");
    }
       
    
    /**
     * Failures are logged, and false then tells that dst may be missing or partial.
     */
    public static boolean copy(File src, File dst)  {
        InputStream in = null;
        OutputStream out = null;       
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies through a 1 KB buffer until read returns -1 at the end of the file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Returning from inside try still runs the finally block, which closes both streams.
            return true;
        } catch(IOException x) {
            logException(x);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();                
            } catch (IOException x) {
                logException(x);
            }
        }
        return false;
    }    
    
    public static String baseName(String inFile) {
        // Keeps the leading slash, so "/r/a.wav" gives "/a.wav"; a name without '/' is returned
        // whole.
        if(inFile.indexOf('/') != -1) {
            return(inFile.substring(inFile.lastIndexOf('/')));
        } else {
            return(inFile);
        }
    }
    
    public static boolean isCompatibleSoundCloudInstalled(Context context) {
        boolean installed = false;
        try {
            // Installed counts only with versionCode 22 or higher. When the package is missing, a
            // market view intent for it is started and false is returned, so this check can open
            // another screen.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.soundcloud.android", PackageManager.GET_META_DATA);
            if (info != null && info.versionCode >= 22) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            /* Query the Android Market because SoundCloud is not installed. */
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soundcloud.android")));
        }
        return installed;
    }        
    
    /**
     * Posts notification id 0 with the auto_notif layout, a progress bar fixed at 79 of 100, and a
     * stop button that broadcasts ACTION_NOTIF_STOP. When uploading, the start button is made
     * visible; otherwise the stop button is hidden.
     */
    public static void doNotif(Context ctx,boolean isUploading) {
        final NotificationManager notiServ = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx);

        mBuilder.setContentTitle("Controller")
                .setSmallIcon(R.drawable.ic_notif);
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.auto_notif);
        contentView.setProgressBar(R.id.auto_notif_progress,100,79,false);
        if (isUploading) {
            contentView.setViewVisibility(R.id.auto_notif_button_start, View.VISIBLE);
        } else {
            contentView.setViewVisibility(R.id.auto_notif_button_stop, View.INVISIBLE);
        }
        
        Intent radio = new Intent("love.hifibase.service.AutoCloudService.ACTION_NOTIF_STOP");
        PendingIntent pMain = PendingIntent.getBroadcast(ctx, 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
        
        contentView.setOnClickPendingIntent(R.id.auto_notif_button_stop, pMain);
        mBuilder.setSmallIcon(R.drawable.ic_notif);
        mBuilder.setContentTitle("OK");
        mBuilder.setContent(contentView);
        // Id 0 is shared with doProgressNotif, so each call replaces the notification the other
        // posted.
        notiServ.notify(0, mBuilder.build());
    }
    
    /**
     * Posts the same layout with the given title and progress out of 100, and the same stop
     * broadcast on the stop button.
     */
    public static void doProgressNotif(Context ctx, String title, int progress,boolean cancelled) {
        final NotificationManager notiServ = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx);
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.auto_notif);
        contentView.setProgressBar(R.id.auto_notif_progress,100,progress,false);
        contentView.setTextViewText(R.id.auto_notif_title,title);        
        Intent radio = new Intent("love.hifibase.service.AutoCloudService.ACTION_NOTIF_STOP");
        PendingIntent pMain = PendingIntent.getBroadcast(ctx, 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.auto_notif_button_stop, pMain);
        mBuilder.setSmallIcon(R.drawable.ic_notif);
        mBuilder.setContentTitle("OK");
        mBuilder.setContent(contentView);
        notiServ.notify(0, mBuilder.build());
    }    
    
    /**
     * A null autoId means nothing is uploading; otherwise pid must equal it exactly.
     */
    public static boolean isUploading(String pid,String autoId) {
        if(autoId==null) {
            return(false);
        } else {
            return(pid.equals(autoId));
        }
    }
    
    /**
     * Compares the size difference with the first file's size: 1000 and 950 give 0.05, which
     * counts as similar, while 1000 and 850 give 0.15, which does not. When the first file is
     * empty or missing, the ratio is NaN or infinity, and the result is false.
     */
    public static boolean isFileSizeSimilar(Context ctx,String f1,String f2) {
        long l1 = new File(f1).length();
        long l2 = new File(f2).length();      
        float ratio = ((float) Math.abs(l1-l2) / (float)l1);       
        log("RATIO:"+ratio);
        return(ratio<.10f);        
    }

    /**
     * Copies a raw resource into the private bin directory once and marks it executable. If the
     * file already exists, only its execute bit is restored, with no copy. The copy runs on a
     * background task framed by hCopyProg and hDismissCopyProg broadcasts.
     */
    public static void copyRawToAppsBin(final Context ctx,String fName, final int res) {
        File fileBinDir = ctx.getDir("bin", Context.MODE_PRIVATE);                
        final File fileBin = new File(fileBinDir, fName);
        if(fileBin.exists()) {
            if(!fileBin.canExecute()) {
                fileBin.setExecutable(true);
            }
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    sendPending(ctx, Main.hCopyProg);
                    InputStream ins = null;
                    ins = ctx.getResources().openRawResource(res);
                            try {
                                // The whole resource is taken in one read into a buffer sized by
                                // available().
                                int size = ins.available();
                                // Read the entire resource into a local byte buffer.
                                byte[] buffer = new byte[size];
                                ins.read(buffer);
                                ins.close();

                                // Write the byte buffer to a private application file in the internal data storage.
                                FileOutputStream fos = new FileOutputStream(fileBin);
                                fos.write(buffer);
                                fos.close();
                            } catch (IOException e) {
                                logException(e);                               
                            }                            
                    // Marks the file executable after the copy attempt.
                    fileBin.setExecutable(true);                    
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    sendPending(ctx, Main.hDismissCopyProg);
                    log("DONE COPY");
                }
            }.execute();            
        }        
    }
    
    public static AlertDialog fullSpaceWarn(final Context ctx) {
        // fullSize is a byte count kept as a string resource; the message shows it in millions, so
        // 50000000 appears as 50.
        final int maxSize = Integer.parseInt(ctx.getString(R.string.fullSize));
        AlertDialog d = new AlertDialog.Builder(ctx).create();
        d.setCancelable(true);      
        d.setMessage(ctx.getString(R.string.uit_space_warn_1)+maxSize/1000000+ctx.getString(R.string.uit_space_warn_2));
        d.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.uit_check_space),
                new DialogInterface.OnClickListener() {            
            // The button checks free space again and dismisses the dialog when it is above
            // fullSize.
            public void onClick(DialogInterface dialog, int which) {
                final long memory = getAvailableMemory(ctx);
                if(memory > maxSize) {
                    dialog.dismiss();
                }
            }
            });                                
        return(d);
    }

    /**
     * Full when free bytes on the storage that getBaseDir uses are at or below the fullSize
     * resource.
     */
    public static boolean isSpaceFull(Context ctx) {
        final int maxSize = Integer.parseInt(ctx.getString(R.string.fullSize));
        final long memory = getAvailableMemory(ctx);
        if(memory <= maxSize) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean canCloud(Context ctx) {
        final int freeUploads = 3; // Number of free uploads allowed
        int plusOne = 1;        
        // True only without the cloud purchase and after more than four auto uploads (freeUploads
        // plus one): a count of 5 returns true and a count of 4 returns false.
        return(!BillingUtil.hasCloud(ctx) && PersistPrefs.getInt(ctx,"PREF_NUM_AUTO_UPLOADS")>freeUploads+plusOne);
    }

    public static boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean showEditFrag(Context ctx) {
        return isLandscape(ctx) && isLargeScreen(ctx);
    }

    public static boolean isLargeScreen(Context ctx) {
        // Keeps only the screen size bits of screenLayout; large and xlarge count, normal and
        // small do not.
        int screenSize = ctx.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        return screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setStrictMode() {
        // Affects the calling thread only; violations are logged and nothing else happens.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectAll()
                .penaltyLog()
                .build());

    }

    public static boolean containsPID(Persist[] rev,String PID){
	    // Compares PID with each record's fid, the file path the records are keyed by; an empty
	    // array gives false.
	    for(Persist p : rev){
	    	if(p.fid.equals(PID)) return true;
	    }
	    return false;
    }

    public static Intent genTwitterIntent(String txt) {
        // Targets one composer activity of another app by class name and prefixes the text with a
        // fixed handle.
        final Intent share = new Intent (android.content.Intent.ACTION_SEND);
        share.setClassName("com.twitter.android", "com.twitter.applib.composer.TextFirstComposerActivity");
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, "@sampleapp "+txt);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);        
        return(share);        
    }

    /**
     * Draws one line from the top1000 raw resource; an empty resource or a read error gives an
     * empty string.
     */
    public static String randomSong(Activity act) {
        String randSong="";
        BufferedReader in = null;
        
        try {
            InputStream raw = act.getResources().openRawResource(R.raw.top1000);
            in  = new BufferedReader(new InputStreamReader(raw));
            // Picks one of the file's lines at random: the n-th line read replaces the pick with
            // chance 1/n, so each line is equally likely.
            String line;
            for(int n=1;(line = in.readLine()) != null;n++) {
                if(Math.random()*n < 1) randSong = line;
            }
              
        } catch (IOException e) {
            randSong = "";
            logException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                logException(e);
            }
        }     
        return(randSong);  
    }    

    public static String readString(String input) {
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<input.length(); i++) {
                char c = input.charAt(i);
                // Moves each ASCII letter 13 places within its case and leaves other characters as
                // they are, so "Ab" gives "No". Applying it twice restores the input.
                if (c >= 'a' && c <= 'm') c += 13;
                else if (c >= 'A' && c <= 'M') c += 13;
                else if (c >= 'n' && c <= 'z') c -= 13;
                else if (c >= 'N' && c <= 'Z') c -= 13;
                sb.append(c);
            }
            return sb.toString();
    }
    
    public static String getLogFile() {
        // Lives in the base directory, so its location follows the external storage state at the
        // moment of the call.
        return(Util.getBaseDir(Util.logCtx)+"/out.log");
    }
    
    /**
     * Writes the stack trace through log and reports the throwable to Crashlytics. With no logCtx,
     * log drops the trace text, but the report is still sent.
     */
    public static void logException(Throwable e) {
        Log.v("HiFiLogTag","FROM LOG");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        String errorStack = baos.toString();
        log(errorStack);
        Crashlytics.logException(e);
    }
    
    
    /**
     * Appends the log message to the log file.
     * 
     * @param msg
     */
    public static void log(String msg) {
        // Without a context, messages reach neither logcat nor the file; only a fixed notice is
        // logged and recorded.
        if(logCtx == null) {
            Log.e("HiFiLogTag","LOG CONTEXT NULL");
            Crashlytics.log("LOG CONTEXT NULL");
            return;
        }
        // In debuggable builds the message is also echoed to logcat.
        if(Main.isDebuggable) Log.v("HiFiLogTag",msg);
        
        // The stream opens lazily on first use, in append mode, and stays open in the static
        // field. If getBaseDir switches storage later, writes keep going to the first file.
        if(mLogOutputStream == null) {
            File dir = new File(Util.getBaseDir(logCtx));
            if(!dir.exists()) {
                dir.mkdir();                
            }             
            String logf = getLogFile();           
            System.out.println("LOG FILE:"+logf);
            try {
                // If the file cannot be opened, the field stays null, so the next call tries
                // again.
                mLogOutputStream = new FileOutputStream(logf,true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return;
            }
        }     
        
        try {
            if(mLogOutputStream != null) {                
                // Each entry is the date text, "::", the message and a newline, flushed at once.
                mLogOutputStream.write((new Date().toString()+"::"+msg).getBytes());
                mLogOutputStream.write("\n".getBytes());
                mLogOutputStream.flush();                
            }
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
    
    public static void zip(String file,String zipFile) {
        // Wraps a single path in an array for the array overload.
        zip(new String[]{file},zipFile);        
    }
    
    /**
     * Entries are named by the file name alone, so two paths with the same name would clash inside
     * one archive. Any IOException ends the loop, is logged and leaves a partial archive.
     */
    public static void zip(String[] filePaths, String outPath) {        
        byte data[] = new byte[1024];
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {            
            out = new ZipOutputStream(new BufferedOutputStream(
              new FileOutputStream(outPath)));
            FileInputStream fi = null;
            for (int i = 0; i < filePaths.length; i++) {
               fi = new FileInputStream(filePaths[i]);
               origin = new BufferedInputStream(fi, 1024);
               try {
                  // The entry name is the text after the last '/', so the archive is flat.
                  ZipEntry entry = new ZipEntry(filePaths[i].substring(
                    filePaths[i].lastIndexOf("/") + 1));/**Add "/" + subfolder if we're within zip dir structure*/
                  out.putNextEntry(entry);
                  int count;
                  while ((count = origin.read(data, 0, 1024)) != -1) {
                     out.write(data, 0, count);
                  }
               }
               finally {
                  origin.close();
               }
            }
         }
         catch (IOException e) {
            logException(e);
         }
         finally {
            // Closing the zip stream writes its central directory; an error while closing is
            // ignored.
            try {
               if (out != null)
                  out.close();
            }
            catch (IOException e) {
            }
         }      
    }
    
    public static String getDeviceString() {
        // Joins the device, manufacturer, model, brand and fingerprint with the SDK level, release
        // and codename, separated by underscores.
        return(android.os.Build.DEVICE+"_"+android.os.Build.MANUFACTURER+"_"+android.os.Build.MODEL+"_"+android.os.Build.BRAND+"_"+android.os.Build.FINGERPRINT+"_"+android.os.Build.VERSION.SDK_INT+"_"+android.os.Build.VERSION.RELEASE+"_"+android.os.Build.VERSION.CODENAME);
    }    

}
