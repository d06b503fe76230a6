/*
 * Shows one foundation's profile, fetched by the "fid" intent extra. onCreate runs initView to
 * find views and hide the action buttons on the user's own foundation, then loadFoundation
 * requests the details and bindFoundation fills in the name, logo, summary, member grid and three
 * product lists. Until that request succeeds the foundation field is null, so recommend, the chat
 * fallback and share check it first. The canFollow and followed flags are shared between button
 * taps and the follow and unfollow network callbacks. Chat results (request code 200) and
 * social-login results both come back through onActivityResult.
 */
package com.lornera.duilu.activity.foundation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.MemberGridAdapter;
import com.lornera.duilu.adapter.ProductListAdapter2;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.interfaces.OnItemClickListener;
import com.lornera.duilu.model.BaseMember;
import com.lornera.duilu.model.Foundation;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.rongyun.RongUserManager;
import com.lornera.duilu.rongyun.RongApi;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.SimpleConfirmDialog;
import com.lornera.duilu.ui.ExpandLinearLayout;
import com.lornera.duilu.ui.NoScrollGridView;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.UserLinearLayout;
import com.lornera.duilu.utils.BitmapUtils;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ShareUtils;

import io.rong.imkit.RongIM;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金详情页
 */
public class FoundationDetailActivity extends BaseActivity implements View.OnClickListener,ExpandLinearLayout.OnItemClickListener,TitleView.OnTitleClickListener{
    private static final String tag = FoundationDetailActivity.class.getSimpleName();
    /**
     * Read from the "fid" extra in initView; it is sent with every request, used for chat and
     * share, and compared with the signed-in user's id by isOwnFoundation.
     */
    private String foundationId;
    /**
     * Stays null until getFoundationDetail succeeds, or for good if it fails; recommend, the chat
     * fallback, isFundMember and prepareShare all test it before use.
     */
    private Foundation foundation;
    private ImageLoader imageLoader;
    /**
     * Cleared when a follow or unfollow request starts and set back when that request finishes,
     * so taps that come in meanwhile are ignored in onClick.
     */
    private boolean canFollow = true;
    /**
     * Set when bindFoundation sees "1" from getIsFollowed or when a follow succeeds, and cleared
     * when an unfollow succeeds; a follow-button tap asks to unfollow when true and follows when
     * false.
     */
    private boolean followed;
    private CommonLoadingView loadingView;
    private SimpleConfirmDialog confirmDialog;

