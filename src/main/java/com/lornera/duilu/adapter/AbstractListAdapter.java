package com.lornera.duilu.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 抽象的用于列表显示的适配器
 *
 */

public abstract class AbstractListAdapter extends BaseAdapter {

    /**
     * 追加数据
     */
    public abstract <T> void appendAll(List<T> dataList);


    /**
     * 替换掉所有数据
     */
    public abstract <T> void replaceAll(List<T> dataList);
}
