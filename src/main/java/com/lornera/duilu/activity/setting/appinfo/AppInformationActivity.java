/*
 * Shows a read-only list of labelled app details in a ListView. onCreate hands the adapter the
 * activity's items list first and then fills that same list, so the adapter shows whatever
 * loadAppInfo appended, in the order it was appended. Twenty entries come from the AppInfoProvider
 * singleton, and one more is built here from a reflection check on this activity's own class.
 */
package com.lornera.duilu.activity.setting.appinfo;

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
import com.lornera.duilu.activity.setting.appinfo.data.AppInfoItem;
import com.lornera.duilu.activity.setting.appinfo.data.AppInfoProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppInformationActivity extends BaseActivity {

    private ListView listView;
    private ItemAdapter adapter;
    private List<AppInfoItem> items = new ArrayList<AppInfoItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);
        initListView();
        loadAppInfo();

    }

    // 判断代码是否混淆
    private boolean isObfuscated() {
        // Starts true and becomes false only when the runtime class itself declares a method named
        // isProguard. getDeclaredMethods leaves out inherited methods, so a method of that name
        // declared only in a superclass does not count.
        boolean isC = true;
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (TextUtils.equals(m.getName(), "isProguard")) { // 如果能找到该方法代码则没有混淆
                isC = false;
                break;
            }
        }
        return isC;

    }

    private void initListView() {
        listView = (ListView)findViewById(R.id.listview);
        // The adapter keeps this exact list reference, so the entries that loadAppInfo adds
        // afterwards are the ones getCount and getView read.
        adapter = new ItemAdapter(items, this);
        listView.setAdapter(adapter);
    }

    private void loadAppInfo() {
        AppInfoProvider provider = AppInfoProvider.getInstance();

        // The order of the adds is the display order. The locally built entry lands at index 4
        // (the fifth row), between fourthItem and fifthItem, for 21 rows in total.
        items.add(provider.firstItem());
        items.add(provider.secondItem());
        items.add(provider.thirdItem());
        items.add(provider.fourthItem());
        // The value column shows the boolean as text, either "true" or "false".
        items.add(new AppInfoItem("代码是否混淆：",String.valueOf(isObfuscated())));
        items.add(provider.fifthItem());
        items.add(provider.sixthItem());
        items.add(provider.seventhItem());
        items.add(provider.eighthItem());
        items.add(provider.ninthItem());
        items.add(provider.tenthItem());
        items.add(provider.eleventhItem());
        items.add(provider.twelfthItem());
        items.add(provider.thirteenthItem());
        items.add(provider.fourteenthItem());
        items.add(provider.fifteenthItem());
        items.add(provider.sixteenthItem());
        items.add(provider.seventeenthItem());
        items.add(provider.eighteenthItem());
        items.add(provider.nineteenthItem());
        items.add(provider.twentiethItem());

    }

    class ItemAdapter extends BaseAdapter {
        private List<AppInfoItem> items;
        private Context          context;

        public ItemAdapter(List<AppInfoItem> items, Context context) {
            this.items = items;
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
            // The position doubles as the row id, so ids run from 0 to getCount()-1.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null convertView means there is no recycled row. One is inflated, its two
            // TextViews are looked up once, and they are cached in a ViewHolder stored as the
            // view's tag. Recycled rows reuse that holder and skip findViewById.
            if (convertView == null) {
                // 此View还没有加载任何内容
                viewHolder = new ViewHolder();
                convertView =View.inflate(context, R.layout.activity_app_information_item, null);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.appinfo_title);
                viewHolder.contentView = (TextView)convertView.findViewById(R.id.appinfo_content);
                convertView.setTag(viewHolder);
            } else {//此View已加载有内容
                viewHolder = (ViewHolder)convertView.getTag();//从TAG里重新取出
            }
            // The text is set on every call, for new and recycled rows alike, because a recycled
            // row still shows the previous position's title and content.
            viewHolder.titleView.setText(items.get(position).getTitle());
            viewHolder.contentView.setText(items.get(position).getContent());
            return convertView;
        }

        private class ViewHolder{
            public TextView titleView;
            public TextView contentView;
           
        }

    }


}
