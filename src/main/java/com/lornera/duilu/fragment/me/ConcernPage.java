package com.lornera.duilu.fragment.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.model.UserBean;

/**
 * Second header page: introduction, mobile and mail.
 */
public class ConcernPage extends MePage {

    private TextView introView;
    private TextView mobileView;
    private TextView mailView;

    public ConcernPage(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = View.inflate(context, R.layout.userpage_two, null);
        introView = (TextView) view.findViewById(R.id.tv_introduction_name);
        mobileView = (TextView) view.findViewById(R.id.tv_mobile);
        mailView = (TextView) view.findViewById(R.id.tv_mail);
        return view;
    }

    @Override
    public void setUser(UserBean user) {
        if (user == null) {
            return;
        }
        introView.setText(user.getUserIntroduction());
        mobileView.setText("手机: " + user.getWxBindMobile());
        mailView.setText("邮箱: " + (TextUtils.isEmpty(user.getMail()) ? "未填写" : user.getMail()));
    }
}
