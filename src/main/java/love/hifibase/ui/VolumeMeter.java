/*
 * A horizontal level meter view. update() stores a power value divided by 100. Each onDraw clamps
 * that value to 0.97, raises the held peak, and draws rounded segments every 16 px up to
 * canvasWidth times power, coloured by their position against thresholds at 40% and 65% of the
 * canvas width. A white peak marker is drawn last. Call setBarWidth before setGeometry, because
 * the vertical gap is derived from barWidth. reset() clears the peak so the marker follows the
 * next values.
 */
package love.hifibase.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation") public class VolumeMeter extends View {
	
	private int barWidth = 32;
	
	private int dispX = 0, dispY = 0;
	
	float canvasWidth;			
	float meterX;	
	float barY;
	float barHeight;
	float gap;
	
	private float meterBarTop = 0;  
	private float meterBarGap = 0;  
	private float meterBarMargin = 0;
	
	private float currentPower = 0;	
	float maxPower = 0;
	
	float dispWidth;	
	float dispHeight;	

    int green;
    int red;

	float powerPx;		
	
	RectF rectF = new RectF();
	Paint paint = new Paint();
	
	public VolumeMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Style.FILL);		
	}
	
	public void reset() {
		maxPower = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

	    int BAR_WIDTH = 8;

	    canvasWidth = canvas.getWidth();
	    green = (int) (canvasWidth * 0.4f);
	    red = (int) (canvasWidth * 0.65f);



	    int tr = 0, tg = 0, tb = 0;

	    // The clamp is written back into currentPower, so it also caps the value used for the peak
	    // below.
	    if (currentPower >= 0.97f) currentPower = 0.97f;

	    // The peak only rises here and falls back to zero only through reset().
	    if (currentPower > maxPower) maxPower = currentPower;

	    meterX = dispX + meterBarMargin;
	    barY = dispY + meterBarTop;

	    barHeight = barWidth;
	    gap = meterBarGap;

	    powerPx = canvasWidth * currentPower;


	    // Segments are 8 px wide on a 16 px pitch starting at x = 16; for a 400 px canvas at power
	    // 0.5, powerPx is 200 and segments sit at 16, 32, … 192, twelve in all.
	    for (int i = BAR_WIDTH *2; i < powerPx ; i+= 16) {

	        if (i < green) {
	            paint.setColor(Color.argb(255, tr, 255, tb));
	        }
	        if (i > green && i < red) {
	            paint.setColor(Color.argb(255, 255, 225, tb));
	        }

	        if (i >= red) {
	            paint.setColor(Color.argb(255, 255, tg, tb));
	        }

            //TODO: Magic numbers again
            rectF.left = i;
            rectF.top = barY + gap;
            rectF.right = i + BAR_WIDTH;
            rectF.bottom = barY + barHeight - gap;
            canvas.drawRoundRect(rectF, 3.0f,3.0f, paint);
		}

        // Peak-hold marker
        paint.setColor(Color.WHITE);
        // The marker is 4 px wide and its right edge sits 1 px past meterX plus the peak position
        // in pixels.
        float maxPx = canvasWidth * maxPower;
        rectF.left = meterX + maxPx + 1 - 4;
        rectF.top = barY + gap;
        rectF.right = meterX + maxPx + 1  ;
        rectF.bottom = barY + barHeight -gap;
        canvas.drawRect(rectF, paint);
		super.onDraw(canvas);
	}

	public void setBarWidth(int value) {
		barWidth = value;
	}
	
	public void setGeometry(Rect disp) {
		dispX = disp.left; dispY = disp.top; 
		dispWidth = disp.width(); dispHeight = disp.height();
		
		meterBarTop = 0; 
		// Integer division makes the gap a quarter of barWidth; with the default 32 the gap is 8,
		// so bars run from barY + 8 to barY + 24.
		meterBarGap = barWidth / 4;
	}
	
	/**
	 * Expects a percentage: 100 becomes 1.0, which onDraw then clamps to 0.97.
	 */
	public final void update(float power) {
		// scaled once here, so a redraw does not scale it again
		currentPower = power / 100f;
	}
}
