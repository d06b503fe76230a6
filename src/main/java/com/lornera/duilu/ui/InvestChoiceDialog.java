/*
 * Shows a two-button choice dialog whose width follows the shorter screen side. Either button
 * hands the clicked view to one registered listener and then closes the dialog, so the caller
 * tells the two choices apart by the view it receives.
 */
package com.lornera.duilu.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.lornera.duilu.R;
import com.lornera.duilu.interfaces.OnItemClickListener;

/**
 * 投资方式选择对话框
 */
public class InvestChoiceDialog extends Dialog implements View.OnClickListener {

	/**
	 * Optional; while it is null a click only dismisses the dialog.
	 */
	private OnItemClickListener buttonClickListener;

	private Context context;

	public InvestChoiceDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public InvestChoiceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_invest);

		Button aloneBtn = (Button) findViewById(R.id.alone_btn);
		aloneBtn.setOnClickListener(this);
		Button togetherBtn = (Button) findViewById(R.id.together_btn);
		togetherBtn.setOnClickListener(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		int width;
		// Width is the shorter screen side minus 100 px, so the dialog fits in both orientations:
		// a 1080x1920 screen gives 980, and 1920x1080 also gives 980.
		if (outMetrics.widthPixels < outMetrics.heightPixels) {
			width = outMetrics.widthPixels - 100;
		} else {
			width = outMetrics.heightPixels - 100;
		}
		lp.width = width;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

	}

	public void setButtonClickListener(OnItemClickListener onButtonClickListener) {
		buttonClickListener = onButtonClickListener;
	}

	@Override
	public void onClick(View v) {
		if (buttonClickListener != null) {
			// Both buttons pass position 0 and a null item, so the listener must check v.getId()
			// to know which choice was made.
			buttonClickListener.onItemClick(v, 0, null);
		}

		dismiss();
	}

}
