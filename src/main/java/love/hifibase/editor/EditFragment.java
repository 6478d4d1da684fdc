/*
 * Lets the user play and save one part of a recording, chosen as start and end seconds typed into
 * two fields. onCreate loads the file named by the ARG_FID argument through CheapSoundFile and
 * derives its length in seconds. onCreateView then either presets the whole range or disables
 * every control when loading failed. Play and save both parse the fields through readSelection
 * into mStart and mEnd. Play streams that range with a MediaPlayer stopped by a delayed callback,
 * while save turns the seconds into frame numbers, writes a new file and passes its path to the
 * hosting activity, which must implement OnEditFragClosedListener.
 */
package love.hifibase.editor;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import love.hifibase.R;
import love.hifibase.editor.soundfile.CheapSoundFile;
import love.hifibase.util.Util;

/**
 * Cuts a recording: the part between the start and end seconds is saved as a new file beside it,
 * and the original is kept.
 */
public class EditFragment extends Fragment {

	public interface OnEditFragClosedListener {
		void onFragClosed(String fid);
	}

	static final String ARG_FID = "ARG_FID";
	/**
	 * The end field is preset to the length rounded to two decimals, which may lie up to half a
	 * hundredth of a second past the real end; an end within that margin means the real end.
	 */
	static final double END_SLACK = 0.005;

	String mFid;
	CheapSoundFile mSoundFile;
	double mDuration;
	double mStart, mEnd;

	TextView mInfo;
	EditText mStartText, mEndText;
	Button mPlay, mSave;

	MediaPlayer mPlayer;
	Handler mHandler = new Handler();
	Runnable mStopAtEnd = new Runnable() {
		public void run() {
			stopPlaying();
		}
	};

	/**
	 * Lets the system recreate the fragment; the path then comes back from the saved arguments
	 * read in onCreate.
	 */
	public EditFragment() {
	}

	public EditFragment(String fid) {
		// kept in the arguments so a fragment recreated by the system edits the same file
		Bundle args = new Bundle();
		args.putString(ARG_FID, fid);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mFid = getArguments().getString(ARG_FID);
		}
		Util.log("EditFragment:" + mFid);
		if (mFid != null) {
			try {
				// The listener always returns true, so reading is never asked to stop.
				mSoundFile = CheapSoundFile.create(mFid, new CheapSoundFile.ProgressListener() {
					public boolean reportProgress(double fractionComplete) {
						return true;
					}
				});
			} catch (Exception e) {
				// A failed load leaves mSoundFile null, which onCreateView shows as an error with
				// all controls disabled.
				Util.logException(e);
				mSoundFile = null;
			}
		}
		if (mSoundFile != null) {
			// Length in seconds from samples per channel, e.g. 441000 samples at 44100 Hz give
			// 10.0; the 1.0 forces floating-point division.
			mDuration = 1.0 * mSoundFile.getNumSamples() / mSoundFile.getSampleRate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.editor, container, false);
		mInfo = (TextView) v.findViewById(R.id.info);
		mStartText = (EditText) v.findViewById(R.id.starttext);
		mEndText = (EditText) v.findViewById(R.id.endtext);
		mPlay = (Button) v.findViewById(R.id.play);
		mSave = (Button) v.findViewById(R.id.edit_splice);

		// Reached both when reading threw and when create returned null because no class handles
		// the extension.
		if (mSoundFile == null) {
			mInfo.setText(getString(R.string.error) + " " + getFileName());
			mStartText.setEnabled(false);
			mEndText.setEnabled(false);
			mPlay.setEnabled(false);
			mSave.setEnabled(false);
			return v;
		}

		mInfo.setText(getFileName() + " " + formatSeconds(mDuration) + " s");
		mStartText.setText(formatSeconds(0));
		mEndText.setText(formatSeconds(mDuration));

		mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onPlay();
			}
		});
		mSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSave();
			}
		});
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen releases the player and cancels its timer, so no sound keeps playing.
		stopPlaying();
	}

	String getFileName() {
		return mFid == null ? "" : new File(mFid).getName();
	}

	static String formatSeconds(double seconds) {
		// Locale.US keeps a dot as the decimal mark, so parseDouble in readSelection can read back
		// the preset values on any device language.
		return String.format(Locale.US, "%.2f", seconds);
	}

	/**
	 * Reads the start and end fields into mStart and mEnd. A selection that is empty or not inside
	 * the recording is reported in the info text and false is returned.
	 */
	boolean readSelection() {
		try {
			mStart = Double.parseDouble(mStartText.getText().toString().trim());
			mEnd = Double.parseDouble(mEndText.getText().toString().trim());
		} catch (NumberFormatException e) {
			mInfo.setText(getString(R.string.error) + " " + getFileName());
			return false;
		}
		// With a 10.0 s recording, 2 to 10.004 passes and is clamped to 10.0 below, while 10 to
		// 12, 5 to 5 or a negative start fail. NaN fails every comparison, so a typed "NaN" is
		// rejected too.
		if (!(mStart >= 0 && mStart < mDuration && mEnd > mStart && mEnd <= mDuration + END_SLACK)) {
			mInfo.setText(getString(R.string.error) + " " + getFileName() + " " + formatSeconds(mStart)
					+ " - " + formatSeconds(mEnd) + " / " + formatSeconds(mDuration) + " s");
			return false;
		}
		mEnd = Math.min(mEnd, mDuration);
		return true;
	}

	void onPlay() {
		// A press while playing acts as stop.
		if (mPlayer != null) {
			stopPlaying();
			return;
		}
		if (!readSelection()) {
			return;
		}
		// Truncated to whole milliseconds, e.g. 1.2345 s gives 1234.
		int startMs = (int) (mStart * 1000);
		int endMs = (int) (mEnd * 1000);
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mFid);
			mPlayer.prepare();
			// Reaching the end of the file before the timer fires also releases the player.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			mPlayer.seekTo(startMs);
			mPlayer.start();
			// The stop is timed by the clock from start(), not by the player's position, e.g. 2.0
			// to 5.5 s stops after 3500 ms.
			mHandler.postDelayed(mStopAtEnd, endMs - startMs);
		} catch (Exception e) {
			Util.logException(e);
			stopPlaying();
			mInfo.setText(getString(R.string.error) + " " + getFileName());
		}
	}

	void stopPlaying() {
		// Removing the pending callback first keeps a timer left from an earlier play from
		// stopping a later one.
		mHandler.removeCallbacks(mStopAtEnd);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	void onSave() {
		// Playback is stopped before the selection is read and the file is written.
		stopPlaying();
		if (!readSelection()) {
			return;
		}
		int samplesPerFrame = mSoundFile.getSamplesPerFrame();
		int sampleRate = mSoundFile.getSampleRate();
		// The start rounds down and the end rounds up, so the saved frames cover the whole
		// selection; at 44100 Hz with 1024 samples per frame, 1.0 to 2.0 s gives 43.07 and 86.13,
		// so startFrame 43, endFrame 87 and 44 frames.
		int startFrame = (int) (mStart * sampleRate / samplesPerFrame);
		// Clamped to the frame count, so rounding up at the very end cannot ask for a frame past
		// the last one.
		int endFrame = Math.min(mSoundFile.getNumFrames(),
				(int) Math.ceil(mEnd * sampleRate / samplesPerFrame));

		File outFile = newEditFile(new File(mFid));
		Util.log("EditFragment save " + mFid + " frames " + startFrame + "-" + endFrame + " to " + outFile);
		try {
			// WriteFile takes a frame count, not an end frame.
			mSoundFile.WriteFile(getActivity(), outFile, startFrame, endFrame - startFrame, mStart, mEnd);
		} catch (Exception e) {
			Util.logException(e);
			mInfo.setText(getString(R.string.error) + " " + outFile.getName());
			return;
		}
		((OnEditFragClosedListener) getActivity()).onFragClosed(outFile.getAbsolutePath());
	}

	/**
	 * A file beside the original with the same extension, named after it with "_edit" and the
	 * first number not taken, e.g. rec1.wav gives rec1_edit1.wav. Only [A-Za-z0-9_] are kept in
	 * the name, as titles are filtered the same way.
	 */
	static File newEditFile(File original) {
		String name = original.getName();
		int dot = name.lastIndexOf('.');
		String base = name.substring(0, dot).replaceAll("[^A-Za-z0-9_]", "");
		String ext = name.substring(dot);
		File outFile;
		int n = 1;
		do {
			// Numbers are tried from 1 upward until a free name is found, e.g. with rec1_edit1.wav
			// taken the result is rec1_edit2.wav.
			outFile = new File(original.getParentFile(), base + "_edit" + n + ext);
			n++;
		} while (outFile.exists());
		return outFile;
	}
}
