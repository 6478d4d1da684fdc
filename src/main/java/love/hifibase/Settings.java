/*
 * Screen with one button that switches the stored mono/stereo choice, kept as the boolean
 * "PREF_IS_MONO" in PersistPrefs. onCreate reads the stored value into isMono. Each tap flips
 * isMono, swaps the icon and label, and writes the new value at once.
 */
package love.hifibase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import love.hifibase.persist.PersistPrefs;

public class Settings extends Activity{

	ImageButton stereoButton;
	TextView txtStereo;
	
	boolean isMono;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		stereoButton = (ImageButton) this.findViewById(R.id.btn_stereo);
		txtStereo = (TextView) this.findViewById(R.id.txt_stereo);
		stereoButton.setBackgroundDrawable(null);
		// When the stored value is true, the button and label keep what the layout gives them;
		// only the stereo case changes them here.
		boolean isMonoGiven = PersistPrefs.getBoolean(this, "PREF_IS_MONO");
		if(isMonoGiven){
			isMono = true;
		}
		else{
			isMono = false;
			stereoButton.setImageResource(R.drawable.stereo_btn);
			txtStereo.setText(R.string.uit_stereo);
			isMono = false;
		}		
		
		stereoButton.setOnClickListener (new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// isMono decides which way the toggle goes, so it must always match the stored
				// value.
				if(isMono){
					stereoButton.setImageResource(R.drawable.stereo_btn);
					txtStereo.setText(R.string.uit_stereo);
					isMono = false;
					PersistPrefs.setBoolean(Settings.this, "PREF_IS_MONO", false);
				}
				else{
					stereoButton.setImageResource(R.drawable.mono_btn);
					isMono = true;
					txtStereo.setText(R.string.uit_mono);
					PersistPrefs.setBoolean(Settings.this, "PREF_IS_MONO", true);
				}
			
				
			}
			
		});
		
	}

}
