package love.hifibase.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import love.hifibase.R;

/**
 * Offers a purchase: an image above a message. The buy button calls onPositive; the negative
 * button only dismisses.
 */
public abstract class UpsellDialog {

	public abstract void onPositive();

	public AlertDialog build(Context ctx, String message, int imageRes) {
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);

		ImageView img = new ImageView(ctx);
		img.setImageResource(imageRes);
		img.setAdjustViewBounds(true);
		layout.addView(img);

		TextView txt = new TextView(ctx);
		txt.setText(message);
		txt.setPadding(0, pad, 0, 0);
		layout.addView(txt);

		return new AlertDialog.Builder(ctx)
				.setView(layout)
				.setPositiveButton(ctx.getString(R.string.buy_title), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onPositive();
					}
				})
				.setNegativeButton(ctx.getString(R.string.uit_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.create();
	}
}
