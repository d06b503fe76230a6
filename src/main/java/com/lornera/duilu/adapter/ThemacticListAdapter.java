/*
 * Fills each theme row with its picture, title and description from the ThemacticBean at that
 * position, reusing a recycled row but looking up its three views again on each bind.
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
import com.lornera.duilu.model.ThemacticBean;

/**
 * Rows of the theme list: picture, title and description. Row ids are the positions, which
 * ThemacticListActivity uses as indexes.
 */
public class ThemacticListAdapter extends CommonListAdapter<ThemacticBean> {

    /**
     * Loading, empty-URI and failed images all show the default banner, so a recycled row drops
     * its old picture while the new one loads; RGB_565 uses half the memory per pixel of ARGB_8888
     * and has no alpha.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_bannner)
            .showImageOnFail(R.drawable.default_bannner)
            .showImageOnLoading(R.drawable.default_bannner)
            .displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public ThemacticListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycling only skips inflation here; no holder is kept.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_themactic_list, null);
        }
        ThemacticBean theme = data.get(position);
        ImageLoader.getInstance().displayImage(theme.getImgUrl(),
                (ImageView) convertView.findViewById(R.id.themactic_img), displayOptions);
        ((TextView) convertView.findViewById(R.id.themactic_title)).setText(theme.getTitle());
        ((TextView) convertView.findViewById(R.id.themactic_desc)).setText(theme.getDesc());
        return convertView;
    }
}
