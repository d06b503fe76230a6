/*
 * Lists diagnostic key/value rows about the app build, configuration, user and device in a
 * ListView. onCreate first binds an adapter to the shared items list, then loadAppInfo appends
 * rows taken mostly from the DeviceInfoBeans singleton. It also adds one row computed here by
 * reflection that reports whether method names were renamed. Each row shows the title and content
 * of one InfoItemBean, in the order the rows were added.
 */
package com.lornera.duilu.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.setting.deviceinfo.DeviceInfoBeans;
import com.lornera.duilu.activity.setting.deviceinfo.InfoItemBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppInformationActivity extends BaseActivity {

    private ListView listView;
    private InfoAdapter adapter;
    private List<InfoItemBean> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);
        initListView();
        loadAppInfo();
    }

    // 找不到名为 isProguard 的方法时视为代码已混淆
    private boolean isProguard() {
        // getDeclaredMethods covers only methods declared in this class, so inherited ones never
        // count; the search is for this method's own name, and the result starts as true and turns
        // false only on a match.
        Method[] methods = getClass().getDeclaredMethods();
        boolean isEncodeing = true;
        for (Method method : methods) {
            if (TextUtils.equals(method.getName(), "isProguard")) {
                isEncodeing = false;
                break;
            }
        }
        return isEncodeing;
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        // The adapter keeps a reference to items rather than its own list, so rows appended
        // afterwards by loadAppInfo are what it reports.
        adapter = new InfoAdapter(items, this);
        listView.setAdapter(adapter);
    }

    private void loadAppInfo() {
        // Rows appear in exactly this append order; each call on the singleton supplies one ready
        // InfoItemBean.
        DeviceInfoBeans instance = DeviceInfoBeans.getInstance();

        items.add(instance.packageNameInfo());
        items.add(instance.versionInfo());
        items.add(instance.versionCodeInfo());
        items.add(instance.buildVersionInfo());
        // The only row built locally: its content is the text "true" or "false" from isProguard.
        items.add(new InfoItemBean("代码是否混淆：", String.valueOf(isProguard())));
        items.add(instance.debugSwitchInfo());
        items.add(instance.hostInfo());
        items.add(instance.fromInfo());
        items.add(instance.cFromInfo());

        items.add(instance.userIdInfo());
        items.add(instance.partnerAppKeyInfo());
        items.add(instance.rongyunAppKeyInfo());

        items.add(instance.uidInfo());
        items.add(instance.imeiInfo());
        items.add(instance.screenPixelInfo());
        items.add(instance.screenDensityInfo());
        items.add(instance.sdkVersionInfo());
        items.add(instance.ipAddressInfo());

        items.add(instance.systemVersionInfo());

        items.add(instance.manufacturerInfo());
        items.add(instance.phoneModelInfo());
    }

    /**
     * Binds InfoItemBean rows to a two-text layout, reusing recycled rows through a ViewHolder
     * kept in the view tag.
     */
    class InfoAdapter extends BaseAdapter {

        private List<InfoItemBean> items;
        private Context context;

        public InfoAdapter(List<InfoItemBean> list, Context context) {
            items = list;
            // The context is used only to inflate row layouts.
            this.context = context;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Without a recycled row, both TextViews are looked up once and cached; a recycled row
            // reuses them and only the text is rebound, so both fields are set on every call.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.activity_app_information_item, null);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.appinfo_title);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.appinfo_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleText.setText(items.get(position).getTitle());
            viewHolder.contentText.setText(items.get(position).getContent());
            return convertView;
        }

        private class ViewHolder {
            public TextView titleText, contentText;
        }
    }
}
