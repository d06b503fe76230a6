/*
 * Shows second-level filter options as labels in a grid. A searchType of "1" marks a chosen
 * option, drawn as white text on a red border; any other value is drawn grey. Tapping a label
 * rewrites the flags on the shared SubFilterBean objects so that only the tapped option is "1",
 * then redraws.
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
 * 二级筛选
 */

public class SubFilterAdapter extends BaseAdapter {
    private Context context;
    private List<SubFilterBean> subFilters;
    private LayoutInflater inflater;

    public SubFilterAdapter(Context context, List<SubFilterBean> subFilters) {
        this.context = context;
        this.subFilters = subFilters;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero items.
        return (subFilters == null || subFilters.size() == 0) ? 0 : subFilters.size();
    }

    @Override
    public Object getItem(int i) {
        return subFilters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LabelViewHolder viewHolder = null;
        if (null == view) {
            view = inflater.inflate(R.layout.label_right_item, viewGroup, false);
            viewHolder = new LabelViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LabelViewHolder) view.getTag();
        }

        viewHolder.textView.setText(subFilters.get(position).getText());
        // The string comparison expects each option's searchType to be non-null.
        if (subFilters.get(position).getSearchType().equals("1")) {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.textView.setBackgroundResource(R.drawable.shape_rectangle_border_one_red);
        } else {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.commontextcolor));
            viewHolder.textView.setBackgroundResource(R.drawable.shape_rectangle_border_one_gary);
        }

        viewHolder.textView.setClickable(true);
        // The listener is set again on every bind so a recycled label acts on its current
        // position.
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the tapped option and clears all the others. With three options, tapping
                // index 1 leaves "0", "1", "0".
                for (int i = 0; i < subFilters.size(); i++) {
                    if (position == i) {
                        subFilters.get(i).setSearchType("1");
                    } else {
                        subFilters.get(i).setSearchType("0");
                    }
                }
                // Redraws every label so the old selection loses its highlight.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public class LabelViewHolder {
        public TextView textView;
    }
}
