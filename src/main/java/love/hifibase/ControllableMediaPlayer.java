/*
 * Plays one audio file through an Android MediaPlayer and keeps a seek bar, a time label and a
 * play button in step with it. The constructor stores the views and installs the seek listener.
 * startMediaPlayer creates, prepares and starts the player, then starts a Handler loop that moves
 * the bar on a 0–1000 scale and shows the elapsed time. The loop waits until the next whole second
 * between ticks. While the user drags the bar, mDragging pauses the loop and seeks the player;
 * releasing the bar restarts the loop. The killed flag, set by kill or by a failed start, stops
 * the loop and keeps the released player from being used again.
 */
package love.hifibase;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import love.hifibase.service.PlayService;
import love.hifibase.util.Util;

public class ControllableMediaPlayer {

	/**
	 * Null until startMediaPlayer runs; a new player is assigned on each call.
	 */
	public MediaPlayer mPlayer;

	SeekBar mProgress;
	Context ctx;
	TextView digits;
    ImageButton playButton;
    String path;
    PlayService parent;
    
    
    
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	
	/**
	 * The message code that drives the progress loop in mHandler.
	 */
	public final int SHOW_PROGRESS=0;
	/**
	 * True while the user drags the seek bar. The progress loop and setProgress stand still while
	 * it is set.
	 */
	public boolean mDragging=false;
	
	/**
	 * Set once the player is released, so the loop and kill leave the released player alone.
	 */
	private boolean killed=false;


    public ControllableMediaPlayer(String path, SeekBar progress, TextView digits, ImageButton playButton, PlayService parent)
    {
    	this.parent=parent;
    	init(path,progress,digits,playButton);
    
    }
    
    
    /**
     * Resets the bar to 0 with a maximum of 1000, so bar units are thousandths of the track's
     * duration.
     */
    public void init(String path,SeekBar progress,TextView digits,ImageButton playButton)
    {
    	this.playButton=playButton;
    	this.path=path;
    	
    	mFormatBuilder = new StringBuilder();
    	mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    	
    	
        mProgress=progress;
        
            mProgress.setProgress(0);
            mProgress.setMax(1000);
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            this.digits=digits;
    }
    
    /**
     * Any exception, such as the NullPointerException from a player not yet created, is reported
     * as not playing.
     */
    public boolean isPlaying()
    {
    	try
    	{
    		return mPlayer.isPlaying();
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    	return false;
    }

  /**
   * The guard makes repeated calls no-ops, so the player is stopped and released at most once.
   */
  public void kill()
    {
    	if (!killed)
    	{
    		mPlayer.stop();
    		mPlayer.release();
    		killed=true;
    	} 
    
    }
  
    
    /**
     * False, with the error logged and the player released, when the file cannot be opened or
     * prepared; nothing plays then.
     */
    public boolean startMediaPlayer()
    {
    	mPlayer=new MediaPlayer();
    	FileInputStream fs = null;
    	boolean prepared = false;
    	   try {
               fs = new FileInputStream(path);
               FileDescriptor fd = fs.getFD();
               mPlayer.setDataSource(fd);
               mPlayer.prepare();
               prepared = true;
   		} catch (IllegalArgumentException e) {
   			Util.logException(e);
   		} catch (IllegalStateException e) {
   			Util.logException(e);
   		} catch (FileNotFoundException e) {
   			Util.logException(e);
   		} catch (IOException e) {
   			Util.logException(e);
   		} finally {
   			// the player holds its own copy of the descriptor
   			if (fs != null) {
   				try {
   					fs.close();
   				} catch (IOException e) {
   					Util.logException(e);
   				}
   			}
   		}
       // On failure the player is released and marked killed, so a later kill does not touch it
       // again.
       if (!prepared) {
           mPlayer.release();
           killed=true;
           return false;
       }
       
       mPlayer.start();
       mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
           @Override
           public void onCompletion(MediaPlayer mp){
               playButton.setImageResource(android.R.drawable.ic_media_play);	
               parent.onStop();
           }
       });
        // Starts the progress loop.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        return true;
    }
    


	
	/**
	 * Hours appear only when nonzero. For example, 3,725,000 ms is 3725 s and gives "1:02:05",
	 * while 65,000 ms gives "01:05".
	 */
	private String stringForTime(int timeMs) {
	    int totalSeconds = timeMs / 1000;

	    int seconds = totalSeconds % 60;
	    int minutes = (totalSeconds / 60) % 60;
	    int hours   = totalSeconds / 3600;

	    // The Formatter appends to the shared builder, so the builder is emptied first or the
	    // output would pile up.
	    mFormatBuilder.setLength(0);
	    if (hours > 0) {
	        return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
	    } else {
	        return mFormatter.format("%02d:%02d", minutes, seconds).toString();
	    }
	}

	
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this object.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {

                case SHOW_PROGRESS:
                	pos=setProgress();
                    if (!killed && !mDragging  &&  mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay lines the next tick up with the next whole second: at 2,300 ms
                        // it waits 700 ms and ticks at 3,000. The loop ends once the player is
                        // killed, the bar is being dragged or playback stops.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    
    
  /**
   * Returns the current position in ms after updating the bar and the label. It returns 0 without
   * touching anything while killed or dragging.
   */
  private int setProgress() {
      int position;
    	
      if (killed || mDragging) {
          return 0;
      }
      	position = mPlayer.getCurrentPosition();


      int duration = mPlayer.getDuration();

      // For example, 30,000 ms into a 120,000 ms track sets the bar to 250. A duration of 0 or
      // less leaves the bar as it is.
      if (duration > 0) {
          // use long to avoid overflow
          long pos = 1000L * position / duration;
          this.mProgress.setProgress((int) pos);
      }

      digits.setText(stringForTime(position));
     
      return position;
 }

  
  /**
   * Shows the pause icon while playing and the play icon otherwise.
   */
  private void updatePausePlay()
  {
	  if (mPlayer.isPlaying())
	  {
		  playButton.setImageResource(android.R.drawable.ic_media_pause);
	  }
	  else
	  {
  		  playButton.setImageResource(android.R.drawable.ic_media_play);
	  }
  }


    
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Captured when the drag begins and used to turn bar units into milliseconds.
        long duration;
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
            duration=mPlayer.getDuration();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
        	// Only user touches seek; setProgress calls from the loop arrive with fromtouch false.
        	if(fromtouch) {
                mDragging=true;
                // For example, progress 250 on a 120,000 ms track seeks to 30,000 ms.
                long newposition = (duration * progress ) / 1000L;
                 mPlayer.seekTo((int) newposition);
                digits.setText(stringForTime((int) newposition));
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before setProgress, because setProgress returns early while dragging. The
            // loop stopped during the drag, so it is restarted here.
            mDragging=false;
            setProgress();

             updatePausePlay();
             mHandler.sendEmptyMessage(SHOW_PROGRESS);
           

        }
    };    
	
	
}//end class
