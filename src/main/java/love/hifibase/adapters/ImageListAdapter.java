/*
 * Supplies a list view with rows from the image_list_item layout, each pairing an image resource
 * with a text at the same position. getView inflates a row only when no recycled view is offered,
 * keeps its two child views in a ViewHolder stored as the view's tag, and then fills both from the
 * two lists. The lists are held by reference, so later changes by the caller are read on the next
 * getView.
 */
package love.hifibase.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import love.hifibase.R;

/**
 * Rows of an image beside a text. Position i shows images.get(i) and texts.get(i); getCount uses
 * texts.size(), so images must be at least that long.
 */
public class ImageListAdapter extends BaseAdapter {

    ArrayList<Integer> images;
    ArrayList<String> texts;
    LayoutInflater inflater;

    public ImageListAdapter(Context ctx, ArrayList<Integer> images, ArrayList<String> texts) {
        this.images = images;
        this.texts = texts;
        inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int _position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // Recycled rows reuse the holder kept in the view tag.
        if (convertView == null) {
            // Inflated without a parent, so the layout params of the row's root are not applied by
            // the inflater.
            vi = inflater.inflate(R.layout.image_list_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) vi.findViewById(R.id.img_list_img);
            holder.txt = (TextView) vi.findViewById(R.id.img_list_txt);
            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }
        // The stored Integer is used as a drawable resource id; if images is shorter than texts,
        // this throws for the extra positions.
        holder.img.setImageResource(images.get(_position));
        holder.txt.setText(texts.get(_position));

        return vi;
    }

    public int getCount() {
        return texts.size();
    }

    /**
     * The item is only the row's text.
     */
    public Object getItem(int _position) {
        return texts.get(_position);
    }

    /**
     * The id is the position itself, so it changes when rows are inserted or removed.
     */
    public long getItemId(int _position) {
        return _position;
    }

    public static class ViewHolder {
        public ImageView img;
        public TextView txt;
    }

}
