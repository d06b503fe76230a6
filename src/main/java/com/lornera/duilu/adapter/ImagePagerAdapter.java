/*
 * Feeds a ViewPager one zoomable TouchImageView per URL. Each page view is created in
 * instantiateItem, added to the container and returned as its own key. Because of that,
 * isViewFromObject compares by identity, and destroyItem removes that same view.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.ui.TouchImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> imageUrls;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ImagePagerAdapter(Context mContext, List<String> mUrls) {
        this.context = mContext;
        this.imageUrls = mUrls;
        imageLoader = ImageLoader.getInstance();
        displayOptions = buildDisplayOptions(new SimpleBitmapDisplayer());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No views are reused: a page that scrolls out is removed, and a new view is built if it
        // comes back.
        TouchImageView view = new TouchImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Loading is asynchronous, so the placeholder shows until the bitmap arrives.
        imageLoader.displayImage(imageUrls.get(position),
                view, displayOptions);
        container.addView(view);
        return view;
    }


    @Override
    public int getCount() {
        // The page count follows the list passed to the constructor, which is held by reference.
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The same cache and decode settings as the list adapters, but with default_product_img as the
     * placeholder for loading, failure and an empty URL.
     */
    public DisplayImageOptions buildDisplayOptions(BitmapDisplayer bitmapDisplayer) {
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_product_img)
                .showImageOnFail(R.drawable.default_product_img)
                .showImageOnLoading(R.drawable.default_product_img)
                .displayer(bitmapDisplayer)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return mOptions;
    }
}
