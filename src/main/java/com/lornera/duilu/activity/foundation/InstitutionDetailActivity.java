/*
 * Shows one institution's detail page for the id passed in the "fid" intent extra. onCreate wires
 * the views and then asks the API for the record; on success bindFoundation fills in the name,
 * logo, summary, member grid and three product lists, and on failure the loading view shows an
 * error. The loaded foundation field stays null until that fetch succeeds, so the recommend
 * button, the fallback chat path and sharing all check it first. Follow and unfollow share
 * isFollowed and the followEnabled guard, which blocks repeat taps while a request is pending. The
 * share panel is built once, on first use, and onActivityResult handles both the chat result and
 * the share SSO callbacks.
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
import com.lornera.duilu.rongyun.RongApi;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.rongyun.RongUserManager;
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

public class InstitutionDetailActivity extends BaseActivity implements View.OnClickListener,
        ExpandLinearLayout.OnItemClickListener, TitleView.OnTitleClickListener {

    private static final String TAG = InstitutionDetailActivity.class.getSimpleName();

    /**
     * Set in initViews; bindFoundation looks up the same view id again into a local variable of
     * the same name, so both refer to one TextView.
     */
    private TextView descriptionTv;
    private TextView extendTv;
    private ImageView extendImg;
    private Button followButton;
    private CommonLoadingView loadingView;
    private ImageLoader imageLoader;
    /**
     * Set to true by bindFoundation when the server flag is "1", and changed only by a successful
     * follow or unfollow. onClick uses it to choose between following and asking to unfollow.
     */
    private boolean isFollowed;

    private SimpleConfirmDialog unfollowDialog;

    /**
     * Set to false just before a follow or unfollow request and back to true in both callbacks, so
     * taps on the follow button are ignored while a request is in flight.
     */
    private boolean followEnabled = true;
    /**
     * Starts true, and initViews rotates the arrow to 180 degrees to match. The first tap on
     * extend_layout therefore takes the collapse branch and limits the summary to 4 lines.
     */
    private boolean descriptionExpanded = true;
    /**
     * Null until loadFoundation succeeds. Every path that reads it either checks for null or runs
     * only after the fetch has succeeded.
     */
    private Foundation foundation;
    /**
     * Read from the "fid" extra. It is the id used for every API call, chat and navigation intent,
     * and isSelf compares it with the signed-in user's id.
     */
    private String foundationId;
    /**
     * Built lazily by prepareShare and then reused for every later share tap.
     */
    private SharePanelDialog sharePanel;
    private TitleView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_detail);
        // initViews must run first because it reads foundationId, which loadFoundation passes to
        // the API.
        initViews();
        loadFoundation();
    }

    private void initViews() {
        // Read before anything else in this method because isSelf(), called further down, compares
        // this value.
        foundationId = getIntent().getStringExtra("fid");
        imageLoader = ImageLoader.getInstance();
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);
        LinearLayout extendLayout = (LinearLayout) findViewById(R.id.extend_layout);
        extendLayout.setOnClickListener(this);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        // Stays in the loading state until the getFoundation callback switches it to content or
        // error.
        loadingView.showLoading();
        extendTv = (TextView) findViewById(R.id.extend_tv);
        extendImg = (ImageView) findViewById(R.id.extend_img);
        // Puts the arrow in the expanded position so that it agrees with descriptionExpanded
        // starting as true.
        extendImg.animate().rotation(180).setDuration(150);
        descriptionTv = (TextView) findViewById(R.id.description_tv);
        unfollowDialog = new SimpleConfirmDialog(this, R.style.dialog);
        Button chatBtn = (Button) findViewById(R.id.chat_button);
        Button recommendBtn = (Button) findViewById(R.id.recommend_button);
        followButton = (Button) findViewById(R.id.follow_button);
        // On the user's own institution the chat, recommend and follow buttons are hidden and
        // never get a listener, so onClick never receives their clicks in that case.
        if (isSelf()) {
            chatBtn.setVisibility(View.GONE);
            recommendBtn.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else {
            chatBtn.setOnClickListener(this);
            recommendBtn.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_button:
                startChat();
                break;
            case R.id.recommend_button:
                // foundation is read here, so the tap does nothing until loadFoundation() has
                // succeeded.
                if (isSelf() || foundation == null) {
                    return;
                }
                IntentHelper.openRecommend(this, foundationId, foundation.getName(), "foundation");
                break;
            case R.id.follow_button:
                // Drops the tap while a follow or unfollow request is still pending.
                if (!followEnabled) {
                    return;
                }
                if (isSelf()) {
                    return;
                }
                // For example, if the page loaded with isFollowed "1", the tap opens the confirm
                // dialog, and only confirming it calls unfollow(). Otherwise the tap follows at
                // once.
                if (isFollowed) {
                    showUnfollowConfirm();
                } else {
                    MobclickAgent.onEvent(this, "200703");
                    follow();
                }
                break;
            case R.id.extend_layout:
                if (!descriptionExpanded) {
                    // 如果没展开
                    descriptionTv.setMaxLines(200);
                    extendTv.setText(this.getString(R.string.collapse));
                    extendImg.animate().rotation(180).setDuration(150);
                    descriptionExpanded = true;
                } else {
                    descriptionExpanded = false;
                    descriptionTv.setMaxLines(4);
                    extendTv.setText(R.string.expansion);
                    extendImg.animate().rotation(0).setDuration(150);
                }
                break;
            // Each "more" row appended under a product list carries a tag, and this case picks the
            // destination from that tag. "lead" opens the product list with "0" and "ever" opens
            // it with "1".
            case R.id.more:
                String tag = (String) v.getTag();
                if ("member".equals(tag)) {
                    IntentHelper.openMemberList(this, foundationId);
                } else if ("lead".equals(tag)) {
                    IntentHelper.openProductList(this, foundationId, "0");
                } else if ("ever".equals(tag)) {
                    IntentHelper.openProductList(this, foundationId, "1");
                } else if ("follow".equals(tag)) {
                    IntentHelper.openFollowList(this, foundationId);
                }
                break;
        }
    }

    /**
     * 跳转到融云聊天界面
     */
    private void startChat() {
        // If the chat user cache already knows this id, it sends the recommendProduct call and
        // opens the private chat directly. Otherwise, once the foundation is loaded, it builds the
        // chat user info from it and opens the chat for result with request 200, which
        // onActivityResult handles. If neither condition holds, the tap does nothing.
        if (RongUserManager.getInstance().hasUserInfo(foundationId)) {
            MobclickAgent.onEvent(this, "200301");
            RongApi.recommendProduct(foundationId, "", null);
            // The activity closes only when the chat could actually be started. If RongIM has no
            // instance, the page stays open.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().startPrivateChat(this, foundationId, "");
                this.finish();
            }
        } else if (foundation != null) {
            RongUserInfo info = new RongUserInfo(foundationId, foundation.getName(),
                    foundation.getLogoImg(), foundation.getUserType(),
                    "", "", "", "");
            IntentHelper.openChatForResult(InstitutionDetailActivity.this, info, 200);
        }
    }

    private void follow() {
        // Disabled before the request so that a second tap cannot start a duplicate call. Both
        // callbacks re-enable it.
        followEnabled = false;
        ApiClient.followFoundation(foundationId, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // Only a success changes the label and isFollowed, so after a failure the button
                // keeps its current meaning.
                showToastById(R.string.follow_success);
                followButton.setText(getString(R.string.has_followed));
                followEnabled = true;
                isFollowed = true;
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Shows the server's failure text and leaves isFollowed unchanged.
                showToast(content);
                followEnabled = true;
            }
        });
    }

    private void showUnfollowConfirm() {
        // The dialog is created once in initViews. Its text and listener are set again on each
        // show, so the listener always calls unfollow(). The 0 is passed as given.
        unfollowDialog.setConfirmText(getString(R.string.confirm_unfollow));
        unfollowDialog.setButtonClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int pos, String result) {
                MobclickAgent.onEvent(InstitutionDetailActivity.this, "200704");
                unfollow();
            }
        }, 0);
        unfollowDialog.show();
    }

    /**
     * Unlike follow(), a failure here shows no message; it only re-enables the button, leaving
     * isFollowed true.
     */
    private void unfollow() {
        followEnabled = false;
        ApiClient.unfollowFoundation(foundationId, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                followButton.setText(getString(R.string.add_follow));
                followEnabled = true;
                isFollowed = false;
                showToastById(R.string.has_unfollowd);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                followEnabled = true;
            }
        });
    }

    private void loadFoundation() {
        ApiClient.getFoundation(foundationId, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // The response data is written back out to a JSON string and then parsed into a
                // Foundation object.
                JSONObject obj = response.data;
                foundation = JSONObject.parseObject(obj.toJSONString(), Foundation.class);
                // The views are filled in before the content is shown, so the page never appears
                // half-bound. The analytics event is sent afterwards with the institution name.
                bindFoundation();
                loadingView.showContent();
                Map<String, String> param = new HashMap<String, String>();
                param.put("foundation_name", foundation.getName());
                MobclickAgent.onEvent(getApplicationContext(), "200700", param);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // foundation stays null on this path, so recommend, share and the fallback chat
                // path stay inert.
                loadingView.showError(statusCode);
            }
        });
    }

    /**
     * Fills in the whole page from foundation. Each list section with nothing in it is hidden
     * together with its divider line. Lists with more than 9 entries get an extra "more" row whose
     * tag routes the click in onClick.
     */
    private void bindFoundation() {
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        nameTv.setText(foundation.getName());

        final ImageView logImg = (ImageView) findViewById(R.id.logo_image);
        final ImageView backHeadImg = (ImageView) findViewById(R.id.logo_back_image);
        // default_170 is the placeholder shown until the logo loads.
        DisplayImageOptions options = AppUtils.createDisplayOptions(new SimpleBitmapDisplayer(),
                R.drawable.default_170);

        imageLoader.displayImage(foundation.getLogoImg(), logImg, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Reads the Activity from the view's context and skips the work if the screen is
                // already closing.
                Activity activity = (Activity) view.getContext();
                if (loadedImage != null && !activity.isFinishing()) {

                    // A scaled copy of the logo is placed in the header background and kept in
                    // logoBitmap so that onDestroy can recycle it. The arguments are passed as
                    // given. The SoftReference is read at once while newBitmap still strongly
                    // holds the bitmap, so get() returns that same bitmap.
                    Bitmap newBitmap = BitmapUtils.scaleBitmap(loadedImage, 100, 200, 200);
                    SoftReference<Bitmap> bitmapCache = new SoftReference<Bitmap>(newBitmap);
                    backHeadImg.setImageBitmap(bitmapCache.get());
                    logoBitmap = newBitmap;
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        TextView descriptionTv = (TextView) findViewById(R.id.description_tv);
        descriptionTv.setText(foundation.getSummery());
        // Only the exact string "1" marks the institution as followed. Any other value leaves the
        // layout's label and isFollowed set to false.
        if ("1".equals(foundation.getIsFollowed())) {
            followButton.setText(R.string.has_followed);
            isFollowed = true;
        }
        final List<BaseMember> memberList = foundation.getMemberList();
        NoScrollGridView memberListView = (NoScrollGridView) findViewById(R.id.foundation_gridview);
        if (CollectionUtils.isNotEmpty(memberList)) {
            MemberGridAdapter adapter = new MemberGridAdapter(this);
            adapter.setData(memberList);
            memberListView.setAdapter(adapter);
            memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes memberList directly, which is the same list given to
                    // the adapter. A member with an empty user_id is ignored.
                    BaseMember baseMember = memberList.get(position);
                    String user_id = baseMember.getUser_id();
                    String userType = baseMember.getUserType();
                    if (!TextUtils.isEmpty(user_id)) {
                        IntentHelper.openUserDetail(InstitutionDetailActivity.this, user_id, userType);
                    }
                }
            });
        } else {
            findViewById(R.id.member_line).setVisibility(View.GONE);
            memberListView.setVisibility(View.GONE);
        }
        List<Foundation.ProductItem> leadInvestingProducts = foundation.getLeadInvestingProducts();
        if (CollectionUtils.isNotEmpty(leadInvestingProducts)) {
            ExpandLinearLayout productListView = (ExpandLinearLayout) findViewById(R.id.lead_investing_product_list);
            // The lead and ever-invested lists build their adapter with "1", while the followed
            // list uses "0".
            ProductListAdapter2 adapter = new ProductListAdapter2(this, "1");
            adapter.setData(leadInvestingProducts);
            productListView.setAdapter(adapter);
            productListView.setOnItemClickListener(this);
            // For example, with 10 lead products a "more" row tagged "lead" is appended, and
            // clicks on it go to onClick. With 9 or fewer, no row is added.
            if (leadInvestingProducts.size() > 9) {
                View moreView = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                moreView.setOnClickListener(this);
                moreView.setTag("lead");
                productListView.appendView(moreView);
            }
        } else {
            findViewById(R.id.lead_investing_product_list_line).setVisibility(View.GONE);
            findViewById(R.id.lead_investing_product_layout).setVisibility(View.GONE);
        }

        final List<Foundation.ProductItem> everInvestedProducts = foundation.getEverInvestedProducts();
        if (CollectionUtils.isNotEmpty(everInvestedProducts)) {
            ExpandLinearLayout productListView = (ExpandLinearLayout) findViewById(R.id.invested_list);
            ProductListAdapter2 adapter = new ProductListAdapter2(this, "1");
            adapter.setData(everInvestedProducts);
            productListView.setAdapter(adapter);
            // This list has its own listener. It opens a product only when product_id is non-empty
            // and isClickable is "1". The other two lists go through onItemClick().
            productListView.setOnItemClickListener(new ExpandLinearLayout.OnItemClickListener() {

                @Override
                public void onItemClick(View v, int pos) {
                    Foundation.ProductItem productItem = everInvestedProducts.get(pos);
                    String product_id = productItem.product_id;
                    String isClickable = productItem.isClickable;
                    if (!TextUtils.isEmpty(product_id) && TextUtils.equals(isClickable, "1")) {
                        IntentHelper.openProductDetail(InstitutionDetailActivity.this, product_id);
                    }
                }
            });
            if (everInvestedProducts.size() > 9) {
                View moreView = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                moreView.setOnClickListener(this);
                moreView.setTag("ever");
                productListView.appendView(moreView);
            }
        } else {
            findViewById(R.id.ever_invested_products_line).setVisibility(View.GONE);
            findViewById(R.id.ever_invested_products_layout).setVisibility(View.GONE);
        }

        List<Foundation.ProductItem> followedProducts = foundation.getFollowedProducts();
        if (CollectionUtils.isNotEmpty(followedProducts)) {
            ExpandLinearLayout productListView = (ExpandLinearLayout) findViewById(R.id.follow_product_list);
            ProductListAdapter2 adapter = new ProductListAdapter2(this, "0");
            adapter.setData(followedProducts);
            productListView.setAdapter(adapter);
            // Clicks on rows of this list and of the lead list arrive in onItemClick(View, int).
            productListView.setOnItemClickListener(this);
            if (followedProducts.size() > 9) {
                View moreView = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                moreView.setTag("follow");
                moreView.setOnClickListener(this);
                productListView.appendView(moreView);
            }
        } else {
            findViewById(R.id.followed_products_line).setVisibility(View.GONE);
            findViewById(R.id.followed_products_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Holds the scaled header bitmap created in bindFoundation. This activity owns it and releases
     * it in onDestroy.
     */
    private Bitmap logoBitmap = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps recycle from running twice, and clearing the field drops the
        // reference.
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Only UserLinearLayout rows with a saved-state Bundle are handled. The row's container id
        // decides whether it opens a product detail or a user detail, and an empty id in the
        // bundle means nothing is opened.
        if (view instanceof UserLinearLayout) {
            UserLinearLayout dataView = (UserLinearLayout) view;
            Bundle bundle = dataView.getSavedState();
            if (bundle == null) {
                return;
            }
            if (view.getId() == R.id.item_foundation_detail_product_container) {
                // 产品详情
                String product_id = bundle.getString("product_id");
                if (!TextUtils.isEmpty(product_id)) {
                    IntentHelper.openProductDetail(this, product_id);
                }
            } else if (view.getId() == R.id.item_product_detail_member_container) {
                // 用户详情
                String user_id = bundle.getString("user_id");
                if (!TextUtils.isEmpty(user_id)) {
                    String userType = bundle.getString("user_type");
                    IntentHelper.openUserDetail(this, user_id, userType);
                }
            }
        }
    }

    /**
     * True when the signed-in user's id equals foundationId, meaning the user is viewing their own
     * institution's page.
     */
    private boolean isSelf() {
        String mUserId = AccountsManager.getInstance().getUserId();
        boolean isEquals = foundationId.equals(mUserId);
        return isEquals;
    }

    /**
     * true表示当前用户是该机构成员
     */
    private boolean isFundMember() {
        // Needs a loaded foundation whose fund-member flag is exactly "1".
        return foundation != null && foundation.getIsFundMember().equals("1");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 200, the chat opened from startChat(), saves the
        // conversation. Every other result, including a non-OK result for 200, is offered to the
        // share SSO handler for that request code. Request codes without a handler are ignored.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 200)) {
            MobclickAgent.onEvent(this, "200701");
            RongApi.recommendProduct(foundationId, "", null);
        } else {
            UMSocialService mController = UMServiceFactory.getUMSocialService("com.lornera.duilu.share");
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onTitleClick(View v) {
        if (v.getId() == R.id.titleView_rightmenu_layout) {
            showSharePanel();
        }
    }

    /**
     * prepareShare leaves sharePanel null while the foundation is unloaded, so a tap before
     * loading finishes shows nothing. The preference is written just before the panel is shown.
     */
    private void showSharePanel() {
        prepareShare();
        if (sharePanel != null) {
            PrefsUtils.putString("WX_OPERATE_KEY", "share");
            sharePanel.show();
        }
    }

    private void prepareShare() {
        // Returns early when nothing is loaded yet or the panel already exists, so the share
        // content is fixed at the first successful call.
        if (foundation == null || sharePanel != null) {
            return;
        }
        List<SharePanelAdapter.ShareMedia> medias = ShareUtils.getShareMedias(this, true);
        String title;
        if (isFundMember()) {
            // 如果是基金会的分享文案
            title = "我是" + AccountsManager.getInstance().getUser().getUserName() + ", 我们的机构在对路上等你哦！";
        } else {
            title = "我在对路上看到了" + foundation.getName();
        }
        String content = "这里还有很多企业家、投资人和创业家哦！赶紧来认识认识吧！";
        // The moments text is the title and body joined with " , ".
        String wxCircleContent = title + " , " + content;

        // Anything longer than 35 characters is cut to its first 35 and an ellipsis is added. For
        // example, a 50-character text becomes 36 characters.
        if (!TextUtils.isEmpty(wxCircleContent) && wxCircleContent.length() > 35) {
            wxCircleContent = wxCircleContent.substring(0, 35).concat("…");
        }
        ShareBean bean = new ShareBean();

        String headImg = foundation.getLogoImg();
        bean.setContent(content);
        bean.setImgUrl(headImg);
        bean.setContentType("1");
        // The foundation's fid is used both as the bean tag and as the first argument of the share
        // URL.
        bean.setTag(foundation.getFid());
        bean.setRole(foundation.getUserType());
        bean.setWxCircleContent(wxCircleContent);
        bean.setTitle(title);
        String share_user_id = foundation.getFid();
        // SHARE_URL is filled with the foundation's fid first and the signed-in user's id second.
        String targetUrl = String.format(ApiUrls.SHARE_URL, share_user_id, AccountsManager.getInstance().getUserId());
        LogUtils.debug(TAG, targetUrl);
        bean.setTargetUrl(targetUrl);
        // The trailing 4 is passed to SharePanelDialog as given, along with the media list and bean.
        sharePanel = new SharePanelDialog(this, R.style.dialog, medias, bean, 4);
    }
}
