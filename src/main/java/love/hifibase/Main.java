/*
 * Hosts the recorder's main screen, which covers recording, playback, the file list, format
 * conversion, in-app purchases and cloud upload. onCreate starts and binds four local services
 * (converter, recorder, player, auto-cloud), and the activity then drives them directly through
 * the bound objects. The services report back through broadcasts, which MainReceiver turns into
 * calls on this activity. UI state (spinner positions, recording and converting flags, playing
 * file id, client id) is written to preferences in onPause and read back in onCreate and onResume.
 * refreshFileList rebuilds the list from persisted records, and where Util.showEditFrag holds, an
 * EditFragment beside the list follows the selected item.
 */
package love.hifibase;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dropbox.DBSession;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;

import love.ennovation.RatingDialog;
import love.hifibase.adapters.ImageListAdapter;
import love.hifibase.adapters.MainListAdapter;
import love.hifibase.editor.EditActivity;
import love.hifibase.editor.EditFragment;
import love.hifibase.encode.EncodeUtil;
import love.hifibase.iab_util.IabHelper;
import love.hifibase.iab_util.IabResult;
import love.hifibase.iab_util.Inventory;
import love.hifibase.iab_util.Purchase;
import love.hifibase.persist.GrowthPersist;
import love.hifibase.persist.Persist;
import love.hifibase.persist.PersistPrefs;
import love.hifibase.service.AudioConverter;
import love.hifibase.service.AudioRecorder;
import love.hifibase.service.AutoCloudService;
import love.hifibase.service.PlayService;
import love.hifibase.ui.SimpleAlertDialog;
import love.hifibase.ui.UpsellDialog;
import love.hifibase.ui.VolumeMeter;
import love.hifibase.util.BillingUtil;
import love.hifibase.util.FilePoller;
import love.hifibase.util.Util;

public class Main extends FragmentActivity implements EditFragment.OnEditFragClosedListener{


    /**
     * Set in onCreate from the FLAG_DEBUGGABLE bit of the application info; when true,
     * onCreateOptionsMenu adds the two debug entries.
     */
    public static boolean isDebuggable; //app in debuggable form?

    /**
     * The toString() names of these constants are the SharedPreferences keys used by persistState
     * and restoreState, so renaming a constant changes its key and the value saved under the old
     * name is no longer found.
     */
    enum iState {
        IS_RECORDING,
        IS_CONVERTING,
        PLUS60,
        REC_FORMAT,
        SAMPLE_RATE,
        COMPRESS_QUAL,
        CLIENT_ID,
        PLAYING_PID
    }

    //messaging from services
    public static String hRecordFlag = "hRecordFlag"; //recording button is hit and isRecording = false
    /**
     * These strings are the broadcast action names that MainReceiver dispatches on; an action only
     * arrives if initBroadcastReceiver also adds it to the filter, and matching is by equals on
     * the string value.
     */
    public static String hDigitsFlag = "hDigitsFlag"; //update digits currently displayed
    public static String hSigPowerFlag = "hSigPowerFlag"; //update volume meters
    public static String hOnConversionStop = "hOnConversionStop"; //conversion finished
    public static String hShowProgDia = "hShowProgDia"; //show progress dialog
    public static String hDismissProgDia = "hDismissProgDia"; //dismiss progress dialog
    public static String hProgUpdate = "hProgUpdate"; //update progress of dialog
    public static String hInitPoller = "hInitPoller"; //init file poller
    public static String hHideLater = "hHideLater"; //hide save for later button
    public static String hShowConvertDia = "hShowConvertDia"; //show converting dialog
    public static String hRefresh = "hRefresh"; //refresh file list
    public static String hScanProg = "hScanProg"; //show file scan progress
    public static String hDismissProgScan = "hDismissProgScan"; //dismiss file scan progress
    public static String hStartAutoUpload = "hStartAutoUpload"; //start auto upload loop
    /**
     * hCopyProg shows an indeterminate, non-cancellable loading dialog and hDismissCopyProg closes
     * it; both use the copyDialog field.
     */
    public static String hCopyProg = "hCopyProg";
    public static String hDismissCopyProg = "hDismissCopyProg";
    /**
     * hShowCloudUpsell switches auto upload off and offers the cloud purchase, hShowTimeUpsell
     * offers the time purchase, hScanAndPop reruns the full scan, and hScanSingle rescans the one
     * file named by E_EDIT_FID.
     */
    public static String hShowCloudUpsell = "hShowCloudUpsell";
    public static String hShowTimeUpsell = "hShowTimeUpsell";
    public static String hScanAndPop = "hScanAndPop";
    public static String hScanSingle = "hScanSingle";

    /**
     * Keys of the extras carried by the broadcasts above: E_DIGITS_SECONDS is an int of seconds
     * for the timer, and E_PROG_UPDATE is an int progress value for a dialog whose maximum is 100.
     */
    public static String E_DIGITS_SECONDS = "E_DIGITS_SECONDS";
    public static String E_PROG_UPDATE = "E_PROG_UPDATE";
    public static String E_SIG_POWER = "E_SIG_POWER"; //float signal power
    public static String E_RECORDING_CLICK_PID = "E_RECORDING_CLICK_PID"; //pid from rec stop
    public static String E_EDIT_FID = "E_EDIT_FID"; //string of edit fid


    /**
     * Created in initUI only for users who have not paid, so it stays null otherwise and every use
     * checks for null.
     */
    private AdView adView;
    /**
     * Registered once in onCreate and unregistered in onDestroy, so it still receives broadcasts
     * while the activity is paused; onReceive drops them by checking isMainPaused.
     */
    private MainReceiver receiver;

    //Intents
    final public static String ACTION_CONVERT = "love.hifirecorder.CONVERT_INTENT"; //handle conversion from another activity

    /**
     * Item ids passed to menu.add and compared in onOptionsItemSelected; they must stay distinct
     * or two entries would run the same branch.
     */
    int MENU_HELP = 0;
    int MENU_BUY = 1;
    int MENU_TRANSLATE = 2;
    int MENU_CONTACT = 3;
    int MENU_DEBUG = 4;
    int MENU_SHOWALL = 5;
    int MENU_SETTINGS = 6;
    int MENU_AUTOCLOUD = 7;


    //UI Elements
    //recording
    ViewGroup layoutPlay;
    /**
     * layoutFileList is shown whenever neither the player (layoutPlay) nor the recorder
     * (layoutRecording) is on screen; showHidePlayer and showHideRecorder swap them.
     */
    ViewGroup layoutFileList;
    ViewGroup layoutRecording;

    TextView digits;
    TextView playDigits;
    View qualityControls;
    LayoutInflater layoutInflater;

    /**
     * Fed with signal power from hSigPowerFlag broadcasts and reset whenever a new recording
     * starts.
     */
    VolumeMeter volumeMeter;

    /**
     * recButton starts a recording; recordingButton, shown only while recording, asks the recorder
     * service to stop.
     */
    ImageButton recButton;

    ImageButton recordingButton;
    ImageButton pauseButton;
    ImageButton stopPlayButton;
    Button btnRecordingUpsell;
    ImageButton btnRecTwitter;
    TextView txtRecTwitter;

    /**
     * Their selected positions are persisted as ints; formatSpin positions are 0 AAC, 1 OGG and 2
     * WAV, and its listener hides the quality row at position 2.
     */
    Spinner recSpin;
    Spinner compressSpin;
    Spinner formatSpin;
    ListView fileList;
    ImageButton playButton;
    ImageButton loopButton;

    SeekBar playSeek;

    /**
     * Read in onConversionStop: when true, the record's title is applied to its file name once
     * conversion ends, and then the flag is cleared.
     */
    boolean onFinishTitleChange;
    View recQualityLayout;

    //States
    boolean killedByUser;
    /**
     * isRecording is written to preferences by persistState and also set from the recorder service
     * when it connects; isMainPaused is true between onPause and onResume and makes MainReceiver
     * ignore broadcasts.
     */
    boolean isConverting;
    boolean isRecording;
    boolean isIABSetup;
    boolean isIABPurchasing;
    boolean isMainPaused;
    //Services
    AudioRecorder mBoundRecService;
    /**
     * Each bound service is null until its connection fires. The recorder and converter references
     * are set back to null on disconnect; the play and auto-cloud references keep their last
     * value.
     */
    AutoCloudService mBoundAutoService;
    PlayService mBoundPlayService;
    AudioConverter mBoundConvService;
    /**
     * Created in initIABHelper, disposed of and nulled in onDestroy.
     */
    IabHelper mHelper;
    //Dialogs
    ProgressDialog progressDialog;
    //file progress
    FilePoller fileProgPoller;
    /**
     * Created by the hScanProg broadcast and dismissed by hDismissProgScan.
     */
    ProgressDialog fileScanDialog = null;
    ProgressDialog copyDialog = null;
    //persist
    int thisVersionCode;
    /**
     * Fid of the file started from the action menu; it is persisted only while isPlaying() is true
     * and is passed to the list adapter.
     */
    String playingPid;

    /**
     * Fid shown in the side EditFragment; null means refreshFileList falls back to the first entry
     * of the reversed list.
     */
    String editFragPID; //current pID being edited in fragment

    /**
     * Random UUID created once by persistState when the key is missing and loaded by restoreState;
     * it goes into the support mail body.
     */
    String clientId;

    /**
     * Read from PREF_FROM_ORIENT in onCreate; when true the full file scan is skipped and the
     * preference is reset.
     */
    boolean isFromOrient;

