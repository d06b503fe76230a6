/*
 * Binds list rows for two kinds of item held in the same data list. getView picks the path by the
 * item's runtime type: a Foundation.ProductItem gets a freshly inflated row from
 * getProductItemView, and any other item is treated as a Product and bound into a recycled row by
 * bindProduct. The type given at construction only affects ProductItem rows. The sign-in state
 * read from AccountsManager on each bind decides whether the demanded amount shows.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.Foundation;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.ui.UserLinearLayout;

import java.text.DecimalFormat;

/**
 * Rows of a project list. It shows model.Product rows (the project lists) and
 * Foundation.ProductItem rows (a foundation's projects); with the type "1" a ProductItem row also
 * shows the amount the foundation invested.
 */
public class ProductListAdapter2 extends CommonListAdapter {

    private String type;
    /**
     * The "#" pattern prints no decimals, rounding with DecimalFormat's default half-even mode.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#");
    /**
     * The same placeholder covers empty URIs, failures and the loading phase, and RGB_565 stores
     * each pixel in two bytes with no alpha.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_170)
            .showImageOnFail(R.drawable.default_170)
            .showImageOnLoading(R.drawable.default_170)
            .displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public ProductListAdapter2(Context context) {
        // Defaults the type to "0", which hides the invested amount on foundation rows.
        this(context, "0");
    }

    public ProductListAdapter2(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Foundation.ProductItem) {
            // Foundation rows skip recycling: a new view is inflated each time and convertView is
            // ignored.
            return getProductItemView((Foundation.ProductItem) item);
        }
        ViewHolder holder;
        // A recycled view is reused only if its tag is a ViewHolder, so a view left over from a
        // foundation row is replaced with a fresh product row rather than cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = View.inflate(context, R.layout.item_product_list, null);
            holder = new ViewHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.logo_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
            holder.descText = (TextView) convertView.findViewById(R.id.desc_tv);
            holder.areaText = (TextView) convertView.findViewById(R.id.area_tv);
            holder.financingStageText = (TextView) convertView.findViewById(R.id.financing_stage_tv);
            holder.amountText = (TextView) convertView.findViewById(R.id.amount_tv);
            holder.fansText = (TextView) convertView.findViewById(R.id.fans_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindProduct(holder, (Product) item);
        return convertView;
    }

    private void bindProduct(ViewHolder holder, Product product) {
        ImageLoader.getInstance().displayImage(product.getLogo(), holder.logoImage, displayOptions);
        holder.titleText.setText(product.getTitle());
        holder.descText.setText(product.getSummary());
        holder.areaText.setText(product.getCity());
        holder.financingStageText.setText(product.getFinancingStage());
        holder.fansText.setText(context.getString(R.string.product_fans_count, product.getFansCount()));
        // Visibility is reset on each bind so a recycled row shows the fans count again.
        holder.fansText.setVisibility(View.VISIBLE);
        // The demand is shown to signed-in users other than role "3", as in ProductAdapter.
        AccountsManager accounts = AccountsManager.getInstance();
        // The check runs on every bind, so rows redrawn after sign-in or sign-out follow the new
        // state without a new adapter.
        if (accounts.isLoggedIn() && !accounts.isRoleThree()) {
            // The require_amount string is filled with formatMoney's result, and the currency, or
            // empty text when it is null, is appended after it.
            holder.amountText.setText(context.getString(R.string.require_amount,
                    formatMoney(product.getDemandMoney())) + nullToEmpty(product.getDemandCurrency()));
            holder.amountText.setVisibility(View.VISIBLE);
        } else {
            holder.amountText.setVisibility(View.GONE);
        }
    }

    /**
     * A foundation detail row: its root is a UserLinearLayout whose Bundle carries the product_id
     * that the detail screen reads on a click.
     */
    private View getProductItemView(Foundation.ProductItem item) {
        View view = View.inflate(context, R.layout.item_foundation_detail_product, null);
        ImageLoader.getInstance().displayImage(item.logoImg,
                (ImageView) view.findViewById(R.id.product_logo_img), displayOptions);
        ((TextView) view.findViewById(R.id.product_title_tv)).setText(item.name);
        TextView amountText = (TextView) view.findViewById(R.id.invest_amount_tv);
        // Only type "1" shows the amount; item.amount goes into invest_amount_format as it stands,
        // without formatMoney.
        if ("1".equals(type)) {
            amountText.setVisibility(View.VISIBLE);
            amountText.setText(context.getString(R.string.invest_amount_format, item.amount));
        } else {
            amountText.setVisibility(View.GONE);
        }
        Bundle bundle = new Bundle();
        bundle.putString("product_id", item.product_id);
        ((UserLinearLayout) view).setSavedState(bundle);
        return view;
    }

    /** 12000 gives "1万", 5000 gives "5000". */
    private String formatMoney(float money) {
        if (money < 10000) {
            return decimalFormat.format(money);
        }
        // Amounts of 10000 or more are divided by 10000 and rounded half-even before the suffix,
        // so 15000 becomes "2" and 25000 also becomes "2".
        return decimalFormat.format(money / 10000) + "\u4e07";
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Holds the views of a product row, looked up once per inflate and kept in the row's tag.
     */
    static class ViewHolder {
        ImageView logoImage;
        TextView titleText;
        TextView descText;
        TextView areaText;
        TextView financingStageText;
        TextView amountText;
        TextView fansText;
    }
}
