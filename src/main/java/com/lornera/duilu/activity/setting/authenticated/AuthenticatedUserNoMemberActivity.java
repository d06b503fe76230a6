/*
 * Shows the user's member-verification state and offers two ways forward: one button opens
 * VipPageActivity and another opens IdentityAuthenticateActivity. Views and listeners are set up
 * once in onCreate. onResume then chooses which layouts are visible from AccountsManager's
 * profile-complete flag and the user's isVipAuth code, so the screen updates each time it returns
 * to the front, for example after coming back from the identity screen.
 */
package com.lornera.duilu.activity.setting.authenticated;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.pay.VipPageActivity;
import com.lornera.duilu.activity.setting.personal.IdentityAuthenticateActivity;
import com.lornera.duilu.base.AccountsManager;

public class AuthenticatedUserNoMemberActivity extends BaseActivity {
    private LinearLayout noMemberLayout;
    private RelativeLayout noPerfectLayout;  // 还没完善信息的完整布局
    private ImageView noPerfectHead;

    private RelativeLayout headLayout;
    private ImageView reviewHead; // 认证中的图片
    private ImageView authHead;   // 已经认证的图片

    private Button loginButton;
    private Button perfectButton; // 还没完善信息
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticated_user);
        initViews();
        bindClickListeners();
        
    }
    
    private void initViews() {
        noMemberLayout = (LinearLayout) findViewById(R.id.ll_no_member);
        noPerfectLayout = (RelativeLayout) findViewById(R.id.rl_is_member_no_prefect);
        noPerfectHead = (ImageView) findViewById(R.id.head_no_prefect);
        
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        reviewHead = (ImageView) findViewById(R.id.head_shenhe);
        authHead =  (ImageView) findViewById(R.id.head_renzheng);
        
        loginButton =  (Button) findViewById(R.id.bt_login);
        perfectButton =  (Button) findViewById(R.id.bt_prefect);
    }
    
    private void bindClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticatedUserNoMemberActivity.this,VipPageActivity.class);
                startActivity(intent);
            }
        });
        

        perfectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticatedUserNoMemberActivity.this,IdentityAuthenticateActivity.class);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The code is read again on every resume rather than cached, so a change made on another
        // screen shows once this one is visible again.
        String isVipAuth = AccountsManager.getInstance().getUser().getIsVipAuth();
        // Codes "3" and "1" reach the inner branch only when the profile is complete. A code of
        // "0" or "2", or an incomplete profile, falls to the else branch. A complete profile with
        // any other code, such as "4", matches neither inner case, so nothing changes and the
        // previous visibility stays.
        if (AccountsManager.getInstance().isProfileComplete() &&  
                !isVipAuth.equals("2") && !isVipAuth.equals("0")) {
            // Both inner branches hide the same three views and show headLayout; they differ only
            // in which of reviewHead and authHead is visible.
            if (isVipAuth.equals("3")) { // 认证中
                noMemberLayout.setVisibility(View.GONE);
                noPerfectLayout.setVisibility(View.GONE);
                noPerfectHead.setVisibility(View.GONE);

                headLayout.setVisibility(View.VISIBLE);
                reviewHead.setVisibility(View.VISIBLE);
                authHead.setVisibility(View.GONE);
                
            }else if (isVipAuth.equals("1")) { // 已经认证
                noMemberLayout.setVisibility(View.GONE);
                noPerfectLayout.setVisibility(View.GONE);
                noPerfectHead.setVisibility(View.GONE);

                headLayout.setVisibility(View.VISIBLE);
                reviewHead.setVisibility(View.GONE);
                authHead.setVisibility(View.VISIBLE);
            }
            
        }else {
            // noMemberLayout is hidden in every branch that sets visibility.
            noMemberLayout.setVisibility(View.GONE);
            noPerfectLayout.setVisibility(View.VISIBLE);
            noPerfectHead.setVisibility(View.VISIBLE);
            
            // Only headLayout is hidden here; reviewHead and authHead keep whatever visibility
            // they last had.
            headLayout.setVisibility(View.GONE);
        }
    }
   
}
