/*
 * Shows the about screen as four fixed clickable rows plus a version label, with one shared click
 * handler choosing the action by view id. Two rows open the contact and user-protocol pages. One
 * runs a manual update check that answers by toast or by an update dialog, and the last clears the
 * user session, disconnects RongIM and closes the screen.
 */
package com.lornera.duilu.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.update.UpdateChecker;
import com.lornera.duilu.update.UpdateDialog;
import com.lornera.duilu.update.UpdateInfo;
import com.lornera.duilu.update.UpdateListener;
import com.lornera.duilu.utils.AppUtils;

import io.rong.imkit.RongIM;

/**
 * 关于我们
 */
public class AboutUsActivityOld extends BaseActivity implements View.OnClickListener {

    private RelativeLayout contactUsLayout;//联系我们
    private RelativeLayout serviceProtocolLayout;//服务协议
    private RelativeLayout checkVersionLayout;//检查版本
    private RelativeLayout exitAccountLayout;//退出登录

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_about_us_old);
        initViews();
        initData();
    }

    private void initViews() {
        contactUsLayout = (RelativeLayout) findViewById(R.id.rl_contact_us);
        serviceProtocolLayout = (RelativeLayout) findViewById(R.id.rl_service_protocol);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.rl_check_version);
        exitAccountLayout = (RelativeLayout) findViewById(R.id.rl_exit_account);
        TextView versionTextView = (TextView) findViewById(R.id.version_tv);
        // The label text is taken whole from AppUtils.getVersionLabel; nothing is added to it
        // here.
        versionTextView.setText(AppUtils.getVersionLabel(this));

        // All four rows share this activity as their listener, so onClick must tell them apart by
        // view id.
        contactUsLayout.setOnClickListener(this);
        serviceProtocolLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        exitAccountLayout.setOnClickListener(this);
    }

    private void initData() {

    }

    private void checkUpdate() {
        // The checker is obtained with the application context; only the dialog in
        // onUpdateAvailable is given this activity.
        UpdateChecker updateChecker = UpdateChecker.getInstance(getApplicationContext());
        updateChecker.checkUpdateManually(new UpdateListener() {
            @Override
            public void onNoUpdate() {
                showToast(getString(R.string.current_is_latest));
            }

            @Override
            public void onUpdateAvailable(UpdateInfo info) {
                Activity context = AboutUsActivityOld.this;
                Context appContext = context.getApplicationContext();
                // The dialog helper is fetched with the application context, while the activity
                // itself is passed as the context the dialog is shown in.
                UpdateDialog.getInstance(appContext).showUpdateDialog(context, info, false);
            }

            @Override
            public void onError() {
                showToast(getString(R.string.download_net_error));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the ids registered in initViews; a click from any other view
        // does nothing.
        switch (view.getId()) {
            case R.id.rl_contact_us:
                Intent intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_service_protocol:
                Intent intent1 = new Intent(this, UserProtocolActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_check_version:
                checkUpdate();
                break;
            case R.id.rl_exit_account:
                // Clears the local user session first, then disconnects RongIM, then closes only
                // this screen; no broadcast is sent from here.
                UserManager.getInstance().logout();
                RongIM.getInstance().disconnect();
                finish();
                break;
        }

    }
}
