/*
 * Supplies the grid's entries from the product_grid_titles string array, one cell per title, with
 * the icon at the same index. setThemeType stores the new type and asks the grid to redraw, so
 * icons switch without a new adapter; cells are reused, but their two views are looked up again on
 * each bind.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.duilu.R;

/**
 * The entry grid of the projects tab: themes, hot events, success cases, filter, in the order
 * ProductFragment.onItemClick handles them. Theme type "1" from the home config shows the themed
 * icons.
 */
public class ProductGridAdapter extends BaseAdapter {

    /**
     * ICONS and THEME_ICONS are indexed by the same position as titles, so the title array must
     * have no more entries than these arrays and must list its entries in the same order.
     */
    private static final int[] ICONS = {R.drawable.grid_thematic, R.drawable.grid_hots,
            R.drawable.grid_success, R.drawable.grid_filter};
    private static final int[] THEME_ICONS = {R.drawable.grid_thematic_theme,
            R.drawable.grid_hots_theme, R.drawable.grid_success_theme, R.drawable.grid_filter_theme};

    private String productType;
    private Context context;
    private String[] titles;
    /**
     * Any value other than "1", including the default "0" and null, selects the plain icons, since
     * equals is called on the literal.
     */
    private String themeType = "0";

    public ProductGridAdapter(String productType, Context context) {
        this.productType = productType;
        this.context = context;
        titles = context.getResources().getStringArray(R.array.product_grid_titles);
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_grid, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.grid_icon);
        TextView title = (TextView) convertView.findViewById(R.id.grid_title);
        icon.setImageResource("1".equals(themeType) ? THEME_ICONS[position] : ICONS[position]);
        title.setText(titles[position]);
        return convertView;
    }
}
