/*
 * Lists one row per filter group, up to three, showing the user's current choice in each. Rows
 * come from FilterParser.loadFilters and are rebuilt when FilterLoader reports an update; the
 * callback is set in onCreate and cleared in onDestroy. The saved preference is fetched from the
 * server and matched against each group's sub-filters from FilterControl. The matching entry is
 * marked with preference type "1", the others with "0", and the marks are stored back. Tapping row
 * i opens PreferenceChoiceActivity with type i and request code i, and the "text" it returns
 * becomes row i's content.
 */
package com.lornera.duilu.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.activity.parser.FilterParser;
import com.lornera.duilu.activity.filter.FilterLoader;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.FilterBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 偏好设置
 */
public class PreferenceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * loadFilters clears and refills this same list rather than replacing it, because the adapter
     * keeps a reference to it.
     */
    private List<PreferenceItem> preferenceItems = new ArrayList<>();
    private ListView listView;
    private PreferenceAdapter adapter;
    private List<FilterBean> filterBeans = new ArrayList<>();
    /**
     * Row titles in row order. This stays null until loadFilters finds filters, and onItemClick
     * reads it by position.
     */
    private List<String> filterTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        // Loading first means the adapter is created over rows that are already filled.
        loadFilters();
        initListView();

        // The callback is registered before refreshIfExpired, so an update it reports reaches this
        // screen. By the time it fires, the adapter exists.
        FilterLoader.getInstance().setCallback(new FilterLoader.FilterCallback() {
            @Override
            public void onFilterUpdated() {
                loadFilters();
                adapter.notifyDataSetChanged();
            }
        });
        FilterLoader.getInstance().refreshIfExpired();

        // The saved preference is requested only when online; offline, the rows keep the contents
        // carried by loadFilters.
        if (NetworkUtils.isConnected()) {
            ApiRequests.getUserPreference(callback);
        } else {
            showToast("网络未连接，请检查网络");
        }
    }

    @Override
    protected void onDestroy() {
        FilterLoader.getInstance().setCallback(null);
        super.onDestroy();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new PreferenceAdapter(preferenceItems);
        listView.setAdapter(adapter);
    }

    private void loadFilters() {
        List<FilterBean> tempList = FilterParser.loadFilters();
        // When the parser returns null, the current rows and titles stay as they are.
        if (tempList != null) {
            // Contents are copied out before the rows are cleared, so a reload keeps the displayed
            // choices by index. On the first load every row starts with an empty content.
            String[] contents = new String[]{"", "", ""};
            for (int i = 0; i < preferenceItems.size(); i++) {
                contents[i] = preferenceItems.get(i).content;
            }
            filterBeans.clear();
            preferenceItems.clear();
            filterTexts = new ArrayList<>();

            // The loop stops one short of the end, so the last loaded group gets no row; four
            // groups give three rows.
            for (int i = 0; i < tempList.size() - 1; i++) {
                FilterBean filterBean = tempList.get(i);
                String filterText = filterBean.getFilter_text();
                filterTexts.add(filterText);
                filterBeans.add(tempList.get(i));
            }
            // There are three contents, kept from the current rows, so this relies on no more
            // than three filters remaining. Row i maps to filter group i and to request code i.
            for (int i = 0; i < filterTexts.size(); i++) {
                PreferenceItem personSettingBean = new PreferenceItem(filterTexts.get(i), contents[i]);
                preferenceItems.add(personSettingBean);
            }
        }
    }

    private class PreferenceItem {
        public String type;
        public String content;

        public PreferenceItem(String type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    private class PreferenceAdapter extends BaseAdapter {
        private List<PreferenceItem> items;

        public PreferenceAdapter(List<PreferenceItem> items) {
            this.items = items;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            PreferenceViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new PreferenceViewHolder();
                convertView = View.inflate(PreferenceActivity.this, R.layout.item_preference_setting_list, null);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.person_type);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.person_content);
                viewHolder.nextView = (ImageView) convertView.findViewById(R.id.next);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PreferenceViewHolder) convertView.getTag();
            }
            viewHolder.typeView.setText(items.get(position).type);
            viewHolder.contentView.setText(items.get(position).content);
            return convertView;
        }

        private class PreferenceViewHolder {
            public TextView typeView;
            public TextView contentView;
            public ImageView nextView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data updates a row; the row index equals the request code
        // that onItemClick used.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && null != data) {
                    String str = data.getStringExtra("text");
                    preferenceItems.get(0).content = str;
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && null != data) {
                    String str = data.getStringExtra("text");
                    preferenceItems.get(1).content = str;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && null != data) {
                    String str = data.getStringExtra("text");
                    preferenceItems.get(2).content = str;
                }
                break;
        }
        // The list is refreshed even when nothing changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The group title defaults to an empty string when no filters have loaded.
        String name = "";
        if (filterTexts != null && filterTexts.size() > 0) {
            name = filterTexts.get(position);
        }

        // Each position from 0 to 2 sends the same number as the "type" string and the request
        // code; any other position does nothing.
        switch (position) {
            case 0:
                Intent intent0 = new Intent(this, PreferenceChoiceActivity.class);
                intent0.putExtra("type", "0");
                intent0.putExtra("name", name);
                startActivityForResult(intent0, 0);
                break;
            case 1:
                Intent intent1 = new Intent(this, PreferenceChoiceActivity.class);
                intent1.putExtra("type", "1");
                intent1.putExtra("name", name);
                startActivityForResult(intent1, 1);
                break;
            case 2:
                Intent intent2 = new Intent(this, PreferenceChoiceActivity.class);
                intent2.putExtra("type", "2");
                intent2.putExtra("name", name);
                startActivityForResult(intent2, 2);
                break;
        }
    }

    ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            if (response != null) {
                // The "list" object holds tag_sector, tag_stage and tag_area. The first element of
                // each is the saved value for rows 0, 1 and 2, in that order.
                JSONObject nObject = response.data.getJSONObject("list");
                nObject.getString("is_set");

                String mSectorValue = (String) nObject.getJSONArray("tag_sector").get(0);
                String mStageValue = (String) nObject.getJSONArray("tag_stage").get(0);
                String mAreaValue = (String) nObject.getJSONArray("tag_area").get(0);
                List<String> texts = new ArrayList<>();
                texts.add(mSectorValue);
                texts.add(mStageValue);
                texts.add(mAreaValue);
                // Row i is matched against sub-filter group i. If, for example, a group-1
                // sub-filter's value equals the tag_stage value, row 1 shows that sub-filter's
                // text. When nothing matches, the row keeps its content and every entry in the
                // group is marked "0".
                for (int i = 0; i < preferenceItems.size(); i++) {
                    PreferenceItem preferenceBean = preferenceItems.get(i);

                    FilterControl subFilterControl = FilterControl.getInstance(PreferenceActivity.this);

                    List<SubFilterBean> querySubFilter = subFilterControl.querySubFilters(i);
                    String mSectorText = "";
                    for (int j = 0; j < querySubFilter.size(); j++) {
                        String value = querySubFilter.get(j).getValue();
                        if (texts.get(i).equals(value)) {
                            mSectorText = querySubFilter.get(j).getText();
                            if (preferenceBean != null) {
                                preferenceBean.content = mSectorText;
                            }
                            querySubFilter.get(j).setPreferenceType("1");
                        } else {
                            querySubFilter.get(j).setPreferenceType("0");
                        }
                    }
                    // The marks are written back so that PreferenceChoiceActivity can read the
                    // saved choice for each group.
                    subFilterControl.insertFilters(querySubFilter);
                }

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String msg) {
            showToast(msg);
        }
    };
}
