/*
 * Shows one investor's profile, loaded by the id from the intent, and lets the current user chat
 * with, recommend a product to, follow or unfollow that investor. loadInvestor fetches the data,
 * and bindInvestor fills the views, loads the head image with a blurred copy for the background,
 * and lists followed products. onClick routes all taps. Follow and unfollow share the canFollow
 * guard and the followed flag, which decides which request a tap sends. Chat opens directly for
 * friends or goes through a request dialog whose result arrives in onActivityResult.
 */
package com.lornera.duilu.activity.investor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.FollowedProductAdapter;
import com.lornera.duilu.interfaces.OnItemClickListener;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.rongyun.RongApi;
import com.lornera.duilu.rongyun.RongInstance;
import com.lornera.duilu.rongyun.SystemMsgManager;
import com.lornera.duilu.rongyun.activity.RequestChatDialogActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.ExpandLinearLayout;
import com.lornera.duilu.ui.SimpleConfirmDialog;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.BitmapUtils;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.IntentHelper;

import io.rong.imkit.RongIM;

import java.lang.ref.SoftReference;
import java.util.List;

public class InvestorDetailActivity extends BaseActivity implements View.OnClickListener, CommonLoadingView.RefreshListener, ExpandLinearLayout.OnItemClickListener, TitleView.OnMenuClickListener
{

    /**
     * Replaced in onCreate by the "investor_id" intent extra and used as the target of every
     * request and chat action.
     */
    private String investorId = "";
    /**
     * Cleared while a follow or unfollow request is in flight so further taps on the button are
     * ignored. The success and failure handlers set it back to true.
     */
    private boolean canFollow = true;
    /**
     * Its text is the only place the follow state shows; follow and unfollow change it only on
     * success.
     */
    private Button followButton;//关注按钮，如果已经关注显示为已关注，否则显示为关注

    /**
     * 公司简介是否已展开，保存用户上一次点击对应的状态
     */
    private boolean expanded;

    /**
     * 展开/收起的文字
     */
    private TextView extendTv;

    /**
     * 展开/收起时旋转的图标
     */
    private ImageView extendImg;

    private TextView companyDescTv;//公司描述

    //加载中、加载失败的占位布局
    private CommonLoadingView loadingView;

    private SimpleConfirmDialog confirmDialog;
    private String investorName = "";
    private String investorHeadImg = "";
    /**
     * Blurred background bitmap, kept so onDestroy can recycle it.
     */
    private Bitmap headBitmap = null;
    /**
     * True only when the server reports "1" for isFollowed or after a successful follow; it
     * decides whether a tap follows or asks to unfollow.
     */
    private boolean followed;

    private ImageLoader imageLoader;

