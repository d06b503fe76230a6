/*
 * Lets the user pick a choice within one filter group. The group index arrives as the "type" extra
 * ("0" to "2") and the title as "name". That group's sub-filters are read from FilterControl and
 * shown in a grid by SubFilterAdapter2. On save, the entry marked with preference type "1" is sent
 * to the server with the group index. On success, its text is returned as "text", a local
 * broadcast is sent, and the marks are stored back.
 */
package com.lornera.duilu.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.adapter.SubFilterAdapter2;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.NetworkUtils;

import java.util.List;

/**
 * 偏好设置
 */
public class PreferenceChoiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView saveText;
    private TextView categoryText;
    private GridView gridView;
    /**
     * This is also sent to setUserPreference as the group the chosen value belongs to.
     */
    private String choiceType = "";

    private List<SubFilterBean> choices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_choice);
        findViews();
        loadChoices();
    }

    private void findViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        saveText = (TextView) findViewById(R.id.tv_save);
        categoryText = (TextView) findViewById(R.id.tv_category_text);
        gridView = (GridView) findViewById(R.id.gv_gridview);

        backImage.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    private void loadChoices() {
        Intent intent = getIntent();
        choiceType = intent.getStringExtra("type");
        String name = intent.getStringExtra("name");
        categoryText.setText(name);

        FilterControl subFilterControl = FilterControl.getInstance(this);
        // A type other than "0", "1" or "2" leaves choices null and the grid empty.
        if (choiceType.equals("0")) {
            choices = subFilterControl.querySubFilters(0);
        } else if (choiceType.equals("1")) {
            choices = subFilterControl.querySubFilters(1);
        } else if (choiceType.equals("2")) {
            choices = subFilterControl.querySubFilters(2);
        }
        if (choices != null && choices.size() > 0) {
            SubFilterAdapter2 gridAdapter = new SubFilterAdapter2(this, choices);
            gridView.setAdapter(gridAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_save:
                // The value stays empty if no entry is marked "1"; if several are marked, the last
                // one wins.
                String value = "";
                for (int i = 0; i < choices.size(); i++) {
                    if (choices.get(i).getPreferenceType().equals("1")) {
                        value = choices.get(i).getValue();
                        selectedText = choices.get(i).getText();
                    }
                }
                if (NetworkUtils.isConnected()) {
                    ApiRequests.setUserPreference(value, choiceType, callback);
                } else {
                    Toast.makeText(getApplicationContext(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Filled by the save handler and read by the callback, so the returned text matches the value
     * that was sent.
     */
    private String selectedText = "";
    ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            // The result is set before finish so that PreferenceActivity receives the chosen text
            // under "text".
            Intent intent = new Intent();
            intent.putExtra("text", selectedText);
            PreferenceChoiceActivity.this.setResult(RESULT_OK, intent);

            Intent intent11 = new Intent(getString(R.string.action_set_interest_success));
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(PreferenceChoiceActivity.this);
            manager.sendBroadcast(intent11);
            finish();

            // The choices, with their marks, are stored after finish is called; that call returns
            // and only schedules the activity to close, so this code still runs.
            FilterControl subFilterControl = FilterControl.getInstance(PreferenceChoiceActivity.this);
            subFilterControl.insertFilters(choices);
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String msg) {
            showToast(msg);
        }
    };
}
