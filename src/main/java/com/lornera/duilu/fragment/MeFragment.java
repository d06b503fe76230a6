/*
 * Builds the personal screen: a settings list whose header holds a two-page user-info pager, page
 * dots and three counters. onAttach requires the host activity to implement
 * OnIndexChangedListener. onViewCreated builds the header and list, and onActivityCreated, which
 * runs after it, binds the current user, shows the counters cached per user id and requests fresh
 * ones. statsCallback displays the fresh counts and re-caches them. onResume rebinds the user and,
 * when the avatar URL has changed, loads the avatar as the pager background. onDestroyView
 * recycles that bitmap and clears the URL so the next resume loads it again.
 */
package com.lornera.duilu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.MyFansActivity;
import com.lornera.duilu.activity.MyFollowedActivity;
import com.lornera.duilu.activity.setting.AboutUsActivity;
import com.lornera.duilu.activity.setting.FeedBackActivity;
import com.lornera.duilu.activity.setting.PersonalSettingActivity;
import com.lornera.duilu.activity.setting.PreferenceActivity;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.fragment.userinfo.BasePage;
import com.lornera.duilu.fragment.userinfo.UserContactPage;
import com.lornera.duilu.fragment.userinfo.UserProfilePage;
import com.lornera.duilu.interfaces.OnIndexChangedListener;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.utils.BitmapUtils;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ShareUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我
 */
