/*
 * Asks the user to confirm an identity choice that cannot be changed later, in a dialog sized to
 * the shorter screen side. initView looks up the four views, wires both buttons to onClick and
 * fills in fixed texts. Only the OK button reaches the registered listener, and only after the
 * dialog is dismissed; the other button just closes it so the user can choose again.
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

/**
 * 重新选择身份的确认对话框
 */
public class ReselectConfirmDialog extends Dialog implements
		View.OnClickListener {

	private OnItemClickListener buttonClickListener;
	private TextView titleText;
	private TextView messageText;
	private Button okButton;
	private Button cancelButton;

	private Context context;

	public ReselectConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	private void initView() {
		// fillTexts dereferences all four views looked up below, so it must run after these
		// lookups.
		setContentView(R.layout.dialog);
		titleText = (TextView) findViewById(R.id.txt_title);
		messageText = (TextView) findViewById(R.id.txt_msg);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		fillTexts();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		int width;
		// Same sizing as the other dialogs: shorter screen side minus 100 px.
		if (outMetrics.widthPixels < outMetrics.heightPixels) {
			width = outMetrics.widthPixels - 100;
		} else {
			width = outMetrics.heightPixels - 100;
		}
		lp.width = width;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_ok:
				// The dialog is dismissed before the callback runs; the listener receives position
				// 0 and a null item.
				dismiss();
				if (buttonClickListener != null) {
					buttonClickListener.onItemClick(view, 0, null);
				}
				break;
			default:
				break;
		}
	}

	public void setOnButtonClickListener(OnItemClickListener onBtnClickListener) {
		buttonClickListener = onBtnClickListener;
	}

	/**
	 * This method is public, so calling it again resets the fixed title, button labels and
	 * message, overwriting any text a caller changed.
	 */
	public void fillTexts() {
		titleText.setText("对路提示");
		okButton.setText("确定");
		cancelButton.setText("重新选择");
		messageText.setText("身份无法更改,你确定当前的选择吗？");
	}

}
