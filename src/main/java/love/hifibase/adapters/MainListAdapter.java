/*
 * Builds list rows for saved recordings, showing each one's title, recording time, date and a
 * cloud icon. The Persist array passed in becomes the ArrayAdapter's items, while a matching PID
 * array is derived from the map through Persist.getReversedPIDArray. getView pairs rev[i] with
 * revIds[i], so both arrays must list the records in the same order. Row backgrounds mark the
 * playing and clicked PIDs, and the icon reflects a stored soundCloudPath or an upload in progress
 * in the bound service.
 */
package love.hifibase.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import love.hifibase.R;
import love.hifibase.persist.Persist;
import love.hifibase.service.AutoCloudService;
import love.hifibase.util.Util;

public class MainListAdapter extends ArrayAdapter<Persist>
{
	String playingPID;
    String clickedPID;
    
    LinkedHashMap<String, Persist> pers;
    String[] revIds;
    Persist[] rev;

    LayoutInflater layoutInflater;
    AutoCloudService mBoundAutoService;
    

    /**
     * playingPID and clickedPID may be null, which highlights no row, and mBoundAutoService may be
     * null, which skips the upload check.
     */
    public MainListAdapter(Context pContext, int pResource, 
    		LinkedHashMap<String, Persist> pers, String playingPID, String clickedPID,
    		AutoCloudService mBoundAutoService, Persist[] rev)
    {
        super(pContext, pResource, rev);
        this.pers = pers;
        this.playingPID = playingPID;
        this.clickedPID = clickedPID;
        
        this.layoutInflater = (LayoutInflater) pContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mBoundAutoService = mBoundAutoService;
        
        this.revIds = Persist.getReversedPIDArray(pers);
        this.rev = rev;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent)
    {
    	Persist persist = rev[pPosition];
    	String pid = revIds[pPosition];
    	
        // A new row is inflated on every call and pConvertView is ignored, so no background or
        // icon can leak from a recycled row.
        View v = layoutInflater.inflate(R.layout.custom_list_item, null);
        ViewGroup layoutListItem = (ViewGroup) v.findViewById(
                R.id.hf_list_item);
        if (playingPID != null && playingPID.equals(pid))
            layoutListItem
                    .setBackgroundColor(getContext().getResources().getColor(
                            R.color.file_playing));
        // When one PID is both playing and clicked, this colour is applied second and wins.
        if (clickedPID != null && clickedPID.equals(pid))
            layoutListItem
                    .setBackgroundColor(getContext().getResources().getColor(
                            R.color.file_converted));

        // rec title
        final TextView txtTitle = (TextView) v.findViewById(
                R.id.txt_title);
        txtTitle.setText(persist.toString());

        TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
        txtTime.setText(Util.seconds2TimeString(persist.recTime));

        // createdAt
        TextView txtSubTitle = (TextView) v.findViewById(
                R.id.txt_subtitle);
        txtSubTitle.setText(persist.getDateString());
        
        ImageView iv = (ImageView) v.findViewById(R.id.cli_img_cloud);
        
        // With no soundCloudPath and no upload in progress, the image stays as the layout defines
        // it.
        if( persist.soundCloudPath != null )
        {
        	iv.setImageResource(R.drawable.dropbox);
        }
        // This check runs after the soundCloudPath one, so the sync icon overrides the plain icon
        // for a record that is uploading.
        if( mBoundAutoService != null )
        {
	        if( Util.isUploading(persist.fid, mBoundAutoService.uploadingPID) )
	        {
	        	iv.setImageResource(R.drawable.dropbox_sync);
	        }
        }
        return v;
    }    
}
