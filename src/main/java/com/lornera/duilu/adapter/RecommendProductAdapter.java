/*
 * Shows recommended products as rows holding a logo and a title. setProducts replaces the
 * adapter's own list and addProducts appends to it, each followed by a redraw. getView recycles
 * rows through a holder tag and binds the logo through the shared image loader, using options made
 * once in the constructor.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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
import com.lornera.duilu.model.Product;

import java.util.ArrayList;
import java.util.List;

public class RecommendProductAdapter extends BaseAdapter {
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private List<Product> products;

    public RecommendProductAdapter(Context mContext) {
        this.context = mContext;
        products = new ArrayList<Product>();
        imageLoader = ImageLoader.getInstance();
        // A plain displayer with no rounding. buildOptions takes the displayer as a parameter, so
        // the same placeholders can pair with another one.
        displayOptions = buildOptions(new SimpleBitmapDisplayer());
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_recommend_product, null);
            viewHolder = new ViewHolder();
            viewHolder.logoImage = (ImageView) convertView
                    .findViewById(R.id.logo_img);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // There is no null check here, so every entry must be non-null or binding throws
        // NullPointerException.
        Product product = products.get(position);
        imageLoader.displayImage(product.getLogo(),
                viewHolder.logoImage, displayOptions);
        viewHolder.nameText.setText(product.getTitle());
        return convertView;
    }

    /**
     * 创建options
     */
    public DisplayImageOptions buildOptions(BitmapDisplayer bitmapDisplayer) {
        // The app icon stands in while loading, on failure and for an empty logo URL.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .showImageOnLoading(R.drawable.icon).displayer(bitmapDisplayer)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return mOptions;
    }

    public void setProducts(List<Product> products) {
        // Copies the caller's entries, so later edits to that list reach the adapter only when it
        // is passed in again.
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    public void addProducts(List<Product> products) {
        // Appends without clearing or removing duplicates.
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private ImageView logoImage;
        private TextView nameText;
    }

}
