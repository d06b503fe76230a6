/*
 * Implements a pull-to-refresh header: an outer container with bottom gravity holds an inflated
 * header whose height starts at 0 and changes through setVisibleHeight as the list is dragged.
 * setState moves the header between normal (0), ready (1) and refreshing (2). It swaps the arrow
 * for a progress bar when refreshing and turns the arrow with two preset rotations. currentState
 * keeps the last state, so each transition can pick its animation and repeated calls are ignored.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornera.duilu.R;

/**
 * XListHeader中仅一个ImageView和一个TextView分别显示箭头和提示文字。这里新增了一个LinearLayout作为布局容器，用于控制整个Header显示或者隐藏，因此我们只需要控制这个LinearLayout的height即可，我们在代码里有setVisibleHeight方法，用于设置Header可视化的高度，而这个方法将在下拉刷新时被使用到
 */
public class XListViewHeader extends LinearLayout {
	private LinearLayout	headerView;
	private ImageView		arrowImage;
	private ProgressBar		progressBar;
	private TextView		hintText;
	// 当前状态
	private int				currentState	= 0;
	/**
	 * Length of each arrow rotation, in milliseconds.
	 */
	private final int		animationDuration = 180;
	// 箭头向上的动画
	private Animation		rotateUpAnimation;
	// 箭头向下动画
	private Animation		rotateDownAnimation;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化headerView
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		// 初始化Header layout
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		// 将listview_header视作一个LinearLayout，宽度为match_parent，高度初始为0
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		// Must be added before the findViewById calls below, which search this view's children.
		addView(headerView, lp);
		// 内容贴底部显示
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Both rotations pivot on the arrow's centre. setFillAfter keeps the final angle, so after
		// the upward rotation the arrow stays turned 180 degrees until another animation or
		// clearAnimation.
		rotateUpAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(animationDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(animationDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * 将listview_header（headerView）状态设置为 普通（0），准备刷新（1），
	 * 正在刷新（2）
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Repeated states return early, so calling setState(1) on every drag event starts the
		// rotation only once. Because currentState starts at 0, a first setState(0) changes
		// nothing.
		if (state == currentState) {
			return;
		} else {
			if (state == 2) {
				// 正在刷新
				arrowImage.clearAnimation();
				// 将箭头设置成不可见
				arrowImage.setVisibility(View.INVISIBLE);
				// 将进度条显示出来
				progressBar.setVisibility(View.VISIBLE);
			} else {
				// 将箭头设置成可见
				arrowImage.setVisibility(View.VISIBLE);
				// 将进度条显示成不可见
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
		switch (state) {
			case 0:
				// Going from 1 to 0 plays the rotation back to 0 degrees, and going from 2 to 0
				// clears any leftover rotation so the arrow shows unturned.
				if (currentState == 1) {
					// 从准备刷新回到普通状态，箭头转回向下
					arrowImage.startAnimation(rotateDownAnimation);
				}
				if (currentState == 2) {
					// 从刷新状态回来，清除箭头动画
					arrowImage.clearAnimation();
				}
				hintText.setText(R.string.xlistview_header_hint_normal);
				break;
			case 1:
				// 如果currentState不等于1，向上动画开始执行
				if (currentState != 1) {
					// 将之前的动画清除
					arrowImage.clearAnimation();
					// Entering the ready state drops the old rotation first, then turns the arrow
					// 180 degrees and shows the ready hint.
					arrowImage.startAnimation(rotateUpAnimation);
					hintText.setText(R.string.xlistview_header_hint_ready);
				}
				break;
			case 2:
				hintText.setText(R.string.xlistview_header_hint_loading);
				break;
			default:
				break;
		}
		//将currentState刷新
		currentState = state;
	}

	/**
	 * 设置listview_header显示的高度
	 * 
	 * @param height
	 *            显示的高度，小于0时按0处理
	 */
	public void setVisibleHeight(int height) {
		// Negative values clamp to 0, so a height of -30 hides the header completely.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		lp.height = height;
		// Setting the params again requests a new layout with the changed height.
		headerView.setLayoutParams(lp);
	}

	/**
	 * 获得headerView布局当前的高度
	 */
	public int getVisibleHeight() {
		// Returns the height from the last layout pass, so straight after setVisibleHeight it can
		// still report the previous value.
		return headerView.getHeight();
	}
}
