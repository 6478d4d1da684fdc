/*
 * Turns message codes into callbacks on the handler's thread: 0 calls initPD, 1 passes arg1 as a
 * percent to updatePD, 2 calls closePD, and other codes are ignored.
 */
package org.valviria;

import android.os.Handler;
import android.os.Message;

public abstract class DLHandler extends Handler {

	final int MSG_INIT   = 0;
	final int MSG_UPDATE = 1;
	final int MSG_CLOSE  = 2;

	@Override
	public void handleMessage( Message msg ) {
		super.handleMessage( msg );
		if ( msg.what == MSG_INIT ){
			initPD();
		} else if( msg.what == MSG_UPDATE ){
			updatePD( msg.arg1 );
		} else if ( msg.what == MSG_CLOSE ){
			closePD();
		}

	}
	public abstract void initPD();
	public abstract void onError();
	public abstract void updatePD( int pct );
	public abstract void closePD();
}
