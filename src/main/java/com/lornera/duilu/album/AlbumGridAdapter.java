/*
 * Shows album images in a grid where at most one image is selected at a time. getView inflates a
 * cell or reuses one, tags its thumbnail with the item's image path and asks a BitmapCache to load
 * the picture. The shared imageCallback sets the bitmap only when the load still matches that tag,
 * because a recycled cell may already belong to another item. Tapping a thumbnail calls
 * setSelectedPosition, which moves the checked flag in checkedStates and redraws the grid. It then
 * notifies the listener with a count of 1 and leaves selectedPaths holding only that item's path.
 */
package com.lornera.duilu.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.duilu.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumGridAdapter extends BaseAdapter {

    /**
     * Called when a thumbnail is tapped; this adapter always passes 1, since a tap replaces any
     * earlier selection.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int count);
    }

    final String logTag = getClass().getSimpleName();
    List<ImageItem> items;
    Activity activity;
    BitmapCache bitmapCache;
    /**
     * Recomputed from the previous selectedPosition on each setSelectedPosition call, so this
     * class never reads the initial true before overwriting it.
     */
    boolean hasSelection = true;
    /**
     * -1 means nothing has been selected yet.
     */
    int selectedPosition = -1;

    private OnItemSelectedListener listener = null;
    private Handler handler;

    /**
     * Checked flag per grid position; a position never put here reads as false.
     */
    SparseBooleanArray checkedStates;
    /**
     * Holds the selected image path as both key and value; a tap in this class clears it first, so
     * it ends with one entry.
     */
    Map<String, String> selectedPaths = new HashMap<String, String>();

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Unchecks the old position (when one exists), checks the new one and redraws. Example:
     * selecting 5 and then 2 leaves checkedStates {5:false, 2:true} and selectedPosition 2;
     * selecting 2 again keeps it checked. The position is not range-checked.
     */
    public void setSelectedPosition(int position) {
        hasSelection = selectedPosition != -1;
        if (hasSelection) {
            checkedStates.put(selectedPosition, false);
        }
        checkedStates.put(position, true);
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * One callback serves every cell. A bitmap that arrives after its cell was rebound to another
     * item fails the tag test and is only logged.
     */
    BitmapCache.ImageLoadCallback imageCallback = new BitmapCache.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView iv, Bitmap bitmap, Object... params) {
            if (iv != null
                    && bitmap != null) {
                String url = (String) params[0];
                // The first callback parameter is compared with the tag that getView set to the
                // item's image path.
                if (url != null && url.equals((String) iv.getTag())) {
                    iv.setImageBitmap(bitmap);
                } else {
                    Log.e(logTag, "callback, bmp not match");
                }
            } else {
                Log.e(logTag, "callback, bmp null");
            }
        }
    };

    public AlbumGridAdapter(Activity a, List<ImageItem> list, Handler mHandler) {
        activity = a;
        items = list;
        bitmapCache = new BitmapCache();
        handler = mHandler;
        checkedStates = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_image_grid, null);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.image);
            holder.checkIcon = (ImageView)convertView.findViewById(R.id.isselected);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getCount reports 0 for a null list, so getView is reached only with a non-null list and
        // an index below its size.
        final ImageItem item = items.get(position);
        // The tag is set before the load starts so the callback can check which item this view now
        // shows.
        holder.thumbnail.setTag(item.imagePath);
        bitmapCache.display(holder.thumbnail, item.thumbnailUrl, item.imagePath, imageCallback);

        // A recycled view may still show the previous item's selected look, so the unselected
        // branch clears the icon and background explicitly.
        if (checkedStates.get(position)) {
            holder.checkIcon.setImageResource(R.drawable.icon_data_select);
            holder.titleView.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.checkIcon.setImageResource(-1);
            holder.titleView.setBackgroundColor(0);
        }

        // A new listener is attached on each bind so the captured position always matches the item
        // now in this cell.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                String path = items.get(position).imagePath;
                if (listener != null) {
                    listener.onItemSelected(1);
                }
                // Cleared before the put so only the latest tap's path remains.
                selectedPaths.clear();
                selectedPaths.put(path, path);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView thumbnail;
        private ImageView checkIcon;
        private TextView titleView;
    }

}
