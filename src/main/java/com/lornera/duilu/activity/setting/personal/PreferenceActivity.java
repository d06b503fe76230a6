/*
 * Lists the filter categories as rows, each showing the labels the user has picked for it, and
 * lets a tap open PreferenceChoiceActivity to change them. Row names come from FilterParser
 * through refreshData, which runs at start and again whenever FilterLoader reports an update
 * through the callback registered in onCreate and cleared in onDestroy. The server's saved
 * preferences arrive in responseCallback, which matches them against the locally stored sub
 * filters, marks the matches as chosen, hands them back to FilterControl and fills each row's
 * text. A finished choice screen returns its joined text through onActivityResult, keyed by the
 * row index used as the request code.
 */
package com.lornera.duilu.activity.setting.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.filter.FilterLoader;
import com.lornera.duilu.activity.filter.FilterLoader.FilterCallback;
import com.lornera.duilu.activity.parser.FilterParser;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.FilterBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per filter category taken from FilterParser and opens PreferenceChoiceActivity for
 * the tapped row, with the row index as both the "type" extra and the request code.
 */
public class PreferenceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Shared by reference with PreferenceAdapter, so it is only cleared and refilled in place;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    private List<PreferenceBean> preferenceBeans = new ArrayList<>();

    private PreferenceAdapter adapter;

    /**
     * Category names from the latest refreshData, in row order; null until FilterParser first
     * returns a list, which onItemClick checks before reading it.
     */
    private List<String> filterNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        initListView();

        refreshData();
        // Rebuilds the rows once FilterLoader finishes loading; the refreshData call above only
        // shows what FilterParser already holds.
        FilterLoader.getInstance().setCallback(new FilterCallback() {
            @Override
            public void onFilterUpdated() {
                refreshData();
            }
        });
        // The callback is set before this call so that an update started here is delivered to
        // refreshData.
        FilterLoader.getInstance().refreshIfExpired();

        if (NetworkUtils.isConnected()) {
            // Only the request is sent here; rows are filled when responseCallback succeeds, and
            // with no connection they keep what refreshData gave them.
            ApiClient.getPreferences(responseCallback);
        } else {
            showToast("网络未连接，请检查网络");
        }
    }

    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            if (response != null) {
                JSONObject mObject = response.data;
                JSONObject nObject = mObject.getJSONObject("list");

                nObject.getString("is_set");
                // texts.get(i) below pairs array i with row i and with sub-filter category i, so
                // the order sector, stage, area fixes which row each array fills.
                JSONArray tag_sector = nObject.getJSONArray("tag_sector");
                JSONArray tag_stage = nObject.getJSONArray("tag_stage");
                JSONArray tag_area = nObject.getJSONArray("tag_area");

                List<List<String>> texts = new ArrayList<>();
                texts.add(toStringList(tag_sector));
                texts.add(toStringList(tag_stage));
                texts.add(toStringList(tag_area));

                // For each row, every stored sub filter whose value appears in that row's array is
                // marked "1" and its text collected; e.g. an array ["3","7"] against stored values
                // 3, 5 and 7 marks the first and third and shows their texts comma-joined. Sub
                // filters with no match keep whatever type they already had.
                for (int i = 0; i < preferenceBeans.size(); i++) {
                    PreferenceBean preferenceBean = preferenceBeans.get(i);

                    FilterControl subFilterControl = FilterControl.getInstance(PreferenceActivity.this);
                    List<SubFilterBean> querySubFilter =
                        subFilterControl.querySubFilters(i);
                    List<String> list = new ArrayList<>();
                    for (int j = 0; j < querySubFilter.size(); j++) {
                        String value = querySubFilter.get(j).getValue();
                        List<String> strings = texts.get(i);
                        for (int k = 0; k < strings.size(); k++) {
                            if (strings.get(k).equals(value)) {
                                String mSectorText = querySubFilter.get(j).getText();
                                list.add(mSectorText);
                                querySubFilter.get(j).setPreferenceType("1");
                            }
                        }
                    }

                    if (preferenceBean != null) {
                        String text = TextUtils.join(",", list);
                        // An empty join, meaning no match, shows the unset label instead.
                        preferenceBean.content = textOrUnset(text);
                    }
                    // The whole category list, with the marks set above, goes back to
                    // FilterControl; PreferenceChoiceActivity reads the same category through
                    // querySubFilters.
                    subFilterControl.insertFilters(querySubFilter);
                }
                // One redraw after every row has been updated.
                adapter.notifyDataSetChanged();
            }
        }

        // Each element is cast to String, so the arrays must hold strings; an empty array gives an
        // empty list and no sub filter in that row matches.
        private List<String> toStringList(JSONArray jsonArray) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                String value = (String) jsonArray.get(i);
                list.add(value);
            }
            return list;
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String msg) {
            // Rows keep their current text when the request fails.
            showToast(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the singleton's callback so FilterLoader no longer calls refreshData on this
        // destroyed activity.
        FilterLoader.getInstance().setCallback(null);
        super.onDestroy();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);

        listView.setOnItemClickListener(this);

        adapter = new PreferenceAdapter(preferenceBeans);
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the rows from FilterParser; a null result leaves the current rows and filterNames
     * untouched.
     */
    private void refreshData() {
        List<FilterBean> tempList = FilterParser.loadFilters();
        if (tempList != null) {
            // Copied before the clear so each rebuilt row can keep the text its index showed
            // before.
            List<PreferenceBean> previous = new ArrayList<>(preferenceBeans);
            preferenceBeans.clear();
            filterNames = new ArrayList<>();
            int i;
            // The loop stops one short, so the last FilterBean gets no row; e.g. four beans give
            // three rows, and an empty list gives none because size - 1 is -1.
            for (i = 0; i < tempList.size() - 1; i++) {
                FilterBean filterBean = tempList.get(i);
                String filterText = filterBean.getFilter_text();
                filterNames.add(filterText);
            }

            // Holds three entries, so this assumes at most three names remain after dropping the
            // last bean. A row keeps the content it already showed; a new row stays "" until the
            // server response or a choice result fills it.
            String[] contents = {"", "", ""};
            for (i = 0; i < filterNames.size(); i++) {
                String content = i < previous.size() ? previous.get(i).content : contents[i];
                PreferenceBean personSettingBean = new PreferenceBean(filterNames.get(i), content);
                preferenceBeans.add(personSettingBean);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are the row indexes from onItemClick; only RESULT_OK with data updates a
        // row.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    preferenceBeans.get(0).content = textOrUnset(data.getStringExtra("text"));
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    preferenceBeans.get(1).content = textOrUnset(data.getStringExtra("text"));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    preferenceBeans.get(2).content = textOrUnset(data.getStringExtra("text"));
                }
                break;
            default:
                break;
        }

        // Runs for every result, cancelled ones included.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps an empty text to the unset label; text must not be null, since equals is called on it.
     */
    private String textOrUnset(String text) {
        return text.equals("") ? "未设置" : text;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id equals the row position because PreferenceAdapter.getItemId returns the position, so
        // it also indexes filterNames.
        int index = (int) id;
        String name = "";
        if (filterNames != null && filterNames.size() > 0){
            name = filterNames.get(index);
        }
        switch (index) {
            case 0: {  // 投资领域
                Intent intent = new Intent(this, PreferenceChoiceActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("name", name);
                startActivityForResult(intent, 0);
                break;
            }
            case 1: {  // 投资轮次
                Intent intent = new Intent(this, PreferenceChoiceActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("name", name);
                startActivityForResult(intent, 1);
                break;
            }
            case 2: {  // 投资区域
                Intent intent = new Intent(this, PreferenceChoiceActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("name", name);
                startActivityForResult(intent, 2);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so changes made by refreshData show after
     * notifyDataSetChanged.
     */
    private class PreferenceAdapter extends BaseAdapter {

        private List<PreferenceBean> beans;

        public PreferenceAdapter(List<PreferenceBean> list) {
            this.beans = list;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row reuses the views found when it was first inflated, stored as its tag.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(PreferenceActivity.this, R.layout.item_preference_setting_list, null);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.person_type);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.person_content);
                viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.next);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.typeView.setText(beans.get(position).name);
            viewHolder.contentView.setText(beans.get(position).content);
            return convertView;
        }

        private class ViewHolder {
            public TextView typeView;
            public TextView contentView;
            public ImageView arrowView;
        }
    }

    /**
     * One row: name is the category label, content the comma-joined chosen texts, the unset label,
     * or "" before anything is known.
     */
    private class PreferenceBean {

        public String name;
        public String content;

        public PreferenceBean(String name, String content) {
            this.name = name;
            this.content = content;
        }

        @Override
        public String toString() {
            return "PreferenceBean{" +
                    "name='" + name + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}
