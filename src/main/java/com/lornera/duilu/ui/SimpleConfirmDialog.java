/*
 * Shows a confirm/cancel dialog whose message starts as the unfollow-confirmation string and can
 * be replaced with setConfirmText. The OK button reports to the registered listener with a result
 * code chosen by the caller. The cancel button only closes the dialog, and the width follows the
 * shorter screen side minus 100 px.
 */
package com.lornera.duilu.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.interfaces.OnItemClickListener;

public class SimpleConfirmDialog extends Dialog implements View.OnClickListener {

	private OnItemClickListener buttonClickListener;
	private TextView confirmText;
	private Context context;
	/**
	 * Sent as the position argument when OK is pressed; it stays 100 unless setButtonClickListener
	 * supplies another value.
	 */
	private int resultCode = 100;

	public SimpleConfirmDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SimpleConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_simple);

		confirmText = (TextView) findViewById(R.id.confirm_tv);
		confirmText.setText(R.string.confirm_unfollow);

		Button okeBtn = (Button) findViewById(R.id.ok_btn);
		okeBtn.setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		int width;
		if (outMetrics.widthPixels < outMetrics.heightPixels) {
			width = outMetrics.widthPixels - 100;
		} else {
			width = outMetrics.heightPixels - 100;
		}
		lp.width = width;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_btn) {
			if (buttonClickListener != null) {
				// resultCode fills the position slot, so a listener shared by several dialogs can
				// tell which one was confirmed.
				buttonClickListener.onItemClick(v, resultCode, null);
				dismiss();
			}
		}

		if (v.getId() == R.id.cancel_btn) {
			dismiss();
		}
	}

	public void setConfirmText(String text) {
		// Works only after construction, because confirmText is bound in initView. It replaces the
		// default string resource.
		confirmText.setText(text);
	}

	/**
	 * 设置点击确定按钮时的回调及回传的类型，默认类型为100
	 */
	public void setButtonClickListener(OnItemClickListener listener, int type) {
		// Replaces any earlier listener and code together; a null listener leaves the OK button
		// without a callback.
		buttonClickListener = listener;
		this.resultCode = type;
	}

}
