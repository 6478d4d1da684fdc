/*
 * Builds a yes/no dialog without showing it; the caller must call show on the result. A subclass
 * supplies the action for yes by implementing onPositive, which runs when the positive button is
 * pressed.
 */
package love.hifibase.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import love.hifibase.R;

/**
 * A yes/no question. The positive button calls onPositive; the negative button only dismisses.
 */
public abstract class SimpleAlertDialog {

	public abstract void onPositive();

	public AlertDialog build(Context ctx, String title, String message) {
		return new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.uit_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onPositive();
					}
				})
				.setNegativeButton(R.string.uit_no, null)
				.create();
	}
}
