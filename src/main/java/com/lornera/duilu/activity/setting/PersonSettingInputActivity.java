/*
 * Edits one profile field, chosen by the "type" extra, and saves it to the server. The type sets
 * the title, hint, length limit and single- or multi-line layout. A live counter shows the
 * characters left and turns red when the limit is exceeded. On submit the input is trimmed and
 * validated, then sent under the field's own parameter name. On success the cached user is updated
 * and the result code is set to the type.
 */
package com.lornera.duilu.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.ValidateUtil;

public class PersonSettingInputActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private EditText inputEdit;
    private TextView tipsText;
    private Button submitButton;
    /**
     * Field selector from the "type" extra, defaulting to -1; only 0, 1, 2, 4, 5 and 259 are
     * handled.
     */
    private int type;
    /**
     * Stays 0 for an unhandled type, so any non-empty input is then rejected as too long.
     */
    private int maxLength;
    private boolean singleLine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting_input);
        type = getIntent().getIntExtra("type", -1);
        String content = getIntent().getStringExtra("content");
        titleView = (TitleView) findViewById(R.id.title);
        inputEdit = (EditText) findViewById(R.id.input);
        tipsText = (TextView) findViewById(R.id.tips);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        String title = "";
        switch (type) {
            case 0:
                maxLength = 20;
                title = "签名";
                break;
            case 1:
                maxLength = 20;
                title = "公司";
                break;
            case 2:
                singleLine = true;
                maxLength = 10;
                title = "职务";
                break;
            case 4:
                singleLine = true;
                maxLength = 50;
                title = "邮箱";
                break;
            case 5:
                maxLength = 80;
                title = "个人简介";
                break;
            case 259:
                singleLine = true;
                maxLength = 8;
                title = "姓名";
                break;
        }
        // An unhandled type leaves the title empty, so neither the title nor the hint is set.
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
            if (type == 259) {
                inputEdit.setHint("请输入真实姓名");
            } else {
                inputEdit.setHint("请输入" + title);
            }
        }

        ViewGroup.LayoutParams params = inputEdit.getLayoutParams();
        // Single-line fields get a 40dp box and multi-line ones 100dp, converted to pixels for
        // this device.
        if (singleLine) {
            inputEdit.setSingleLine(true);
            inputEdit.setGravity(Gravity.CENTER_VERTICAL);
            params.height = AppUtils.dpToPx(this, 40.0F);
        } else {
            inputEdit.setSingleLine(false);
            params.height = AppUtils.dpToPx(this, 100.0F);
        }
        inputEdit.setLayoutParams(params);
        // The watcher is added before the initial text is set, so prefilled content already colors
        // the counter.
        inputEdit.addTextChangedListener(textWatcher);
        if (!TextUtils.isEmpty(content)) {
            inputEdit.setText(content);
            // Puts the cursor at the end of the prefilled text.
            inputEdit.setSelection(inputEdit.getText().length());
        }
        updateTips();
    }

    private void updateTips() {
        // Can go negative: with maxLength 10 and 12 characters the counter reads -2.
        int lastCount = maxLength - inputEdit.getText().length();
        tipsText.setText("您还可以输入" + lastCount + "个字符");
    }

    TextWatcher textWatcher = new TextWatcher() {

        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the new text for afterTextChanged; the count uses untrimmed length, while
            // submit trims.
            text = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Red only when over the limit; reaching it exactly keeps the hint color.
            if (text.length() > maxLength) {
                tipsText.setTextColor(getResources().getColor(R.color.main_red));
            } else {
                tipsText.setTextColor(getResources().getColor(R.color.hintcolor));
            }
            tipsText.setText("您还可以输入" + (maxLength - text.length())
                                     + "个字符");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Checks run in order: empty, too long, then name rules for 259 and email format
                // for 4, and only the first failure is shown.
                String content = inputEdit.getText().toString().trim();
                if (content.length() == 0) {
                    showToast("输入不能为空");
                } else if (content.length() > maxLength) {
                    showToast("输入字符最多" + maxLength + "个");
                } else if (type == 259 && !ValidateUtil.isValidName(content)) {//姓名不能包含特殊字符
                    showToast("真实姓名不能包含特殊字符");
                } else if (type == 4 && !ValidateUtil.isEmail(content)) {//邮箱格式不正确
                    showToast("邮箱格式不正确");
                } else {
                    saveContent(content);
                }
                break;
        }
    }

    private void saveContent(final String content) {
        RequestParams params = new RequestParams();
        switch (type) {
            case 0:
                // Each type maps to its own server field name, so this switch must list the same
                // types as onCreate and the success handler.
                params.add("user_signature", content);
                break;
            case 1:
                params.add("user_company", content);
                break;
            case 2:
                params.add("user_position", content);
                break;
            case 4:
                params.add("mail", content);
                break;
            case 5:
                params.add("user_introduction", content);
                break;
            case 259:
                params.add("user_name", content);
                break;
        }
        ApiRequests.updateUser(params, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // The cached user is changed only when a response body exists, but the toast,
                // result and finish happen either way.
                if (response != null) {
                    UserBean user = UserManager.getInstance().getUser();
                    switch (type) {
                        case 0:
                            user.setUserSignature(content);
                            break;
                        case 1:
                            user.setUserCompany(content);
                            break;
                        case 2:
                            user.setUserPosition(content);
                            break;
                        case 4:
                            user.setMail(content);
                            break;
                        case 5:
                            user.setUserIntroduction(content);
                            break;
                        case 259:
                            user.setUserName(content);
                            break;
                    }
                    UserManager.getInstance().saveUser(user);
                }
                showToast("修改成功");
                // The type is returned as the result code, so the caller can tell which field
                // changed.
                setResult(type);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // The server's failure message is ignored; the screen stays open so the user can
                // retry.
                showToast("修改失败");
            }
        });
    }

}
