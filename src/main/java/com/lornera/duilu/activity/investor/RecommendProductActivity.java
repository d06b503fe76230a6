/*
 * Lists the current user's followed products in pages of 20 and lets them send the checked one to
 * another user named in the intent. loadProducts fetches the page held in page, replacing the list
 * for page 1 and appending later pages. The scroll listener asks for the next page when the footer
 * row comes into view while the list is idle. The OK button records the recommendation through
 * RongApi, sends a RongIM private message carrying the product and closes the screen.
 */
package com.lornera.duilu.activity.investor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.RecommendProductAdapter;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.Product;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.rongyun.RongApi;
import com.lornera.duilu.rongyun.message.DeRecommendProjectMessage;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CollectionUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class RecommendProductActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener, CommonLoadingView.RefreshListener
{

    private String userName;
    private String userId;

    private ListView listView;
    private RecommendProductAdapter productAdapter;

    private CommonLoadingView loadingView;//上拉刷新、重新加载占位布局

    /**
     * 分页加载相关状态
     */
    private long lastToastTime;
    /**
     * Set when a next page is requested and cleared when a page arrives or the end is reported, so
     * one scroll cannot start two requests.
     */
    private boolean loading;
    private int page = 1;
    private int pageSize = 20;
    private View footerView;
    /**
     * Index of the last visible row, footer included, updated on every scroll.
     */
    private int lastVisibleIndex;
    /**
     * Set once a page returns fewer than pageSize items; later scrolls to the bottom only show the
     * no-more toast.
     */
    private boolean noMoreData;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_product);
        initViews();//初始化变量，设置监听等
        loadProducts();//加载当前用户关注的项目列表
    }

    private void initViews()
    {

        userName = this.getIntent().getStringExtra("user_name");

        // user_id is the target of both the RongApi call and the private message.
        userId = this.getIntent().getStringExtra("user_id");

        listView = (ListView) this.findViewById(R.id.listView);

        //对滚动的列表进行设置监听
        listView.setOnScrollListener(this);

        // The footer row sits after the adapter rows, so its position equals the adapter count,
        // which onScrollStateChanged relies on.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_view_refresh_footer, null);
        //添加底部加载布局
        listView.addFooterView(footerView);

        loadingView = (CommonLoadingView) this.findViewById(R.id.common_loading_view);

        loadingView.showLoading();

        loadingView.setRefreshListener(this);

        this.findViewById(R.id.ok_btn).setOnClickListener(this);

        productAdapter = new RecommendProductAdapter(this);

        listView.setAdapter(productAdapter);

    }

    private void loadProducts()
    {

        ApiRequests.getMyFollowedProducts(page, pageSize, new ResponseCallback()
        {

            @Override
            public void onSuccess(int statusCode, HttpResponse response)
            {

                //获得从服务器返回的项目简介
                JSONObject object = response.data;

                JSONArray array = object.getJSONArray("list");

                if (CollectionUtils.isNotEmpty(array))
                {
                    List<Product> list = JSONObject.parseArray(array.toJSONString(), Product.class);
                    //将从服务器返回的项目简介（多条），进行展开显示
                    if (page == 1)
                    {
                        // Page 1 replaces the rows and later pages append.
                        productAdapter.setProducts(list);
                    }
                    else
                    {
                        productAdapter.addProducts(list);
                    }
                    //加载的项目数小于每次向服务器请求的项目数
                    if (list.size() < pageSize)
                    {
                        // A short page ends paging: 20 items means more may exist, 12 means the
                        // end. On page 1 the footer is hidden at once because everything fits; on
                        // later pages it stays until showNoMoreToast hides it.
                        if (page == 1)
                            footerView.setVisibility(View.GONE);
                        noMoreData = true;
                    }
                    loading = false;
                    loadingView.hide();
                }
                else
                {
                    // An empty first page shows the no-data tip; an empty later page means the
                    // previous page was exactly full, so it ends with the no-more toast.
                    if (page == 1)
                        loadingView.showTips(getString(R.string.my_follow_product_no_data));
                    else
                        showNoMoreToast();
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content)
            {
                // Retrying from the error view calls onRefresh, which requests the same page
                // again.
                loadingView.showError(statusCode);
            }

        });

    }


    private void showNoMoreToast()
    {
        loading = false;
        footerView.setVisibility(View.GONE);
        long ctime = System.currentTimeMillis();
        // Example: calls at 0 s and 3 s show only the first toast, and one at 6 s shows it again.
        // The footer is hidden and loading cleared either way.
        if (ctime - lastToastTime > 5 * 1000)
        {
            lastToastTime = System.currentTimeMillis();
            showToastById(R.string.has_load_more);
        }
    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.ok_btn)
        {

            // ListView returns -1 when nothing is checked, and the upper bound keeps the footer
            // position out, so both cases return without sending.
            int pos = listView.getCheckedItemPosition();

            if (pos < 0 || pos >= productAdapter.getCount())
                return;

            Product product = (Product) productAdapter.getItem(pos);

            MobclickAgent.onEvent(this, "200302");

            // Recorded through RongApi before the message is sent; finish follows without waiting
            // for the send result.
            RongApi.recommendProduct(userId, product.getProduct_id(), null);

            sendRecommendMessage(product);

            finish();

        }

    }

    /**
     * 通过融云向目标用户发送推荐项目的私信，并提示发送结果
     */
    private void sendRecommendMessage(Product product)
    {

        // Any exception here is printed and reported with a failure toast, so onClick still reaches finish.
        try
        {

            // When the client is missing, nothing is sent and no toast is shown.
            if (RongIM.getInstance().getRongIMClient() != null)
            {

                DeRecommendProjectMessage message = new DeRecommendProjectMessage(AccountsManager.getInstance().getUser().getUserName(), product.getProduct_id(), product.getLogo(), product.getSummary());

                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, userId, message, "", "", new RongIMClient.SendMessageCallback()
                {

                    @Override
                    public void onSuccess(Integer arg0)
                    {

                        // After a successful send, the conversation's unread status with the
                        // target is cleared before the success toast.
                        RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, userId);

                        showSendSuccess();

                    }

                    @Override
                    public void onError(Integer arg0, RongIMClient.ErrorCode arg1)
                    {
                        showSendFailed();
                    }

                });
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            showSendFailed();
        }

    }

    private void showSendFailed()
    {
        Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
    }

    private void showSendSuccess()
    {
        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        int itemsLastIndex = productAdapter.getCount();
        // lastVisibleIndex counts the footer, so it equals the adapter count only when the footer
        // row is on screen. With 20 products the footer is row 20, and a stop there with nothing
        // loading asks for page 2. An empty adapter never triggers.
        if (itemsLastIndex > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == itemsLastIndex && !loading)
        {
            if (noMoreData)
            {
                showNoMoreToast();
            }
            else
            {
                if (AppUtils.isNetworkConnected(this))
                {
                    loading = true;
                    // page advances before the request, so loadProducts fetches the new page.
                    page++;
                    loadProducts();
                }
                else
                {
                    Toast.makeText(this, "网络异常!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: with rows 5 to 14 visible, 5 + 10 - 1 gives 14.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;//visibleItemCount：当前能看见的列表项个数（小半个也算）。
    }

    @Override
    public void onRefresh()
    {
        // Reloads whatever page is current, which is 1 unless later pages were requested.
        loadProducts();
    }

}
