/*
 * Downloads a URL on a background thread into the download directory and sends progress 0-50
 * through the DLHandler. It then passes the saved path to a GUnzipFile, which reports 50-100,
 * deletes the compressed file, sends the close message and calls afterExecute. Messages go out in
 * order: init before the work starts, then updates while copying.
 */
package org.valviria;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class DownloadFile extends AsyncTask<String,Integer,String> {
	String urlStr;
	DLHandler dlh;
	Context ctx;
	DownloadFile( DLHandler dlh, String url, Context _ctx ){
		this.dlh = dlh;
		this.urlStr = url;
		this.ctx = _ctx;
	}
	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		OutputStream output = null;

		File tDir = new File( MUtil.getDownloadPath( ctx ) );
		tDir.mkdirs();
		// The directory path and the URL-derived name are joined with no separator added.
		String outFile = MUtil.getDownloadPath( ctx ) + MUtil.url2Filename( urlStr );

		try {
			System.out.println( "outfile:"+ outFile );
			System.out.println( "urlStr:"+ urlStr );
			output = new FileOutputStream( outFile );
			URL url = new URL( urlStr );
			URLConnection connection = url.openConnection();
			connection.connect();
			// content length, used for the progress bar
			int fileLength = connection.getContentLength();
			// download the file
			input = new BufferedInputStream( url.openStream() );
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// the download fills the first half (0-50) of the progress; a server that sends
				// no length (-1) or 0 gets none
				if (fileLength > 0) {
					// Multiplying in long before dividing keeps the fraction: 512 of 2048 bytes
					// gives 12.
					int pct = (int)((50*total )/ fileLength );
					publishProgress( pct );
				}

				output.write(data, 0, count);
			}
		} catch (IOException e) {
			// onError runs here on the worker thread, not through a handler message.
			dlh.onError();
			outFile = null;
		} finally {
			try {
				if (output != null){
					output.flush();
					output.close();
				}
				if (input != null){	input.close(); 	}
			} catch (IOException e) {		}
		}
		// After an error the path is null, so onPostExecute starts no unzip.
		return outFile;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dlh.sendEmptyMessage( dlh.MSG_INIT );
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
		System.out.println("onPostExecute:"+result );
		// A failed download sends no close message and never reaches afterExecute.
		if (result == null) return;
		// unzip the downloaded file
		new GUnzipFile( dlh, result ) {
			@Override
			void afterGZExecute() {
				afterExecute();
			}
		}.execute();
	}
	/**
	 * Reached from the unzip step only after it succeeds.
	 */
	abstract void afterExecute();

}
