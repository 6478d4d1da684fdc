/*
 * File helpers for sound editing: a per-folder temp directory, conversion of PCM shorts to bytes,
 * and decoding an OGG into a WAV file. ogg2wav builds its output path with getTempFile, streams
 * decoded samples out as raw bytes, and writes the WAV header last, once the total byte count is
 * known. deleteTempDir later clears that directory.
 */
package love.hifibase.editor.soundfile;

import com.ideaheap.io.VorbisFileInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import love.hifibase.encode.WavWriter;

public class EditUtil {
	/**
	 * Only plain files directly inside are deleted before the directory itself; a non-empty
	 * subdirectory would not be removed, and then neither would the directory.
	 */
	public static void deleteTempDir(String path) {
		File tempDir = new File(path);
		if (tempDir.exists()) {
			for (File f : tempDir.listFiles()) {
				f.delete();
			}
			tempDir.delete();
		}
	}
	
	/**
	 * For /music/a.ogg with suffix "wav" this returns /music/temp/a.ogg.wav; mkdir's result is
	 * ignored, so an existing temp directory is fine.
	 */
	public static String getTempFile(File inFile, String suffix) {
		String pdir = inFile.getParent();		
		File tempDir = new File(pdir + "/temp");
		tempDir.mkdir();
		String fName = inFile.getName();
		
		return tempDir.getAbsolutePath() + "/" + fName + "." + suffix;		
	}
	
	public static byte[] toByteArray(short[] samples) {
		// Each sample takes two bytes in the device's native byte order, so 3 samples give 6
		// bytes.
		byte[] bytes = new byte[samples.length * 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder())
				.asShortBuffer().put(samples);
		return bytes;
	}

	public static String ogg2wav(File inputFile, CheapSoundFile.ProgressListener mProgressListener) throws IOException {
		
		String outPath = getTempFile(inputFile, "wav");
		       
        VorbisFileInputStream stream = new VorbisFileInputStream(inputFile.getAbsolutePath());
        FileOutputStream fos;
        try {
        	fos = new FileOutputStream(outPath);
        } catch (IOException e) {
        	stream.close();
        	throw e;
        }
        short[] pcm = new short[2048];     
        // -2 is only a starting value other than -1, so the loop runs at least once; it stops
        // after read returns -1.
        int samplesRead = -2;
        int totBytes = 0;
        int totSamples = 0;
        int len = (int)stream.getInfo().length;
        
        try{
        	while( samplesRead != -1 ){        		
	            samplesRead = stream.read(pcm);
	            if( samplesRead > 0 )
	            {
	            	// Only the filled part of pcm is written, so samples left over from an
	            	// earlier, longer read are never repeated.
	            	short[] actualRead = Arrays.copyOfRange(pcm, 0, samplesRead);     
	            	byte[] ba = toByteArray(actualRead);
		            totBytes += ba.length;
		            totSamples += samplesRead;
		            fos.write( ba );
	            }
	            // Progress is decoded samples over the stream's reported length, reported on every
	            // pass, including the final -1 read.
	            mProgressListener.reportProgress(1.0F * totSamples/len);
        	}
        }finally{
        	fos.flush();
            fos.close();
            stream.close();
        }
        
        // The header is written after the data because it needs totBytes; it always declares
        // 16-bit samples and marks the file mono only for a single channel.
        WavWriter.writeWavHeader(outPath, totBytes, 
        		stream.getInfo().sampleRate, 16,
        		stream.getInfo().channels == 1);        
		return outPath;		
	}
}
