/*
 * Base type of the sound files the editor can cut, and the place that picks which subclass reads a
 * given path. create maps the file's lower-cased extension to a Factory, makes an instance,
 * attaches the progress listener and has it read the file before returning it. The frame and
 * sample getters report what that read found, so they are meaningful only on an instance returned
 * by create.
 */
package love.hifibase.editor.soundfile;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * A sound file the editor can cut. The audio is split into frames of getSamplesPerFrame() samples
 * per channel, and edits are made on whole frames.
 */
public abstract class CheapSoundFile {

	public interface ProgressListener {
		/**
		 * Called with the fraction done, from 0 to 1. Returning false asks the reader to stop.
		 */
		boolean reportProgress(double fractionComplete);
	}

	public interface Factory {
		CheapSoundFile create();
		String[] getSupportedExtensions();
	}

	/**
	 * Protected so subclasses can keep the file they read and report progress while working.
	 */
	protected File mInputFile = null;
	protected ProgressListener mProgressListener = null;

	/**
	 * Reads the file at path with the class registered for its extension ("wav" or "ogg"), or
	 * returns null when no class handles that extension.
	 */
	public static CheapSoundFile create(String path, ProgressListener progressListener)
			throws FileNotFoundException, IOException {
		File f = new File(path);
		// Lower-cased with Locale.US, so "REC.WAV" matches "wav" whatever the device language.
		String name = f.getName().toLowerCase(Locale.US);
		int dot = name.lastIndexOf('.');
		// A name with no dot has no extension and is not read.
		if (dot < 0) {
			return null;
		}
		String ext = name.substring(dot + 1);

		// Factories are checked in this order, and the first one that lists the extension is used.
		Factory[] factories = new Factory[] { CheapWAV.getFactory(), CheapOGG.getFactory() };
		for (Factory factory : factories) {
			for (String supported : factory.getSupportedExtensions()) {
				if (supported.equals(ext)) {
					CheapSoundFile soundFile = factory.create();
					soundFile.setProgressListener(progressListener);
					// Errors from reading reach the caller; null is returned only for an unhandled
					// extension.
					soundFile.ReadFile(f);
					return soundFile;
				}
			}
		}
		return null;
	}

	public void setProgressListener(ProgressListener progressListener) {
		mProgressListener = progressListener;
	}

	public abstract void ReadFile(File inputFile) throws FileNotFoundException, IOException;

	/**
	 * Writes frames [startFrame, startFrame + numFrames) of the input to outputFile.
	 */
	public abstract void WriteFile(Context ctx, File outputFile, int startFrame, int numFrames,
			double startTime, double endTime) throws IOException;

	public abstract String getFiletype();

	public abstract int getNumFrames();

	public abstract int getSamplesPerFrame();

	/**
	 * Samples per channel; the last frame may hold fewer than getSamplesPerFrame().
	 */
	public abstract int getNumSamples();

	public abstract int getSampleRate();
}
