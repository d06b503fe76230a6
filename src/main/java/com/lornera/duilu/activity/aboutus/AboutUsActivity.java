/*
 * Shows the about screen: a list built from a string array, framed by a header with the app icon
 * and version name and a footer with a logout button. Row clicks are dispatched by item id to the
 * contact, user agreement or investment agreement screens, or to a manual update check that
 * answers through a listener with a toast or an update dialog. Taps on the icon open the app
 * information screen at once in debug mode or when the API base URL equals one fixed address.
 * Otherwise it opens only after ten taps within two seconds. onCreate must build the header and
 * footer before the list gets its adapter.
 */
package com.lornera.duilu.activity.aboutus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.setting.AppInformationActivity;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.ui.RoundRectImageView;
import com.lornera.duilu.update.UpdateChecker;
import com.lornera.duilu.update.UpdateDialog;
import com.lornera.duilu.update.UpdateInfo;
import com.lornera.duilu.update.UpdateListener;
import com.lornera.duilu.utils.AppUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter receives this same list instance, so it reads whatever initList adds here.
     */
    private List<AboutUsItem> items = new ArrayList<>();
    private AboutUsAdapter adapter;
    private ListView listView;

    private View headerView, footerView;
    private TextView versionTextView;
    private Button exitButton;
    private RoundRectImageView iconImageView;
    private TextView buildVersionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        initList();
    }

    private void initViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_about_us_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_about_us_footer, null);
        iconImageView = (RoundRectImageView) headerView.findViewById(R.id.iv_icon);
        versionTextView = (TextView) headerView.findViewById(R.id.version_name);
        versionTextView.setText("V " + AppUtils.getVersionName());
        exitButton = (Button) footerView.findViewById(R.id.exit_account);

        listView = (ListView) findViewById(R.id.listview);
        // Header and footer are added in initViews, before initList calls setAdapter, because
        // older ListView versions reject addHeaderView once an adapter is set; the header also
        // shifts every row position by one.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);

        // 退出登录
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out of both the account store and the IM session, then sends a local
                // broadcast with a fixed action so receivers registered in this process can react,
                // and closes this screen.
                AccountsManager.getInstance().logout();
                RongIM.getInstance().logout();
                LocalBroadcastManager.getInstance(AboutUsActivity.this).sendBroadcast(new Intent("com.lornera.duilu.action.EXIT_ACCOUNT"));
                finish();
            }
        });

        // 图标点击多次后，进入app信息界面
        iconImageView.setOnClickListener(new View.OnClickListener() {
            // Sliding window of the last ten tap times in uptime milliseconds; it starts as zeros
            // and is never reset after the screen opens, so each further quick tap opens it again.
            long[] clickTimes = new long[10];

            @Override
            public void onClick(View v) {
                if (MainApplication.debugMode || TextUtils.equals(ApiUrls.baseUrl, "http://v3.service.example/?")) {
                    startActivity(new Intent(AboutUsActivity.this, AppInformationActivity.class));
                } else {
                    // 1. 将clickTimes每一位向前移一位
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    // 2. 将当前时间写入到数组最后一位
                    clickTimes[clickTimes.length-1] = SystemClock.uptimeMillis();
                    // 3.如果数组第一位在2秒以内，说明2秒内已经点击了10次
                    if (clickTimes[0] >= (SystemClock.uptimeMillis() - 2000)) {
                        startActivity(new Intent(AboutUsActivity.this, AppInformationActivity.class));
                    }
                }
            }
        });

        // The build version label sits in the activity layout rather than the header, so it is
        // looked up on the activity.
        buildVersionTextView = (TextView) findViewById(R.id.buildVersion);
        buildVersionTextView.setText(getString(R.string.builderVersion) + AppUtils.getBuildVersion(this));
    }

    private void initList() {
        // Each title in the string array becomes one row, in array order; that order must match
        // the cases in onItemClick.
        String [] types = getResources().getStringArray(R.array.about_us_list_title);
        for (int i = 0; i < types.length; i++) {
            AboutUsItem aboutUsBean = new AboutUsItem(types[i]);
            items.add(aboutUsBean);
        }
        adapter = new AboutUsAdapter(items);
        listView.setAdapter(adapter);
    }

    private class AboutUsAdapter extends BaseAdapter {

        private List<AboutUsItem> items;

        public AboutUsAdapter(List<AboutUsItem> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the index into items, and onItemClick switches on it instead of the
            // header-shifted position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a view is inflated and its holder stored as the tag only when
            // ListView has nothing to reuse; otherwise the cached TextView is refilled.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(AboutUsActivity.this, R.layout.activity_about_us_item, null);

                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.person_type);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleTextView.setText(items.get(position).title);
            return convertView;
        }

        private class ViewHolder {
            public TextView titleTextView;
        }
    }

    private class AboutUsItem {
        public AboutUsItem(String name) {
            title = name;
        }

        public String title;
    }

    /**
     * Asks the backend for the latest version. The update dialog needs the Activity for its
     * window, while the dialog singleton gets the application context.
     */
    private void checkUpdate() {
        UpdateChecker updateChecker = UpdateChecker.getInstance(getApplicationContext());
        updateChecker.checkUpdateManually(new UpdateListener() {
            // Each outcome is reported as a toast, except an available update, which opens the
            // dialog over this Activity.
            @Override
            public void onNoUpdate() {
                showToast(getString(R.string.current_is_latest));
            }

            @Override
            public void onUpdateAvailable(UpdateInfo info) {
                Activity activity = AboutUsActivity.this;
                Context context = activity.getApplicationContext();
                UpdateDialog.getInstance(context).showUpdateDialog(activity, info, false);
            }

            @Override
            public void onError() {
                showToast(getString(R.string.download_net_error));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches on the id, not the position: header and footer clicks get id -1 from the
        // ListView's header wrapper and fall to default, while rows get their index, so case n is
        // the n-th array title.
        switch ((int) id) {
        case 0: // 联系我们
            Intent intent0 = new Intent(this, ContactUsActivity.class);
            startActivity(intent0);
            break;
        case 1: // 用户协议
            Intent intent1 = new Intent(this, UserProtocolActivity.class);
            startActivity(intent1);
            break;
        case 2: // 投资协议
            Intent intent2 = new Intent(this, InvestmentProtocolActivity.class);
            startActivity(intent2);
            break;
        case 3: // 检查更新
            checkUpdate();
            break;
        default:
            break;
        }
    }
}
