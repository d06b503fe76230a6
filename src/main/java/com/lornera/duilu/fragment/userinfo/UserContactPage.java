/*
 * Shows a user's introduction, mobile number and mail on one page: createView inflates the layout
 * and keeps the three text views, and bindUser later fills them from a UserBean.
 */
package com.lornera.duilu.fragment.userinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.model.UserBean;

public class UserContactPage extends BasePage{

	private TextView introView;
	private TextView mobileView;
	private TextView mailView;

	public UserContactPage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		View view = View.inflate(context, R.layout.userpage_two, null);
		introView = (TextView) view.findViewById(R.id.tv_introduction_name);
		mobileView = (TextView) view.findViewById(R.id.tv_mobile);
		mailView = (TextView) view.findViewById(R.id.tv_mail);
		return view;
	}
	
	public void bindUser(UserBean user){
		// A null user leaves every view as it was.
		if(user != null){
			introView.setText(user.getUserIntroduction());
			mobileView.setText("手机: " + user.getWxBindMobile());
			// A null or empty mail shows the 未填写 placeholder after the label instead of a bare
			// label.
			if(TextUtils.isEmpty(user.getMail())){
				mailView.setText("邮箱: 未填写");
			}else{
				mailView.setText("邮箱: " + user.getMail());
			}
		}
	}

}