    /**
     * Localized UI strings keyed by Constants.UIS names, filled by Util.initUIStrings and read
     * through getUIS.
     */
    HashMap<String, String> uiStrings;
    /**
     * Cloud session created by preKickOffAutoCloud; onResume finishes sign-in with it and then
     * drops it.
     */
    DBSession dbSession;
    /**
     * Set when a cloud session has been created and sign-in may finish when the activity returns;
     * onResume clears it before acting so the check runs only once.
     */
    boolean runAutoCloudOnResume;

    //Return items
    public static int REQ_EDIT = 0; //request ID to return from editActivity
    /**
     * Request codes that onActivityResult uses to tell the edit, billing and Twitter results
     * apart; they must stay distinct.
     */
    public static int REQ_IAB = 2; //request ID to return from in-app billing
    public static int REQ_TWITTER = 3; //request ID to return from twitter

    //RETURNING
    boolean mReturningWithResult;
    /**
     * Path returned by EditActivity. With the side fragment it waits here until onPostResume runs,
     * and mReturningWithResult marks that it is pending.
     */
    String mReturningWithResultString;

    /**
     * Map of persisted records keyed by fid, reloaded on every refreshFileList.
     */
    LinkedHashMap<String, Persist> persisted;
    /**
     * Title dialog kept in a field so onPause can dismiss it before the window goes away.
     */
    AlertDialog saveTitle;
    /**
     * Last EditFragment placed by replaceFragment; removeFragment does not null it.
     */
    EditFragment mEditFragment;

    /**
     * Releases the banner, the broadcast receiver and the billing helper; the receiver must be
     * unregistered here because it is registered only once, in onCreate.
     */
    @Override
    public void onDestroy() {
        Util.log("onDestroy");

        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }

