package org.valviria;

import android.os.AsyncTask;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import love.hifibase.util.Util;

public abstract class GUnzipFile extends AsyncTask<String,Integer,String> {
	String path;
	DLHandler dlh;
	GUnzipFile( DLHandler dlh, String path ){
		this.dlh = dlh;
		this.path = path;
	}
	@Override
	protected String doInBackground(String... params) {
		FileOutputStream fout = null;
		GZIPInputStream zis = null;
		InputStream is = null;

		try {
			System.out.println( "GUNZIP:"+ path );

			// 1. get the unpacked length, the progress denominator

			long actualLen = MUtil.getGZipLength( path);

			// 2. decompress

			is = new FileInputStream( path );
			zis = new GZIPInputStream(new BufferedInputStream(is));
			byte[] buffer = new byte[1024];

			long bytesRead = 0;
			// The output file is the input path without its suffix.
			String outFile = MUtil.stripSuffix( path );
			fout = new FileOutputStream( outFile );
			int count;

			while ((count = zis.read(buffer)) != -1) {
				fout.write( buffer, 0, count);
				bytesRead += count;

				float pct2 = (float)bytesRead / actualLen;
				// With bytesRead 1024 and actualLen 4096, pct2 is 0.25, which gives 62.
				publishProgress( (int) (50*pct2)+50 );      // second half (50-100) of the progress
			}
		} catch( IOException e ) {
			Util.logException(e);
			dlh.onError();
			return null;
		} finally {
			try {
				if( fout != null ){ fout.close(); }
				if( zis != null ){ zis.close(); }
				// not gzip: the GZIPInputStream was never made, so its file is closed here
				else if( is != null ){ is.close(); }
			} catch( IOException e ){
				Util.logException(e); }
		}
		// null after an error, so onPostExecute keeps the compressed file and does not close
		return path;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		Message msg = dlh.obtainMessage();
		msg.what = dlh.MSG_UPDATE;
		msg.arg1 = progress[0];
		dlh.sendMessage( msg );
	}

	@Override
	protected void onPostExecute( String result) {
		super.onPostExecute(result);

		System.out.println( "GZ FINISHED");
		if (result == null) return;

		// delete the compressed file
		new File( path ).delete();
		dlh.sendEmptyMessage( dlh.MSG_CLOSE);

		afterGZExecute();
	}
	abstract void afterGZExecute();

}
