/*
 * Binds hot events from the inherited data list to rows showing a picture loaded through the
 * shared ImageLoader, a title and a time. Rows are reused but keep no holder, so each bind looks
 * up all three views again.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.HotsBean;

/**
 * Rows of the hot events list: picture, title and time. Row ids are the positions, which
 * HotsListActivity uses as indexes.
 */
public class HotsAdapter extends CommonListAdapter<HotsBean> {

    /**
     * Pictures show default_bannner while loading, on failure and for an empty URL. They are
     * cached in memory and on disk, and decoded as RGB_565 to halve their bitmap memory.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_bannner)
            .showImageOnFail(R.drawable.default_bannner)
            .showImageOnLoading(R.drawable.default_bannner)
            .displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public HotsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without a parent; the list supplies its layout params when it
            // adds the row.
            convertView = View.inflate(context, R.layout.item_hots_list, null);
        }
        HotsBean hots = data.get(position);
        ImageLoader.getInstance().displayImage(hots.getImgUrl(),
                (ImageView) convertView.findViewById(R.id.hots_img), displayOptions);
        ((TextView) convertView.findViewById(R.id.hots_title)).setText(hots.getTitle());
        ((TextView) convertView.findViewById(R.id.hots_time)).setText(hots.getTime());
        return convertView;
    }
}
