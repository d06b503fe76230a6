/*
 * Collects free-text feedback and sends it to the server. A tap on save trims the input, rejects
 * empty text with a toast, checks connectivity and then calls ApiRequests.sendFeedback with the
 * shared callback. The callback shows a success toast and closes the screen, or shows the failure
 * message and stays open. The back icon closes the screen.
 */
package com.lornera.duilu.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.NetworkUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backView;
	private EditText contentEdit;
	private TextView saveView;
	/**
	 * Set by onClick just before submitFeedback reads it, so it holds the latest trimmed input
	 * when sent.
	 */
	private String feedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initViews();
		// Listeners can only be attached after initViews has looked up the views.
		setupListeners();
	}

	private void initViews() {
		backView = (ImageView) findViewById(R.id.img_back);
		contentEdit = (EditText) findViewById(R.id.et_text);
		saveView = (TextView) findViewById(R.id.tv_save);
	}

	private void setupListeners() {
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.tv_save:
				// Trimming first means input of only spaces or newlines counts as empty.
				feedbackText = contentEdit.getText().toString().trim();
				if (TextUtils.isEmpty(feedbackText)) {
					Toast.makeText(getApplicationContext(), "请输入意见建议，谢谢！", Toast.LENGTH_SHORT).show();
				} else {
					submitFeedback();
				}
				break;
		}
	}

	private void submitFeedback() {
		// With no network, nothing is sent and the screen stays open for another try.
		if (NetworkUtils.isNetworkAvailable()) {
			ApiRequests.sendFeedback(feedbackText, callback);
		} else {
			Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created along with the activity and reused for every send.
	 */
	ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onSuccess(int statusCode, HttpResponse response) {
			showToast("发送成功");
			finish();
		}

		@Override
		public void onFailure(int statusCode, Throwable e, String msg) {
			// The message is shown as given; the screen stays open so the text can be sent again.
			showToast(msg);
		}
	};
}
