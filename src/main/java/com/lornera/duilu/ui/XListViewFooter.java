/*
 * Holds the load-more footer's content row and switches between a hint text and a progress view
 * according to a numeric state. The row's bottom margin is grown and shrunk to show pull distance.
 * The margin, collapse and expand methods all edit the same content view's LinearLayout params, so
 * that view must sit inside a LinearLayout in the inflated layout.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.duilu.R;

public class XListViewFooter extends LinearLayout {
    private TextView hintView;
    private Context context;
	private View progressBar;
	private View contentView;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * State 1 shows the ready hint, and 2 shows only the progress view. Any other value, including
     * 0, shows the normal hint.
     */
    public void setState(int state) {
        hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        if (state == 1) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * 设置底部刷新在底部的显示隐藏高度
     *
     * @param height
     */
    public void setBottomMargin(int height) {
        // Negative heights are ignored, so the margin set here never drops below zero.
        if (height >= 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                    .getLayoutParams();
            lp.bottomMargin = height;
            contentView.setLayoutParams(lp);
        }
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * collapse the footer content to zero height
     */
    public void hideContent() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        // Collapses by height only; the bottom margin keeps its current value.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    public void showContent() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        // Restores the wrapped height, and the margin again adds space below the content.
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    /**
     * 初始化布局
     *
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // All three views are looked up once here, and the other methods assume they were found.
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

}
