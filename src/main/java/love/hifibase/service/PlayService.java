/*
 * Plays one audio file through ControllableMediaPlayer and keeps the service in the foreground
 * while audio plays. Main binds through LocalBinder and calls play, which releases any earlier
 * player, wires Main's pause/play button through init, starts the new player and posts the playing
 * notification. After that the button toggles pause and resume, and drops or restores the
 * foreground state with each tap.
 */
package love.hifibase.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import love.hifibase.Constants;
import love.hifibase.ControllableMediaPlayer;
import love.hifibase.Main;
import love.hifibase.R;
import love.hifibase.util.ForegroundCompat;
import love.hifibase.util.Util;

public class PlayService extends Service {
    /**
     * The path last passed to play.
     */
    public String playFile;
    /**
     * Null until the first play; loop, isLooping, stop and the button listener all use it, so play
     * must come first.
     */
    public ControllableMediaPlayer cmp;
    public ImageButton playButton;
    /**
     * The activity used to look up the button and to build the notification's PendingIntent; init
     * sets it.
     */
    Main ctx;
    NotificationManager mNotificationManager;
    Notification notif;
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * Must run before genNotif, which needs ctx and mNotificationManager that are set here.
     */
    public void init(final Main ctx, final String playFile, SeekBar playSeek, TextView digits) {
        Util.log("init()");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.ctx = ctx;
        this.playFile = playFile;

        this.playButton = (ImageButton) ctx.findViewById(R.id.pause_play_button);
        // Shows the pause icon because play starts playback right after init.
        playButton.setImageResource(android.R.drawable.ic_media_pause);

        // Each init replaces the listener, so the button always drives the current cmp.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cmp.isPlaying()) {
                    cmp.mPlayer.pause();
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                    // Pausing removes the NOTI_PLAYING notification and the foreground state;
                    // resuming below restores both.
                    ForegroundCompat.stopForegroundCompat(Constants.NOTI_PLAYING, PlayService.this, mNotificationManager);
                }
                else {
                    cmp.mPlayer.start();
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                    // Restart the player's progress updates
                    cmp.mHandler.sendEmptyMessage(cmp.SHOW_PROGRESS);
                    ForegroundCompat.startForegroundCompat(PlayService.this, Constants.NOTI_PLAYING, genNotif(R.string.uit_playing), mNotificationManager);
                }
            }
        });
    }

    /**
     * Flips the looping flag, so a player that was not looping starts looping and the reverse.
     */
    public void loop() {
        if (cmp.mPlayer.isLooping())
            cmp.mPlayer.setLooping(false);
        else
            cmp.mPlayer.setLooping(true);
    }

    public boolean isLooping() {
       return cmp.mPlayer.isLooping();
    }

    /** False when the file could not be played. A player playing or paused before is released. */
    public boolean play(Main ctx, final String playFile, SeekBar playSeek, TextView digits) {
        // The old player is killed first so that two players never play at once.
        if(cmp != null) {
            stop();
        }
        init(ctx, playFile, playSeek, digits);
        cmp = new ControllableMediaPlayer(playFile, playSeek, digits, playButton, this);
        // On failure it returns before the foreground notification is posted.
        if (!cmp.startMediaPlayer()) return false;
        ForegroundCompat.startForegroundCompat(this, Constants.NOTI_PLAYING, genNotif(R.string.uit_playing), mNotificationManager);
        return true;
    }

    /**
     * Drops the foreground state and the notification but leaves the player alone, unlike stop.
     */
    public void onStop() {
        ForegroundCompat.stopForegroundCompat(Constants.NOTI_PLAYING, this, mNotificationManager);
    }

    public void stop() {
        cmp.kill();
        ForegroundCompat.stopForegroundCompat(Constants.NOTI_PLAYING, this, mNotificationManager);
    }
    /**
     * The argument is a string resource id used as both title and text; tapping the notification
     * opens Main.
     */
    public Notification genNotif(int notif) {
        Intent notificationIntent = new Intent(ctx, Main.class);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,notificationIntent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle(getString(notif))
                        .setContentText(getString(notif))
                        .setContentIntent(contentIntent);
        return mBuilder.build();
    }

}
