/*
 * Binds a caller-supplied list of FollowedProduct entries to rows that show a logo image and a
 * title. The list is held by reference, so changes the caller makes show up after
 * notifyDataSetChanged. Images load asynchronously through the shared ImageLoader, using options
 * built once in the constructor.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.Investor.FollowedProduct;

import java.util.List;

public class FollowedProductAdapter extends BaseAdapter {
    private List<FollowedProduct> products;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * A null list makes getCount throw, so callers pass an empty list when there is nothing to
     * show.
     */
    public FollowedProductAdapter(List<FollowedProduct> mList, Context mContext) {
        this.products = mList;
        this.context = mContext;

        imageLoader = ImageLoader.getInstance();
        // The options are built once here and reused for every row rather than built per bind.
        displayOptions = buildDisplayOptions(new SimpleBitmapDisplayer());
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder = null;
        // Inflates the row and caches its views in a holder only when there is nothing to recycle.
        // A recycled row supplies its holder through the tag.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_investor_detail_followed_product, null);
            viewHolder = new ProductViewHolder();
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.product_logo_img);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.product_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        // Both fields are set on each bind so a recycled row never keeps the previous product's
        // logo or title.
        imageLoader.displayImage(products.get(position).logoUrl,
                viewHolder.logoView, displayOptions);
        viewHolder.titleView.setText(products.get(position).title);
        return convertView;
    }

    private class ProductViewHolder {
        public ImageView logoView;
        public TextView titleView;
    }

    /**
     * Returns options cached on disk and in memory that show default_170 while loading, on failure
     * and for an empty URL. Bitmaps decode as RGB_565, which has no alpha channel. The displayer
     * is the only setting the caller chooses.
     */
    public DisplayImageOptions buildDisplayOptions(BitmapDisplayer bitmapDisplayer) {
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_170)
                .showImageOnFail(R.drawable.default_170)
                .showImageOnLoading(R.drawable.default_170)
                .displayer(bitmapDisplayer)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return mOptions;
    }
}
