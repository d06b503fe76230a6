/*
 * Configures the shared product list for one topic. The topic id and title come from the launching
 * intent, and every page request carries the id. Each response's share fields are kept so that
 * buildShareBean can assemble the share content from them.
 */
package com.lornera.duilu.activity.product;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.ShareBean;

public class ThematicProductListActivity extends BaseProductListActivity {

	private String title = "";
	private String subjectId;
	private String subjectTitle = "";
	private String shareText = "";
	private String shareImg = "";
	private String shareUrl = "";
	
	@Override
	public boolean needsStatusBarTint() {
		return true;
	}
	
	@Override
	public String getTitleText() {
		return title;
	}
	
	@Override
	public void parseIntent(Intent intent) {
		// The extras are read under the keys id and title; subjectId is sent with every product
		// request and used as the share tag.
		subjectId = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
	}
	
	@Override
	protected void handleResponse(JSONObject mObject) {
		subjectTitle = (String) mObject.get("subject_title");
		shareText = (String) mObject.get("share_text");
		shareImg = (String) mObject.get("share_img");
		shareUrl = (String) mObject.get("share_url");
	}

	@Override
	public void requestProducts(int pageNum, int pageSize, ResponseCallback handler) {
		ApiClient.getThematicProducts(pageNum, pageSize, subjectId, handler);
	}

	@Override
	public ShareBean buildShareBean() {
		ShareBean shareBean = new ShareBean();
		String content = "";
		if (!TextUtils.isEmpty(shareText)) {
			// Long text is cut to 200 characters plus an ellipsis; for example, 250 characters
			// become 201.
			if (shareText.length() > 200) {
				content = shareText.substring(0, 200) + "…";
			} else {
				content = shareText;
			}
		}
		// Without a share image URL, the app icon resource is used instead.
		if (TextUtils.isEmpty(shareImg)) {
			shareBean.setImgRes(R.drawable.icon);
		} else {
			shareBean.setImgUrl(shareImg);
		}
		shareBean.setTag(subjectId);
		shareBean.setTitle(subjectTitle);
		shareBean.setContent(content);
		shareBean.setTargetUrl(shareUrl);
		shareBean.setMessageType("4");
		return shareBean;
	}

	@Override
	public String getEmptyMessage() {
		return "暂无专题结果";
	}
}
