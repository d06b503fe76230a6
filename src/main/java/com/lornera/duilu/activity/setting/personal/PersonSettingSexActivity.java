/*
 * Edits the user's sex with two radio buttons. setupSexChoice reads the cached UserBean,
 * pre-checks the matching button and tracks later choices in selectedSex. The submit button posts
 * that code as user_sex. On success the same UserBean instance fetched at setup is updated and
 * saved through AccountsManager, and the screen closes with RESULT_OK.
 */
package com.lornera.duilu.activity.setting.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestParams;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;

public class PersonSettingSexActivity extends BaseActivity {
    private RadioGroup radioGroup;
    private Button submitButton;
    /**
     * Code "0" means nothing chosen and blocks submission; "1" pairs with rb_aa and "2" with rb_bb
     * in both directions.
     */
    private String selectedSex = "0";
    /**
     * Kept from setup so the success callback edits and saves this same object instead of fetching
     * it again.
     */
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting_sex);
        // Must run first: it finds the radio group and button that setupSexChoice uses.
        initViews();
        setupSexChoice();
    }

    private void initViews() {
       radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        submitButton = (Button) findViewById(R.id.submit);
    }

    private void setupSexChoice() {

        user = AccountsManager.getInstance().getUser();
        String sex = user.getSex();

        // Any stored value other than "1" or "2" leaves no button checked and selectedSex at "0",
        // so the user must pick one before submitting.
        switch (sex) {
            case "1":
                radioGroup.check(R.id.rb_aa);
                selectedSex = "1";
                break;
            case "2":
                radioGroup.check(R.id.rb_bb);
                selectedSex = "2";
                break;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids change the code; any other id leaves the previous choice
                // in place.
                switch (checkedId) {
                    case R.id.rb_aa:
                        selectedSex = "1";
                        break;
                    case R.id.rb_bb:
                        selectedSex = "2";
                        break;
                    default:
                        break;
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSex.equals("0")) {
                    showToast("请至少选择一种性别");
                } else {
                    submitSex(selectedSex);
                }

            }
        });

    }

    private void submitSex(final String content) {
        RequestParams params = new RequestParams();
        params.add("user_sex", content);

        ApiClient.post(params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                if (response != null) {

                    // content equals selectedSex at click time, so the cached user gets exactly
                    // the code that was sent.
                    user.setSex(content);
                    AccountsManager.getInstance().saveUser(user);
                }
                showToast("修改成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String msg) {
                showToast("修改失败");
            }
        });

    }
}