public class MeFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View headerView;
	private ViewPager bannerPager;
	private RelativeLayout interviewLayout;
	private RelativeLayout concernLayout;
	private RelativeLayout fansLayout;
	private TextView interviewCountView;
	private TextView concernCountView;
	private TextView fansCountView;
	private ListView listView;
	private PreferenceAdapter preferenceAdapter;
	private ImageView settingButton;
	private OnIndexChangedListener switchListener;
	/**
	 * URL of the avatar already shown as the pager background. onResume skips loading while the
	 * user's URL still matches it.
	 */
	private String loadedAvatarUrl = null;
	/**
	 * The processed avatar, kept so that onDestroyView can recycle it.
	 */
	private Bitmap avatarBitmap = null;
	private ViewGroup pointGroup;

	// 通过imageLoader来加载图片
	private ImageLoader imageLoader;
	/**
	 * Caches images on disk and in memory and decodes them as RGB_565, which uses two bytes per
	 * pixel instead of four.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.displayer(new SimpleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// viewpager 列表
	private UserProfilePage userInfoPage;
	private UserContactPage userStatsPage;
	/**
	 * Holds exactly the two user-info pages. It is cleared and refilled in loadUserData and shared
	 * with PageAdapter.
	 */
	List<BasePage> pages = new ArrayList<BasePage>();

	/**
	 * Shows the three counts and stores them under keys prefixed with the user id, so cached
	 * counts are never shown for a different account. fastjson's getIntValue gives 0 for a missing
	 * key. Failures keep whatever counts are on screen.
	 */
	ResponseCallback statsCallback = new ResponseCallback(){
		@Override
		public void onSuccess(int statusCode, HttpResponse response){
			JSONObject jsonObject = response.data;
			int chatCount = jsonObject.getIntValue("chat_count");
			int followCount = jsonObject.getIntValue("follow_count");
			int fansCount = jsonObject.getIntValue("fans_count");
			showCounts(chatCount, followCount, fansCount);

			// 缓存下来
			String userId = UserManager.getInstance().getUserId();
			PrefsUtils.putInt(userId + "_chat_count", chatCount);
			PrefsUtils.putInt(userId + "_follow_count", followCount);
			PrefsUtils.putInt(userId + "_fans_count", fansCount);
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content)
		{

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a message naming the activity if it does not implement the listener,
			// because onClick relies on it.
			switchListener = (OnIndexChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SwitchToInterviewInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Icons and titles come from parallel resource arrays. The loop runs over the icon count,
		// so the title array must be at least as long. The TypedArray must be recycled after use.
		TypedArray icons = getResources().obtainTypedArray(
				R.array.preference_list_icon);
		String[] titles = getResources().getStringArray(
				R.array.preference_list_title);
		List<PreferenceItem> preferences = new ArrayList<PreferenceItem>();
		for (int i = 0; i < icons.length(); i++) {
			PreferenceItem preference = new PreferenceItem(
					icons.getResourceId(i, 0), titles[i]);
			preferences.add(preference);
		}
		icons.recycle(); // 回收
		preferenceAdapter = new PreferenceAdapter(preferences);
		// The header is added before setAdapter. It takes position 0, so preference rows start at
		// position 1 in onItemClick.
		listView.addHeaderView(headerView);
		listView.setAdapter(preferenceAdapter);
		listView.setOnItemClickListener(this);
	}

	private void initViews(View view) {
		imageLoader = ImageLoader.getInstance();
		headerView = LayoutInflater.from(context).inflate(
				R.layout.preference_header, null);
		bannerPager = (ViewPager) headerView.findViewById(R.id.userinfo_viewpage);
		pointGroup = (ViewGroup) headerView.findViewById(R.id.point_group);
		interviewLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_interview);
		interviewCountView = (TextView) headerView
				.findViewById(R.id.tv_interview_number);
		concernLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_concern);
		concernCountView = (TextView) headerView
				.findViewById(R.id.tv_concern_number);
		fansLayout = (RelativeLayout) headerView.findViewById(R.id.rl_fans);
		fansCountView = (TextView) headerView
				.findViewById(R.id.tv_fans_number);
		listView = (ListView) view.findViewById(R.id.listview);
		settingButton = (ImageView) view.findViewById(R.id.iv_setting);
		interviewLayout.setOnClickListener(this);
		concernLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		settingButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_setting:
			MobclickAgent.onEvent(context, "400800");
			Intent intent = new Intent(context, PersonalSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_interview:
			MobclickAgent.onEvent(context, "400100");
			// Asks the host activity to switch to its tab at index 2 instead of starting an
			// activity.
			switchListener.onIndexChanged(2);
			break;
		case R.id.rl_concern:
			MobclickAgent.onEvent(context, "400200");
			intent = new Intent(context, MyFollowedActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_fans: // 粉丝
			MobclickAgent.onEvent(context, "400300");
			intent = new Intent(context, MyFansActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadUserData();
	}

	private void loadUserData() {

		// Clearing first keeps repeated calls from adding duplicate pages. The pages are then
		// recreated and bound to the current user.
		pages.clear();
		userInfoPage = new UserProfilePage(context);
		userStatsPage = new UserContactPage(context);

		UserBean user = UserManager.getInstance().getUser();

		userInfoPage.bindUser(user);
		userStatsPage.bindUser(user);

		pages.add(userInfoPage);
		pages.add(userStatsPage);

		// One dot per page, with the first one highlighted to match the pager's initial page 0.
		initPoints(pages.size());

		bannerPager.setOnPageChangeListener(new PageChangeListener());
		bannerPager.setAdapter(new PageAdapter(pages));

		String userId = user.getUserId();

		// Cached counts appear at once, before the network reply. They are skipped when there is
		// no user id, and a value never stored reads as 0.
		if (!TextUtils.isEmpty(userId)) {
			int chatCount = PrefsUtils.getInt(userId + "_chat_count", 0);
			int followCount = PrefsUtils.getInt(userId + "_follow_count", 0);
			int fansCount = PrefsUtils.getInt(userId + "_fans_count", 0);
			showCounts(chatCount, followCount, fansCount);
		}
		loadStats();
	}

	/**
	 * Also called from onHiddenChanged, so the counters refresh whenever the fragment is shown
	 * again.
	 */
	private void loadStats() {

		ApiRequests.getBehaviorCount(statsCallback);

    }

	// 初始化表示点
	private ImageView pointView = null;
	/**
	 * One dot per page, indexed by onPageSelected.
	 */
	private ImageView[] pointViews = null;

	/**
	 * Rebuilds the dots from scratch. The sizes (22 by 22, margins 7 and 20) are raw pixels,
	 * because LayoutParams takes pixel values.
	 */
	public void initPoints(int count) {
		pointGroup.removeAllViews();
		int imageCount = count;
		pointViews = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			pointView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(22, 22);
			params.topMargin = 7;
			params.bottomMargin=7;
			params.leftMargin = 20;
			pointView.setLayoutParams(params);
			pointViews[i] = pointView;
			if (i == 0) {
				pointViews[i].setBackgroundResource(R.drawable.point_enable);
			} else {
				pointViews[i].setBackgroundResource(R.drawable.point_normal);
			}
			pointGroup.addView(pointViews[i]);
		}
	}

	private void showCounts(int chatCount, int followCount, int fansCount) {
		interviewCountView.setText(String.valueOf(chatCount));
		concernCountView.setText(String.valueOf(followCount));
		fansCountView.setText(String.valueOf(fansCount));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadStats();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UserBean user = UserManager.getInstance().getUser();

		// Rebinds both pages in case the profile changed while another screen was in front.
		userInfoPage.bindUser(user);
		userStatsPage.bindUser(user);

		final String imageUrl = user.getImageUrl();

		// TextUtils.equals accepts nulls. After onDestroyView the stored URL is null, so any
		// non-null avatar URL is loaded again, while a null URL is never loaded.
		if (!TextUtils.equals(imageUrl, loadedAvatarUrl)) {

			imageLoader.loadImage(imageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String s, View view,
						Bitmap bitmap) {
					if (bitmap != null) {
						// The processed copy, not the loader's bitmap, becomes both the pager
						// background and avatarBitmap, so only this copy is recycled later.
						Bitmap newBitmap = BitmapUtils.processBitmap(bitmap,100,200,200);
						SoftReference<Bitmap> bitmapCache = new SoftReference<Bitmap>(
								newBitmap);
						// The ImageView is used only to turn the bitmap into a Drawable for the
						// pager background.
						ImageView imageView = new ImageView(context);
						imageView.setImageBitmap(bitmapCache.get());
						bannerPager.setBackgroundDrawable(imageView.getDrawable());
						// The URL is recorded only after a successful load, so a failed or
						// cancelled load is tried again on the next resume.
						loadedAvatarUrl = imageUrl;
						avatarBitmap = newBitmap;
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});
		}
	};

	/**
	 * One settings row: an icon resource id paired with its title.
	 */
	private class PreferenceItem {
		public String title;
		public int iconResId;

		public PreferenceItem(int imageId, String title) {
			this.iconResId = imageId;
			this.title = title;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView titleView;
		public ImageView iconView;
	}

	private class PreferenceAdapter extends BaseAdapter {

		private List<PreferenceItem> preferences;

		public PreferenceAdapter(List<PreferenceItem> preferences) {
			this.preferences = preferences;
		}

		@Override
		public int getCount() {
			return preferences.size();
		}

		@Override
		public Object getItem(int position) {
			return preferences.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list passes one in, then fills the icon and title from the
		 * item at position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_preference_list, null);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.preference_image);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.preference_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.iconView.setImageResource(preferences.get(position).iconResId);
			viewHolder.titleView.setText(preferences.get(position).title);
			return convertView;
		}
	}

	/**
	 * viewPager左右滑动的适配器
	 */
	private class PageAdapter extends PagerAdapter {

		private List<BasePage> pageList;

		/**
		 * Keeps the same list instance as the pages field, not a copy.
		 */
		public PageAdapter(List pages) {
			this.pageList = pages;
		}

		@Override
		public int getCount() {
			return pageList == null ? 0 : pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's root view serves as its own key object, so instantiateItem returns that
			// view.
			return view == obj;
		}

		/**
		 * Attaches the page's root view to the pager and returns it as the key that destroyItem
		 * later detaches.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageList.get(position)
					.getRootView(), 0);
			return pageList.get(position).getRootView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageList.get(position)
					.getRootView());
		}
	}

	/**
	 * viewPager数据改变的监听
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// 取余后的索引，得到新的page的索引
			int newIndex = index % pointViews.length;
			pointViews[newIndex].setBackgroundResource(R.drawable.point_enable);// 设置新页面索引的点为选中状态
			// 不选中
			for (int i = 0; i < pointViews.length; i++) {
				if (newIndex != i) {
					pointViews[i].setBackgroundResource(R.drawable.point_normal);
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions count the header as 0, so positions 1 to 4 are the first four settings rows. A
		// tap on the header or any other position does nothing.
		switch (position) {
		case 1:
			MobclickAgent.onEvent(context, "400400");
			Intent intent = new Intent(context,PreferenceActivity.class);
			startActivity(intent);
			break;
		case 2:
			MobclickAgent.onEvent(context, "400500");
			shareApp();
			break;
		case 3:
			MobclickAgent.onEvent(context, "400600");
			intent = new Intent(context, FeedBackActivity.class);
			startActivity(intent);
			break;
		case 4:
			MobclickAgent.onEvent(context, "400700");
			intent = new Intent(context, AboutUsActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Builds a share payload with fixed title, text, icon and target link, then opens the share
	 * panel listing the media returned by ShareUtils.
	 */
	private void shareApp() {
		List<SharePanelAdapter.ShareMedia> medias = ShareUtils.getShareMedias(context);
		ShareBean bean = new ShareBean();
		bean.setTitle("对路是为创新项目成长与企业家合作投资提供服务的互联网产品");
		bean.setContent("上对路，领投跟投创新项目。交朋友、谈创新，与明星企业家做合伙人！");
		bean.setImgRes(R.drawable.icon_share);
		bean.setTargetUrl("http://api.app-host.example/?c=main&m=app_dl");
		new SharePanelDialog(getActivity(),R.style.dialog,medias,bean).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 降低图片在内存中对资源的占用
		if (avatarBitmap!= null &&
                !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		// Clearing the URL forces onResume to reload the avatar, since the recycled bitmap can no
		// longer be shown.
		loadedAvatarUrl = null;
	}
}
