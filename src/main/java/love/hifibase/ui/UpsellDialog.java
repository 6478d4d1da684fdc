/*
 * Builds a purchase offer dialog without showing it. Its title and positive button both use the
 * buy_title string, and its icon is the given drawable resource. The subclass's onPositive runs
 * when that button is pressed.
 */
package love.hifibase.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import love.hifibase.R;

/**
 * Offers a purchase: an image and a message. The buy button calls onPositive; the negative button
 * only dismisses.
 */
public abstract class UpsellDialog {

	public abstract void onPositive();

	public AlertDialog build(Context ctx, String message, int imageRes) {
		return new AlertDialog.Builder(ctx)
				.setIcon(imageRes)
				.setTitle(R.string.buy_title)
				.setMessage(message)
				.setPositiveButton(R.string.buy_title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onPositive();
					}
				})
				.setNegativeButton(R.string.uit_no, null)
				.create();
	}
}
