/*
 * Shows one product's detail screen. It fetches the product by the id passed in the launching
 * intent, parses the response into a Product, and fills the header, money figures, investor and
 * team lists, gallery and description from it. The activity is also the click handler for buttons,
 * list items, dialog confirmations and the title menu, and it dispatches on view ids, dialog ids
 * and the current invest button label. Follow, unfollow and invest actions call the API and update
 * the screen in place; after an invest, the product is also reloaded. Shared state includes the
 * loaded product, the contact user fields, the follow flags and the image URL lists that map
 * gallery positions to full-size images.
 */
package com.lornera.duilu.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.ProductImageAdapter;
import com.lornera.duilu.adapter.SharePanelAdapter;
import com.lornera.duilu.adapter.TeamMemberAdapter;
import com.lornera.duilu.interfaces.OnItemClickListener;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.NetworkImage;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.model.ShareBean;
import com.lornera.duilu.model.TeamMember;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.rongyun.RongApi;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.rongyun.SystemMsgManager;
import com.lornera.duilu.rongyun.activity.RequestChatDialogActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.ExpandLinearLayout;
import com.lornera.duilu.ui.InvestChoiceDialog;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.ui.SimpleConfirmDialog;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.UserLinearLayout;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.BitmapUtils;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.ShareUtils;

