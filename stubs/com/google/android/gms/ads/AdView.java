// Stand-in for the Google Mobile Ads AdView: no ad network, loadAd shows a plain placeholder
// banner (the word "Ad" in dark text on a light background) of the set ad size's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    static final String TAG = "AdView";
    private String adUnitId;
    /**
     * Defaults to BANNER in this stub, while the library's AdView has no size until setAdSize and
     * its loadAd then throws IllegalStateException.
     */
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context ctx) {
        super(ctx);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.v(TAG, "loadAd " + adUnitId);
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (adSize.height * density + 0.5f);

        setMinimumHeight(height);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        label.setGravity(Gravity.CENTER);
        addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void destroy() {
        Log.v(TAG, "destroy " + adUnitId);
    }
}