    private TextView extendTv;
    private ImageView extendImg;
    private TextView descriptionTv;
    /**
     * Starts true to match the 180-degree arrow rotation applied in initView; only the
     * extend_layout branch of onClick toggles it.
     */
    private boolean expanded = true;
    private Button followButton;
    private TitleView titleView;
    /**
     * Bitmap derived from the loaded logo for the header background, held here so onDestroy can
     * recycle it.
     */
    private Bitmap logoBitmap;
    /**
     * Built once by prepareShare, and only after the foundation has loaded; while it is null a
     * share tap does nothing.
     */
    private SharePanelDialog sharePanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation_detail);
        // initView must run first, because it sets foundationId, which loadFoundation sends, and
        // finds loadingView and followButton, which the callbacks use.
        initView();
        loadFoundation();
    }

    /**
     * On the user's own foundation the chat, recommend and follow buttons are hidden and get no
     * click listener, so those actions cannot start from this screen.
     */
    private void initView() {
        foundationId = getIntent().getStringExtra("fid");
        imageLoader = ImageLoader.getInstance();
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);
        LinearLayout extendLayout = (LinearLayout) findViewById(R.id.extend_layout);
        extendLayout.setOnClickListener(this);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        loadingView.showLoading();

        extendTv = (TextView) findViewById(R.id.extend_tv);
        extendImg = (ImageView) findViewById(R.id.extend_img);
        // Rotating the arrow to 180 here matches expanded starting as true.
        extendImg.animate().rotation(180).setDuration(150);
        descriptionTv = (TextView) findViewById(R.id.description_tv);
        confirmDialog=new SimpleConfirmDialog(this,R.style.dialog);

        Button chatBtn = (Button) findViewById(R.id.chat_button);
        Button recommendBtn = (Button) findViewById(R.id.recommend_button);
        followButton = (Button) findViewById(R.id.follow_button);
        if(isOwnFoundation()){
            chatBtn.setVisibility(View.GONE);
            recommendBtn.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }else{
            chatBtn.setOnClickListener(this);
            recommendBtn.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chat_button:
                startChat();
                break;
            case R.id.recommend_button:
                if(!isOwnFoundation()&&foundation!=null){
                    IntentHelper.openRecommend(this,foundationId,foundation.getName(),"foundation");
                }
                break;
            case R.id.follow_button:
                // While canFollow is false a follow or unfollow request is still in flight, so the
                // tap is dropped; an unfollow has to be confirmed in a dialog first.
                if(this.canFollow&&!isOwnFoundation()){
                    if(followed){
                        showUnfollowConfirm();
                    }else{
                        MobclickAgent.onEvent(this,"200703");
                        follow();
                    }
                }
                break;
            case R.id.extend_layout://展开-收起
                if(!expanded){//做展开操作
                    // Expanding raises the line cap to 200, and collapsing sets it back to 4, so
                    // the arrow, the label and the flag must change together.
                    descriptionTv.setMaxLines(200);
                    extendTv.setText(getString(R.string.collapse));
                    extendImg.animate().rotation(180).setDuration(150);
                    expanded = true;
                }else{//做收起操作  恢复到4行
                    expanded = false;
                    descriptionTv.setMaxLines(4);
                    extendTv.setText(R.string.expansion);
                    extendImg.animate().rotation(0).setDuration(150);
                }
                break;
            case R.id.more://更多
                // The tag comes from the "more" row that bindFoundation appends to a list holding
                // more than 9 items; for example, 12 lead products give tag "lead", which opens
                // the product list with type "0", while "ever" passes "1".
                String tag = (String) v.getTag();
                if ("member".equals(tag)) {
                    IntentHelper.openMemberList(this,foundationId);
                } else if ("lead".equals(tag)) {
                    IntentHelper.openProductList(this, foundationId, "0");
                }else if ("ever".equals(tag)) {
                    IntentHelper.openProductList(this, foundationId, "1");
                }else if ("follow".equals(tag)) {
                    IntentHelper.openFollowList(this, foundationId);
                }
                break;
            default:
                break;
        }
    }

	/**
	 * When RongUserManager allows a direct chat, this sends recommendProduct and opens a private
	 * chat; otherwise, once details are loaded, it opens the chat screen for a result.
	 */
	private void startChat() {
		if(RongUserManager.getInstance().canChatWith(foundationId)){
			MobclickAgent.onEvent(this,"200301");
			RongApi.recommendProduct(foundationId, "", null);
			RongIM instance = RongIM.getInstance();
		    if (instance != null) {
                instance.startPrivateChat(this, foundationId, "");
				// The detail screen closes only when a RongIM instance existed and the private
				// chat was started.
				this.finish();
			}
		}else if(foundation!=null){
			RongUserInfo userInfo =new RongUserInfo(foundationId, foundation.getName(), foundation.getLogoImg(), foundation.getUserType(), "", "", "", "");
			// Request code 200 is the value that onActivityResult matches to log the event and
			// send recommendProduct after this screen returns.
			IntentHelper.openChatForResult(this, userInfo,200);
		}
	}

    /**
     * Clears canFollow until the callback arrives. On success it switches the button text and sets
     * followed. On failure it shows the server message and leaves followed unchanged, so the next
     * tap tries the follow again.
     */
    private void follow() {
        canFollow = false;
        ApiClient.followFoundation(foundationId, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                showToastById(R.string.follow_success);
                followButton.setText(getString(R.string.has_followed));
                canFollow = true;
                followed = true;
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String msg) {
                showToast(msg);
                canFollow = true;
            }
        });
    }

    private void showUnfollowConfirm() {
        confirmDialog.setConfirmText(getString(R.string.confirm_unfollow));
        // The unfollow request is sent from the dialog's button callback and not when the dialog
        // opens, so it waits for the user to confirm.
        confirmDialog.setButtonClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int type, String contact) {
                MobclickAgent.onEvent(FoundationDetailActivity.this,"200704");
                unfollow();
            }
        }, 0);
        confirmDialog.show();
    }

    /**
     * Mirrors follow: taps are blocked while the request runs, and followed and the button text
     * change only on success.
     */
    private void unfollow() {
        canFollow = false;
        ApiClient.unfollowFoundation(foundationId, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                followButton.setText(getString(R.string.add_follow));
                canFollow = true;
                followed = false;
                showToastById(R.string.has_unfollowd);
            }
            @Override
            public void onFailure(int statusCode, Throwable e, String msg) {
                showToast(msg);
                canFollow = true;

            }
        });
    }

    /**
     * On success the data is parsed into foundation and bound, the loading view is hidden and an
     * event carrying the foundation name is logged. On failure the loading view shows an error for
     * the status code and foundation stays null.
     */
    private void loadFoundation() {
        ApiClient.getFoundationDetail(foundationId, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject obj = response.data;
                // The data object is written back to a JSON string and parsed again with fastjson
                // into a Foundation.
                foundation = JSONObject.parseObject(obj.toJSONString(), Foundation.class);
                bindFoundation();
                loadingView.hide();
                Map<String,String> param=new HashMap<String, String>();
                param.put("foundation_name",foundation.getName());
                MobclickAgent.onEvent(getApplicationContext(), "200700",param);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String msg) {
                loadingView.showError(statusCode);
            }
        });
    }

    /**
     * Fills the views from foundation. Each of the member grid and the three product lists is
     * hidden together with its divider when its list is empty. A product list with more than 9
     * items gets an extra "more" row whose tag tells onClick which full list to open.
     */
    private void bindFoundation() {
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        nameTv.setText(foundation.getName());
        final ImageView logImg = (ImageView) findViewById(R.id.logo_image);
        final ImageView backHeadImg = (ImageView) findViewById(R.id.logo_back_image);
        DisplayImageOptions options= AppUtils.createOptions(new SimpleBitmapDisplayer(), R.drawable.default_170);
        imageLoader.displayImage(foundation.getLogoImg(),logImg,options,new ImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The listener gets its context from the logo view, which belongs to this
                // activity; when the screen is already finishing, no background bitmap is made.
                Activity activity= (Activity) view.getContext();
                if(bitmap!=null&&!activity.isFinishing()){
                    // The derived bitmap is shown behind the header and kept in logoBitmap for
                    // onDestroy.
                    Bitmap newBitmap = BitmapUtils.makeBackgroundBitmap(bitmap, 100, 200, 200);
                    SoftReference<Bitmap> bitmapCache = new SoftReference<Bitmap>(newBitmap);
                    backHeadImg.setImageBitmap(bitmapCache.get());
                    logoBitmap=newBitmap;
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });

        TextView descriptionTv = (TextView) findViewById(R.id.description_tv);
        descriptionTv.setText(foundation.getSummery());
        // Only the exact string "1" marks the foundation as followed; any other value keeps the
        // default button text and leaves followed false.
        if("1".equals(foundation.getIsFollowed())){
            followButton.setText(R.string.has_followed);
            followed=true;
        }

        //基金会成员
        final List<BaseMember> memberList = foundation.getMemberList();
        NoScrollGridView memberListView = (NoScrollGridView) findViewById(R.id.foundation_gridview);
        if(CollectionUtils.isNotEmpty(memberList)) {
            MemberGridAdapter adapter = new MemberGridAdapter(this);
            adapter.setData(memberList);
            memberListView.setAdapter(adapter);
            memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position indexes memberList directly, which lines up because the adapter was
                    // given the same list.
                    BaseMember baseMember = memberList.get(position);
                    String user_id = baseMember.getUser_id();
                    String userType = baseMember.getUserType();
                    if(!TextUtils.isEmpty(user_id)){
                        IntentHelper.openUserDetail(FoundationDetailActivity.this, user_id, userType);
                    }
                }
            });
        }else{
            findViewById(R.id.member_line).setVisibility(View.GONE);
            memberListView.setVisibility(View.GONE);
        }

        //基金会领投项目
        List<Foundation.ProductItem> leadInvestingProducts = foundation.getLeadInvestingProducts();
        // Lead-investing rows go to this activity's onItemClick. With 10 items a "more" row tagged
        // "lead" is appended, and with 9 none is.
        if(CollectionUtils.isNotEmpty(leadInvestingProducts)){
            ExpandLinearLayout productListView = (ExpandLinearLayout) findViewById(R.id.lead_investing_product_list);
            ProductListAdapter2 adapter = new ProductListAdapter2(this, "1");
            adapter.setData(leadInvestingProducts);
            productListView.setAdapter(adapter);
            productListView.setOnItemClickListener(this);
            if(leadInvestingProducts.size()>9){
                View moreView = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                moreView.setOnClickListener(this);
                moreView.setTag("lead");
                productListView.appendView(moreView);
            }
        }else{
            findViewById(R.id.lead_investing_product_list_line).setVisibility(View.GONE);
            findViewById(R.id.lead_investing_product_layout).setVisibility(View.GONE);
        }

        final List<Foundation.ProductItem> everInvestedProducts = foundation.getEverInvestedProducts();
        if(CollectionUtils.isNotEmpty(everInvestedProducts)){
            ExpandLinearLayout productListView = (ExpandLinearLayout) findViewById(R.id.invested_list);
            ProductListAdapter2 adapter = new ProductListAdapter2(this, "1");
            adapter.setData(everInvestedProducts);
            productListView.setAdapter(adapter);
            // Rows in this list open a product only when product_id is non-empty and isClickable
            // is exactly "1"; the index is taken straight into everInvestedProducts.
            productListView.setOnItemClickListener(new ExpandLinearLayout.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int index) {
                    Foundation.ProductItem productItem = everInvestedProducts.get(index);
                    String product_id = productItem.product_id;
                    String isClickable = productItem.isClickable;
                    if(!TextUtils.isEmpty(product_id)&& TextUtils.equals(isClickable,"1")){
                        IntentHelper.openProductDetail(FoundationDetailActivity.this, product_id);
                    }
                }
            });
            if(everInvestedProducts.size()>9){
                View moreView = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                moreView.setOnClickListener(this);
                moreView.setTag("ever");
                productListView.appendView(moreView);
            }
        }else{
            findViewById(R.id.ever_invested_products_line).setVisibility(View.GONE);
            findViewById(R.id.ever_invested_products_layout).setVisibility(View.GONE);
        }

        List<Foundation.ProductItem> followedProducts = foundation.getFollowedProducts();
        // The followed list builds its adapter with type "0" rather than "1", routes row clicks to
        // onItemClick and tags its "more" row "follow".
        if(CollectionUtils.isNotEmpty(followedProducts)){
            ExpandLinearLayout productListView = (ExpandLinearLayout) findViewById(R.id.follow_product_list);
            ProductListAdapter2 adapter = new ProductListAdapter2(this, "0");
            adapter.setData(followedProducts);
            productListView.setAdapter(adapter);
            productListView.setOnItemClickListener(this);
            if(followedProducts.size()>9){
                View moreView = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                moreView.setTag("follow");
                moreView.setOnClickListener(this);
                productListView.appendView(moreView);
            }
        }else{
            findViewById(R.id.followed_products_line).setVisibility(View.GONE);
            findViewById(R.id.followed_products_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(logoBitmap!=null&&!logoBitmap.isRecycled()){
            logoBitmap.recycle();
            logoBitmap=null;
        }
    }

    @Override
    public void onItemClick(View view, int index) {
		if (view instanceof UserLinearLayout) {
			UserLinearLayout dataView = (UserLinearLayout) view;
			Bundle bundle = dataView.getSavedState();
			if (bundle != null) {
				if(view.getId()== R.id.item_foundation_detail_product_container){
					String product_id = bundle.getString("product_id");
					if(!TextUtils.isEmpty(product_id)){
						IntentHelper.openProductDetail(this, product_id);
					}
				}else if(view.getId()== R.id.item_product_detail_member_container){
					String user_id = bundle.getString("user_id");
					if(!TextUtils.isEmpty(user_id)){
                        String userType = bundle.getString("user_type");
                        IntentHelper.openUserDetail(this, user_id, userType);
                    }
				}
			}
		}
	}

	private boolean isOwnFoundation(){
	    // True when the viewed id equals the signed-in user's id.
	    return foundationId.equals(AccountsManager.getInstance().getUserId());
	}

    private boolean isFundMember() {
        // False while details are not loaded; otherwise true only for the string "1". It decides
        // which share title prepareShare builds.
        return foundation != null && foundation.getIsFundMember().equals("1");
    }
    
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode,resultCode,data);
    if (resultCode == RESULT_OK&&requestCode==200) {
    	MobclickAgent.onEvent(this,"200701");
    	RongApi.recommendProduct(foundationId, "", null);
    }else{
    	 /** 使用SSO授权必须添加如下代码 */
    	UMSocialService mController = UMServiceFactory.getUMSocialService("com.lornera.duilu.share");
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

    @Override
    public void onTitleClick(View v) {
        if(v.getId()== R.id.titleView_rightmenu_layout){
            share();
        }
    }

    private void share() {
        // prepareShare returns without building anything while details are missing, so the panel
        // may still be null here.
        prepareShare();
        if(this.sharePanel!=null){
            // 标记微信操作为分享
            PrefsUtils.putString("WX_OPERATE_KEY", "share");
            this.sharePanel.show();
        }
    }

    /**
     * Builds the share panel only once, and only when the foundation is loaded; later calls reuse
     * it, so the title and URL reflect the state at the first share.
     */
    private void prepareShare() {
        if(this.foundation!=null&&this.sharePanel==null){
            List<SharePanelAdapter.ShareMedia> medias = ShareUtils.getShareMedias(this, true);
            // Fund members get a title built from the signed-in user's name, and everyone else
            // gets one built from the foundation name.
            final String shareTitle =isFundMember()?"我是"+AccountsManager.getInstance().getUser().getUserName()+", 我们的基金在对路上等你哦！":"我在对路上看到了" + foundation.getName();
            final String shareContent="这里还有很多企业家、投资人和创业家哦！赶紧来认识认识吧！";
            final String wxCircleShareContent=  shareTitle + " , " + shareContent;
            String wxCircleContent = wxCircleShareContent;
            // Text longer than 35 characters is cut to its first 35 and given a trailing ellipsis
            // character; for example, a 50-character string becomes 36 characters, and text of 35
            // or fewer is kept as it is.
            if (!TextUtils.isEmpty(wxCircleShareContent) && wxCircleShareContent.length() > 35) {
                wxCircleContent = wxCircleShareContent.substring(0, 35).concat(
                        "\u2026");
            }

            ShareBean shareBean = new ShareBean();
            String headImg = foundation.getLogoImg();
            shareBean.setContent(shareContent);
            shareBean.setImgUrl(headImg);
            shareBean.setContentType("1");
            shareBean.setTag(foundation.getFid());
            shareBean.setRole(foundation.getUserType());
            shareBean.setWxCircleContent(wxCircleContent);
            shareBean.setTitle(shareTitle);
            String share_user_id = foundation.getFid();
            // FOUNDATION_SHARE_URL is filled as a format string with the foundation fid first and
            // the signed-in user's id second.
            String targetUrl = String.format(ApiUrls.FOUNDATION_SHARE_URL, share_user_id, AccountsManager.getInstance().getUserId());
            LogUtils.debug(tag, targetUrl);
            shareBean.setTargetUrl(targetUrl);
            this.sharePanel = new SharePanelDialog(this,R.style.dialog,medias,shareBean,4);
        }
    }
}
