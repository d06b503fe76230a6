package com.lornera.duilu.fragment.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.UserBean;

/**
 * First header page: avatar, name, signature, position and company.
 */
public class InterviewPage extends MePage {

    private ImageView avatarView;
    private TextView nameView;
    private TextView signatureView;
    private TextView positionView;
    private TextView companyView;

    public InterviewPage(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = View.inflate(context, R.layout.userpage_one, null);
        avatarView = (ImageView) view.findViewById(R.id.userinfo_img);
        nameView = (TextView) view.findViewById(R.id.tv_user_name);
        signatureView = (TextView) view.findViewById(R.id.tv_signature_name);
        positionView = (TextView) view.findViewById(R.id.tv_position);
        companyView = (TextView) view.findViewById(R.id.tv_company);
        return view;
    }

    @Override
    public void setUser(UserBean user) {
        if (user == null) {
            return;
        }
        nameView.setText(user.getUserName());
        signatureView.setText(user.getUserSignature());
        positionView.setText("职务: " + (TextUtils.isEmpty(user.getUserPosition()) ? "未填写" : user.getUserPosition()));
        companyView.setText("公司: " + (TextUtils.isEmpty(user.getUserCompany()) ? "未填写" : user.getUserCompany()));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.userhead_default_icon)
                .showImageForEmptyUri(R.drawable.userhead_default_icon)
                .showImageOnFail(R.drawable.userhead_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(user.getImageUrl(), avatarView, options);
    }
}
