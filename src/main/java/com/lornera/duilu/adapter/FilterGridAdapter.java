/*
 * Adapts a list of filter options, held by reference rather than copied, to grid cells that show
 * each option's text in one of two styles. getView reads the preference type on every bind, so
 * once the click listener changes an item's type, a notifyDataSetChanged redraws that cell in its
 * new style.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.model.SubFilterBean;

import java.util.List;

/**
 * Preference options in a grid. Preference type "1" is drawn as chosen; the grid's item click
 * listener toggles the options, so several may be chosen.
 */
public class FilterGridAdapter extends BaseAdapter {

    private Context context;
    private List<SubFilterBean> items;
    private LayoutInflater inflater;

    public FilterGridAdapter(Context context, List<SubFilterBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions within the list passed in.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the cell layout is reused; its text view is looked up again on each bind.
            convertView = inflater.inflate(R.layout.label_right_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_text);
        SubFilterBean item = items.get(position);
        text.setText(item.getText());
        // Putting the constant first means a null preference type falls through to the unchosen
        // style.
        if ("1".equals(item.getPreferenceType())) {
            text.setTextColor(context.getResources().getColor(R.color.white));
            text.setBackgroundResource(R.drawable.shape_rectangle_border_one_red);
        } else {
            text.setTextColor(context.getResources().getColor(R.color.commontextcolor));
            text.setBackgroundResource(R.drawable.shape_rectangle_border_one_gary);
        }
        return convertView;
    }
}
