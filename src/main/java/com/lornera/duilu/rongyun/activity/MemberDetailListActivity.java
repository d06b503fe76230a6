/*
 * Shows the member list of one branch. It reads a BranchBean from the launching Intent, sets the
 * title, and hosts a MemberDetailListFragment that is given the branch id and type. For branch
 * types 7 and 9, the title's right menu opens the branch's intro page for sharing.
 */
package com.lornera.duilu.rongyun.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.product.connections.MemberDetailCallback;
import com.lornera.duilu.activity.product.connections.MemberDetailListFragment;
import com.lornera.duilu.model.BranchBean;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.IntentHelper;

public class MemberDetailListActivity extends BaseActivity implements MemberDetailCallback{

    private TitleView           titleView;
    private String              branchId;
    private String              branchName;
    private int                 branchType;
    private BranchBean branch;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must put a BranchBean under the extra key "branch". It is dereferenced on the
        // next line and kept for openIntroPage.
        branch = (BranchBean) getIntent().getSerializableExtra("branch");
        branchId = branch.getBranchId();
        branchName = branch.getBranchName();
        branchType = branch.getBranchType();
        // Without an id there is nothing to list, so no layout is set and only a toast is shown.
        if (!TextUtils.isEmpty(branchId)) {
            setContentView(R.layout.activity_member_detail_list);
            titleView = (TitleView) findViewById(R.id.title);
            if (!TextUtils.isEmpty(branchName)) {
                initTitle(branchName);
            }
            // After a configuration change the fragment manager restores the fragment. So it is
            // looked up first, and a new one is added only when none exists, which avoids two
            // stacked lists.
            MemberDetailListFragment memberDetail = (MemberDetailListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.member_detail_list);
            boolean restored = memberDetail != null;
            if (!restored) {
                memberDetail = new MemberDetailListFragment();
            }
            // Set on both paths, so a restored fragment also gets this branch's id and type.
            memberDetail.setBranchId(branchId);
            memberDetail.setBranchType(branchType);
            if (!restored) {
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.member_detail_list, memberDetail);
                // Lets the add go through even if state has already been saved, at the cost of
                // losing it if the activity is then recreated.
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            showToast(getString(R.string.dont_find_member_detail_id));
        }
    }

    private void initTitle(String branchName) {
        titleView.setTitle(branchName);
        if(branchType==BranchBean.GROUP_U_PLUS_TYPE || branchType==BranchBean.GROUP_TYPE){
            titleView.setRightMenuVisible(true);
            titleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
                @Override public void onTitleClick(View view) {
                    /** 分享*/
                    openIntroPage();
                }
            });
        }else{
            titleView.setRightMenuVisible(false);
        }
    }

    /**
     * Shares the intro link with the branch name and share text; the web page reads the type as
     * an int.
     */
    public void openIntroPage() {
        /** 分享*/
        IntentHelper.openWebPage(this, branch.getBranchIntroUrl(), branchName, true,
                           branchType, branch.getShareText());
    }

    /**
     * Required by MemberDetailCallback; the title stays the branch name.
     */
    @Override public void onTitleChanged(String title) {/** 这里不需要处理 */
    }
}
