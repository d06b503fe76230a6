package com.lornera.duilu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.Foundation;
import com.lornera.duilu.ui.UserLinearLayout;
import com.lornera.duilu.utils.AppUtils;

/**
 * 基金详情页的项目列表。每行的根视图是UserLinearLayout，其Bundle带product_id，供点击时读取。
 * type为"1"(投资过的项目)时显示投资金额，"0"(关注的项目)时不显示。
 */
public class ProductListAdapter extends CommonListAdapter<Foundation.ProductItem> {

    private final String type;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = AppUtils.getDisplayImageOptions(new SimpleBitmapDisplayer(),
            R.drawable.default_170);

    public ProductListAdapter(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_foundation_detail_product, null);
        }
        Foundation.ProductItem item = data.get(position);
        imageLoader.displayImage(item.logoImg, (ImageView) convertView.findViewById(R.id.product_logo_img),
                displayOptions);
        ((TextView) convertView.findViewById(R.id.product_title_tv)).setText(item.name);
        TextView amountText = (TextView) convertView.findViewById(R.id.invest_amount_tv);
        if ("1".equals(type)) {
            amountText.setVisibility(View.VISIBLE);
            amountText.setText(context.getString(R.string.invest_amount_format, item.amount));
        } else {
            amountText.setVisibility(View.GONE);
        }
        Bundle bundle = new Bundle();
        bundle.putString("product_id", item.product_id);
        ((UserLinearLayout) convertView).setSavedState(bundle);
        return convertView;
    }
}
