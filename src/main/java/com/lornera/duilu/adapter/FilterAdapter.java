/*
 * Shows first-level filter rows. Each row has a title and, when it has options, an inline grid of
 * second-level choices driven by a fresh SubFilterAdapter. The selection state lives in the
 * SubFilterBean objects themselves, so rebuilding a row's grid keeps what was chosen.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.model.FilterBean;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.ui.NoScrollGridView;

import java.util.List;

/**
 * 一级筛选
 */

public class FilterAdapter extends BaseAdapter {

    private Context context;
    private List<FilterBean> filters;
    /**
     * Both fields are overwritten on each getView, so they hold only the last bound row's options
     * and grid adapter.
     */
    private List<SubFilterBean> selectedOptions;
    private SubFilterAdapter subAdapter;
    private LayoutInflater inflater;

    public FilterAdapter(Context context, List<FilterBean> filters) {
        this.context = context;
        this.filters = filters;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return (filters == null || filters.size() == 0) ? 0 : filters.size();
    }

    @Override
    public Object getItem(int i) {
        return filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FilterViewHolder viewHolder = null;
        if (null == view) {
            view = inflater.inflate(R.layout.item_list_filter, viewGroup, false);
            viewHolder = new FilterViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_text);
            viewHolder.gridView = (NoScrollGridView) view.findViewById(R.id.gv_gridview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) view.getTag();
        }

        viewHolder.textView.setText(filters.get(i).getFilter_text());
        selectedOptions = filters.get(i).getOptions();

        //如果二级筛选布局有数据
        if (selectedOptions != null && selectedOptions.size() != 0) {
            viewHolder.gridView.setVisibility(View.VISIBLE);
            // A new grid adapter is made on every bind because a recycled grid may still carry
            // another row's options.
            subAdapter = new SubFilterAdapter(context, selectedOptions);
            viewHolder.gridView.setAdapter(subAdapter);
        } else {
            // GONE rather than INVISIBLE, so a row without options takes no space for the grid.
            viewHolder.gridView.setVisibility(View.GONE);
        }

        return view;
    }

    static class FilterViewHolder {
        public TextView textView;
        public NoScrollGridView gridView;
    }
}
