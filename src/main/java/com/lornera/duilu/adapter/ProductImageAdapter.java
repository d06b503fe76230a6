/*
 * Shows product images from a list of URL strings. One reserved entry, "BPIMG", is drawn from a
 * bundled drawable instead of being loaded from the network. setUrls copies the list in and
 * triggers a redraw. getView either cancels any load and shows the local image, or restores the
 * row's original scale type and starts a rounded-corner load with the options built in the
 * constructor.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductImageAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private List<String> urls;

    public ProductImageAdapter(Context mContext) {
        this.context = mContext;
        imageLoader = ImageLoader.getInstance();
        urls = new ArrayList<String>();
        // The corner radius is AppUtils.dipToPx of 3.0, computed once from the constructor's
        // context.
        displayOptions = buildOptions(new RoundedBitmapDisplayer(AppUtils.dipToPx(mContext, 3.0F)));
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_product_detail_img, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.imageview);
            // Captured from the freshly inflated view before anything changes it, so it can be
            // restored after the placeholder branch alters it.
            viewHolder.defaultScaleType = viewHolder.image.getScaleType();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Cancelling first stops a load begun while this recycled view showed a URL from finishing
        // later and covering the local image.
        if (TextUtils.equals(urls.get(position), "BPIMG")) {
            //占位项显示本地的BP图片
            imageLoader.cancelDisplayTask(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.bp);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // The placeholder branch switches to CENTER_INSIDE, so a recycled view needs its
            // original scale type back before it shows a normal URL.
            viewHolder.image.setScaleType(viewHolder.defaultScaleType);
            imageLoader.displayImage(urls.get(position), viewHolder.image, displayOptions);
        }
        return convertView;
    }
    
    /**
     * Replaces all entries by copying the caller's list, so later edits to that list are not seen.
     */
    public void setUrls(List<String> urls) {
        this.urls.clear();
        this.urls.addAll(urls);
        notifyDataSetChanged();
    }

    /**
     * 创建options
     */
    public DisplayImageOptions buildOptions(BitmapDisplayer bitmapDisplayer) {
        // The same product drawable covers loading, failure and an empty URL. Only the displayer
        // passed in varies.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_product_img)
                .showImageOnFail(R.drawable.default_product_img)
                .showImageOnLoading(R.drawable.default_product_img)
                .displayer(bitmapDisplayer)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return mOptions;
    }

    private class ViewHolder {
        public ImageView image;
        public ImageView.ScaleType defaultScaleType;
    }

}
