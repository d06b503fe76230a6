/*
 * Shows the connections tab: fixed entries that each open a list screen, a search action in the
 * title bar, and two membership sections whose visibility depends on branch data. Branch data is
 * loaded from onCreate: when offline a cached JSON string is applied first, then a network request
 * is always sent, and each successful response is cached and applied. Because onCreate runs before
 * the views exist, setSectionVisibility skips null layouts and initViews applies whatever lists
 * arrived earlier. Taps on the sections open the first branch of the matching list. Searching
 * requires a logged-in account and otherwise opens login.
 */
package com.lornera.duilu.fragment.fivetab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.product.connections.IndustryUnionAcitivy;
import com.lornera.duilu.activity.product.connections.InvstorListAcitvity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.fragment.base.BaseFragment;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.model.BranchBean;
import com.lornera.duilu.model.BranchListBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.rongyun.activity.MemberDetailListActivity;
import com.lornera.duilu.search.SearchActivity;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.IntentHelper;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.util.List;

public class ConnectionsFragment extends BaseFragment implements View.OnClickListener, TitleView.OnTitleClickListener {

    private RelativeLayout industryUnionLayout;
    private RelativeLayout youPlusLayout;
    private RelativeLayout regionalInstitutionLayout;
    /**
     * 企业服务联盟
     */
    private RelativeLayout leagueLayout;
    private RelativeLayout enterpriserLayout;
    private RelativeLayout investorLayout;
    private RelativeLayout chuangyejiaLayout;
    private RelativeLayout leaderInstitutionLayout;

    private ImageView leaderFoundationView;
    private TitleView titleView;

    /**
     * Captured in onCreate and used to build and start the intents in openIndustryUnion and
     * openInvestorList.
     */
    private FragmentActivity activity;

