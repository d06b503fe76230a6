/*
 * Serves as one text-editing screen for several profile fields, chosen by the int "type" extra.
 * onCreate uses the type to pick a title, hint, character limit and one- or multi-line box, fills
 * the box from the "content" extra, and keeps a remaining-character counter updated through a
 * TextWatcher. On submit the trimmed text is checked against the limit and, for name and email, by
 * ValidateUtil; submitInput then posts it under a field name picked by the same type. Success
 * copies the text into the matching UserBean setter, saves the user and finishes with the type as
 * result code.
 */
package com.lornera.duilu.activity.setting.personal;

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
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.ValidateUtil;

/**
 * Implements OnClickListener itself so onClick handles the submit button; the ACTIVITY_SETTING_*
 * constants below are the accepted values of the "type" extra.
 */
public class PersonSettingInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 姓名
     */
    public final static int ACTIVITY_SETTING_NAME = 0x0103;

    /**
     * 优+职务
     */
    public final static int ACTIVITY_SETTING_POSITION_PLUS = 0x0701;

    /**
     * 签名
     */
    public final static int ACTIVITY_SETTING_SIGNED = 0x0003;

    /**
     * 公司
     */
    public final static int ACTIVITY_SETTING_COMPANY = 0x0004;

    /**
     * 职务
     */
    public final static int ACTIVITY_SETTING_POSITION = 0x0005;

    /**
     * 邮箱
     */
    public final static int ACTIVITY_SETTING_MAIL = 0x0007;

    /**
     * 个人简介
     */
    public final static int ACTIVITY_SETTING_TITLE = 0x0008;

    /**
     * 收信地址
     */
    public final static int ACTIVITY_SETTING_ADDRESS_MAIL = 0x0010;

    /**
     * 最大字数
     */
    private int maxLength;


    /**
     * Holds the "type" extra, or -1 when absent; an unknown value matches no case anywhere,
     * leaving maxLength at 0, the title unset and no request field added.
     */
    private int type;
    private boolean singleLine = false;

    private TitleView titleView;
    private EditText inputEdit;
    private TextView tipsView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting_input);

        type = getIntent().getIntExtra("type", -1);
        String content = getIntent().getStringExtra("content");

        titleView = (TitleView) findViewById(R.id.title);
        inputEdit = (EditText) findViewById(R.id.input);
        tipsView = (TextView) findViewById(R.id.tips);
        submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(this);

        String title = "";
        switch (type) {
            case ACTIVITY_SETTING_NAME:
                singleLine = true;
                maxLength = 8;
                title = "姓名";
                break;
            case ACTIVITY_SETTING_POSITION_PLUS:
                singleLine = true;
                maxLength = 10;
                title = "优+职务";
                break;
            case ACTIVITY_SETTING_SIGNED:
                maxLength = 20;
                title = "签名";
                break;
            case ACTIVITY_SETTING_COMPANY:
                maxLength = 20;
                title = "公司";
                break;
            case ACTIVITY_SETTING_POSITION:
                singleLine = true;
                maxLength = 10;
                title = "职务";
                break;
            case ACTIVITY_SETTING_MAIL:
                singleLine = true;
                maxLength = 50;
                title = "邮箱";
                break;
            case ACTIVITY_SETTING_TITLE:
                maxLength = 80;
                title = "个人简介";
                break;
            case ACTIVITY_SETTING_ADDRESS_MAIL:
                maxLength = 80;
                title = "收信地址";
                break;
        }
        // With an unknown type, neither title nor hint is set here; the name type gets its own
        // hint asking for the real name.
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitleText(title);

            if (type == ACTIVITY_SETTING_NAME) {
                inputEdit.setHint("请输入真实姓名");
            } else {
                inputEdit.setHint("请输入" + title);
            }
        }

        // Height follows singleLine: 40dp for short fields such as name or email, 100dp for the
        // multi-line ones; the params object is modified and then set back so the new height is
        // applied.
        ViewGroup.LayoutParams params = inputEdit.getLayoutParams();
        if (singleLine) {
            inputEdit.setSingleLine(true);
            inputEdit.setGravity(Gravity.CENTER_VERTICAL);
            params.height = AppUtils.dpToPx(this, 40.0F);
        } else {
            inputEdit.setSingleLine(false);
            params.height = AppUtils.dpToPx(this, 100.0F);
        }
        inputEdit.setLayoutParams(params);

        // The watcher is attached before setText, so prefilled content already passes through
        // afterTextChanged and its color logic.
        inputEdit.addTextChangedListener(textWatcher);
        if (!TextUtils.isEmpty(content)) {
            inputEdit.setText(content);
            inputEdit.setSelection(inputEdit.getText().length());
        }

        // Still needed when content is empty, because then setText never runs and the watcher has
        // not filled the counter; e.g. maxLength 8 with empty text shows 8.
        showRemainingCount();
    }

    private void showRemainingCount() {

        int lastCount = maxLength - inputEdit.getText().length();
        tipsView.setText("您还可以输入" + lastCount + "个字符");
    }

    /**
     * Remembers the text from onTextChanged and uses it in afterTextChanged; nothing stops typing
     * past maxLength, so the count can go negative and turns red, e.g. 10 characters with a limit
     * of 8 shows -2.
     */
    TextWatcher textWatcher = new TextWatcher() {

        private CharSequence previousText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            previousText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (previousText.length() > maxLength) {
                tipsView.setTextColor(getResources().getColor(R.color.main_red));
            } else {
                tipsView.setTextColor(getResources().getColor(R.color.hintcolor));
            }
            tipsView.setText("您还可以输入" + (maxLength - previousText.length()) + "个字符");

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Trimmed before checking while the counter counts untrimmed text, so with a limit
                // of 8, seven letters plus two trailing spaces show -1 yet submit seven
                // characters.
                String content = inputEdit.getText().toString().trim();

                // Checks run in order and only the first failure is shown; the name and email
                // format checks apply only to those two types.
                if (content.length() == 0) {
                    showToast("输入不能为空");
                } else if (content.length() > maxLength) {
                    showToast("输入字符最多" + maxLength + "个");
                } else if (type == ACTIVITY_SETTING_NAME && !ValidateUtil.isValidName(content)) {
                    showToast("真实姓名不能包含特殊字符");
                } else if (type == ACTIVITY_SETTING_MAIL && !ValidateUtil.isValidEmail(content)) {
                    showToast("邮箱格式不正确");
                } else {
                    submitInput(content);
                }
                break;
        }
    }

    private void submitInput(final String content) {
        RequestParams params = new RequestParams();
        // Each type maps to its own request field name; a type added here also needs a case in the
        // setter switch in the callback, or the cached user is not updated for it.
        switch (type) {
            case ACTIVITY_SETTING_NAME:
                params.add("user_name", content);
                break;
            case ACTIVITY_SETTING_SIGNED:
                params.add("user_signature", content);
                break;
            case ACTIVITY_SETTING_COMPANY:
                params.add("user_company", content);
                break;
            case ACTIVITY_SETTING_POSITION:
                params.add("user_position", content);
                break;
            case ACTIVITY_SETTING_MAIL:
                params.add("mail", content);
                break;
            case ACTIVITY_SETTING_TITLE:
                params.add("user_introduction", content);
                break;
            case ACTIVITY_SETTING_ADDRESS_MAIL:
                params.add("residence_address", content);
                break;
            case ACTIVITY_SETTING_POSITION_PLUS:
                params.add("u_title", content);
                break;
        }

        ApiClient.post(params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // The cached user is updated only when a response object came back; the toast,
                // result and finish still run otherwise.
                if (response != null) {
                    UserBean user = AccountsManager.getInstance().getUser();
                    switch (type) {
                        case ACTIVITY_SETTING_NAME:
                            user.setUserName(content);
                            break;
                        case ACTIVITY_SETTING_SIGNED:
                            user.setUserSignature(content);
                            break;
                        case ACTIVITY_SETTING_COMPANY:
                            user.setUserCompany(content);
                            break;
                        case ACTIVITY_SETTING_POSITION:
                            user.setUserPosition(content);
                            break;
                        case ACTIVITY_SETTING_MAIL:
                            user.setMail(content);
                            break;
                        case ACTIVITY_SETTING_TITLE:
                            user.setUserIntroduction(content);
                            break;
                        case ACTIVITY_SETTING_ADDRESS_MAIL:
                            user.setAddressMail(content);
                            break;
                        case ACTIVITY_SETTING_POSITION_PLUS:
                            user.setUserGoodPlusPosition(content);
                            break;
                    }

                    AccountsManager.getInstance().saveUser(user);
                }
                showToast("修改成功");
                // The result code is the type constant itself, e.g. ACTIVITY_SETTING_MAIL after an
                // email edit, rather than RESULT_OK.
                setResult(type);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String msg) {
                // Leaves the screen open with the typed text so the user can retry.
                showToast("修改失败");
            }
        });

    }

}
