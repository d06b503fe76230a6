/*
 * Binds foundations from the inherited data list to rows showing a logo, a name and a summary,
 * reusing rows through a ViewHolder kept in the view's tag. One image loader and one set of
 * display options serve all rows, so each bind only starts a logo load and sets two texts.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.Foundation;
import com.lornera.duilu.utils.AppUtils;

/**
 * 基金会列表：logo、名称、简介
 */
public class FoundationListAdapter extends CommonListAdapter<Foundation> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The options are built by AppUtils from the simple displayer and the default_170 placeholder
     * drawable.
     */
    private DisplayImageOptions displayOptions = AppUtils.getDisplayImageOptions(new SimpleBitmapDisplayer(),
            R.drawable.default_170);

    public FoundationListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_foundation_list, null);
            holder = new ViewHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.logo_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.summaryText = (TextView) convertView.findViewById(R.id.description_tv);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder, so no findViewById calls run while
            // scrolling.
            holder = (ViewHolder) convertView.getTag();
        }
        Foundation foundation = data.get(position);
        // The logo is requested on every bind, reused rows included, so a row ends up with the
        // logo of the foundation now at its position.
        imageLoader.displayImage(foundation.getLogoImg(), holder.logoImage, displayOptions);
        holder.nameText.setText(foundation.getName());
        holder.summaryText.setText(foundation.getSummery());
        return convertView;
    }

    private static class ViewHolder {
        ImageView logoImage;
        TextView nameText;
        TextView summaryText;
    }
}
