/*
 * Hosts one EditFragment for the recording id given in the FRAG_FID extra, and hands that id back
 * to the caller as result data when the fragment reports it has closed. Any id that arrives in the
 * intent is saved to preferences. A later launch without the extra therefore reuses the last
 * stored id.
 */
package love.hifibase.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import love.hifibase.R;
import love.hifibase.persist.PersistPrefs;

public class EditActivity extends FragmentActivity implements EditFragment.OnEditFragClosedListener {
	
	public static final String FRAG_FID = "FRAG_FID";
	public static final String PREF_FRAG_FID = "PREF_FRAG_FID";
	
	EditFragment mEditFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.editact);
		
		String fragFid = null;
		Intent intent = getIntent();
		if (intent != null){
			// getIntent() returns the same intent already null-checked above.
			fragFid = getIntent().getStringExtra(FRAG_FID);
			if ( fragFid != null ){
				PersistPrefs.setString(this, PREF_FRAG_FID, fragFid);				
			}else{				
				fragFid = PersistPrefs.getString(this, PREF_FRAG_FID);
			}
		}else{
			fragFid = PersistPrefs.getString(this, PREF_FRAG_FID);
		}
		
		// A new fragment is built on every onCreate, including recreation, and replace swaps it in
		// for whatever the container already holds.
		mEditFragment = new EditFragment(fragFid);
		
		FragmentTransaction mFragTrans = getSupportFragmentManager().beginTransaction();
		mFragTrans.replace(R.id.edit_fragment_container, mEditFragment);
		mFragTrans.commit();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The fragment is removed only when the activity finishes, since only onCreate adds one.
		if (mEditFragment != null && isFinishing()){
			FragmentTransaction mFragTrans = getSupportFragmentManager().beginTransaction();
			mFragTrans.remove(mEditFragment);
			mFragTrans.commit();
		}
	}

	@Override
	public void onFragClosed(String fid) {
		Intent i = new Intent();
		i.setData(Uri.parse(fid));
		setResult(RESULT_OK, i);
		finish();
	}

}
