/*
 * Shows the about screen as a ListView: a header with the app icon and version name, one row per
 * title from a string-array resource, and a footer holding a logout button. Row taps are sent by
 * position to the contact page, the user-protocol page or a manual update check. The update check
 * reports "no update" or an error by toast and shows an update dialog otherwise. Ten quick taps on
 * the header icon open the app information screen, and the logout button ends both sessions, sends
 * a local broadcast and closes the screen.
 */
package com.lornera.duilu.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.ui.RoundRectImageView;
import com.lornera.duilu.update.UpdateChecker;
import com.lornera.duilu.update.UpdateDialog;
import com.lornera.duilu.update.UpdateInfo;
import com.lornera.duilu.update.UpdateListener;
import com.lornera.duilu.utils.AppUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private View headerView, footerView;
    private TextView versionText;
    private RoundRectImageView avatarView;
    /**
     * Backing list shared by reference with BeanAdapter; initList fills it once, so its order is
     * the on-screen order of the rows.
     */
    private List<AboutUsItem> items = new ArrayList<>();
    private ListView listView;
    private BeanAdapter adapter;
    private Button exitButton;
    private TextView buildVersionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        // Must run after initViews, which assigns listView and adds the header and footer
        // before the adapter is set.
        initList();
    }

    private void initViews() {
        // Header and footer are inflated without a parent, so they only join the view hierarchy
        // through addHeaderView and addFooterView below.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_about_us_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_about_us_footer, null);
        avatarView = (RoundRectImageView) headerView.findViewById(R.id.iv_icon);
        versionText = (TextView) headerView.findViewById(R.id.version_name);
        versionText.setText("V " + AppUtils.getVersionName());
        exitButton = (Button) footerView.findViewById(R.id.exit_account);
        listView = (ListView) findViewById(R.id.listview);
        // The header takes list position 0, which shifts every array row down by one; onItemClick
        // relies on that offset.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout order: the local user session is cleared, then the RongIM session, then a
                // local broadcast with the exit action goes out to in-process receivers before
                // this screen finishes.
                UserManager.getInstance().logout();
                RongIM.getInstance().logout();
                LocalBroadcastManager.getInstance(AboutUsActivity.this).sendBroadcast(new Intent("com.lornera.duilu.action.EXIT_ACCOUNT"));
                finish();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            // Uptime stamps of the last ten taps, oldest at index 0; the array stays zero-filled
            // until ten taps have happened.
            long[] mHits = new long[10];

            // 2 秒内连续点击 10 次打开应用信息页
            @Override
            public void onClick(View v) {
                // Shifts every entry one slot left, dropping the oldest, so the newest tap time
                // lands in the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Opens only when the tap ten back is at most 2000 ms old. Example: taps every 150
                // ms from 50000 leave 50000 in slot 0 on the tenth tap at 51350; 50000 >= 51350 -
                // 2000 = 49350, so the screen opens. The array is not reset, so each further tap
                // inside that window opens it again.
                if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
                    startActivity(new Intent(AboutUsActivity.this, AppInformationActivity.class));
                }
            }
        });
        // The build version view is looked up in the activity layout, not in the header or footer.
        buildVersionText = (TextView) findViewById(R.id.buildVersion);
        buildVersionText.setText(getString(R.string.builderVersion) + AppUtils.getBuildVersion(this));
    }

    private void initList() {
        // Each string in the resource array becomes one row titled with that string, in array
        // order; an empty array leaves only the header and footer.
        String[] types = getResources().getStringArray(
                R.array.about_us_list_title);
        for (int i = 0; i < types.length; i++) {
            AboutUsItem aboutUsBean = new AboutUsItem(types[i]);
            items.add(aboutUsBean);
        }
        adapter = new BeanAdapter(items);
        listView.setAdapter(adapter);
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
                Activity context = AboutUsActivity.this;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header as 0, so 1 to 3 are the first three array titles; the header,
        // any later rows and the footer fall through with no action.
        switch (position) {
            case 1:
                Intent intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
                break;
            case 2:
                Intent intent1 = new Intent(this, UserProtocolActivity.class);
                startActivity(intent1);
                break;
            case 3:
                checkUpdate();
                break;
        }
    }

    /**
     * Renders each AboutUsItem as a single title row, reusing recycled row views through a
     * ViewHolder stored in the view tag.
     */
    private class BeanAdapter extends BaseAdapter {
        private List<AboutUsItem> items;

        public BeanAdapter(List<AboutUsItem> list) {
            items = list;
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
            // The id is just the position inside this adapter's list, which excludes the header.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its TextView cached in the tag; otherwise the cached holder is reused and only the
            // text is rebound.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(AboutUsActivity.this, R.layout.activity_about_us_item, null);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.person_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleText.setText(items.get(position).title);
            return convertView;
        }

        private class ViewHolder {
            public TextView titleText;
        }
    }

    /**
     * Holds the title of one row, taken from the string array.
     */
    private class AboutUsItem {
        public String title;

        public AboutUsItem(String name) {
            title = name;
        }
    }
}
