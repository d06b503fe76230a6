/*
 * Shows a user's avatar, name, signature, position and company on one page. createView inflates
 * the layout and keeps each view in a field, and bindUser later fills the text views from a
 * UserBean. bindUser then passes the avatar URL to loadAvatar, which queues an asynchronous load
 * through the Universal Image Loader singleton. That singleton has to be configured before the
 * first load.
 */
package com.lornera.duilu.fragment.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.ui.CircleImageView;

public class UserProfilePage extends BasePage{

	private CircleImageView avatarView;
	private TextView nameView;
	private TextView signatureView;
	private TextView positionView;
	private TextView companyView;
	
	public UserProfilePage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		View view = View.inflate(context, R.layout.userpage_one, null);
		avatarView = (CircleImageView) view.findViewById(R.id.userinfo_img);
		nameView = (TextView) view.findViewById(R.id.tv_user_name);
		signatureView = (TextView) view.findViewById(R.id.tv_signature_name);
		positionView = (TextView) view.findViewById(R.id.tv_position);
		companyView = (TextView) view.findViewById(R.id.tv_company);
		
		return view;
	}
	
	public void bindUser(UserBean user){
		// A null user leaves the page unchanged, including the avatar.
		if(user != null){
			nameView.setText(user.getUserName());
			signatureView.setText(user.getUserSignature());
			// Position and company fall back to the 未填写 placeholder when null or empty, while name
			// and signature are set exactly as given.
			if(TextUtils.isEmpty(user.getUserPosition())){
				positionView.setText("职务: 未填写");
			}else{
				positionView.setText("职务: " + user.getUserPosition());
			}
			
			if(TextUtils.isEmpty(user.getUserCompany())){
				companyView.setText("公司: 未填写");
			}else{
				companyView.setText("公司: " + user.getUserCompany());
			}
			
			loadAvatar(user.getImageUrl(), avatarView);
		}
	}
	
	/**
	 * A new options object is built on every call. A fade-in time of 0 ms means the loaded avatar
	 * replaces the default icon with no visible fade.
	 */
	protected void loadAvatar(String imageUrl, final CircleImageView imageView){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.userhead_default_icon) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.userhead_default_icon) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.userhead_default_icon) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
                .displayer(new FadeInBitmapDisplayer(0))// 图片加载好后渐入的动画时间
                .build();
        
        // The call returns before the image arrives, so bindUser never waits on the network.
        ImageLoader.getInstance().displayImage(
        		imageUrl
                ,imageView
                ,options
                );
	}

}