        unregisterReceiver(receiver);
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with activityStart in onStart so analytics sees when the screen is visible.
        EasyTracker.getInstance(this).activityStop(this);
    }

    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // onActivityResult runs before the activity has resumed, and onEditReturn leads to
        // refreshFileList, which commits EditFragment transactions. When the side fragment is in
        // use, the work waits until here.
        if (mReturningWithResult) {
            onEditReturn(mReturningWithResultString);
        }
        // Cleared whether or not a result was handled, so a later resume never replays an old edit
        // result.
        mReturningWithResult = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before anything else in onCreate so failures during setup are
        // reported.
        Crashlytics.start(this);
        // Util's logging uses this context, so it is set before the first Util.log call below.
        Util.logCtx = this;
        setContentView(R.layout.main);
        Util.log("onCreate");
        // The receiver is built and registered before the services are started and bound, so
        // broadcasts they send right after binding are caught.
        receiver = new MainReceiver(this);
        initBroadcastReceiver();

        Util.copyRawToAppsBin(this, "f", R.raw.f);


        //check if this newly spawned from orientation change window
        isFromOrient = PersistPrefs.getBoolean(this, "PREF_FROM_ORIENT");

        // If the package lookup fails, thisVersionCode stays 0, and that value appears in the
        // About dialog and the support mail.
        try {
            thisVersionCode = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) { Util.logException(e); }

        // The flags field is a bit set, so a non-zero result of the mask test means the debuggable
        // bit is on.
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        //initialize other boolean
        killedByUser = false;
        // These are defaults only; restoreState below overwrites the recording and converting
        // flags from preferences when keys exist.
        isConverting = false;
        isRecording = false;
        isMainPaused = false;
        isIABSetup = false;
        isIABPurchasing = false;
        runAutoCloudOnResume = false;
        mReturningWithResult = false;

        //get locale strings
        uiStrings = Util.initUIStrings(this);

        // Hardware volume keys then change the music stream used for playback even when nothing is
        // playing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC); //for playback with hardware button!

        Util.log("BEFORE INIT");

        // Runs before initUI, because initUI decides on ads and upsell views from isPaid and
        // isUnlimited.
        BillingUtil.upgradePaidToIAB(this);

        //init UI
        this.initUI();

        // A fresh start rescans storage. After an orientation change the scan is skipped once, and
        // the flag is reset so the next real start scans again.
        if (!isFromOrient) {
            Util.log("HERE");
            Util.scanAndPopulate(this);
        } else {
            PersistPrefs.setBoolean(this, "PREF_FROM_ORIENT", false);
        }
        // The value is only logged here; later code asks BillingUtil again where it needs the
        // answer.
        boolean isUnlimited = BillingUtil.isUnlimited(this);
        Util.log("ISU:" + isUnlimited);
        // Must follow initUI, because restoreState sets selections on the spinners that initUI
        // creates and would fail on null fields before that.
        restoreState();

        // Billing setup is asynchronous; goBuyTime does nothing until its success callback sets
        // isIABSetup.
        initIABHelper();

        Intent convIntent = new Intent(this, AudioConverter.class);
        Intent recIntent = new Intent(this, AudioRecorder.class);
        Intent playIntent = new Intent(this, PlayService.class);
        Intent autoIntent = new Intent(this, AutoCloudService.class);

        // The services are started as well as bound, so they keep running across the unbinds in
        // onPause; their connection callbacks arrive later on the main thread, in no fixed order.
        this.startService(autoIntent);
        this.startService(convIntent);
        this.startService(recIntent);
        this.startService(playIntent);

        // These binds pair with the unbinds in onPause; onResume binds all four again after each
        // pause.
        bindService(autoIntent, mBackupConnection, Context.BIND_AUTO_CREATE);
        bindService(playIntent, mPlayConnection, Context.BIND_AUTO_CREATE);
        bindService(convIntent, mConvConnection, Context.BIND_AUTO_CREATE);
        bindService(recIntent, mRecConnection, Context.BIND_AUTO_CREATE);


    }

    private void initIABHelper() {
        // Setup reports back through the listener. Only on success is isIABSetup set and the
        // inventory queried, and that query re-applies owned purchases through
        // mGotInventoryListener.
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Util.log("Problem setting up In-app Billing: " + result);
                } else {
                    isIABSetup = true;
                    Util.log("IAB SUCCESS!!! " + result);
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });



    }

    /**
     * Every action that MainReceiver handles must be listed here; an action missing from the
     * filter never reaches onReceive.
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(hRecordFlag);
        filter.addAction(hDigitsFlag);
        filter.addAction(hSigPowerFlag);
        filter.addAction(hOnConversionStop);
        filter.addAction(hShowProgDia);
        filter.addAction(hDismissProgDia);
        filter.addAction(hProgUpdate);
        filter.addAction(hInitPoller);
        filter.addAction(hHideLater);
        filter.addAction(hShowConvertDia);
        filter.addAction(hRefresh);
        filter.addAction(hScanProg);
        filter.addAction(hDismissProgScan);
        filter.addAction(hStartAutoUpload);
        filter.addAction(hCopyProg);
        filter.addAction(hDismissCopyProg);
        filter.addAction(hShowCloudUpsell);
        filter.addAction(hShowTimeUpsell);
        filter.addAction(hScanAndPop);
        filter.addAction(hScanSingle);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Util.log("onPause");
        isMainPaused = true;
        //clean up all edit frags
        if (mEditFragment != null) {
            FragmentTransaction mFragTrans = getSupportFragmentManager().beginTransaction();
            mFragTrans.remove(mEditFragment);
            mFragTrans.commit();
        }

        //persist UI
        persistState();
        // Dialogs still showing when the window goes away are reported as leaked windows, so both
        // are closed here.
        if (saveTitle != null) {
            saveTitle.dismiss();
        }
        if (progressDialog != null) {
            // Nulling the field matters: when the converter reconnects, its callback builds a new
            // dialog only if progressDialog is null.
            progressDialog.dismiss();
            progressDialog = null;
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // each unbind is caught on its own and one failure does not skip the others.
        ArrayList<ServiceConnection> sConn = new ArrayList<ServiceConnection>();
        sConn.add(mRecConnection);
        sConn.add(mConvConnection);
        sConn.add(mPlayConnection);
        sConn.add(mBackupConnection);
        for (ServiceConnection conn : sConn) {
            try {
                Util.log("UNBINDING:" + conn.toString());
                unbindService(conn);
            } catch (IllegalArgumentException e) { Util.logException(e); }
        }
    }

    /**
     * Restores saved state and binds all four services again; each connection callback then brings
     * its part of the UI back in line with the service.
     */
    public void onResume() {
        super.onResume();
        Util.log("onResume");
        isMainPaused = false;
        //restore ui

        restoreState();
        bindService(new Intent(this, AudioConverter.class), mConvConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioRecorder.class), mRecConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, PlayService.class), mPlayConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AutoCloudService.class), mBackupConnection, Context.BIND_AUTO_CREATE);

        // preKickOffAutoCloud creates the session and sets the flag before sign-in leaves the app.
        // On return, doOnResume reports whether sign-in finished, and only then is the upload
        // started and the session dropped.
        if (dbSession != null && runAutoCloudOnResume) {
            runAutoCloudOnResume = false;
            if (dbSession.doOnResume(this)) {
                //we finished authentication, kick off
                preKickOffAutoCloud();
                dbSession = null;
            }
        }

    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (fileList != null) {
            refreshFileList();
        }
    }


    /**
     * Saves the UI state to preferences
     */
    public void persistState() {

        SharedPreferences settings = PersistPrefs.getPrefs(this);
        SharedPreferences.Editor editor = settings.edit();
        if (!settings.contains(iState.CLIENT_ID.toString())) {
            editor.putString(iState.CLIENT_ID.toString(), UUID.randomUUID().toString());
        }

        // Spinner positions are stored rather than labels, so restoreState only works while the
        // spinner arrays keep the same order.
        editor.putInt(iState.REC_FORMAT.toString(), formatSpin.getSelectedItemPosition());
        editor.putInt(iState.SAMPLE_RATE.toString(), recSpin.getSelectedItemPosition());
        editor.putInt(iState.COMPRESS_QUAL.toString(), compressSpin.getSelectedItemPosition());

        editor.putBoolean(iState.IS_RECORDING.toString(), isRecording);
        editor.putBoolean(iState.IS_CONVERTING.toString(), isConverting);
        // The fid is stored only while audio is actually playing; otherwise null is written so a
        // stopped track is not marked as playing after restore.
        if (isPlaying()) {
            editor.putString(iState.PLAYING_PID.toString(), playingPid);
        } else {
            editor.putString(iState.PLAYING_PID.toString(), null);
        }

        editor.apply();
    }

    /**
     * Restore from preferences
     */
    public void restoreState() {

        SharedPreferences settings = PersistPrefs.getPrefs(this);

        if (settings.contains(iState.IS_RECORDING.toString())) {
            isRecording = settings.getBoolean(iState.IS_RECORDING.toString(), false);
        }
        if (settings.contains(iState.IS_CONVERTING.toString())) {
            isConverting = settings.getBoolean(iState.IS_CONVERTING.toString(), false);
        }
        if (settings.contains(iState.REC_FORMAT.toString())) {
            formatSpin.setSelection(settings.getInt(iState.REC_FORMAT.toString(), 0));
        }
        if (settings.contains(iState.SAMPLE_RATE.toString())) {
            recSpin.setSelection(settings.getInt(iState.SAMPLE_RATE.toString(), 0));
        }
        if (settings.contains(iState.COMPRESS_QUAL.toString())) {
            compressSpin.setSelection(settings.getInt(iState.COMPRESS_QUAL.toString(), 0));
        }
        if (settings.contains(iState.CLIENT_ID.toString())) {
            // The "FAIL" default is never returned here, because the key is checked with contains
            // first.
            clientId = settings.getString(iState.CLIENT_ID.toString(), "FAIL");
        }
        if (settings.contains(iState.PLAYING_PID.toString())) {
            playingPid = settings.getString(iState.PLAYING_PID.toString(), null);
        }

    }

    /**
     * Finds every view, attaches the listeners and fills the spinners; it must run before
     * restoreState and refreshFileList, which use these fields.
     */
    public void initUI() {

        // Passes the app name, the store link and a drawable id looked up by name from the
        // market_image string to the rating prompt.
        RatingDialog.app_launched(this, getString(R.string.app_name), Util.getMarketLink(this), this.getResources().getIdentifier(getString(R.string.market_image), "drawable", this.getPackageName()));

        //Ads

        if (!BillingUtil.isPaid(this)) {

            // The banner is inserted at index 0 of layout_frame so it sits above the other
            // children.
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_frame);
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);
            layout.addView(adView, 0);
            adView.loadAd(new AdRequest.Builder().build());

        } else { //paid - remove sell pitch
            // Paid users take the same path as a completed unlimited purchase, which also sets
            // PREF_IAB_IS_UNLIMITED.
            onUnlimited();
        }
        //Recording UI
        btnRecordingUpsell = (Button) findViewById(R.id.recording_upsell_button);
        // Starts the unlimited-time purchase; goBuyTime does nothing until billing setup has
        // succeeded.
        btnRecordingUpsell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBuyTime();
            }
        });
        //Recording UI
        btnRecTwitter = (ImageButton) findViewById(R.id.recording_twitter_button);
        btnRecTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Twitter intent is built from a random song and started for a result, so a
                // successful post can extend the time limit in onActivityResult.
                Intent twIntent = Util.genTwitterIntent(Util.randomSong(Main.this));
                try {
                    startActivityForResult(twIntent, REQ_TWITTER);
                } catch (Exception e) {

                    // Any failure to start the intent, such as no app handling it, lands here and
                    // offers to open the store page for the Twitter app.
                    SimpleAlertDialog installDialog = new SimpleAlertDialog() {
                        @Override
                        public void onPositive() {

                            Main.this.startActivity(new Intent(
                                    "android.intent.action.VIEW", Uri
                                    .parse("market://details?id=com.twitter.android")));

                        }
                    };
                    String installQuestion = getString(R.string.install) + " Twitter?";
                    installDialog.build(Main.this, installQuestion, installQuestion).show();
                }
            }
        });
        //REcording UI
        txtRecTwitter = (TextView) findViewById(R.id.recording_twitter_txt);
        // Shows any time already earned from earlier posts as soon as the label exists.
        onTwit();

        layoutPlay = (ViewGroup) findViewById(R.id.layout_play);
        layoutFileList = (ViewGroup) findViewById(R.id.layout_record);
        layoutRecording = (ViewGroup) findViewById(R.id.layout_recording);
        digits = (TextView) findViewById(R.id.digits);
        playDigits = (TextView) findViewById(R.id.play_digits);
        volumeMeter = (VolumeMeter) findViewById(R.id.volume_meter);
        recButton = (ImageButton) findViewById(R.id.record_button);
        recordingButton = (ImageButton) findViewById(R.id.recording_button);
        // Checks free space, reads format, rate and quality from the spinners, soft-stops a
        // running cloud upload, and asks the bound recorder to start; the UI switches only if the
        // service accepts.
        recButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isSpaceFull(Main.this)) {
                    Util.fullSpaceWarn(Main.this).show();
                    return;
                }
                // The rate is parsed from the spinner's label text, so every rec_quality entry
                // must be a plain integer string or parseInt throws.
                int sampleRate = Integer.parseInt(recSpin.getSelectedItem().toString());
                // Quality is the spinner position divided by ten; the default position 6 gives
                // 0.6.
                float quality = compressSpin.getSelectedItemPosition() / 10.0f;
                String recFormat = formatSpin.getSelectedItem().toString();
                // Turns the display label such as "AAC(...)" into the format value the recorder
                // expects.
                recFormat = Util.recFormatFromSpinner(recFormat);
                Util.log("Main.isMono:" + Util.isMono(Main.this));
                //if cloud uploading, soft stop it
                if ((mBoundAutoService != null) && PersistPrefs.getBoolean(Main.this, "PREF_AUTO_UPLOAD")) {
                    // Sends the auto-cloud soft-stop action only when the service is bound and
                    // auto upload is switched on.
                    Util.sendPending(getApplicationContext(), "love.hifibase.service.AutoCloudService.ACTION_NOTIF_SOFT_STOP");
                }
                // A false return means the recorder could not start with these settings and shows
                // the sample-rate error. On success the meter is reset, the recorder view appears
                // and the menu is rebuilt, which drops the Dropbox entry while recording.
                if (!mBoundRecService.startRecording(recFormat, sampleRate, quality, Util.isMono(Main.this))) {
                    Toast.makeText(Main.this, getUIS(Constants.UIS.uit_sample_rate_err), Toast.LENGTH_LONG).show();
                } else { //does not fail
                    volumeMeter.reset();
                    showHideRecorder(true);
                    isRecording = true;
                    ActivityCompat.invalidateOptionsMenu(Main.this);
                }

            }
        });
        // Only clears the service's recording flag; this activity switches its own UI back in
        // recordingClick, which runs when the hRecordFlag broadcast arrives.
        recordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBoundRecService.isRecording) {
                    mBoundRecService.isRecording = false;
                }
            }
        });
        pauseButton = (ImageButton) findViewById(R.id.pause_button);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the service's pause flag and redraws the button to match the new state.
                mBoundRecService.isPaused = !mBoundRecService.isPaused;    // toggle
                showHidePause();
            }
        });
        recSpin = (Spinner) findViewById(R.id.rec_quality);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.rec_quality, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        recSpin.setAdapter(adapter);
        // Position 1 is the default rate when no saved position exists.
        recSpin.setSelection(1);
        compressSpin = (Spinner) findViewById(R.id.compress_quality);
        ArrayAdapter<CharSequence> compAdapter = ArrayAdapter.createFromResource(
                this, R.array.compress_quality, android.R.layout.simple_spinner_item);
        compAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        compressSpin.setAdapter(compAdapter);
        // Position 6 is the default quality, which is 0.6 by the division in the record click.
        compressSpin.setSelection(6);
        recQualityLayout = this.findViewById(R.id.rec_quality_layout);

        formatSpin = (Spinner) findViewById(R.id.rec_format);
        // Labels are built in the fixed order AAC, OGG, WAV; the record click and the quality
        // listener both depend on this order.
        String aacString = "AAC(" + getUIS(Constants.UIS.uit_dropdown_compressed) + ")";
        String oggString = "OGG(" + getUIS(Constants.UIS.uit_dropdown_compressed) + ")";
        String wavString = "WAV(" + getUIS(Constants.UIS.uit_dropdown_uncompressed) + ")";
        String[] formatDropDown = new String[]{aacString, oggString, wavString};

        ArrayAdapter<String> formatAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, formatDropDown);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpin.setAdapter(formatAdapter);
        // Positions 0 and 1 are compressed formats, so the quality row is shown; position 2 (WAV)
        // hides it.
        formatSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int listPosition, long id) {
                //Disable compression spinner if WAV
                if (listPosition < 2) {
                    recQualityLayout.setVisibility(View.VISIBLE);
                } else {
                    recQualityLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        fileList = (ListView) findViewById(R.id.file_list);
        //playback UI
        playButton = (ImageButton) findViewById(R.id.pause_play_button);
        loopButton = (ImageButton) findViewById(R.id.loop_button);
        // Toggles looping in the service, then reads the service's looping state back to set the
        // button background.
        loopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBoundPlayService.loop();
                toggleLoopUI();
            }
        });
        stopPlayButton = (ImageButton) findViewById(R.id.stop_button);
        // Stops playback, returns to the file list and clears playingPid before refreshing so the
        // list no longer marks the file.
        stopPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBoundPlayService.stop();
                showHidePlayer(false);
                playingPid = null;
                refreshFileList();

            }
        });
        playSeek = (SeekBar) findViewById(R.id.seekplay);
        qualityControls = findViewById(R.id.quality_controls);
        // Used later by initTitleDialog to inflate the title layout.
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The pause button appears only while the service is recording, showing the pause image when
     * running and the unpause image when paused; otherwise it is hidden.
     */
    public void showHidePause() {
        if (mBoundRecService.isRecording) {
            pauseButton.setVisibility(View.VISIBLE);
            if (!mBoundRecService.isPaused) { //we are recording
                Util.log("showHide not paused");
                pauseButton.setImageResource(R.drawable.pause_btn);
            } else { //paused
                Util.log("showHide paused");
                pauseButton.setImageResource(R.drawable.unpause_btn);
            }
        } else { //not recording
            Util.log("showHidePause not rec");
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reflects the service's current looping state, so it must be called after any change made
     * through loop().
     */
    public void toggleLoopUI() {
        if (mBoundPlayService.isLooping()) {
            loopButton.setBackgroundResource(R.drawable.rounded_small_selected);

        } else { //not looping
            loopButton.setBackgroundResource(R.drawable.rounded_small);
        }

    }

    /**
     * The player and the file list are never visible together; showing the player also syncs the
     * loop button with the service.
     */
    public void showHidePlayer(boolean show) {
        if (show) {
            layoutFileList.setVisibility(View.GONE);
            layoutPlay.setVisibility(View.VISIBLE);
            toggleLoopUI();
        } else {
            layoutPlay.setVisibility(View.GONE);
            layoutFileList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the recorder hides the file list and, on two-pane layouts, the edit fragment
     * container; hiding it restores both. Each path ends by syncing the pause button.
     */
    public void showHideRecorder(boolean show) {
        if (show) {
            recordingButton.setVisibility(View.VISIBLE);
            layoutRecording.setVisibility(View.VISIBLE);
            layoutFileList.setVisibility(View.GONE);
            fileList.setVisibility(View.GONE);
            // The timer text is reset before the first hDigitsFlag update arrives.
            digits.setText("00:00:00");
            // Limited users see the upsell button during every recording.
            if (!BillingUtil.isUnlimited(this)) {
                btnRecordingUpsell.setVisibility(View.VISIBLE);

            }
            if (Util.showEditFrag(this)) {
                View v = findViewById(R.id.main_edit_frag);
                if (v != null) v.setVisibility(View.GONE);
            }

            showHidePause();

        } else {
            fileList.setVisibility(View.VISIBLE);
            layoutRecording.setVisibility(View.GONE);
            layoutFileList.setVisibility(View.VISIBLE);
            if (Util.showEditFrag(this)) {
                View v = findViewById(R.id.main_edit_frag);
                if (v != null) v.setVisibility(View.VISIBLE);
            }
            showHidePause();
        }
    }

    /**
     * Get List of Records and populates fileList
     */
    public void refreshFileList() {
        // Reloads records from storage and builds rev, the reversed array that the adapter
        // displays, so a click position pos always maps to rev[pos].
        Util.log("refreshFileList()");
        persisted = Persist.getPersistedItems(this);
        final Persist[] rev = Persist.getReversedArray(persisted);
        //create drop down menu
        if (Util.showEditFrag(this)) {
            // On two-pane layouts the adapter also receives editFragPID so it can mark the item
            // being edited.
            fileList.setAdapter(new MainListAdapter(this, R.layout.custom_list_item, persisted, playingPid, editFragPID, mBoundAutoService, rev));

            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    // Clicking the item already in the fragment opens the action menu. Clicking
                    // another item moves the fragment to it and rebuilds the adapter so the mark
                    // follows, keeping the scroll at pos.
                    String posID = rev[pos].fid;

                    //posId == current editFrag
                    if (editFragPID.equals(posID)) { //launch activity
                        initFileActionMenu(rev[pos], pos);
                    } else {
                        editFragPID = rev[pos].fid;
                        Main.this.replaceFragment(editFragPID);
                        fileList.setAdapter(new MainListAdapter(Main.this, R.layout.custom_list_item, persisted, playingPid, editFragPID, mBoundAutoService, rev));
                        fileList.setSelection(pos);
                    }

                }
            });

            //check if there are no remaining editFrag
            if (rev.length == 0) {
                // With no records left, the fragment is removed.
                removeFragment();
            } else if (mEditFragment == null) {
                //if null put in first edit fid
                editFragPID = rev[0].fid;
                // The first time through, the first entry of rev is placed in the fragment.
                replaceFragment(editFragPID);
            } else { //replace frag with current editFrag
                // editFragPID is null after onFragClosed or recordingClick, and can point to a
                // deleted or renamed file; both cases fall back to rev[0]. After deleting the
                // edited file, for example, the first entry takes over the fragment.
                if (editFragPID == null) {
                    editFragPID = rev[0].fid;
                }
                if (!Util.containsPID(rev, editFragPID)) {
                    editFragPID = rev[0].fid;
                }
                // Replaces the fragment even when the fid is unchanged, so it is always rebuilt
                // from the fresh record.
                replaceFragment(editFragPID);
            }

        } else {
            // Single-pane layout: no edit mark is passed, and every click opens the action menu.
            fileList.setAdapter(new MainListAdapter(this, R.layout.custom_list_item, persisted, playingPid, null, mBoundAutoService, rev));

            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    initFileActionMenu(rev[pos], pos);
                }
            });
        }

    }


    /**
     * Each call makes a new EditFragment for the fid and swaps it into main_edit_frag, dropping
     * the old one.
     */
    public void replaceFragment(String fragFid) {
        Util.log("replaceFragment:" + fragFid);
        mEditFragment = new EditFragment(fragFid);

        FragmentTransaction mFragTrans = getSupportFragmentManager().beginTransaction();
        mFragTrans.replace(R.id.main_edit_frag, mEditFragment);
        mFragTrans.commit();
    }

    /**
     * mEditFragment is kept after removal, so later refreshes take the replace branch rather than
     * the first-time branch.
     */
    public void removeFragment() {
        Util.log("removeFragment");
        if (mEditFragment != null) {
            FragmentTransaction mFragTrans = getSupportFragmentManager().beginTransaction();
            mFragTrans.remove(mEditFragment);
            mFragTrans.commit();
        }

    }


    @Override
    public void onFragClosed(String fid) {
        Bundle bun = new Bundle();
        bun.putString(E_EDIT_FID, fid);
        Util.log("onFragClosed::MAIN" + fid);
        editFragPID = null;
        Util.sendPendingAndExtras(this, hScanSingle, bun);
    }

    /**
     * Menu of actions alert dialog
     */
    public void initFileActionMenu(final Persist persist, final int fileListPos) {
        // Builds label and icon lists that must stay parallel in length and order. For an
        // unconverted record, Compress is inserted at index 5 in both: Play, Edit, Delete, Edit
        // title, Ringtone, Compress, Send, Info, Dropbox.
        ListView ret = new ListView(this);

        final AlertDialog d = new AlertDialog.Builder(this).create();
        d.setTitle(persist.title);

        final ArrayList<String> fileActions = new ArrayList<String>();
        fileActions.add(getUIS(Constants.UIS.uit_play));
        fileActions.add(getUIS(Constants.UIS.uit_edit));
        fileActions.add(getUIS(Constants.UIS.uit_delete));
        fileActions.add(getUIS(Constants.UIS.uit_edit_title));
        fileActions.add(getString(R.string.action_ringtone));
        fileActions.add(getUIS(Constants.UIS.uit_send));
        fileActions.add(getString(R.string.uit_info));

        ArrayList<Integer> imgActions = new ArrayList<Integer>();
        imgActions.add(R.drawable.ic_media_play);
        imgActions.add(R.drawable.splice);
        imgActions.add(R.drawable.del);
        imgActions.add(R.drawable.edit);
        imgActions.add(R.drawable.ringtone);
        imgActions.add(R.drawable.ic_share);
        imgActions.add(R.drawable.info);

        if (!persist.converted) {
            fileActions.add(5, getUIS(Constants.UIS.uit_compress));
            imgActions.add(5, R.drawable.compress);
        }
        // Dropbox is always last; its icon marks whether the record already has an upload path in
        // soundCloudPath.
        fileActions.add(getString(R.string.dropbox));
        if (persist.soundCloudPath != null) imgActions.add(R.drawable.dropbox_uploaded);
        else imgActions.add(R.drawable.dropbox);

        ImageListAdapter adapter = new ImageListAdapter(this, imgActions, fileActions);
        ret.setAdapter(adapter);

        ret.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // Handlers match on the label text, not the position, so inserting Compress shifts
                // no handler; this requires all labels to differ.
                if (fileActions.get(pos).equals(getUIS(Constants.UIS.uit_play))) {
                    // playingPid is set before play so the refreshed list marks the file; the
                    // player view appears only when play returns true.
                    playingPid = persist.fid;
                    Util.log("play:" + playingPid);
                    // The player shows only when the file plays.
                    showHidePlayer(mBoundPlayService.play(Main.this, persist.fid, playSeek, playDigits));
                    refreshFileList();
                    fileList.setSelection(fileListPos);

                } else if (fileActions.get(pos).equals(getUIS(Constants.UIS.uit_send))) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    Uri sendURI = Uri.parse("file://" + persist.fid);
                    intent.setType(Util.getMimeType(persist));
                    intent.putExtra(Intent.EXTRA_TEXT, "Posted using HiFiCorder on Android \n" + getResources().getString(R.string.website));
                    intent.putExtra(Intent.EXTRA_STREAM, sendURI);
                    startActivity(intent);
                } else if (fileActions.get(pos).equals(getUIS(Constants.UIS.uit_edit))) {

                    Util.log("EDITING:" + "file://" + persist.fid);
                    // Started for a result with REQ_EDIT; onActivityResult reads the edited file's
                    // path from the returned data.
                    Intent intent = new Intent(Main.this, EditActivity.class);
                    intent.putExtra("FRAG_FID", persist.fid);
                    startActivityForResult(intent, REQ_EDIT);

                } else if (fileActions.get(pos).equals(getUIS(Constants.UIS.uit_edit_title))) {
                    initTitleDialog(persist.fid);
                } else if (fileActions.get(pos).equals(getString(R.string.uit_info))) {
                    // Shows the record's details in a dialog without buttons.
                    AlertDialog delDia = Util.buildAlertNoButton(Main.this, getString(R.string.uit_info) + " " + persist.title + " ?");
                    delDia.setMessage(persist.toInfoString(Main.this));
                    delDia.show();

                } else if (fileActions.get(pos).equals(getUIS(Constants.UIS.uit_delete))) {

                    // Deletion happens only after the OK button in the confirmation dialog.
                    AlertDialog delDia = Util.buildAlert(Main.this, getUIS(Constants.UIS.uit_delete) + " " + persist.title + " ?");
                    delDia.setButton(AlertDialog.BUTTON_POSITIVE, getUIS(Constants.UIS.uit_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delete(persist);
                        }
                    });
                    delDia.show();

                } else if (fileActions.get(pos).equals(getString(R.string.action_ringtone))) {
                    RingToneChooser.showChooser(Main.this, persist);


                } else if (fileActions.get(pos).equals(getString(R.string.dropbox))) {

                    // A record with an upload path opens the Dropbox app when its launch intent
                    // exists; otherwise upload is started through preKickOffAutoCloud.
                    if (persist.soundCloudPath != null) {
                        Intent i = getPackageManager().getLaunchIntentForPackage("com.dropbox.android");
                        if (i != null) {
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(i);
                        }
                    } else {
                        preKickOffAutoCloud();
                    }
                } else if (fileActions.get(pos).equals(getUIS(Constants.UIS.uit_compress))) {
                    //do we even have space to start compressing?
                    if (Util.isSpaceFull(Main.this)) {
                        // Returning here skips d.dismiss below, so the action menu stays open
                        // behind the warning.
                        Util.fullSpaceWarn(Main.this).show();
                        return;
                    }
                    AlertDialog compDia = Util.buildAlert(Main.this, getUIS(Constants.UIS.uit_compress) + " " + persist.title + " ?");

                    // AAC and OGG are encoded by the bound converter; MP3 is handed to an external
                    // converter app.
                    compDia.setButton(AlertDialog.BUTTON_POSITIVE, "AAC", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog goes into the field so progress broadcasts,
                            // onConversionStop and killConversion can reach it.
                            progressDialog = initConvertingDialog();
                            progressDialog.show();
                            mBoundConvService.startConverting(persist, "AAC");
                        }
                    });

                    compDia.setButton(AlertDialog.BUTTON_NEGATIVE, "OGG", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog = initConvertingDialog();
                            progressDialog.show();
                            mBoundConvService.startConverting(persist, "OGG");
                        }
                    });

                    compDia.setButton(AlertDialog.BUTTON_NEUTRAL, "MP3", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // If the external converter is installed it gets the file path, the
                            // sample rate and a bit rate of 192; otherwise the user is offered its
                            // store search.
                            if (Util.isPackageInstalled(Main.this, "org.freemp3droid")) {
                                Intent intent = new Intent("org.freemp3droid.CONVERT");
                                intent.putExtra("convertFile", persist.fid);
                                intent.putExtra("sampleRate", persist.sampleRate);
                                intent.putExtra("bitRate", 192);
                                Main.this.startActivity(intent);
                            } else {
                                AlertDialog mp3Market = Util.buildAlert(Main.this, getUIS(Constants.UIS.uit_download_freemp3_app));
                                mp3Market.setButton(AlertDialog.BUTTON_POSITIVE, getUIS(Constants.UIS.uit_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // State is saved before leaving for the store, since the
                                        // activity may be stopped while away.
                                        Main.this.persistState();
                                        Uri uri = Uri.parse("market://search?q=pname:org.freemp3droid");
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        Main.this.startActivity(marketIntent);
                                    }
                                });
                                mp3Market.show();
                            }
                        }
                    });
                    compDia.show();
                }

                // Runs after every branch except the free-space return above, closing the action
                // menu.
                d.dismiss();
            }

        });
        d.setView(ret);
        d.show();
    }

    // Clean-up
    public void delete(Persist persist) {
        // The file is removed from disk before its record; File.delete returns false without
        // throwing when the file is already gone, and the record is deleted either way.
        if (persist.fid != null) {
            new File(persist.fid).delete();
        }
        Persist.delete(this, persist.fid); //delete off persist
        refreshFileList();
    }

    /**
     * Ack button on pressed button stop recording
     *
     * @param persistId pid
     */
    public String recordingClick(String persistId) {
        // Switches the UI back from recording and clears editFragPID so the refresh places the
        // first entry of rev in the fragment. It returns the fid of the recorder's current record,
        // not the argument.
        Util.log("recordingClick:" + System.currentTimeMillis());
        mBoundRecService.isRecording = false;
        isRecording = false;
        ActivityCompat.invalidateOptionsMenu(this);
        showHideRecorder(false);

        editFragPID = null;

        refreshFileList();
        return mBoundRecService.persist.fid;


    }

    /**
     * Title Dialog
     *
     * @param persistId pid
     */
    public void initTitleDialog(final String persistId) {
        //need to get persist by id
        Util.log("initTitleDialog: " + persistId);
        // Looks the record up in a freshly loaded map; the dialog needs the record to exist in
        // order to read its title.
        LinkedHashMap<String, Persist> pi = Persist.getPersistedItems(this);
        final Persist persist = pi.get(persistId);
        String persistTitle = persist.title;

        saveTitle = new AlertDialog.Builder(this).create();
        saveTitle.setCancelable(true);

        final View inflate = layoutInflater.inflate(R.layout.title, null);
        EditText titleInput = (EditText) inflate.findViewById(R.id.save_title);
        titleInput.setText(persistTitle);
        saveTitle.setView(inflate);

        saveTitle.setTitle(getUIS(Constants.UIS.uit_enter_title));
        saveTitle.setButton(AlertDialog.BUTTON_POSITIVE, getUIS(Constants.UIS.uit_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The view is found again inside the callback, so the text is read when Save is
                // pressed rather than when the dialog is built.
                EditText titleInput = (EditText) inflate.findViewById(R.id.save_title);

                persist.title = titleInput.getEditableText().toString();
                // Records are keyed by fid, a file path, so a computed new name that is already a
                // key means another file already has it; the rename is then refused with a toast.
                String newFile = Util.fileNameFilter(persist.fid, persist.title);
                if (Persist.getPersistedItems(Main.this).containsKey(newFile)) {
                    Toast.makeText(Main.this, getString(R.string.already_named) + " " + Util.baseName(newFile), Toast.LENGTH_LONG).show();
                } else {
                    Util.titleToFileNameAndPersist(Main.this, persist);
                    refreshFileList();//refresh list of songs
                }

            }
        });

        saveTitle.show();

    }

    /**
     * Builds a 0–100 horizontal dialog that cannot be cancelled by back; its negative button stops
     * the conversion, and limited users also get an upgrade button and pitch text.
     */
    public ProgressDialog initConvertingDialog() {
        String message = getUIS(Constants.UIS.uit_notif_complete);

        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setProgress(0);
        pDialog.setTitle(getUIS(Constants.UIS.uit_compressing));
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        pDialog.setMax(100);

        if (!BillingUtil.isUnlimited(this)) {
            // Replaces the message set above by appending the pitch text with the lite recording
            // time.
            pDialog.setMessage(message + ".  " + getUIS(Constants.UIS.uit_sell_pitch1) + " " + getResources().getString(R.string.lite_rec_time) + " " + getUIS(Constants.UIS.uit_sell_pitch2));
            pDialog.setButton(AlertDialog.BUTTON_POSITIVE, getUIS(Constants.UIS.uit_see_full), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    goBuyTime();
                }
            });
        }
        // "Compress later" kills the running conversion through killConversion.
        pDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getUIS(Constants.UIS.uit_compress_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                killConversion();
            }
        });

        return pDialog;
    }

    /**
     * Updates the persist item of a finished conversion and rescans the files
     * @param persistId
     */
    public void onConversionStop(String persistId) {
        // Finishes a conversion: a WAV record is relabelled OGG and saved, a pending title change
        // is applied, the converting flag is saved, the files are rescanned and the dialog closes.
        Util.log("onConversionStop:" + persistId);

        LinkedHashMap<String, Persist> pids = Persist.getPersistedItems(this);
        Persist p = pids.get(persistId);
        //wav conversion to ogg files
        if (p.recFormat.equals("WAV")) {
            p.recFormat = "OGG";
            p.persist(this);
        }

        if (onFinishTitleChange) {
            Util.titleToFileNameAndPersist(this, p);
            onFinishTitleChange = false;
        }
        isConverting = false;

        // The flag is written here and again inside persistState, so the stored value is false
        // either way.
        SharedPreferences settings = PersistPrefs.getPrefs(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(iState.IS_CONVERTING.toString(), isConverting);
        editor.apply();
        persistState();
        Util.scanAndPopulate(Main.this);
        progressDialog.dismiss();


    }

    /**
     * Sets the killed and converting flags on both sides, stops the converter and saves state;
     * when the converter is not bound, nothing is changed and the dialog stays open.
     */
    public void killConversion() {
        if (mBoundConvService != null) {
            Util.log("killConversion:mBoundConvService != null ");
            killedByUser = true;
            mBoundConvService.killedByUser = true;
            mBoundConvService.killConvert();
            mBoundConvService.isConverting = false;
            isConverting = false;
            SharedPreferences settings = PersistPrefs.getPrefs(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(iState.IS_CONVERTING.toString(), isConverting);
            editor.apply();
            persistState();
            refreshFileList();
            progressDialog.dismiss();
        } else {
            Util.log("killConversion:mBoundConvService == null ");
        }


    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt whenever invalidateOptionsMenu is called, so the entries reflect the current
        // recording, paid, unlimited and debuggable states.
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, getUIS(Constants.UIS.uit_help))
                .setIcon(android.R.drawable.ic_menu_info_details);

        if (!isRecording) {
            MenuItem autoCloud = menu.add(Menu.NONE, MENU_AUTOCLOUD, Menu.NONE, getString(R.string.dropbox));

            // The icon shows the action the tap will take: the stop icon while auto upload is on,
            // the sync icon while it is off.
            if (PersistPrefs.getBoolean(this, "PREF_AUTO_UPLOAD")) {
                autoCloud.setIcon(R.drawable.dropbox_stopped);
            } else {
                autoCloud.setIcon(R.drawable.dropbox_sync);
            }
            // setShowAsAction exists only from Honeycomb on, so older versions skip it.
            if (Util.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) autoCloud.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        }

        // The contact entry is offered only to paying users.
        if (BillingUtil.isPaid(this)) {
            menu.add(Menu.NONE, MENU_CONTACT, Menu.NONE, getUIS(Constants.UIS.uit_contact))
                    .setIcon(android.R.drawable.ic_menu_directions);
        }

        // MENU_BUY is a purchase entry for limited users and a rate entry for unlimited ones;
        // onOptionsItemSelected makes the same check.
        if (!BillingUtil.isUnlimited(this)) {
            MenuItem buy = menu.add(Menu.NONE, MENU_BUY, 1, getUIS(Constants.UIS.uit_sell_pitch_menu));
            buy.setIcon(R.drawable.unlock_mini);
            if (Util.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) buy.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        } else { //already paid
            MenuItem rate = menu.add(Menu.NONE, MENU_BUY, 1, getUIS(Constants.UIS.uit_rate));
            rate.setIcon(android.R.drawable.ic_menu_compass);
            if (Util.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) rate.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }


        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, getUIS(Constants.UIS.uit_settings))
                .setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, MENU_TRANSLATE, Menu.NONE, getUIS(Constants.UIS.uit_translate))
                .setIcon(android.R.drawable.ic_menu_edit);

        // Debug entries are added only when the app is debuggable.
        if (isDebuggable) {
            menu.add(Menu.NONE, MENU_DEBUG, Menu.NONE, "debug");
            menu.add(Menu.NONE, MENU_SHOWALL, Menu.NONE, "debug: show all persist");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches on item id; every branch returns true, marking the selection as handled.
        if (item.getItemId() == MENU_HELP) {
            new AlertDialog.Builder(this)
                    .setTitle("About " + getResources().getString(R.string.app_name))
                    .setMessage(Util.readRawText(this, R.raw.about) + "\nCurrent Version: " + thisVersionCode)
                    .show();
        } else if (item.getItemId() == MENU_BUY) {
            // Re-checks isUnlimited so the same id either buys time or opens the store listing for
            // rating.
            if (!BillingUtil.isUnlimited(this)) {
                //buy the rest of the app
                goBuyTime();
            } else {
                startActivity(new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(Util.getMarketLink(this))));

            }
        } else if (item.getItemId() == MENU_TRANSLATE) {
            Util.popUpTranslate(this);
        } else if (item.getItemId() == MENU_CONTACT) { //send mail
            // Sends a support mail with version, OS, device and client id in the body, and the log
            // file zipped into the base directory attached as a file URI.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_addr)});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Help REC: " + getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "\n" +
                    "=====Do Not Delete====" + " Version:" + thisVersionCode + "\n" +
                    "Android OS: " + android.os.Build.VERSION.RELEASE + "\n" +
                    "Device: " + android.os.Build.MODEL + ", " + android.os.Build.MANUFACTURER + "\n" +
                    "ClientId" + ": " + clientId);
            String zipLog = Util.getBaseDir(this) + "/log.zip";
            Util.zip(Util.getLogFile(), zipLog);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + zipLog));
            startActivity(intent);


        } else if (item.getItemId() == MENU_DEBUG) {

            // Steps through every sample rate with the format at position 0, and for each rate
            // through every quality position, making one debug recording per pair titled
            // "rate__quality".
            int i = 0;
            formatSpin.setSelection(i);

            for (int j = 0; j < recSpin.getAdapter().getCount(); j++) {
                recSpin.setSelection(j);
                String sRate = (String) recSpin.getAdapter().getItem(j);
                if (i == 2) {
                    doDebugRecord("WAV" + "__" + sRate);
                } else {
                    for (int k = 0; k < compressSpin.getAdapter().getCount(); k++) {
                        compressSpin.setSelection(k);
                        String bitRate = (String) compressSpin.getAdapter().getItem(k);
                        String title = sRate + "__" + bitRate;
                        Util.log(title);
                        doDebugRecord(title);
                    }
                }

            }
        } else if (item.getItemId() == MENU_SHOWALL) {
            // Logs every persisted record in full.
            LinkedHashMap<String, Persist> pids = Persist.getPersistedItems(this);
            for (String pid : pids.keySet()) {
                Util.log(pids.get(pid).toFullString());
            }
        } else if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, Settings.class));

        } else if (item.getItemId() == MENU_AUTOCLOUD) {

            // A tap while auto upload is on stops it: the stop action is sent, the preference is
            // cleared and the menu is rebuilt. A tap while it is off goes through
            // preKickOffAutoCloud.
            if (PersistPrefs.getBoolean(this, "PREF_AUTO_UPLOAD")) {
                Util.log("AUTOCLOUD STOPPING");
                Util.sendPending(this, "love.hifibase.service.AutoCloudService.ACTION_NOTIF_STOP");
                PersistPrefs.setBoolean(this, "PREF_AUTO_UPLOAD", false);
                ActivityCompat.invalidateOptionsMenu(this);
            } else {
                preKickOffAutoCloud();
            }
        }

        return true;
    }

    /**
     * Checks in order: Dropbox app missing leads to an install prompt; Util.canCloud true leads to
     * the cloud upsell broadcast; otherwise a session is created or reused, and upload starts only
     * when that session reports a login.
     */
    public void preKickOffAutoCloud() {
        if (!Util.isPackageInstalled(this, "com.dropbox.android")) {
            Util.log("CLOUD NOT INSTALLED");
            //dropbox not installed
            SimpleAlertDialog installDialog = new SimpleAlertDialog() {
                @Override
                public void onPositive() {

                    Main.this.startActivity(new Intent(
                            "android.intent.action.VIEW", Uri
                            .parse("market://details?id=com.dropbox.android")));

                }
            };
            String installQuestion = getString(R.string.install) + " DropBox?";
            installDialog.build(this, installQuestion, installQuestion).show();

        } else if (Util.canCloud(getApplicationContext())) {
            Util.sendPending(getApplicationContext(), hShowCloudUpsell);


        } else if (dbSession == null) { //dbsession not made yet
            Util.log("CLOUD SESS NULL");
            // Set even when the new session is already logged in; onResume then asks the session
            // whether sign-in finished before acting.
            runAutoCloudOnResume = true;
            dbSession = new DBSession(this, PersistPrefs.getPrefs(this));
            if (dbSession.mLoggedIn) {
                kickOffAutoCloud();

            }
        } else if (dbSession.mLoggedIn) { //verify that we are logged in
            Util.log("CLOUD LOGGED IN");
            kickOffAutoCloud();

        } else { //cannot cloud yet
            Util.log("CLOUD CANNOT CLOUD, SESSION");
            runAutoCloudOnResume = true;
            // A session that is not logged in is replaced with a fresh one, and the login is
            // finished on the next onResume.
            dbSession = new DBSession(this, PersistPrefs.getPrefs(this));

        }

    }

    /**
     * Sends the start action as a broadcast through a PendingIntent with request code 0 and
     * FLAG_UPDATE_CURRENT, records that auto upload is on, and broadcasts hRefresh so the list and
     * menu update.
     */
    public void kickOffAutoCloud() {
        Util.log("AUTOCLOUD STARTING");
        Intent radio = new Intent("love.hifibase.service.AutoCloudService.ACTION_NOTIF_START");
        PendingIntent pMain = PendingIntent.getBroadcast(this, 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pMain.send();
        } catch (PendingIntent.CanceledException e) { Util.logException(e); }

        PersistPrefs.setBoolean(this, "PREF_AUTO_UPLOAD", true);
        Util.sendPending(getApplicationContext(), Main.hRefresh);
    }


    /**
     * Debug method for debugging every tier
     *
     * @param title
     */
    public void doDebugRecord(String title) {
        // performClick runs the record listener right away, so isRecording already shows whether
        // recording began.
        recButton.performClick();
        if (isRecording) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            // The fid is read before stopping; the loop then waits in 50 ms steps until the
            // service's recorder field becomes null, and only then renames the record to the debug
            // title.
            String pid = mBoundRecService.persist.fid;
            mBoundRecService.isRecording = false;
            showHideRecorder(false);

            while (mBoundRecService.recorder != null) {
                try {
                    Thread.sleep(50);
                    Util.log("sleep");
                } catch (InterruptedException e) {

                }

            }
            Persist p = Persist.getPersistedItems(Main.this).get(pid);
            if (p != null) {
                p.title = title;
                Util.log("title: " + title);
                Util.log("pid: " + pid);
                Persist renamedP = Util.titleToFileNameAndPersist(Main.this, p);
                // The renamed record is handed back to the service so its reference follows the
                // new file name.
                mBoundRecService.persist = renamedP;
            }

        }
    }

    /**
     * Returns null when the key is missing from uiStrings.
     */
    public String getUIS(Constants.UIS uid) {
        return uiStrings.get(uid.toString());
    }

    /**
     * False when the player service is not bound or its cmp field is null; otherwise asks cmp.
     */
    public boolean isPlaying() {
        if (mBoundPlayService != null && mBoundPlayService.cmp != null) {
            return mBoundPlayService.cmp.isPlaying();
        } else return false;
    }

    /**
     * Works only after billing setup succeeded. isIABPurchasing blocks a second purchase flow
     * until the finish listener resets it, and state is saved before the purchase screen opens.
     */
    public void goBuyTime() {
        if (isIABSetup) {
            persistState();
            if (!isIABPurchasing) {
                mHelper.launchPurchaseFlow(this, "hificorder_product_unlimited_time", REQ_IAB, mPurchaseFinishedListener);
                isIABPurchasing = true;
            }
        }
    }

    /**
     * Saves state, then opens the purchase flow for the cloud upload item.
     */
    public void goBuyCloud() {
        persistState();
        mHelper.launchPurchaseFlow(this, "hificorder_product_cloud_upload", REQ_IAB, mPurchaseFinishedListener);
    }

    /**
     * Rescans the edited file so its record matches the disk, then rebuilds the list.
     */
    public void onEditReturn(String file) {
        Util.scanSingleFile(this, new File(file));
        refreshFileList();
    }

    @Override
    protected void onActivityResult(int req, int result, Intent data) {
        Util.log("onActivityResult: req:" + req + " result:" + result);
        if (data != null) {
            Util.log(data.toString());
            Bundle extras = data.getExtras();
            if (extras != null) {
                Set<String> keys = extras.keySet();
                for (String s : keys) {
                    Util.log(s + " ==> " + extras.get(s));
                }
            }
        }
        if (req == REQ_EDIT) {
            if (data != null && data.getData() != null) {
                // The path is handled at once on single-pane layouts and deferred to onPostResume
                // when the side fragment is shown.
                mReturningWithResultString = data.getData().getPath();
                if (Util.showEditFrag(this)) {
                    mReturningWithResult = true; //handled in onPostResume
                } else {
                    onEditReturn(mReturningWithResultString);
                }

            }
        } else if (req == REQ_IAB) {
            // Billing results must be passed to the helper so it can finish the flow and call
            // mPurchaseFinishedListener.
            mHelper.handleActivityResult(req, result, data);

        } else if (req == REQ_TWITTER) {
            // A result of -1 is RESULT_OK. The post date is recorded, the earned-time label is
            // refreshed and 60 is added to the recorder's time limit when the service is bound.
            if (result == -1) { //result ok
                GrowthPersist.addTwitterDate(this);
                onTwit();
                if (mBoundRecService != null) {
                    mBoundRecService.REC_TIME_LIMIT = mBoundRecService.REC_TIME_LIMIT + 60;
                }
                Util.log("TWITTERDATES:" + GrowthPersist.getTwitterDates(this).toString());

            }
        }
    }

    /**
     * isIABPurchasing is reset before checking the result, so a failed or cancelled purchase can
     * be started again. Each successful item sets its own preference; the cloud item then
     * continues into upload.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Util.log("IAB::OnIabPurchaseFinishedListener--" + result.toString());
            isIABPurchasing = false;
            if (result.isFailure()) {
                // Handle error
                Util.log("Error purchasing: " + result);
                return;
            } else if (purchase.getSku().equals("hificorder_product_unlimited_time")) {

                Util.log("IAB::OnIabPurchaseFinishedListener-- HAS UNLIMITED");
                PersistPrefs.setBoolean(Main.this, "PREF_IAB_IS_UNLIMITED", true);
                Main.this.onUnlimited();

            } else if (purchase.getSku().equals("hificorder_product_cloud_upload")) {

                Util.log("IAB::OnIabPurchaseFinishedListener-- HAS SOUNDCLOUD");
                PersistPrefs.setBoolean(Main.this, "PREF_IAB_HAS_DROPBOX", true);
                Main.this.preKickOffAutoCloud();
            }

        }

    };

    /**
     * Records the unlimited flag, tells the recorder service when bound and hides the upsell
     * button, the banner and the upsell layout; layout_recording_upsell must exist in the layout,
     * since that lookup is not null-checked.
     */
    public void onUnlimited() {
        PersistPrefs.setBoolean(this, "PREF_IAB_IS_UNLIMITED", true);
        if (mBoundRecService != null) mBoundRecService.setUnlimited(true);
        if (btnRecordingUpsell != null) {
            btnRecordingUpsell.setVisibility(View.GONE);
        }
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        findViewById(R.id.layout_recording_upsell).setVisibility(View.GONE);

    }

    /**
     * Shows the earned time as whole minutes, so two posts show "+2:00", and hides the unlock
     * graphic; with a count of 0 the label is left unchanged.
     */
    public void onTwit() {
        Util.log("onTwit");
        int td = GrowthPersist.getNumTwit(this);
        if (td > 0) {
            //there's a twitter addition
            txtRecTwitter.setText("+" + td + ":00");
            this.findViewById(R.id.recording_unlock_twitter_gfx).setVisibility(View.GONE);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Owned items reported by the query get the same handling as a completed purchase:
        // unlimited calls onUnlimited, and the cloud item sets its preference without starting an
        // upload.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Util.log("IAB::onQueryInventoryFinished--" + result.toString());
            if (!result.isFailure()) {
                if (inventory.hasPurchase("hificorder_product_unlimited_time")) {
                    Util.log("IAB::onQueryInventoryFinished-- HAS UNLIMITED");
                    Main.this.onUnlimited();

                }
                if (inventory.hasPurchase("hificorder_product_cloud_upload")) {
                    Util.log("IAB::onQueryInventoryFinished-- HAS DROPBOX");
                    PersistPrefs.setBoolean(Main.this, "PREF_IAB_HAS_DROPBOX", true);
                }
            }

        }
    };


    /**
     * Keeps the auto-cloud service reference and refreshes the list, since the list adapter is
     * given that service.
     */
    private ServiceConnection mBackupConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            Util.log("onServiceConnected:mAutoConnection ");
            mBoundAutoService = ((AutoCloudService.LocalBinder) service).getService();
            refreshFileList();
        }

        // The reference is kept after a disconnect, so later calls go to the last service object.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            Util.log("onServiceDISConnected:mAutoConnection ");
        }
    };

    /**
     * PlayService connection
     */
    private ServiceConnection mPlayConnection = new ServiceConnection() {

        // If the service is still playing while the player view is hidden, as after the activity
        // is recreated, the seek bar, digits and play button are attached to this activity's views
        // and the player is shown.
        public void onServiceConnected(ComponentName className, IBinder service) {
            Util.log("onServiceConnected:mPlayConnection ");
            mBoundPlayService = ((PlayService.LocalBinder) service).getService();
            if (mBoundPlayService.cmp != null && layoutPlay.getVisibility() == View.GONE && mBoundPlayService.cmp.isPlaying()) {
                //binded and player is hidden while still playing
                mBoundPlayService.init(Main.this, mBoundPlayService.playFile, playSeek, playDigits);
                mBoundPlayService.cmp.init(mBoundPlayService.playFile, playSeek, playDigits, mBoundPlayService.playButton);
                showHidePlayer(true);

            }
            // An ACTION_VIEW launch plays the given file. The file is scanned first so it has a
            // record, and the action is cleared so a rebind in onResume does not play it again.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if ((action != null) && (action.equals(Intent.ACTION_VIEW))) {
                    //we have been called to view a file, once: a later rebind does not play it again
                    intent.setAction(null);
                    String fPath = intent.getData().getPath();
                    Util.scanSingleFile(Main.this, new File(fPath));//make sure it shows up
                    refreshFileList();
                    showHidePlayer(mBoundPlayService.play(Main.this, fPath, playSeek, playDigits));
                }

            }


        }

        public void onServiceDisconnected(ComponentName className) {
            Util.log("Play service disconnected");

        }
    };
    /**
     * AudioRecorder connection
     */
    private ServiceConnection mRecConnection = new ServiceConnection() {

        // Takes the recording state from the service and switches the recorder view to match,
        // unless the player view is showing.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundRecService = ((AudioRecorder.LocalBinder) service).getService();
            Util.log("onServCon.isRecording: " + mBoundRecService.isRecording);
            Util.log("onServCon.isPaused: " + mBoundRecService.isPaused);
            if (mBoundRecService.isRecording) {
                isRecording = true;
            }
            boolean playButtonShowing = false;
            // Here the player counts as showing whenever layoutPlay is not GONE.
            if (Main.this.playButton != null) { //not if playing
                playButtonShowing = (layoutPlay.getVisibility() != View.GONE);
            }

            if (!playButtonShowing) {
                if (mBoundRecService.isRecording) {
                    showHideRecorder(true);
                } else {
                    showHideRecorder(false);
                }
            }


        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            Util.log("Rec Service disconnected");
            mBoundRecService = null;

        }
    };

    private ServiceConnection mConvConnection = new ServiceConnection() {
        // Restores the conversion dialog if the service is still converting, then handles an
        // ACTION_CONVERT launch.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            Util.log("CONV service connected");
            mBoundConvService = ((AudioConverter.LocalBinder) service).getService();
            // A new dialog is built only when the field was nulled in onPause; otherwise the
            // existing one is shown again.
            if (mBoundConvService.isConverting) { //if previously being converted
                isConverting = true;
                if (progressDialog == null) {
                    progressDialog = initConvertingDialog();
                    // the dialog has its buttons once it is shown
                    progressDialog.show();
                    // The buttons exist only after show(). When EncodeUtil.isM4a is set the
                    // "later" button is hidden, as the hHideLater broadcast does.
                    if (EncodeUtil.isM4a && progressDialog != null) {
                        Button b = progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        if (b != null) b.setVisibility(View.GONE);
                    }
                } else {
                    progressDialog.show();
                }
            }

            //check if converting from activity
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // The action is cleared first so a rebind does not start the conversion again. The
                // format becomes OGG unless it is OGG or AAC, and the extras have defaults: 44100
                // for sampleRate, 128000 for bitRate, and the current date for the title.
                if ((action != null) && (action.equals(Main.ACTION_CONVERT))) {
                    Util.log("ACTION_CONVERT!");
                    // handled once: a later rebind does not convert again
                    intent.setAction(null);
                    progressDialog = initConvertingDialog();

                    progressDialog.show();
                    String fid = intent.getStringExtra("fid");
                    String format = intent.getStringExtra("format");
                    if (format != null) {
                        if (!format.equals("OGG") && !format.equals("AAC")) format = "OGG";
                    } else {
                        format = "OGG";
                    }
                    if (fid == null) return;
                    String title = intent.getStringExtra("title");
                    if (title == null) title = new Date().toString();
                    int sampleRate = intent.getIntExtra("sampleRate", 44100);
                    int bitRate = intent.getIntExtra("bitRate", 128000);
                    // The bit rate extra is turned into the quality value that Persist stores;
                    // with the default, bitRate2Qual gets 128000.
                    float quality = Util.bitRate2Qual(bitRate);
                    Util.log("quality:" + quality);

                    Persist p = new Persist(fid, "", format, title,
                            new Date(), sampleRate, quality, 0, Util.isMono(Main.this));

                    // The record is saved before conversion starts, so onConversionStop can find
                    // it by fid.
                    p.persist(Main.this);
                    mBoundConvService.startConverting(p, format);
                }
            }
            Util.log("END OF CONVERT SERVICE CONNECTION");
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            Util.log("Conv service disconnected");
            mBoundConvService = null;

        }
    };

    /**
     * Static nested class holding only a WeakReference, so the registered receiver does not itself
     * keep the activity in memory.
     */
    static class MainReceiver extends BroadcastReceiver {
        private final WeakReference<Main> wMain;

        MainReceiver(Main main) {
            wMain = new WeakReference<Main>(main);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Main main = wMain.get();

            String action = null;
            Bundle extras = null;
            if (intent != null) {
                action = intent.getAction();
                extras = intent.getExtras();
            }

            // The frequent timer and signal-power broadcasts are left out of the log to keep it
            // small.
            if (!action.equals(Main.hDigitsFlag) && !action.equals(Main.hSigPowerFlag)) {
                Util.log("handleMessage_(" + action + ")");
            }
            // Broadcasts that arrive while paused are dropped; after resume the state comes back
            // from preferences and the service connections.
            if (main.isMainPaused) return; //no action, come back

            if (action.equals(Main.hRecordFlag)) {
                String persistId = extras.getString(Main.E_RECORDING_CLICK_PID);
                main.recordingClick(persistId);

            } else if (action.equals(Main.hDigitsFlag)) {
                // Formats the seconds count from the extra for the recording timer.
                main.digits.setText(Util.digitsUpdate(extras.getInt(Main.E_DIGITS_SECONDS)));

            } else if (action.equals(Main.hSigPowerFlag)) {
                if (main.volumeMeter != null) {
                    main.volumeMeter.update(extras.getFloat(Main.E_SIG_POWER));
                    main.volumeMeter.invalidate();
                }
            } else if (action.equals(Main.hOnConversionStop)) {
                String persistId = extras.getString("persistId");
                Util.log("Main.handler.hOnConversionStop: persistId:" + persistId);
                main.onConversionStop(persistId);

            } else if (action.equals(Main.hInitPoller)) {
                // The size of the aacf file is the reference size, the poller watches m4af, and
                // mult defaults to 1 when the extra is missing.
                String aacf = extras.getString("aacf");
                String m4af = extras.getString("m4af");
                int mult = extras.getInt("mult", 1); //parse multiplier

                long cSize = new File(aacf).length();
                main.fileProgPoller = new FilePoller(context, cSize, m4af, mult);
                main.fileProgPoller.execute();

            } else if (action.equals(Main.hShowProgDia)) {
                // An existing dialog is closed before a generic compressing dialog replaces it, so
                // only one dialog is open at a time.
                if (main.progressDialog != null) {
                    main.progressDialog.dismiss();
                    main.progressDialog = null;
                }
                main.progressDialog = Util.genProgressDia(main, main.getString(R.string.uit_compressing), main.getString(R.string.uit_compressing));
                main.progressDialog.show();
            } else if (action.equals(Main.hShowConvertDia)) {
                // Replaces any existing dialog with the full converting dialog, including its
                // later and upgrade buttons.
                if (main.progressDialog != null) main.progressDialog.dismiss();
                main.progressDialog = main.initConvertingDialog();
                main.progressDialog.show();
            } else if (action.equals(Main.hDismissProgDia)) {
                // Closes the dialog and stops the poller by clearing its isPolling flag before
                // dropping the reference.
                if (main.progressDialog != null) {
                    main.progressDialog.dismiss();

                }
                if (main.fileProgPoller != null) {
                    main.fileProgPoller.isPolling = false;
                    main.fileProgPoller = null;
                }
            } else if (action.equals(Main.hProgUpdate)) {
                if (main.progressDialog != null) {
                    // The extra is a value on the dialog's 0–100 scale.
                    main.progressDialog.setProgress(extras.getInt(Main.E_PROG_UPDATE));
                }
            } else if (action.equals(Main.hHideLater)) { //hide the later button
                if (main.progressDialog != null) {
                    // Hides the "later" button so the conversion can no longer be stopped from the
                    // dialog.
                    main.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                }
            } else if (action.equals(Main.hRefresh)) {
                // Rebuilds the list and the menu, since the menu icon reflects PREF_AUTO_UPLOAD.
                main.refreshFileList();
                ActivityCompat.invalidateOptionsMenu(main);
            } else if (action.equals(Main.hScanProg)) {
                // Each scan broadcast creates a new indeterminate, non-cancellable dialog held in
                // fileScanDialog.
                main.fileScanDialog = new ProgressDialog(main);
                main.fileScanDialog.setIndeterminate(true);
                main.fileScanDialog.setMessage(main.getString(R.string.loading));
                main.fileScanDialog.setCancelable(false);
                main.fileScanDialog.show();
            } else if (action.equals(Main.hDismissProgScan)) {
                if (main.fileScanDialog != null) {
                    main.fileScanDialog.dismiss();
                }
            } else if (action.equals(Main.hCopyProg)) {
                // Same pattern as the scan dialog, held in copyDialog.
                main.copyDialog = new ProgressDialog(main);
                main.copyDialog.setIndeterminate(true);
                main.copyDialog.setMessage(main.getString(R.string.loading));
                main.copyDialog.setCancelable(false);
                main.copyDialog.show();
            } else if (action.equals(Main.hDismissCopyProg)) {
                if (main.copyDialog != null) {
                    main.copyDialog.dismiss();
                }

            } else if (action.equals(Main.hStartAutoUpload)) {
                Util.log("STARTING AUTO");
                // The upload loop starts only when the auto-cloud service is bound; otherwise the
                // broadcast has no effect.
                if (main.mBoundAutoService != null) {
                    main.mBoundAutoService.startLoop();
                }
            } else if (action.equals(Main.hShowCloudUpsell)) {
                // Auto upload is switched off and the menu rebuilt before the offer appears; its
                // positive button goes to the cloud purchase.
                PersistPrefs.setBoolean(main, "PREF_AUTO_UPLOAD", false);
                ActivityCompat.invalidateOptionsMenu(main);
                new UpsellDialog() {
                    @Override
                    public void onPositive() {
                        main.goBuyCloud();
                    }
                }.build(main, main.getString(R.string.unlock_db), R.drawable.unlockdb).show();

            } else if (action.equals(Main.hShowTimeUpsell)) {

                // Offers the unlimited-time purchase; its positive button goes to goBuyTime.
                new UpsellDialog() {
                    @Override
                    public void onPositive() {
                        main.goBuyTime();
                    }
                }.build(main, main.getString(R.string.unlock_time), R.drawable.unlock).show();

            } else if (action.equals(Main.hScanAndPop)) {
                Util.scanAndPopulate(main);

            } else if (action.equals(Main.hScanSingle)) {
                Util.log("BCAST SINGLE:" + extras.getString(Main.E_EDIT_FID));

                // Rescans the single file named in the extra, then refreshes the list so its
                // record shows the changes.
                Util.scanSingleFile(main, new File(extras.getString(Main.E_EDIT_FID)));
                main.refreshFileList();

            }


        }
    }


}