    /**
     * Stays null when the investor follows no products, which onItemClick checks.
     */
    private FollowedProductAdapter followedProductAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investor_detail);
        investorId = getIntent().getStringExtra("investor_id");
        loadInvestor();//加载页面数据
        initViews();//加载或设置控件、设置监听等
        MobclickAgent.onEvent(this, "200300");
    }

    private void initViews()
    {

        extendTv = (TextView) this.findViewById(R.id.extend_tv);

        extendImg = (ImageView) this.findViewById(R.id.extend_img);

        loadingView = (CommonLoadingView) this.findViewById(R.id.common_loading_view);

        //显示加载效果
        loadingView.showLoading();

        loadingView.setRefreshListener(this);

        imageLoader = ImageLoader.getInstance();

        confirmDialog = new SimpleConfirmDialog(this, R.style.dialog);

        TitleView titleView = (TitleView) this.findViewById(R.id.titleView);

        titleView.setOnMenuClickListener(this);

    }

    private void loadInvestor()
    {

        ApiRequests.getUserDetail(investorId, new ResponseCallback()
        {

            @Override
            public void onSuccess(int statusCode, HttpResponse response)
            {

                JSONObject obj = response.data;

                // With null data the loading view stays on screen and nothing is bound.
                if (obj != null)
                {

                    LogUtils.log("InvestorDetailActivity", obj.toJSONString());

                    // Serialises the data back to a string and reparses it into the Investor model
                    // so fastjson maps the fields.
                    Investor investor = JSONObject.parseObject(obj.toJSONString(), Investor.class);

                    bindInvestor(investor);

                    // Hidden only after binding, so the placeholder covers the views until they
                    // are filled.
                    loadingView.hide();

                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content)
            {

                showToast(content);

                // onRefresh calls loadInvestor again to retry from this error state.
                loadingView.showError(statusCode);

            }
        });
    }

    private void bindInvestor(Investor investor)
    {

        /**
         * 投资人相关信息
         */
        //背景虚化
        ImageView backHeadImg = (ImageView) this.findViewById(R.id.head_back_image);

        ImageView headImg = (ImageView) this.findViewById(R.id.head_image);// 该投资人图像

        TextView nameTv = (TextView) this.findViewById(R.id.name_tv);// 该投资人姓名

        TextView postTv = (TextView) this.findViewById(R.id.post_tv);// 该投资人职位

        TextView companyTv = (TextView) this.findViewById(R.id.company_tv);

        TextView signatureTv = (TextView) this.findViewById(R.id.signature_tv);

        Button chatButton = (Button) this.findViewById(R.id.chat_button);

        Button recommendButton = (Button) this.findViewById(R.id.recommend_button);

        followButton = (Button) this.findViewById(R.id.follow_button);

        // Any value other than "1" leaves the layout's button text and followed false.
        if ("1".equals(investor.getIsFollowed()))
        {
            followButton.setText(R.string.has_followed);
            followed = true;
        }

        /**
         * 投资人个人介绍
         */
        TextView descriptionTv = (TextView) this.findViewById(R.id.description_tv);// 该投资人个人介绍

        //公司简介的展开/收起布局
        LinearLayout extendLayout = (LinearLayout) this.findViewById(R.id.extend_layout);
        //投资人关注的项目列表
        ExpandLinearLayout followedProductListView = (ExpandLinearLayout) this.findViewById(R.id.follow_product_list);

        /**
         * 公司简介
         */
        ImageView companyLogoImg = (ImageView) this.findViewById(R.id.company_logoimg);

        TextView companyNameTv = (TextView) this.findViewById(R.id.company_name_tv);

        companyDescTv = (TextView) this.findViewById(R.id.company_description_tv);

        //显示该投资人的图像
        DisplayImageOptions options = buildDisplayOptions(new SimpleBitmapDisplayer(), R.drawable.default_headimg_200);

        // The head uses a plain displayer; the listener below derives the blurred background from
        // the same loaded bitmap.
        imageLoader.displayImage(investor.getHeadImg(), headImg, options, new ImageLoadingListener()
        {

            @Override
            public void onLoadingStarted(String arg0, View arg1)
            {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
            {

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
            {

                Activity activity = (Activity) arg1.getContext();

                // Skips the blur when no bitmap came back or the screen is already closing.
                if (arg2 != null && !activity.isFinishing())
                {

                    Bitmap bitmap = BitmapUtils.blur(arg2, 100, 200, 200);

                    SoftReference<Bitmap> reference = new SoftReference<Bitmap>(bitmap);

                    backHeadImg.setImageBitmap(reference.get());

                    // Stored so onDestroy can recycle it when the screen goes away.
                    headBitmap = bitmap;

                }

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1)
            {

            }

        });

        // Name and head image are kept for the chat request and recommend screens opened from
        // onClick.
        investorName = investor.getName();

        investorHeadImg = investor.getHeadImg();

        nameTv.setText(investor.getName());

        postTv.setText(investor.getCompanyPosition());

        companyTv.setText(investor.getCompanyName());

        signatureTv.setText(investor.getSignature());

        extendLayout.setOnClickListener(this);

        chatButton.setOnClickListener(this);

        recommendButton.setOnClickListener(this);

        followButton.setOnClickListener(this);

        descriptionTv.setText(investor.getPersonalProfile());

        List<Investor.FollowedProduct> productList = investor.getFollowedProductList();

        if (CollectionUtils.isNotEmpty(productList))
        {

            followedProductAdapter = new FollowedProductAdapter(productList, this);

            followedProductListView.setAdapter(followedProductAdapter);

            followedProductListView.setOnItemClickListener(this);

            //投资人该收藏的产品数大于、等于10个的时候显示这个布局，点击事件为进入完整列表
            if (productList.size() >= 10)
            {
                //如果投资人收藏的产品个数大于“10”个，动态的添加一个“更多”的布局
                View view = LayoutInflater.from(this).inflate(R.layout.follow_product_more, null);
                //添加布局的点击事件
                view.setOnClickListener(this);
                // The extra row's click goes to this activity's onClick. With 9 products no entry
                // to the full list is added; with 10 or more it is.
                followedProductListView.appendView(view);
            }

        }

        /**
         * 没有关注的项目时隐藏列表
         */
        else
        {
            followedProductListView.setVisibility(View.GONE);
            this.findViewById(R.id.follow_product_list_line).setVisibility(View.GONE);
        }

        /**
         * 投资人该公司的简介
         */
        imageLoader.displayImage(investor.getCompanyLogo(), companyLogoImg, buildDisplayOptions(new RoundedBitmapDisplayer(AppUtils.dip2px(this, 5f)), R.drawable.default_170));

        companyNameTv.setText(investor.getCompanyName());

        companyDescTv.setText(investor.getCompanyProfile());

        // On the user's own profile the chat, recommend and follow buttons are hidden, so those
        // onClick branches are not reached from them.
        if (isSelf())
        {
            chatButton.setVisibility(View.GONE);
            recommendButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }

    }

    public DisplayImageOptions buildDisplayOptions(final BitmapDisplayer bitmapDisplayer, final int imgRes)
    {
        // The same placeholder stands for an empty URL, a failed load and a load in progress;
        // RGB_565 uses two bytes per pixel and has no alpha.
        DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(imgRes)
                .showImageOnFail(imgRes)
                .showImageOnLoading(imgRes)
                .displayer(bitmapDisplayer)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return defaultImageOptions;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {

            case R.id.chat_button:
            {
                // Friends get the chat opened directly. Others go to a request dialog; its OK
                // result, with request code 200, triggers the same event and RongApi call in
                // onActivityResult.
                if (RongInstance.getInstance().isFriend(investorId))
                {

                    MobclickAgent.onEvent(this, "200301");

                    RongApi.recommendProduct(investorId, "", null);

                    // If RongIM has no instance, the page stays open and no chat starts.
                    if (RongIM.getInstance() != null)
                    {
                        RongIM.getInstance().startPrivateChat(this, investorId, "");
                        finish();
                    }

                }
                else
                {

                    Intent intent = new Intent(this, RequestChatDialogActivity.class);

                    intent.putExtra("targetId", investorId);
                    intent.putExtra("targetName", investorName);
                    intent.putExtra("targetImage", investorHeadImg);
                    startActivityForResult(intent, 200);

                }
                break;
            }

            case R.id.recommend_button:
                if (!isSelf())
                {
                    IntentHelper.openRecommend(this, investorId, investorName);
                }
                break;

            case R.id.follow_button:
                // A tap while a request is running is ignored; a followed investor gets a
                // confirmation dialog before unfollowing.
                if (canFollow)
                {
                    if (!isSelf())
                    {
                        if (followed)
                        {
                            confirmUnfollow();
                        }
                        else
                        {
                            MobclickAgent.onEvent(this, "200303");
                            follow();
                        }
                    }
                }
                break;

            case R.id.extend_layout:
            {
                if (!expanded)
                {
                    // Expanding raises the limit to 100 lines and collapsing returns it to 2; the
                    // arrow turns to 180 degrees and back over 150 ms.
                    companyDescTv.setMaxLines(100);
                    extendTv.setText(getString(R.string.collapse));//设置控件显示的文字
                    extendImg.animate().rotation(180.f).setDuration(150);
                    expanded = true;
                }
                else
                {
                    expanded = false;
                    companyDescTv.setMaxLines(2);
                    extendTv.setText(getString(R.string.expansion));
                    extendImg.animate().rotation(0f).setDuration(150);
                }
                break;
            }

            case R.id.more://完整关注列表
                IntentHelper.openFollowedProductList(this, investorId);
                break;

            default:
                break;
        }

    }


    // 关注他人

    /**
     * 关注他人也是按钮点击事件之一
     */
    private void follow()
    {

        // Set before the request so a second tap during it does nothing; both callbacks restore
        // it.
        canFollow = false;

        ApiRequests.followUser(investorId, new ResponseCallback()
        {

            @Override
            public void onSuccess(int statusCode, HttpResponse response)
            {

                showToastById(R.string.follow_success);

                // The flag is flipped only on success, so after a failed follow the next tap sends
                // follow again.
                followButton.setText(getString(R.string.has_followed));

                canFollow = true;

                followed = true;

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content)
            {
                showToast(content);
                canFollow = true;
            }

        });

        // The friend request is sent right after the follow request starts, without waiting for
        // its result. Its text formats the current user's name into the follow_person_system_msg
        // string.
        String content = getString(R.string.follow_person_system_msg, AccountsManager.getInstance().getUser().getUserName());

        SystemMsgManager.getInstance().sendFriendRequest(content, AccountsManager.getInstance().getUserId(), investorId, null);

    }

    private void confirmUnfollow()
    {

        confirmDialog.setConfirmText(getString(R.string.confirm_unfollow));

        // Sets the listener on the dialog built in initViews each time before showing it; the
        // listener runs unfollow when called.
        confirmDialog.setButtonClickListener( new OnItemClickListener()
        {

            @Override
            public void onItemClick(View v, int resultCode, String data)
            {
                MobclickAgent.onEvent(InvestorDetailActivity.this, "200304");
                unfollow();
            }

        }, 0);

        confirmDialog.show();
    }


    // 取消关注
    private void unfollow()
    {

        // Same guard as follow: taps are ignored until one of the callbacks below resets it.
        canFollow = false;
        //取消关注请求
        ApiRequests.unfollowUser(investorId, new ResponseCallback()
        {

            @Override
            public void onSuccess(int statusCode, HttpResponse response)
            {

                // On success the button returns to the add_follow text, and the next tap follows
                // again.
                followButton.setText(getString(R.string.add_follow));

                canFollow = true;

                followed = false;

                showToastById(R.string.has_unfollowd);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content)
            {
                showToast(content);
                canFollow = true;
            }
        });

    }


    @Override
    public void onItemClick(View v, int groupPosition)
    {
        // groupPosition indexes the adapter's product list.
        if (followedProductAdapter != null)
        {
            Investor.FollowedProduct item = (Investor.FollowedProduct) followedProductAdapter.getItem(groupPosition);
            IntentHelper.openProductDetail( this, item.product_id);
        }
    }

    private boolean isSelf()
    {
        // Compares with the signed-in user's id; true hides the action buttons and blocks
        // recommend and follow.
        return investorId.equals(AccountsManager.getInstance().getUserId());
    }

    @Override
    public void onRefresh()
    {
        // Retrying from the error view repeats the whole load and rebinds all views.
        loadInvestor();
    }

    @Override
    public void onMenuClick(View v)
    {
        // Only records an analytics event for the right menu; other menu views are ignored.
        if (v.getId() == R.id.titleView_rightmenu_layout)
        {
            MobclickAgent.onEvent(this, "200305");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Recycled only if the blur finished and the bitmap is not already recycled; the field is
        // cleared afterwards.
        if (headBitmap != null && !headBitmap.isRecycled())
        {
            headBitmap.recycle();
            headBitmap = null;
        }

    }


    /**
     * 聊天请求页面成功返回后记录事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code used when the chat request dialog is opened from onClick; other
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 200)
        {
            MobclickAgent.onEvent(this, "200301");

            RongApi.recommendProduct(investorId, "", null);
        }
    }
}
