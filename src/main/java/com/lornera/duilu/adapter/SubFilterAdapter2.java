/*
 * Shows filter options as text tags and lets a tap make one option the selected one. The adapter
 * keeps the caller's list itself, not a copy. The click handler writes the selection straight into
 * those beans, so the caller learns the choice by reading its own list.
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

public class SubFilterAdapter2 extends BaseAdapter {

    private List<SubFilterBean> items;

    private Context context;
    private LayoutInflater inflater;

    public SubFilterAdapter2(Context context, List<SubFilterBean> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.label_right_item, parent,
                    false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(items.get(position).getText());
        // A preference type of "1" draws the selected style. Any other value draws the unselected
        // one, and getPreferenceType must not return null here.
        if (items.get(position).getPreferenceType().equals("1")) {
            holder.text.setTextColor(context.getResources().getColor(
                    R.color.white));
            holder.text
                    .setBackgroundResource(R.drawable.shape_rectangle_border_one_red);
        } else {
            holder.text.setTextColor(context.getResources().getColor(
                    R.color.commontextcolor));
            holder.text
                    .setBackgroundResource(R.drawable.shape_rectangle_border_one_gary);
        }

        holder.text.setClickable(true);
        // A new listener is set on every bind so it captures this row's position, replacing
        // whatever a recycled view carried.
        holder.text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the tapped position "1" and every other position "0", so after any tap
                // exactly one item is selected. Then every row redraws with its new style.
                for (int i = 0; i < items.size(); i++) {
                    if (position == i) {
                        items.get(i).setPreferenceType("1");
                    } else {
                        items.get(i).setPreferenceType("0");
                    }
                }
                SubFilterAdapter2.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView text;
    }

}
