/*
 * Loads a product's detail and shows it on a screen made of a header area, tabbed fragments and
 * several dialogs. onCreate reads the "product_id" extra, then initViews binds every view and
 * builds the tab pager, and loadData requests the product. On success the response is parsed into
 * the public product field and the loading view switches to content. On failure the loading view
 * shows the error code and message. The class registers itself as the listener for title clicks,
 * loading retries, popup item clicks and page changes.
 */
package com.lornera.duilu.activity.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.TitledFragmentAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.fragment.product.ProductFragments;
import com.lornera.duilu.interfaces.OnItemClickListener;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.ui.ChildViewPager;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.ui.ConfirmDialog3;
import com.lornera.duilu.ui.SimpleConfirmDialog;
import com.lornera.duilu.ui.PopupDialog;
import com.lornera.duilu.ui.SharePanelDialog;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.ui.ViewPagerIndicator;

import java.util.List;

/**
 * Serves as the listener for four sources: TitleView clicks, CommonLoadingView retries,
 * PopupDialog item clicks and ViewPagerIndicator page changes, each registered during view setup.
 */
public class ProductDetailActivity3 extends BaseActivity implements OnItemClickListener, CommonLoadingView.OnRetryListener, TitleView.OnTitleClickListener, ViewPagerIndicator.OnPageChangeListener {
    /**
     * Null until the first successful detail response, then replaced by each later one; it is
     * public, so code outside this class can read it.
     */
    public  Product product = null;

    /**
     * These text fields start as empty strings rather than null.
     */
    private String labelTitle = "";
    private String cityName = "";
    private String companyName = "";
    private String stageName = "";
    private String productTitle = "";

    private TextView fansCountText;
    private TextView investText;
    private TextView chatText;
    private TextView followText;

    private TextView descriptionText;
    private TextView extendText;

    private ChildViewPager viewPager;
    private TitledFragmentAdapter pagerAdapter;

    private LinearLayout topLayout;//整个顶部的布局

    private TitleView titleView;//标题

    private TextView protractStageText;//项目阶段

    private ScrollView scrollView;

    private TextView collarVoteNumber;
    private TextView followVoteNumber;

    private View followInvestorListLine;
    private LinearLayout followInvestorListLayout;
    private LinearLayout collarVoteMoneyLayout;
    private LinearLayout followVoteMoneyLayout;

    private LinearLayout investMoneyLayout;

    //竖向的发展阶段布局
    private LinearLayout protractStageVerticalLayout;

    private CommonLoadingView loadingView;

    private ImageLoader imageLoader;

    private TextView browseCountText;
    private TextView chatCountText;

    private TextView companyText;
    private TextView cityText;

    private TextView labelText;
    private ImageView labelImage;

    private TextView demandMoneyText;
    private TextView leadInvestMoneyText;

    private ImageView logoImage;//logo
    private ImageView logoBackImage;//logo背景
    private ImageView investedSuccessImage;

    private GridView leaderFundGrid;
    private GridView leaderInvestorGrid;
    private GridView followInvestorGrid;

    private SharePanelDialog productInfoView;
    private TextView followInvestorTitleText;

    private ListView featureListView;

    private boolean isExpanded = true;
    private boolean isLeaderVisible = true;

    private boolean isFirstLoad = true;

    private PopupDialog popupDialog;

    private View demandLine;
    private LinearLayout demandLayout;

    private RelativeLayout progressLayout;//进度布局
    private ProgressBar progressBar;//进度条
    private TextView progressNumText;//进度文字


    private SimpleConfirmDialog progressDialog;
    private ConfirmDialog3 messageDialog;

    /**
     * Read from the "product_id" extra in onCreate. getStringExtra gives null when the extra is
     * absent, and that value is sent to the request unchanged.
     */
    private String productId;

    /**
     * bindViews runs before setupViewPager, and both run before loadData, so the loading view and
     * dialogs exist before any response can reach them.
     */
    private void initViews() {
        bindViews();
        setupViewPager();
    }