    /**
     * Null until branch data is applied; replaced on each successful response.
     */
    private List<BranchBean> uPlusBranches;
    private List<BranchBean> leagueBranches;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // Runs before onCreateView, so the data can arrive either before or after the layouts are
        // found.
        loadBranches();
    }

    /**
     * 会员机构
     */
    private void loadBranches() {
        //获得缓存
        if (!NetworkUtils.isConnected()) {
            String jsonObjectString = PrefsUtils.getString("YouPlus_And_QiYeFuWuLianMeng_Falg", "");
            if (!TextUtils.isEmpty(jsonObjectString)) {
                applyBranchJson(jsonObjectString);
            }
        }

        //最新的数据
        ApiClient.requestBranchList(new BranchListCallback(), 1, 20);
    }

    /**
     * Writes the string back to the cache before parsing, so the network path and the cache share
     * one format; the parse result feeds both lists and their section visibility.
     */
    private void applyBranchJson(String jsonObjectString) {
        //缓存起来
        PrefsUtils.putString("YouPlus_And_QiYeFuWuLianMeng_Falg", jsonObjectString);

        BranchListBean branchListBean = JSONObject.parseObject(jsonObjectString, BranchListBean.class);
        uPlusBranches = branchListBean.getuPlus();
        leagueBranches = branchListBean.getmLeague();
        setSectionVisibility(uPlusBranches, youPlusLayout);
        setSectionVisibility(leagueBranches, leagueLayout);
    }

    /**
     * A non-empty list shows the section; a null or empty one hides it with GONE.
     */
    private void setSectionVisibility(List<BranchBean> data, RelativeLayout layout) {
        // views do not exist yet when cached data is applied in onCreate
        if (layout == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(data)) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class, so each callback refers to this fragment's fields; onSuccess serializes the
     * data object back to a string so it follows the same cache-and-apply path.
     */
    class BranchListCallback extends ResponseCallback {

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            JSONObject jsonObject = response.data;
            if (jsonObject != null) {
                String jsonObjectString = jsonObject.toJSONString();
                applyBranchJson(jsonObjectString);

            }
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable, String msg) {
            //do nothing
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 初始化
     */
    private void initViews(View view) {
        titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setOnTitleClickListener(this);
        leaderFoundationView = (ImageView) view.findViewById(R.id.iv_leader_foundation);
        leaderFoundationView.setOnClickListener(this);
        leaderInstitutionLayout = (RelativeLayout) view.findViewById(R.id.rl_leader_institution);
        leaderInstitutionLayout.setOnClickListener(this);

        enterpriserLayout = (RelativeLayout) view.findViewById(R.id.rl_enterpriser);
        enterpriserLayout.setOnClickListener(this);
        investorLayout = (RelativeLayout) view.findViewById(R.id.rl_investor);
        investorLayout.setOnClickListener(this);
        chuangyejiaLayout = (RelativeLayout) view.findViewById(R.id.rl_chuangyejia);
        chuangyejiaLayout.setOnClickListener(this);

        industryUnionLayout = (RelativeLayout) view.findViewById(R.id.rl_industry_union);
        industryUnionLayout.setOnClickListener(this);
        regionalInstitutionLayout = (RelativeLayout) view.findViewById(R.id.rl_regional_institution);
        regionalInstitutionLayout.setOnClickListener(this);

        youPlusLayout = (RelativeLayout) view.findViewById(R.id.rl_youplushuiyuan);
        youPlusLayout.setOnClickListener(this);
        leagueLayout = (RelativeLayout) view.findViewById(R.id.rl_qiyefuwulianmeng);
        leagueLayout.setOnClickListener(this);

        // apply data that arrived before the views were created
        if (uPlusBranches != null || leagueBranches != null) {
            setSectionVisibility(uPlusBranches, youPlusLayout);
            setSectionVisibility(leagueBranches, leagueLayout);
        }
    }

    @Override
    public void onClick(View view) {
        // Each list entry passes its own type, title and flag strings as extras; the receiving
        // activity interprets them.
        switch (view.getId()) {
            case R.id.iv_leader_foundation:
                openInvestorList(InvstorListAcitvity.class, "0", "对路领投基金", "1");
                break;
            case R.id.rl_leader_institution:
                openInvestorList(InvstorListAcitvity.class, "1", "投资机构", "4");
                break;

            case R.id.rl_industry_union: //行业联盟
                openIndustryUnion("行业联盟", "industry_union");
                break;
            case R.id.rl_youplushuiyuan: //优加会员
                //直接打开第一个会员机构
                openMemberDetail(uPlusBranches);
                break;
            case R.id.rl_qiyefuwulianmeng: //联盟
                openMemberDetail(leagueBranches);
                break;
            case R.id.rl_regional_institution: //区域机构
                openIndustryUnion("区域机构", "regional_institution");
                break;
            case R.id.rl_enterpriser:
                openInvestorList(InvstorListAcitvity.class, "1", "企业家", "2");
                break;

            case R.id.rl_chuangyejia:
                openInvestorList(InvstorListAcitvity.class, "-1", "创业家", "-1");
                break;
            case R.id.rl_investor://投资人
                openInvestorList(InvstorListAcitvity.class, "2", "投资人", "2");
                break;

        }
    }

    /**
     * Does nothing for a null or empty list, so a tap before any branch data arrives is ignored.
     * Only the first branch is passed, as a Serializable extra under "branch".
     */
    private void openMemberDetail(List<BranchBean> branchBeans) {
        if (branchBeans != null && !branchBeans.isEmpty()) {

            BranchBean branchBean = branchBeans.get(0);

            Intent intent = new Intent(appContext, MemberDetailListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("branch", branchBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openIndustryUnion(String title, String flag) {
        Intent leaderFoundationIntent = new Intent(activity, IndustryUnionAcitivy.class);
        leaderFoundationIntent.putExtra("title", title);
        leaderFoundationIntent.putExtra("flag", flag);
        activity.startActivity(leaderFoundationIntent);
    }

    /**
     * Puts type, title and flag as string extras on an intent for the given activity class; every
     * caller here passes InvstorListAcitvity.
     */
    private void openInvestorList(Class classz, String type, String title, String flag) {
        Intent leaderFoundationIntent = new Intent(activity, classz);
        leaderFoundationIntent.putExtra("type", type);
        leaderFoundationIntent.putExtra("title", title);
        leaderFoundationIntent.putExtra("flag", flag);
        activity.startActivity(leaderFoundationIntent);
    }

    @Override
    public void onTitleClick(View v) {
        // Only the right menu of the title bar is handled; other title clicks fall through.
        switch (v.getId()) {
            case R.id.titleView_rightmenu_layout:
                // A logged-in user records the analytics event and opens search with source
                // "person"; otherwise the login screen opens instead.
                if (AccountsManager.getInstance().isLoggedIn()) {
                    MobclickAgent.onEvent(appContext, "200400");
                    Intent  intent = new Intent(appContext, SearchActivity.class);
                    intent.putExtra("source", "person");
                    startActivity(intent);
                } else {
                    IntentHelper.openLogin(appContext);
                }
                break;
        }
    }
}
