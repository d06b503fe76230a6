/*
 * Keeps list items in a protected data list that subclasses read in getView, with setData and
 * addData routed through the replaceAll and appendAll overrides of AbstractListAdapter. Both
 * refresh the list after every change. A null list clears the data when replacing and leaves it as
 * it is when appending. Item ids are positions.
 */
package com.lornera.duilu.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：持有一页页加载的数据，setData替换、addData追加。
 * 子类只需实现getView；自己保存数据的子类覆盖replaceAll/appendAll即可。
 */
public abstract class CommonListAdapter<T> extends AbstractListAdapter {

    protected Context context;
    protected List<T> data = new ArrayList<T>();

    public CommonListAdapter() {
    }

    public CommonListAdapter(Context context) {
        this.context = context;
    }

    /** 替换掉所有数据 */
    public void setData(List<? extends T> dataList) {
        replaceAll(dataList);
    }

    /** 追加数据 */
    public void addData(List<? extends T> dataList) {
        appendAll(dataList);
    }

    public List<T> getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> void replaceAll(List<E> dataList) {
        data.clear();
        if (dataList != null) {
            // The cast is unchecked, so a list holding the wrong element type is only caught when
            // one of its items is later read as T.
            data.addAll((List<T>) dataList);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> void appendAll(List<E> dataList) {
        if (dataList != null) {
            data.addAll((List<T>) dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