    private void bindViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top);

        // Universal Image Loader's shared singleton, obtained once and kept in a field.
        imageLoader = ImageLoader.getInstance();

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);

        fansCountText = (TextView) findViewById(R.id.fans_count_tv);
        investText = (TextView) findViewById(R.id.invest_tv);
        chatText = (TextView) findViewById(R.id.chat_tv);
        followText = (TextView) findViewById(R.id.follow_tv);

        descriptionText = (TextView) findViewById(R.id.description_tv);
        extendText = (TextView) findViewById(R.id.extend_tv);


        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        // The loading state is shown before the request starts and stays until onSuccess or
        // onFailure replaces it; retries come back to this activity's onRetry.
        loadingView.showLoading();
        loadingView.setOnRetryListener(this);

        // Item picks in the popup are delivered to this activity's onItemClick.
        popupDialog = new PopupDialog(this, R.style.dialog);
        popupDialog.setListener(this);

        // Both dialogs are created up front with the shared dialog style and shown later.
        progressDialog = new SimpleConfirmDialog(this, R.style.dialog);
        messageDialog = new ConfirmDialog3(this, R.style.dialog);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        protractStageText = (TextView) findViewById(R.id.tv_protrct_stage);
        protractStageVerticalLayout = (LinearLayout) findViewById(R.id.ll_protrct_stage_vertical);

        investedSuccessImage = (ImageView) findViewById(R.id.invested_success_img);


        progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_s);
        progressNumText = (TextView) findViewById(R.id.progress_num_text);

        collarVoteNumber = (TextView) findViewById(R.id.collar_vote_number);
        followVoteNumber = (TextView) findViewById(R.id.follow_vote_number);

        followInvestorListLine = findViewById(R.id.follow_investor_list_line);
        followInvestorListLayout = (LinearLayout) findViewById(R.id.follow_investor_list_layout);

        //领投跟投金额布局
        collarVoteMoneyLayout = (LinearLayout) findViewById(R.id.ll_collar_vote_money);
        followVoteMoneyLayout = (LinearLayout) findViewById(R.id.ll_follow_vote_money);
        investMoneyLayout = (LinearLayout) findViewById(R.id.invest_money_layout);
        logoBackImage = (ImageView) findViewById(R.id.logo_back_image);

        logoImage = (ImageView) findViewById(R.id.logo_image);
        browseCountText = (TextView) findViewById(R.id.browse_count_tv);
        chatCountText = (TextView) findViewById(R.id.chat_count_tv);

        companyText = (TextView) findViewById(R.id.company_tv);
        cityText = (TextView) findViewById(R.id.city_tv);

        labelText = (TextView) findViewById(R.id.label_tv);
        labelImage = (ImageView) findViewById(R.id.label_img);

        demandMoneyText = (TextView) findViewById(R.id.demand_money_tv);
        leadInvestMoneyText = (TextView) findViewById(R.id.lead_invest_money_tv);

        leaderFundGrid = (GridView) findViewById(R.id.product_leader_fund_gridview);
        leaderInvestorGrid = (GridView) findViewById(R.id.product_leader_investor_gridview);
        followInvestorGrid = (GridView) findViewById(R.id.product_follow_investor_gridview);

        followInvestorTitleText = (TextView) findViewById(R.id.follow_investor_title_text);

        featureListView = (ListView) findViewById(R.id.listView_project_feature);

        demandLine = findViewById(R.id.demand_line);
        demandLayout = (LinearLayout) findViewById(R.id.demand_layout);
    }

    private void setupViewPager() {
        final ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.vp_indicator);
        // Tab icons, fragments and titles all come from the ProductFragments singleton, and the
        // same true flag is passed to both getTabs and getFragments.
        final ViewPagerIndicator.TabIcons[] tabItemList = ProductFragments.getInstance().getTabs(true);
        viewPagerIndicator.setTabIcons(tabItemList);

        viewPager = (ChildViewPager) findViewById(R.id.product_list_viewpager);
        final List<Fragment> fragmentList = ProductFragments.getInstance().getFragments(this, true);
        // The adapter uses the support fragment manager, so the fragments come from the support
        // library.
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), fragmentList);
        pagerAdapter.setTitles(ProductFragments.getInstance().getTitles());
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached only after the adapter is set on the pager, and page changes
        // then reach this activity through the indicator's listener.
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, because every findViewById call there reads
        // from this layout.
        setContentView(R.layout.activity_product_detail);
        productId = getIntent().getStringExtra("product_id");

        initViews();
        loadData();
    }

    private void loadData() {
        requestProduct();
    }

    private void requestProduct() {
        // The ResponseCallback is passed as a loopj AsyncHttpResponseHandler, which the cast
        // requires it to be at runtime.
        ApiClient.getProductDetail(productId,
                (AsyncHttpResponseHandler) new ResponseCallback() {

                    @Override
                    public void onSuccess(int i, HttpResponse httpResponse) {
                        JSONObject obj = httpResponse.data;
                        // The data object is serialized back to JSON text and then parsed by
                        // fastjson into a Product bean, whose fields are filled from matching
                        // keys.
                        product = JSONObject.parseObject(obj.toJSONString(), Product.class);
                        loadingView.showContent();
                        // Drops any earlier SharePanelDialog so that none built from older product data
                        // is kept.
                        productInfoView = null;
                    }

                    @Override
                    public void onFailure(int i, Throwable throwable, String s) {
                        // Both the status code and the server message are handed to the loading
                        // view.
                        loadingView.showErrorMessage(i, s);
                    }
                });
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onItemClick(View view, int arg1, String arg2) {
    }

}
