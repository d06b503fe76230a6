/*
 * Shows the sub filters of one category as a toggleable grid and sends the chosen ones to the
 * server when the title is clicked. The caller passes the category as the "type" extra ("0", "1"
 * or "2") and its label as "name"; loadSubFilters reads that category from FilterControl and a
 * grid click flips an item's preference type. saveChoices joins the marked items into a value
 * string for ApiClient and a text string kept in selectedText. On success the activity returns
 * that text as its result, broadcasts the success action, finishes and writes the toggled list
 * back through FilterControl.
 */
package com.lornera.duilu.activity.setting.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.FilterGridAdapter;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个选择偏好页面
 */
public class PreferenceChoiceActivity extends BaseActivity implements TitleView.OnTitleClickListener {

    private TitleView titleView;
    private TextView categoryText;

    private GridView gridView;
    private FilterGridAdapter adapter;
    private List<SubFilterBean> subFilters;

    /**
     * Category key from the intent, sent to the server along with the chosen values.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_choice);

        initViews();

        loadSubFilters();
    }

    private void initViews() {
        categoryText = (TextView) findViewById(R.id.tv_category_text);
        gridView = (GridView) findViewById(R.id.gv_gridview);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setOnTitleClickListener(this);
    }

    private void loadSubFilters() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String name = intent.getStringExtra("name");
        categoryText.setText(name);

        FilterControl subFilterControl = FilterControl.getInstance(this);
        switch (type) {
            case "0":
                subFilters = subFilterControl.querySubFilters(0);
                break;
            case "1":
                subFilters = subFilterControl.querySubFilters(1);
                break;
            case "2":
                subFilters = subFilterControl.querySubFilters(2);
                break;
            default:
                break;
        }

        // The first stored entry is removed before display, so it is neither shown nor saved; a
        // category with no entries leaves the grid without an adapter.
        if (subFilters != null && subFilters.size() > 0) {
            subFilters.remove(0);
            adapter = new FilterGridAdapter(PreferenceChoiceActivity.this, subFilters);
            gridView.setAdapter(adapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SubFilterBean subFilterBean = subFilters.get(i);
                // "1" becomes "0", and any other value becomes "1".
                if (subFilterBean.getPreferenceType().equals("1")) {
                    subFilterBean.setPreferenceType("0");
                } else {
                    subFilterBean.setPreferenceType("1");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTitleClick(View view) {
        saveChoices();
    }

    private void saveChoices() {
        List<String> valueList = new ArrayList<>();
        List<String> textList = new ArrayList<>();
        for (int i = 0; i < subFilters.size(); i++) {
            if (subFilters.get(i).getPreferenceType().equals("1")) {
                String value = subFilters.get(i).getValue();
                String text = subFilters.get(i).getText();
                valueList.add(value);
                textList.add(text);
            }
        }
        selectedText = TextUtils.join(",", textList);

        String values;
        // No choice sends "-2"; otherwise values are colon-joined, e.g. 3 and 7 give "3:7", while
        // the texts are comma-joined.
        if (valueList.size() == 0) {
            values = "-2";
        } else {
            values = TextUtils.join(":", valueList);
        }
        if (NetworkUtils.isConnected()) {
            ApiClient.setPreferences(values, type, responseCallback);
        } else {
            // Offline, nothing is sent and the screen stays open.
            Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set by saveChoices before the request and read by responseCallback, which returns it to
     * PreferenceActivity.
     */
    private String selectedText = "";

    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {

            Intent intent = new Intent();
            intent.putExtra("text", selectedText);
            // setResult comes before finish so the text reaches PreferenceActivity's
            // onActivityResult; finish does not end this method, so the write below still runs.
            setResult(RESULT_OK, intent);

            Intent intent11 = new Intent(getString(R.string.action_set_interest_success));
            LocalBroadcastManager.getInstance(PreferenceChoiceActivity.this).sendBroadcast(intent11);
            finish();

            FilterControl subFilterControl = FilterControl.getInstance(PreferenceChoiceActivity.this);
            subFilterControl.insertFilters(subFilters);
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String msg) {
            // The screen stays open on failure, so the user can try again.
            showToast(msg);
        }
    };
}
