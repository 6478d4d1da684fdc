/*
 * Feeds a list view with rows made of an image button and a label, taking each row's image, text,
 * button visibility and click action from four parallel arrays indexed by position. The
 * constructor stores the arrays and gets a layout inflater from the activity. getView inflates a
 * row only when no recycled view is passed, and caches the row's two child views in a ViewHolder
 * stored as the view's tag.
 */
package love.hifibase.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import love.hifibase.R;
import love.hifibase.RingToneChooser;

public class ButtonListAdapter extends BaseAdapter {
	
	Activity act;
    int[] images;
    String[] texts;
    boolean[] showButtons;
    RingToneChooser.OnBtnClick[] actions;
    static final String TAG = "ButtonListAdapter";
    LayoutInflater inflater;
    
    public ButtonListAdapter(Activity act, int[] images, String [] texts, boolean showButton[], 
    		RingToneChooser.OnBtnClick[] actions){
		
    	this.act = act; 
	    this.images = images;
	    this.texts = texts;		    
	    this.showButtons = showButton;
	    this.actions = actions;
	    inflater = (LayoutInflater) act.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		
	}
    
    /**
     * A non-null convertView is trusted to carry a ViewHolder tag, so every recycled row must have
     * been built by this method. The position is copied into a final local so the listener
     * captures this row's index: a tap on row 2 runs actions[2].
     */
    @Override
    public View getView(int _position, View convertView, ViewGroup parent) {
	  View vi = convertView;
	  final int pos = _position;
	  ViewHolder holder;
	  
	  if (convertView == null) {
		    vi = inflater.inflate(R.layout.button_list_item, null);
		    holder = new ViewHolder();
		    holder.btn = (ImageButton) vi.findViewById(R.id.btn_list_btn);
		    holder.txt = (TextView) vi.findViewById(R.id.btn_list_txt);		    
		    vi.setTag(holder);
	  }
	  else {
		    holder = (ViewHolder) vi.getTag();
	  }
	  holder.btn.setImageResource(images[_position]);
	  // Clearing the background leaves only the image resource drawn on the button.
	  holder.btn.setBackgroundDrawable(null);
	  holder.txt.setText(texts[_position]);
	  
	  if ( showButtons[_position] ){
		  holder.btn.setVisibility(View.VISIBLE);
		  
		  // A fresh listener replaces any listener that a recycled button kept from an earlier
		  // row.
		  holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					actions[pos].doOnClick();
				}
			});
	  } else {
		  // a recycled row may still show another row's button
		  holder.btn.setVisibility(View.GONE);
	  }
	  
	  return vi;
	}
	
    /**
     * The count comes from images alone, so a shorter texts or showButtons array makes getView
     * throw ArrayIndexOutOfBoundsException for the last positions, and a shorter actions array
     * does the same on click.
     */
    public int getCount() {
	  return images.length;
	}
	
	public Object getItem(int _position) {
	  return texts[_position];
	}
	
	/**
	 * The id is the position itself, and getItem returns the row's label.
	 */
	public long getItemId(int _position) {
	  return _position;
	}
	public static class ViewHolder {
	  public ImageButton btn;	  
	  public TextView txt;    
	}
	
}
