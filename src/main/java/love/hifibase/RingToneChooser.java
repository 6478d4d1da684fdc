/*
 * Shows a dialog with ringtone, alarm and notification rows for the current recording. Tapping a
 * row passes the matching kind to Util.afterSavingRingtone. Each row's button appears only when a
 * saved entry of that kind exists; it deletes that media entry, clears the stored path and flag,
 * saves the change and closes the dialog. Rows are matched by position, so the texts, images,
 * showButton and actions arrays and the position checks must keep the same order.
 */
package love.hifibase;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import love.hifibase.adapters.ButtonListAdapter;
import love.hifibase.persist.Persist;
import love.hifibase.util.Util;

public class RingToneChooser {
	 /**
	  * The kind values 0, 1 and 2 are the same as the row positions in the list.
	  */
	 public static final int  FILE_KIND_RINGTONE=0,FILE_KIND_ALARM=1,FILE_KIND_NOTIFICATION=2;

	public static void showChooser(final Activity act, final Persist persist) {
		
		 // Created before the rows are built so that every callback can dismiss it.
		 final AlertDialog dia=new AlertDialog.Builder(act).create();
		 
		 
			String[] texts={
					act.getString(R.string.ringtone),
					act.getString(R.string.alarm),
					act.getString(R.string.notification)
					
			};
			
			
					int[] images={
						R.drawable.del_btn,
						R.drawable.del_btn,
						R.drawable.del_btn
					};
		
		
		// Entries must stay in the same order as texts: ringtone, alarm, notification.
		OnBtnClick[] actions=new OnBtnClick[] {	
			//ringtone, alarm, notification
		
			new OnBtnClick() {
				@Override
				public void doOnClick() {
					Util.deleteMediaContent(act,Uri.parse(persist.ringTonePath) );
					// Clearing the path and flag before persisting hides this button the next time
					// the dialog opens.
					persist.ringTonePath=null;
					persist.hasRingTone=false;
					persist.persist(act);
					dia.dismiss();
					
				}
			},

			new OnBtnClick() {
				@Override
				public void doOnClick() {
					Util.deleteMediaContent(act,Uri.parse(persist.alarmPath) );
					persist.alarmPath=null;
					persist.hasAlarm=false;
					persist.persist(act);
					dia.dismiss();
					
				}
			},
			
			new OnBtnClick() {
				@Override
				public void doOnClick() {

					Util.deleteMediaContent(act,Uri.parse(persist.notifPath) );
					persist.notifPath=null;
					persist.hasNotif=false;
					persist.persist(act);
					dia.dismiss();
					
				}
			},
		};
		
		
		 // The button is shown only for kinds that have a saved entry.
		 boolean[] showButton = {
				 persist.hasRingTone,
				 persist.hasAlarm,
				 persist.hasNotif
		 };
		 
		ButtonListAdapter buttonListAdapter = new ButtonListAdapter(act,images,texts,showButton,actions);
	        
		 
	        ListView ret=new ListView(act);
	        ret.setAdapter(buttonListAdapter);

			ret.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					
					if (pos==0) {
						//ringtone
						Util.afterSavingRingtone(act,persist,FILE_KIND_RINGTONE);
						
					} else
						
					if (pos==1) {
						//alarm
						Util.afterSavingRingtone(act,persist,FILE_KIND_ALARM);
						
					} else
					if (pos==2) {
						//notification
						Util.afterSavingRingtone(act,persist,FILE_KIND_NOTIFICATION);
					}
					
					// The dialog closes after a tap on any row.
					dia.dismiss();
				}
			});
		
			
			
			dia.setTitle(persist.title);
		    dia.setView(ret);
		    dia.show();
		
	}
	
	
	/**
	 * The action run by a row's button in ButtonListAdapter.
	 */
	public abstract static class OnBtnClick
	{
		public abstract void doOnClick();
	}
}
