/*
 * Opens OGG Vorbis files for editing by decoding them to a temporary WAV and letting CheapWAV read
 * and trim that WAV. ReadFile records the Vorbis header info and the temp WAV file. WriteFile
 * relies on both, so it must come after ReadFile. It writes the edited range to a second WAV,
 * re-encodes that WAV to OGG with the source's sample rate, quality and channel mode, and then
 * deletes the temp directory.
 */
package love.hifibase.editor.soundfile;

import android.content.Context;

import com.ideaheap.io.VorbisFileInputStream;
import com.ideaheap.io.VorbisInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import love.hifibase.encode.EncodeUtil;
import love.hifibase.util.Util;

public class CheapOGG extends CheapWAV {
	
	VorbisInfo mVorbisInfo;    
	
	public static CheapSoundFile.Factory getFactory() {
        return new CheapSoundFile.Factory() {
            public CheapSoundFile create() {
                return new CheapOGG();
            }
            public String[] getSupportedExtensions() {
                return new String[] { "ogg" };
            }
        };
    }
	
	public CheapOGG() {
		Util.log("CheapOgg");		
    }	
	File mWavedOgg;
	
    public void ReadFile(File inputFile)
			throws FileNotFoundException, IOException {
    	
    	VorbisFileInputStream infoStream = new VorbisFileInputStream(
    			inputFile.getAbsolutePath());
    	// The header is read through a separate stream that is closed before decoding, and its
    	// sampleRate, quality and channels are kept for re-encoding in WriteFile.
    	mVorbisInfo = infoStream.getInfo();
    	infoStream.close();
    	
    	String wavedOgg = EditUtil.ogg2wav(inputFile, mProgressListener);
    	mWavedOgg = new File(wavedOgg);    	
    	
    	super.ReadFile(mWavedOgg);
    }
    
    public void WriteFile(Context ctx, File outputFile,
    		int startFrame, int numFrames, double startTime, double endTime)
    		throws IOException {
    	// Pointing mInputFile at the decoded WAV makes CheapWAV's writer copy PCM from it instead
    	// of from the OGG.
    	mInputFile = mWavedOgg;
    	// For temp/song.ogg.wav this gives temp/song.ogg.wav.wav, in the same temp directory, so
    	// deleteTempDir removes it too.
    	String editedWav = mWavedOgg + ".wav";
    	
    	super.WriteFile(ctx, new File(editedWav),
        		startFrame, numFrames, startTime, endTime);
    	
    	EncodeUtil.wav2ogg(editedWav, outputFile.getAbsolutePath(),
    			mVorbisInfo.sampleRate,
    			mVorbisInfo.quality,
    			mVorbisInfo.channels == 1,
    			mProgressListener);
    	// Cleanup runs only after encoding, since the encoder reads editedWav from that directory.
    	EditUtil.deleteTempDir(mWavedOgg.getParent());
    }
    
    @Override
	public String getFiletype() {
		return "OGG";
	}
    
}
