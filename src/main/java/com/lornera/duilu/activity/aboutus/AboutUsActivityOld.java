/*
 * Builds an older about screen from four fixed rows (contact, user agreement, version check and
 * logout), each wired to one shared click handler that dispatches on the view id. The version row
 * shows the app version from AppUtils. The update check reports back through a listener as a toast
 * or an update dialog over this Activity. Logout clears the account, disconnects the IM session
 * and closes the screen.
 */
package com.lornera.duilu.activity.aboutus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.update.UpdateChecker;
import com.lornera.duilu.update.UpdateDialog;
import com.lornera.duilu.update.UpdateInfo;
import com.lornera.duilu.update.UpdateListener;
import com.lornera.duilu.utils.AppUtils;

import io.rong.imkit.RongIM;

public class AboutUsActivityOld extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlContactUs;
    private RelativeLayout rlServiceProtocol;
    private RelativeLayout rlCheckVersion;
    private RelativeLayout rlExitAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_old);
        initViews();
        initData();
    }

    private void initViews() {
        rlContactUs = (RelativeLayout) findViewById(R.id.rl_contact_us);
        rlServiceProtocol = (RelativeLayout) findViewById(R.id.rl_service_protocol);
        rlCheckVersion = (RelativeLayout) findViewById(R.id.rl_check_version);
        rlExitAccount = (RelativeLayout) findViewById(R.id.rl_exit_account);

        TextView versionTextView = (TextView) findViewById(R.id.version_tv);
        versionTextView.setText(AppUtils.getAppVersion(this));

        // All four rows share this Activity as their listener, so onClick needs a case for each of
        // these ids.
        rlContactUs.setOnClickListener(this);
        rlServiceProtocol.setOnClickListener(this);
        rlCheckVersion.setOnClickListener(this);
        rlExitAccount.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through the switch with no action.
        switch (view.getId()) {
            case R.id.rl_contact_us: // 联系我们
                Intent intent0 = new Intent(this, ContactUsActivity.class);
                startActivity(intent0);
                break;
            case R.id.rl_service_protocol: // 用户服务协议
                Intent intent1 = new Intent(this, UserProtocolActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_check_version: // 检查更新
                checkUpdate();
                break;
            case R.id.rl_exit_account: // 退出登录
                // Clears the account and disconnects the IM client, then finishes; unlike
                // AboutUsActivity, no local broadcast is sent.
                AccountsManager.getInstance().logout();
                RongIM.getInstance().disconnect();

                finish();
                break;
        }
    }

    private void checkUpdate() {
        // Same flow as in AboutUsActivity: the checker singleton gets the application context, and
        // only an available update needs this Activity, as the host for the dialog's window.
        UpdateChecker updateChecker = UpdateChecker.getInstance(getApplicationContext());
        updateChecker.checkUpdateManually(new UpdateListener() {
            @Override
            public void onNoUpdate() {
                showToast(getString(R.string.current_is_latest));
            }

            @Override
            public void onUpdateAvailable(UpdateInfo info) {
                Activity activity = AboutUsActivityOld.this;
                Context context = activity.getApplicationContext();
                UpdateDialog.getInstance(context).showUpdateDialog(activity, info, false);
            }

            @Override
            public void onError() {
                showToast(getString(R.string.download_net_error));
            }
        });
    }
}
