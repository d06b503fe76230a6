/*
 * A LinearLayout that adds a view for every adapter row as a plain child followed by a divider,
 * with no scrolling or view reuse. setAdapter moves the DataSetObserver to the new adapter and
 * builds the rows, and each later data change runs refreshViews again. refreshViews appends only
 * the new rows when the count grows and otherwise rebuilds all children. Divider color, thickness
 * and row background come from XML attributes.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lornera.duilu.R;

/**
 * 不可滑动的列表
 */
public class ExpandLinearLayout extends LinearLayout {

    private BaseAdapter adapter;

    private int dividerSize;//divider大小
    private int dividerColor;//divider颜色
    private int itemBackground;//子item背景图
    private OnItemClickListener itemClickListener;
    /**
     * Rebuilds the children whenever the registered adapter reports a data change.
     */
    private DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            refreshViews();
        }
    };

    /**
     * This constructor skips readAttributes, so the divider size and color are 0 and rows get
     * background resource 0, which clears their background.
     */
    public ExpandLinearLayout(Context context) {
        super(context);
    }

    public ExpandLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context,AttributeSet attrs){
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.ExpandLinearLayout);
        // Read by index in styleable order: color falls back to white, thickness to 1 pixel, and
        // row background to list_item_selector.
        dividerColor=typedArray.getColor(0, context.getResources().getColor(R.color.white));
        dividerSize=(int) typedArray.getDimension(1, 1f);
        itemBackground=typedArray.getResourceId(2, R.drawable.list_item_selector);
        typedArray.recycle();
    }
    /**
     * 设置 adapter
     */
    public void setAdapter(BaseAdapter dynamicProductsAdapter) {
        // Unregisters the old adapter so its changes no longer rebuild this layout; the new
        // adapter must not be null, because it is registered right after.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = dynamicProductsAdapter;
        refreshViews();
        adapter.registerDataSetObserver(observer);
    }

    /**
     * 从 adapter 刷新视图
     */
    private void refreshViews() {
        // With no adapter, the existing children are left as they are.
        if (adapter == null) {
            return;
        }
        int childCount = getChildCount();
        int adapterCount = adapter.getCount();
        // Each row adds a view and a divider, so six children mean three rows; an adapter of five
        // then adds rows 3 and 4. This count is right only while every child came in such a pair.
        int shownCount = childCount / 2;
        if (adapterCount > shownCount) {
            for (int i = shownCount; i < adapterCount; i++) {
                addItemAt(i);
                addDivider();
            }
        } else {
            removeAllViews();
            for (int i = 0; i < adapterCount; i++) {
                addItemAt(i);
                addDivider();
            }
        }
    }

    /**
     * 添加指定位置的元素
     *
     * @param i 位置
     */
    private void addItemAt(final int i) {
        // No view is passed for reuse, so the adapter creates a new one each time; a null result
        // is skipped but its divider is still added.
        View view = adapter.getView(i, null, this);
        if (view != null) {
            view.setBackgroundResource(itemBackground);
            addView(view);
            // The clicked position is the index captured when the row was added.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, i);
                    }
                }
            });
        }
    }

    /**
     * 添加divider
     */
    public void addDivider() {
        // The divider takes dividerSize across the layout's orientation and fills the other
        // direction.
        View divider = new View(getContext());
        divider.setBackgroundColor(dividerColor);
        LayoutParams params = null;
        if (getOrientation() == LinearLayout.VERTICAL) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, dividerSize);
        } else {
            params = new LayoutParams(dividerSize, LayoutParams.MATCH_PARENT);
        }
        addView(divider, params);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * 添加其他无关View
     */
    public void appendView(View view){
        addView(view);
    }
    public interface OnItemClickListener {
        void onItemClick(View v, int i);
    }

}
