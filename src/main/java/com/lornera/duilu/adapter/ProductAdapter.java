/*
 * Fills a list view with product rows: logo, title, summary, city, stages, recommender, chat and
 * fan counts, plus a demand amount that only some signed-in users see. Data enters through
 * replaceAll or appendAll into the adapter's own list. getView recycles rows through a cached
 * holder, and bindData fills them, calling formatDemand to build the amount text and
 * isAmountVisible to decide whether it shows. That check reads AccountsManager at bind time, so a
 * login change reaches a row only when the row is next bound.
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
import com.lornera.duilu.model.Product;
import com.lornera.duilu.base.AccountsManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProductAdapter extends AbstractListAdapter {

    private Context context;
    private String[] belongStageNames;
    private String[] financingStageNames;
    private DecimalFormat decimalFormat;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_170)
            .showImageOnFail(R.drawable.default_170)
            .showImageOnLoading(R.drawable.default_170)
            .displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * The adapter's own list. getProducts hands it out directly, so a caller that edits it must
     * call notifyDataSetChanged itself.
     */
    private List<Product> products;

    public ProductAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        belongStageNames = this.context.getResources().getStringArray(
                R.array.product_belong_stage_names);
        financingStageNames = this.context.getResources().getStringArray(
                R.array.product_financing_stage_names);
        // The "#" pattern prints a whole number with no grouping separators or decimals, so 2500.7
        // becomes "2501".
        decimalFormat = new DecimalFormat("#");
        products = new ArrayList<Product>();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means a new row is inflated and its views are looked up once.
        // Otherwise the holder comes from the recycled row's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_product_list,
                    null);
            viewHolder = new ViewHolder();
            initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindData(viewHolder, i);
        return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.logoImage = (ImageView) convertView
                .findViewById(R.id.logo_image);
        viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
        viewHolder.descText = (TextView) convertView.findViewById(R.id.desc_tv);
        viewHolder.areaText = (TextView) convertView.findViewById(R.id.area_tv);
        viewHolder.belongStageText = (TextView) convertView
                .findViewById(R.id.belong_stage_tv);
        viewHolder.recommendText = (TextView) convertView
                .findViewById(R.id.recommend_tv);
        viewHolder.financingStageText = (TextView) convertView
                .findViewById(R.id.financing_stage_tv);
        viewHolder.amountText = (TextView) convertView
                .findViewById(R.id.amount_tv);
        viewHolder.chatText = (TextView) convertView.findViewById(R.id.chat_tv);
        viewHolder.fansText = (TextView) convertView.findViewById(R.id.fans_tv);
    }

    private void bindData(ViewHolder viewHolder, int i) {
        Product product = products.get(i);
        // A null entry binds nothing, leaving a recycled row's previous content in place.
        if (product != null) {
            imageLoader.displayImage(product.getLogo(),
                    viewHolder.logoImage, displayOptions);
            viewHolder.titleText.setText(product.getTitle());
            viewHolder.descText.setText(product.getSummary());
            viewHolder.areaText.setText(product.getCity());
            viewHolder.belongStageText.setText(product.getBelongStage());
            // The recommender label is a string resource with the name concatenated after it, not
            // a format argument.
            viewHolder.recommendText.setText(context.getResources().getString(R.string.recomond_organization) + product.getRecommenderName());
            viewHolder.financingStageText.setText(product.getFinancingStage());
            // The amount text is filled even when the line is hidden, so it is already current
            // when a later bind makes it visible.
            viewHolder.amountText.setText(formatDemand(product));
            // Both branches set visibility, so a recycled row never keeps another user state's
            // setting.
            if(isAmountVisible()) {
                viewHolder.amountText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.amountText.setVisibility(View.GONE);
            }
            viewHolder.chatText.setText(String.valueOf(product.getChatCount()));
            viewHolder.fansText.setText(String.valueOf(product.getFansCount()));
        }
    }

    @Override
    public <Product> void replaceAll(List<Product> list) {
        // The list is cast without a check and must hold model Product objects. Any other element
        // fails with ClassCastException only when bindData reads it.
        products.clear();
        products.addAll((Collection<? extends com.lornera.duilu.model.Product>) list);
        notifyDataSetChanged();
    }

    @Override
    public <Product> void appendAll(List<Product> list) {
        // Adds after the existing rows without clearing or removing duplicates.
        products.addAll((Collection<? extends com.lornera.duilu.model.Product>) list);
        notifyDataSetChanged();
    }
    
    public List<Product> getProducts() {
        return products;
    }
    
    private String formatDemand(Product product) {        
        // Values below 10000 are printed as whole numbers. Larger ones are divided by 10000 and
        // get the fixed unit character. Example: 123456 becomes 12.3456, printed "12" plus the
        // unit. 9999.6 stays in the first branch and prints "10000" with no unit, because rounding
        // happens after the comparison.
        String value = "";
        float demand = product.getDemandMoney();
        String company = "";
        if (demand < 10000) {
            value = decimalFormat.format(demand);
        } else {
            demand = demand / 10000;
            company = "\u4e07";
            value = decimalFormat.format(demand);
        }
        
        value += company;

        String suffixCurrency = product.getDemandCurrency();
        String strAmount = "";

        // The number goes into the require_amount string as its format argument, and the demand
        // currency is appended after it unchanged.
        strAmount = context.getString(R.string.require_amount, value);
        strAmount += suffixCurrency;

        return strAmount;
    }
    
    /**
     * 判断当前用户是否需要显示融资需求
     * @return
     */
    private boolean isAmountVisible() {
        // The amount shows only for a signed-in user whose second role is not "3". A signed-out
        // user never sees it.
        if(AccountsManager.getInstance().isLoggedIn()) {
            if("3".equals(AccountsManager.getInstance().getUserRole2())) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Holds one product row's child views so they are looked up only at inflation.
     */
    class ViewHolder {
        private ImageView logoImage;
        public TextView titleText;
        public TextView descText;
        public TextView areaText;
        public TextView belongStageText;
        public TextView recommendText;
        public TextView financingStageText;
        public TextView amountText;
        public TextView chatText;
        public TextView fansText;

    }

}