import io.rong.imkit.RongIM;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener,
        OnItemClickListener, CommonLoadingView.RefreshListener,
        ExpandLinearLayout.OnItemClickListener,
        TitleView.OnMenuClickListener {

    /**
     * Null until the first successful load; set in loadProduct before bindProduct runs, because
     * bindProduct, bindDemandMoney and buildImageList read this field rather than only their
     * parameter.
     */
    public Product product = null;

    private ImageLoader imageLoader;
    /**
     * The invest button's text doubles as its state: onClick compares it with string resources to
     * decide whether to start an investment, confirm a follow-invest, or do nothing.
     */
    private TextView investTv, fansCountTv, descriptionTv, extendTv, chatButton;
    private TextView followTv;
    private CommonLoadingView loadingView;
    private ImageView logoBackImage, extendImg;
    private SharePanelDialog shareDialog;

    /**
     * Set from the first team member's user id when the team list is non-empty.
     */
    private String firstMemberId;
    private String leadInvestorId, productId;
    private InvestChoiceDialog actionDialog;
    private SimpleConfirmDialog messageDialog;
    /**
     * Cleared while a follow or unfollow request is in flight, so repeated taps on the follow
     * button are ignored until a callback sets it back.
     */
    private boolean followEnabled = true;
    /**
     * everFollowed picks between follow and unfollow on the follow button; extendExpanded tracks
     * whether the description is shown in full or collapsed to two lines.
     */
    private boolean everFollowed, extendExpanded;
    /**
     * Default to empty strings so the chat button's emptiness check and isOwnProduct's comparison
     * have a value before the product loads or when it has no contact user.
     */
    private String contactUserId = "", contactUserName = "", contactUserHeadImg = "";

    /**
     * Holds the scaled blurred-logo bitmap so onDestroy can recycle it.
     */
    private Bitmap cachedBitmap;
    /**
     * Full-size image URLs in the same order as the gallery thumbnails, and the business-plan
     * images opened from the extra gallery tile; onItemClick uses the tile index to choose between
     * them.
     */
    private ArrayList<String> originImages, bpOriginImages;
    private TitleView titleView;

    /**
     * Reads the product id from the "product_id" intent extra, then builds views before loading,
     * since the load callbacks use loadingView and the other views set up in initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        productId = getIntent().getStringExtra("product_id");
        initViews();
        loadProduct();
        // Records an analytics event for opening the screen.
        MobclickAgent.onEvent(this, "100300");
    }

    /**
     * Looks up the views that later methods keep using and creates both dialogs once; they are
     * reused for every confirmation instead of being rebuilt.
     */
    private void initViews() {
        imageLoader = ImageLoader.getInstance();

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnMenuClickListener(this);
        fansCountTv = (TextView) findViewById(R.id.fans_count_tv);
        investTv = (TextView) findViewById(R.id.invest_tv);
        chatButton = (TextView) findViewById(R.id.chat_tv);
        followTv = (TextView) findViewById(R.id.follow_tv);
        descriptionTv = (TextView) findViewById(R.id.description_tv);
        extendTv = (TextView) findViewById(R.id.extend_tv);
        extendImg = (ImageView) findViewById(R.id.extend_img);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        // The loading view starts in its loading state and reports retry taps to onRefresh, which
        // calls loadProduct again.
        loadingView.showLoading();
        loadingView.setRefreshListener(this);
        actionDialog = new InvestChoiceDialog(this, R.style.dialog);
        actionDialog.setButtonClickListener(this);

        // messageDialog gets its text and callback id each time it is shown, in showFollowConfirm
        // or showUnfollowConfirm.
        messageDialog = new SimpleConfirmDialog(this, R.style.dialog);
    }

    /**
     * Called on start, on retry, after a successful invest and after an invest result returns.
     * Each call reparses the response and rebinds every view.
     */
    private void loadProduct() {
        ApiRequests.getProductDetail(productId, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                LogUtils.debug("ProductDetailActivity", "DATA ="
                        + (response.data != null ? response.data.toJSONString() : null));
                JSONObject obj = response.data;
                // A success response with no data shows the no-data state instead of binding; a
                // failed request shows the error state for its status code.
                if (obj != null) {
                    // Round-trips the JSON object through a string so fastjson can map it onto the
                    // Product class.
                    Product product = JSONObject.parseObject(obj.toJSONString(), Product.class);
                    // Assigned to the field before bindProduct, because the binding code reads
                    // this.product.
                    ProductDetailActivity.this.product = product;
                    bindProduct(product);
                    loadingView.hide();
                    //初始化分享
                    prepareShare();
                } else {
                    loadingView.showNoData();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg) {
                loadingView.showError(statusCode);
            }
        });
    }

    /**
     * Binds every section of the screen from the product. Each section's divider line and layout
     * are shown or hidden depending on whether its data is present.
     */
    private void bindProduct(final Product product) {
        titleView.setTitle(product.getTitle());
        logoBackImage = (ImageView) findViewById(R.id.logo_back_image);
        ImageView logoImg = (ImageView) findViewById(R.id.logo_image);
        TextView browseCountTv = (TextView) findViewById(R.id.browse_count_tv);
        TextView chatCountTv = (TextView) findViewById(R.id.chat_count_tv);
        TextView companyTv = (TextView) findViewById(R.id.company_tv);
        TextView areaTv = (TextView) findViewById(R.id.city_tv);
        TextView labelTv = (TextView) findViewById(R.id.label_tv);
        TextView needMoneyTv = (TextView) findViewById(R.id.demand_money_tv);
        // Must run after the product field is set, because bindDemandMoney reads the field rather
        // than taking the product.
        bindDemandMoney(needMoneyTv);
        //领投投资人数据
        TextView leadMoneyTv = (TextView) findViewById(R.id.lead_invest_money_tv);
        TextView leaderInvestorCount = (TextView) findViewById(R.id.leader_investor_count_tv);
        TextView followInvestorCount = (TextView) findViewById(R.id.follow_investor_count_tv);

        //跟投投资人数据
        TextView wantToInvestCount = (TextView) findViewById(R.id.want_to_invest_count);
        ExpandLinearLayout leadInvestorListView = (ExpandLinearLayout) findViewById(R.id.product_leader_investor_list);
        ExpandLinearLayout followInvestorListView = (ExpandLinearLayout) findViewById(R.id.product_follow_investor_list);

        // Reads this.product, which is the same object as the parameter because loadProduct
        // assigns it just before calling.
        Product.LeaderInvestorInfo leaderInvestorInfo = this.product.getLeaderInvestorInfo();
        if (leaderInvestorInfo != null) {
            // The money and investor-count rows appear only when the lead investment is positive;
            // a zero amount hides both rows and their divider lines.
            if (leaderInvestorInfo.investMoney > 0) {
                String leadAmount = formatMoney(leaderInvestorInfo.investMoney);
                leadMoneyTv.setText(getString(R.string.rmb_money_count, leadAmount));
                findViewById(R.id.invest_money_line).setVisibility(View.VISIBLE);
                findViewById(R.id.invest_money_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.investor_count_line).setVisibility(View.VISIBLE);
                findViewById(R.id.investor_count_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.invest_money_line).setVisibility(View.GONE);
                findViewById(R.id.invest_money_layout).setVisibility(View.GONE);
                findViewById(R.id.investor_count_line).setVisibility(View.GONE);
                findViewById(R.id.investor_count_layout).setVisibility(View.GONE);
            }
            // formatMoney divides only amounts of 10000 and above, so smaller amounts are plain
            // numbers. The label is rebuilt with an empty argument to match, for example 8000
            // shows as "8000" rather than in units of ten thousand.
            if (leaderInvestorInfo.investMoney < 10000) {
                TextView textView = (TextView) findViewById(R.id.lead_invest_money_count_text_tv);
                textView.setText(getString(R.string.lead_invest_money_count, ""));
            }
            leaderInvestorCount.setText("" + leaderInvestorInfo.count);
            if (CollectionUtils.isNotEmpty(leaderInvestorInfo.list)) {
                TeamMemberAdapter memberAdapter = new TeamMemberAdapter(this);
                leadInvestorListView.setAdapter(memberAdapter);
                memberAdapter.setMembers(leaderInvestorInfo.list);
                leadInvestorListView.setOnItemClickListener(this);
                // With exactly one lead investor, the list is centred inside its FrameLayout
                // parent; this cast needs the list's parent to be a FrameLayout.
                if (leaderInvestorInfo.list.size() == 1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leadInvestorListView.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    leadInvestorListView.setLayoutParams(layoutParams);
                }
                findViewById(R.id.leader_investor_list_line).setVisibility(View.VISIBLE);
                findViewById(R.id.leader_investor_list_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.leader_investor_list_line).setVisibility(View.GONE);
                findViewById(R.id.leader_investor_list_layout).setVisibility(View.GONE);
            }
        }

        TextView followInvestorTextView = (TextView) findViewById(R.id.follow_investor_title_text);
        String isFinish = product.getIsFinish();
        // An isFinish value of "1" switches the section title from the extend-to-invest text to
        // the investor text.
        if ("1".equals(isFinish)) {
            followInvestorTextView.setText(R.string.invest_person_text);
        } else {
            followInvestorTextView.setText(R.string.extend_to_invest_text);
        }
        TextView followMoneyTv = (TextView) findViewById(R.id.follow_invest_money_tv);
        Product.FollowInvestorInfo followInvestorInfo = this.product.getFollowInvestorInfo();
        if (followInvestorInfo != null) {
            String followAmount = formatMoney(followInvestorInfo.investMoney);
            followMoneyTv.setText(getString(R.string.rmb_money_count, followAmount));
            // The same small-amount labelling applies as for the lead investment: below 10000 the
            // amount is not scaled.
            if (followInvestorInfo.investMoney < 10000) {
                TextView textView = (TextView) findViewById(R.id.follow_invest_money_count_text_tv);
                textView.setText(getString(R.string.follow_invest_money_count, ""));
            }
            // The follow row shows the follow-investor limit in one counter and the number who
            // want to invest in another.
            followInvestorCount.setText("" + followInvestorInfo.limit);
            wantToInvestCount.setText("" + followInvestorInfo.count);

            if (CollectionUtils.isNotEmpty(followInvestorInfo.list)) {
                TeamMemberAdapter memberAdapter = new TeamMemberAdapter(this);
                followInvestorListView.setAdapter(memberAdapter);
                memberAdapter.setMembers(followInvestorInfo.list);
                followInvestorListView.setOnItemClickListener(this);
                //当跟投用户达到10个时 添加一个查看更多的视图点击事件
                if(followInvestorInfo.list.size()>=10){
                    // The inflated view gets this activity as its click listener, so its clicks
                    // arrive in onClick, where the R.id.more case opens the further product list
                    // for this product id.
                    View moreView = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                    moreView.setOnClickListener(this);
                    followInvestorListView.appendView(moreView);
                }
                findViewById(R.id.follow_investor_list_line).setVisibility(View.VISIBLE);
                findViewById(R.id.follow_investor_list_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.follow_investor_list_line).setVisibility(View.GONE);
                findViewById(R.id.follow_investor_list_layout).setVisibility(View.GONE);
            }

        }
        ExpandLinearLayout produceImgListView = (ExpandLinearLayout) findViewById(R.id.product_gallery);
        // Gallery taps go to onItemClick(View, int), which maps the tapped index to a full-size
        // image or to the business-plan images.
        produceImgListView.setOnItemClickListener(this);
        LinearLayout extendLayout = (LinearLayout) findViewById(R.id.extend_layout);
        ImageView recommenderImg = (ImageView) findViewById(R.id.recommender_logoimg);
        TextView recommenderNameTv = (TextView) findViewById(R.id.recommender_name_tv);
        ExpandLinearLayout teamMemberListView = (ExpandLinearLayout) findViewById(R.id.product_member_list);

        DisplayImageOptions simpleOptions = AppUtils.createDisplayOptions(new SimpleBitmapDisplayer(),
                R.drawable.default_170);
        imageLoader.displayImage(product.getLogo(), logoBackImage, simpleOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Activity activity = (Activity) view.getContext();
                // Skips the work when loading finishes after the activity started finishing, so a
                // late callback does not touch a closing screen.
                if (bitmap != null && !activity.isFinishing()) {
                    Bitmap newBitmap = BitmapUtils.scaleBitmap(bitmap, 100, 500, 500);
                    SoftReference<Bitmap> bitmapCache = new SoftReference<>(newBitmap);
                    logoBackImage.setImageBitmap(bitmapCache.get());
                    // Kept so onDestroy can recycle the scaled bitmap, which this activity created
                    // itself.
                    cachedBitmap = newBitmap;
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        imageLoader.displayImage(product.getLogo(), logoImg, simpleOptions);
        browseCountTv.setText("" + product.getBrowseCount());
        chatCountTv.setText("" + product.getChatCount());
        fansCountTv.setText("" + product.getFansCount());
        companyTv.setText(product.getCompanyName());
        areaTv.setText(product.getCity());
        List<String> labels = product.getLabel();
        if (CollectionUtils.isNotEmpty(labels)) {
            // Labels are joined with single spaces, for example ["A", "B"] becomes "A B". An empty
            // or null list leaves the view's existing text.
            labelTv.setText(TextUtils.join(" ", labels));
        }

        // The button text comes from the status cascade in investStatusText; showInvestStatus also
        // greys the button for any status other than invest or follow.
        showInvestStatus(investStatusText(product));
        investTv.setOnClickListener(this);
        followTv.setOnClickListener(this);
        final Product.ContactUserInfo contactUserInfo = product.getContactUserInfo();
        // Without contact info the contact fields stay at their previous values, which are the
        // empty defaults on a first load.
        if (contactUserInfo != null) {
            contactUserId = contactUserInfo.getUser_id();
            contactUserName = contactUserInfo.getName();
            contactUserHeadImg = contactUserInfo.getHeadImg();
        }
        chatButton.setOnClickListener(this);
        extendLayout.setOnClickListener(this);
        // Only "1" counts as followed; other values keep the button's layout text.
        everFollowed = "1".equals(product.getEverFollowed());
        if (everFollowed) {
            followTv.setText(getString(R.string.has_followed));
        }
        leadInvestorId = product.getLeadInvestorId();
        descriptionTv.setText(Html.fromHtml(product.getDescription()));
        Product.Recommender recommender = product.getRecommender();
        // The recommender section is shown only when a name is present; otherwise its divider and
        // layout are hidden.
        if (recommender != null && !TextUtils.isEmpty(recommender.name)) {
            imageLoader.displayImage(recommender.avatar, recommenderImg, simpleOptions);
            recommenderNameTv.setText(recommender.name);
        } else {
            findViewById(R.id.recommender_line).setVisibility(View.GONE);
            findViewById(R.id.recommender_layout).setVisibility(View.GONE);
        }
        //显示产品展示图片
        ProductImageAdapter productDetailImgAdapter = new ProductImageAdapter(this);
        produceImgListView.setAdapter(productDetailImgAdapter);

        // buildImageList also fills bpOriginImages when it appends the business-plan tile, so it
        // must run for the gallery's extra tile to have images behind it.
        productDetailImgAdapter.setUrls(buildImageList(product));
        collectOriginImages(product.getProduct_img());
        List<TeamMember> members = product.getTeamMembers();
        if (CollectionUtils.isNotEmpty(members)) {
            firstMemberId = members.get(0).getUser_id();
            TeamMemberAdapter memberAdapter = new TeamMemberAdapter(this);
            teamMemberListView.setAdapter(memberAdapter);
            memberAdapter.setMembers(members);
            teamMemberListView.setOnItemClickListener(this);
        }
        // Runs last, because isOwnProduct compares against contactUserId, which is set a few lines
        // above.
        updateButtonVisibility();
    }

    /**
     * Shows the demand amount through formatMoney. The unit view is hidden below 10000 because
     * those amounts are not divided into units of ten thousand.
     */
    private void bindDemandMoney(TextView textView) {
        String amount = formatMoney(product.getDemandMoney());
        textView.setText(amount);

        if (product.getDemandMoney() < 10000) {
            findViewById(R.id.demand_money_unit).setVisibility(View.GONE);
        }
    }

    /**
     * Owners do not see the invest, chat or follow buttons. A restricted viewer, who by definition
     * is not the owner, loses the invest button and the demand, invest-money and investor-count
     * rows.
     */
    private void updateButtonVisibility() {

        if (isOwnProduct()) {
            investTv.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            followTv.setVisibility(View.GONE);
        }

        if (isRestrictedUser()) {
            investTv.setVisibility(View.GONE);
            findViewById(R.id.demand_line).setVisibility(View.GONE);
            findViewById(R.id.demand_layout).setVisibility(View.GONE);
            findViewById(R.id.invest_money_line).setVisibility(View.GONE);
            findViewById(R.id.invest_money_layout).setVisibility(View.GONE);
            findViewById(R.id.investor_count_line).setVisibility(View.GONE);
            findViewById(R.id.investor_count_layout).setVisibility(View.GONE);
        }
    }


    /**
     * Returns thumbnail URLs in product image order. When business-plan images exist and
     * isBpReadable is "1", the marker "BPIMG" is appended as one extra last tile. For example, 3
     * product images plus readable business-plan images give 4 entries, with the marker at index
     * 3.
     */
    public List<String> buildImageList(Product product) {
        List<NetworkImage> list = product.getProduct_img();
        List<String> imgs = new ArrayList<>();
        for (NetworkImage image : list) {
            imgs.add(image.thumbnail);
        }
        if (CollectionUtils.isNotEmpty(product.getBpImg())
                && "1".equals(this.product.getIsBpReadable())) {
            imgs.add("BPIMG");
            collectBpImages(product.getBpImg());
        }
        return imgs;
    }

    /**
     * Rebuilt on every bind, so a reload replaces the list rather than appending to it.
     */
    private void collectOriginImages(List<NetworkImage> list) {
        originImages = new ArrayList<>();
        for (NetworkImage image : list) {
            originImages.add(image.origin);
        }
    }

    /**
     * Stays null unless buildImageList appended the business-plan tile.
     */
    private void collectBpImages(List<NetworkImage> list) {
        bpOriginImages = new ArrayList<>();
        for (NetworkImage image : list) {
            bpOriginImages.add(image.origin);
        }
    }

    /**
     * The checks run in a fixed order and the first match wins. everInvested "1" gives the has-led
     * text. Next, a finished product gives complete or over, depending on isSuccess. Next, a
     * leader investor gives has-led. If there is no lead investor yet, the text is invest. After
     * that: everInvested "2" with isLeaderInvestor "0" gives has-followed; everInvested "0" with
     * isInvestable "1" gives follow; isInvestable "0" gives negotiation; anything else gives
     * invest.
     */
    private String investStatusText(final Product product) {
        String investText;

        Product.LeaderInvestorInfo leaderInvestorInfo = product.getLeaderInvestorInfo();
        // A product counts as lead-invested only when leader info exists and reports at least one
        // lead investor.
        boolean isLeadInvested = leaderInvestorInfo != null && leaderInvestorInfo.count > 0;
        String everInvested = product.getEverInvested();
        String isLeaderInvestor = product.getIsLeaderInvestor();
        String isInvestable = product.getIsInvestable();
        String isFinish = product.getIsFinish();
        String isSuccess = product.getIsSuccess();
        investText = "1".equals(everInvested) ? getString(R.string.invest_status_has_leaded) :
                "1".equals(isFinish) ? "1".equals(isSuccess) ?
                        getString(R.string.invest_status_complete) :
                        getString(R.string.invest_status_over) :
                        "1".equals(isLeaderInvestor) ? getString(R.string.invest_status_has_leaded) :
                                !isLeadInvested ? getString(R.string.invest_status_invest) :
                                        "2".equals(everInvested) && "0".equals(isLeaderInvestor)
                                                ? getString(R.string.invest_status_has_followed) :
                                                (isLeadInvested
                                                        && "0".equals(everInvested)
                                                        && "1".equals(isInvestable))
                                                        ? getString(R.string.invest_status_follow) :
                                                        "0".equals(isInvestable) ? getString(R.string.invest_status_negotiation) :
                                                                getString(R.string.invest_status_invest);
        return investText;
    }

    /**
     * Amounts below 10000 are kept as they are; larger ones are divided by 10000. Both are
     * formatted with no decimals and DecimalFormat's default half-even rounding, for example 9500
     * gives "9500", 25000 gives "2" and 35000 gives "4".
     */
    private String formatMoney(float money) {
        float amount = money;
        if (money < 10000) {
            amount = money;
        } else {
            amount = money / 10000;
        }
        return new DecimalFormat("#").format(amount);
    }


    /**
     * Shared by the gallery and all member lists; the tapped view's id says which kind of item was
     * tapped.
     */
    @Override
    public void onItemClick(View view, int index) {
        switch (view.getId()) {
            case R.id.item_product_detail_img_container:
                // Indices inside the product image list open the full-size gallery at that
                // position. The only index past the end is the business-plan tile, which opens the
                // business-plan images from the start when they are readable.
                if (index < originImages.size()) {
                    IntentHelper.openImageGallery(this, index, originImages);
                } else {
                    if ("1".equals(product.getIsBpReadable())) {
                        IntentHelper.openImageGallery(this, 0, bpOriginImages);
                    } else {
                        showToastById(R.string.cannot_read_bp);
                    }
                }
                break;
            case R.id.item_product_detail_member_container:
                UserLinearLayout userView = (UserLinearLayout) view;
                Bundle data = userView.getSavedState();
                if (data != null) {
                    String userId = data.getString("user_id");
                    String clickable = data.getString("clickable");
                    // A member opens the user detail screen only when its saved state carries a
                    // non-empty user id and clickable is "1".
                    if (!StringUtils.isEmpty(userId) && "1".equals(clickable)) {
                        IntentHelper.openUserDetail(this, userId);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The product title is attached to the analytics events fired from this handler. The click
        // listeners are only registered in bindProduct, so product is already loaded here.
        Map<String, String> param = new HashMap<>();
        param.put("product_name", product.getTitle());
        switch (v.getId()) {
            case R.id.extend_layout:
                if (!extendExpanded) {
                    // The expanded state allows up to 200 lines and the collapsed state shows 2;
                    // the arrow rotates 180 degrees to show the current state.
                    descriptionTv.setMaxLines(200);
                    extendTv.setText(getString(R.string.collapse));
                    extendImg.animate().rotation(180).setDuration(150);
                    extendExpanded = true;
                } else {
                    extendExpanded = false;
                    descriptionTv.setMaxLines(2);
                    extendTv.setText(R.string.expansion);
                    extendImg.animate().rotation(0).setDuration(150);
                }
                break;
            case R.id.invest_tv:
                // Only the invest and follow labels trigger an action; every other status label
                // leaves the click without effect.
                if (((TextView) v).getText().equals(getString(R.string.invest_status_invest))) {
                    InvestActivity.Params params;
                    Product.ContactUserInfo info = product.getContactUserInfo();
                    if (info != null) {
                        // The investment screen gets the product's id, demand amount and title,
                        // plus the contact user's details, or empty strings when there is no
                        // contact.
                        params = new InvestActivity.Params(productId, product.getDemandMoney(),
                                product.getTitle(), info.getUser_id(), info.getName(), info.getHeadImg());
                    } else {
                        params = new InvestActivity.Params(productId, product.getDemandMoney(),
                                product.getTitle(), "", "", "");
                    }
                    // Request code 89 is matched in onActivityResult, which shows the returned
                    // status text and reloads the product.
                    IntentHelper.startInvestForResult(this, 89, params);
                } else if (((TextView) v).getText().equals(getString(R.string.invest_status_follow))) {
                    showFollowConfirm();
                }
                break;
            case R.id.chat_tv:
                if (!TextUtils.isEmpty(contactUserId)) {
                    // Friends go straight into a private chat, and this screen closes only if the
                    // chat was started. Non-friends get a chat request dialog first.
                    if (RongInstance.getInstance().isFriend(contactUserId)) {
                        //记录聊眼次数
                        MobclickAgent.onEvent(this, "100303", param);
                        //聊眼之后，给好友推荐产品
                        RongApi.recommendProduct(contactUserId, product.getProduct_id(), null);
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startPrivateChat(this, contactUserId, "");
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(this, RequestChatDialogActivity.class);
                        intent.putExtra("targetId", contactUserId);
                        intent.putExtra("targetName", contactUserName);
                        intent.putExtra("targetImage", contactUserHeadImg);
                        // Request code 90 is matched in onActivityResult, which records the same
                        // analytics event and product recommendation as the friend path.
                        startActivityForResult(intent, 90);
                    }
                } else {
                    showToast("项目对应的用户ID为空");
                }
                break;
            case R.id.follow_tv:
                // Taps are ignored while a follow or unfollow request is pending; an
                // already-followed product asks for confirmation before unfollowing.
                if (followEnabled) {
                    if (everFollowed) {
                        showUnfollowConfirm();
                    } else {
                        MobclickAgent.onEvent(this, "100304", param);
                        followProduct();
                    }
                }
                break;

            case R.id.more:
                IntentHelper.openMoreProduct(this,productId);
                break;

            default:
                break;
        }
    }


    /**
     * Called by messageDialog's confirm button with the id given to setButtonClickListener: 101
     * confirms an unfollow and 100 confirms a follow-invest.
     */
    @Override
    public void onItemClick(View parent, int position, String tag) {
        Map<String, String> param = new HashMap<>();
        param.put("product_name", product.getTitle());
        if (parent.getId() == R.id.ok_btn) {
            if (position == 101) {
                MobclickAgent.onEvent(this, "100305", param);
                unfollowProduct();
            } else if (position == 100) {
                // Submits the investment with type "2" and no promoter user id.
                submitInvest("2", null);
            }
        }
    }


    /**
     * Uses callback id 100, which onItemClick(View, int, String) turns into submitInvest.
     */
    private void showFollowConfirm() {
        messageDialog.setConfirmText(getString(R.string.confirm_follow_invest));
        messageDialog.setButtonClickListener(this, 100);
        messageDialog.show();
    }

    /**
     * On success, a single-investor or lead-investor reply shows the has-led text and any other
     * reply shows has-followed. The product is then reloaded so the counts and lists refresh. A
     * failure only shows the server message.
     */
    private void submitInvest(String investType, String promoteUid) {
        ApiRequests.investProduct(productId, investType, promoteUid, null, null,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, HttpResponse response) {
                        JSONObject object = response.data;
                        // A success response without data changes nothing on screen.
                        if (object != null) {
                            String isSingle = object.getString("is_single_investor");
                            String isLeader = object.getString("is_leading_investor");
                            LogUtils.debug("ProductDetailActivity",
                                    "isSingle = " + isSingle + ", isLeader" + isLeader);
                            String text;
                            if ("1".equals(isSingle)) {
                                text = getString(R.string.invest_status_has_leaded);
                            } else {
                                if ("1".equals(isLeader)) {
                                    text = getString(R.string.invest_status_has_leaded);
                                } else {
                                    text = getString(R.string.invest_status_has_followed);
                                }
                            }
                            showInvestStatus(text);
                            loadProduct();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, String msg) {
                        showToast(msg);
                    }
                });
    }

    private void followProduct() {
        // Cleared while a request is in flight so repeated taps are ignored. Both callbacks set it
        // back to true.
        followEnabled = false;
        ApiRequests.followProduct(productId, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // The fan count is updated locally instead of by reloading the product.
                showToastById(R.string.follow_success);
                followTv.setText(getString(R.string.has_followed));
                followEnabled = true;
                everFollowed = true;
                updateFansCount(true);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg) {
                followEnabled = true;
                showToast(msg);
            }
        });

        // The friend-request system message is sent as soon as the follow request starts, without
        // waiting for its result, and only when a contact user id is known. Its text is built from
        // the current user's name and the product title.
        if (product != null && !TextUtils.isEmpty(contactUserId)) {
            String content = getString(R.string.follow_product_system_msg,
                    AccountsManager.getInstance().getUser().getUserName(),
                    product.getTitle());
            SystemMsgManager.getInstance().sendFriendRequest(content,
                    AccountsManager.getInstance().getUserId(), contactUserId, null);
        }
    }

    /**
     * Uses callback id 101, which onItemClick(View, int, String) turns into unfollowProduct.
     */
    private void showUnfollowConfirm() {
        messageDialog.setConfirmText(getString(R.string.confirm_unfollow));
        messageDialog.setButtonClickListener(this, 101);
        messageDialog.show();
    }

    /**
     * Mirrors followProduct: the follow button is disabled until either callback runs, and only
     * success flips everFollowed and the label.
     */
    private void unfollowProduct() {
        followEnabled = false;
        ApiRequests.unfollowProduct(productId, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                followTv.setText(getString(R.string.add_follow));
                followEnabled = true;
                everFollowed = false;
                showToastById(R.string.has_unfollowd);
                updateFansCount(false);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String msg) {
                followEnabled = true;
                showToast(msg);
            }
        });
    }


    /**
     * Adjusts the displayed count by one instead of refetching. For example "12" becomes 13 on
     * follow or 11 on unfollow; text that is not digits counts as 0.
     */
    private void updateFansCount(boolean plus) {
        String text = fansCountTv.getText().toString();
        int count = 0;
        if (TextUtils.isDigitsOnly(text)) {
            count = Integer.parseInt(text);
        }
        if (plus) {
            count = count + 1;
        } else {
            count = count - 1;
        }
        fansCountTv.setText("" + count);

        // Broadcasts the new count with the product id through LocalBroadcastManager, so any
        // receiver registered for this action in the app can update its own copy.
        Intent intent = new Intent(getString(R.string.action_product_fans_update));
        intent.putExtra("count", count);
        intent.putExtra("product_id", productId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onRefresh() {
        loadProduct();
    }

    /**
     * Compares the signed-in user's id with the product's contact user id; this is false before a
     * contact is known, because the field is an empty string.
     */
    private boolean isOwnProduct() {
        return AccountsManager.getInstance().getUserId().equals(contactUserId);
    }

    /**
     * Restricted means the viewer is not the owner and the account's second role value is "3".
     */
    private boolean isRestrictedUser() {
        return !isOwnProduct() && "3".equals(AccountsManager.getInstance().getUserRole2());
    }


    @Override
    public void onMenuClick(View view) {
        // The right-hand title menu opens the share panel and records an analytics event.
        if (view.getId() == R.id.titleView_rightmenu_layout) {
            MobclickAgent.onEvent(this, "100306");
            showSharePanel();
        }
    }

    private void showSharePanel() {
        // shareDialog exists only after prepareShare has run on a loaded product, so a menu tap
        // before the first load does nothing. A preference key is set to "share" just before the
        // panel opens.
        if (shareDialog != null) {
            PrefsUtils.putString("WX_OPERATE_KEY","share");
            shareDialog.show();
        }
    }

    /**
     * Builds the share dialog once per load. The summary is cut to 200 characters and the prefixed
     * title to 100, each with an ellipsis appended when cut. For example, a 250-character summary
     * becomes its first 200 characters plus "…".
     */
    private void prepareShare(){
        if (product!=null){
            String desc = product.getSummary();
            String shareContent = "";
            if (!TextUtils.isEmpty(desc)) {
                if (desc.length() > 200) {
                    shareContent = desc.substring(0, 200).concat("…");
                } else {
                    shareContent = desc;
                }
            }
            String shareImgUrl = product.getLogo();
            String title = getString(R.string.share_title_duilu)+product.getTitle();
            String shareTitle = title.length() > 100 ? title.substring(0, 100)
                    .concat("…") :title;
            List<SharePanelAdapter.ShareMedia> medias = ShareUtils.getShareMedias(this);
            ShareBean bean = new ShareBean();
            bean.setTitle(shareTitle);
            bean.setContent(shareContent);
            bean.setImgUrl(shareImgUrl);
            bean.setTargetUrl("http://api.sharelink.example/?c=main&m=duilu_dl");
            // A new dialog replaces the previous one on every reload, so it always reflects the
            // latest product data.
            shareDialog = new SharePanelDialog(this,R.style.dialog,medias,bean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only the scaled bitmap this activity created, and clears the field so it cannot
        // be recycled twice.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 89 is the investment screen, which returns the new status text as the "investText"
        // extra. Code 90 is the chat request dialog.
        if (resultCode == RESULT_OK && requestCode == 89) {
            String text = data.getStringExtra("investText");
            showInvestStatus(text);
            loadProduct();
        } else if (resultCode == RESULT_OK && requestCode == 90) {
            //记录聊眼次数
            Map<String, String> param = new HashMap<>();
            param.put("product_name", product.getTitle());
            MobclickAgent.onEvent(this, "100303", param);
            //聊眼之后，给好友推荐产品
            RongApi.recommendProduct(contactUserId, product.getProduct_id(), null);
        }else{
            // Any other result is handed to the Umeng social SSO handler registered for that
            // request code, if one exists.
            UMSocialService mController = UMServiceFactory.getUMSocialService("com.lornera.duilu.share");
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Sets the label and switches to the disabled background for any status other than invest or
     * follow. Those two labels are the ones onClick acts on.
     */
    private void showInvestStatus(String text) {
        investTv.setText(text);
        if (!getString(R.string.invest_status_invest).equals(text)
                && !getString(R.string.invest_status_follow).equals(text)) {
            investTv.setBackgroundResource(R.drawable.invest_btn_disable_shape);
        }
    }
}
