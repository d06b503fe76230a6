/*
 * Shows a narrowed, dialog-like screen where the user pledges an amount toward a product, either
 * as the sole investor or as one of a group. The caller passes a Params object, and formatDemand
 * reduces its demand to totalAmount, which both the prompt text and the checks in submitInvest
 * use. submitInvest reads the amount, an optional investor count and a comment, then picks the
 * investment type. invest sends the request and trackInvestEvent logs an analytics event. On a
 * successful response with data, invest hands a status text back to the caller through the result
 * intent and closes the screen.
 */
package com.lornera.duilu.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.interfaces.DontObfuscateInterface;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.utils.AppUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class InvestActivity extends BaseActivity implements View.OnClickListener {

    private String productId;
    private int totalAmount;
    /**
     * Holds the whole launch payload; besides the id and demand used in onCreate, trackInvestEvent
     * later reads its productTitle.
     */
    private Params params;

    private EditText commentEdit;
    private EditText amountEdit;
    private EditText personCountEdit;

    private TextView lastCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest);

        WindowManager.LayoutParams popViewParams = getWindow().getAttributes();
        // Narrows the window to 85 percent of the screen width, for example 918 pixels on a screen
        // 1080 pixels wide.
        popViewParams.width = (int) (AppUtils.getScreenWidth(this) * 0.85);
        getWindow().setAttributes(popViewParams);

        // Expects a Params object under the extra key "params"; productId and totalAmount are
        // taken from it once, here.
        params = (Params) getIntent().getSerializableExtra("params");
        productId = params.product_id;
        totalAmount = formatDemand(params.demand);

        TextView textView = (TextView) findViewById(R.id.amount_tv);
        textView.setText(getString(R.string.current_product_invest_amount, totalAmount));

        commentEdit = (EditText) findViewById(R.id.comment_edittext);
        amountEdit = (EditText) findViewById(R.id.amount_edittext);
        personCountEdit = (EditText) findViewById(R.id.person_count_edittext);

        lastCountText = (TextView) findViewById(R.id.last_count_text);

        initCommentWatcher();

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.invest_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.invest_btn:
                submitInvest();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the counter text at 100 minus the comment length, so a 30-character comment shows 70
     * and an empty field shows 100.
     */
    private void initCommentWatcher() {
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = 0;
                if (!TextUtils.isEmpty(s)) {
                    String str = s.toString();
                    count = str.length();
                }
                String cStr = String.valueOf(100 - count);
                lastCountText.setText(getString(R.string.last_text_count, cStr));
            }
        });
    }

    private void submitInvest() {
        String comment = commentEdit.getText().toString();
        String amountStr = amountEdit.getText().toString();
        String countStr = personCountEdit.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            showToastById(R.string.invalidate_invest_not_set_amount);
            return;
        }

        // The entered amount is in units of ten thousand: typing 3 sends "30000" as the money
        // value, while am keeps 3 for comparison with totalAmount.
        int amount = 10000 * Integer.parseInt(amountStr);
        int am = Integer.parseInt(amountStr);

        String investType = "1";    // 1: 独投 2: 合投

        // A count is read only when the field holds digits alone, so an empty or non-numeric count
        // keeps the solo type. Counts from 1 to 98 mean a joint investment, 0 is accepted only
        // together with the full amount, and 99 or more is rejected.
        if (!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
            int count = Integer.parseInt(countStr);
            if (count > 0 && count < 99) {
                investType = "2";
            } else if (count == 0 && am == totalAmount) {
                investType = "1";
            } else {
                showToastById(R.string.invalidate_invest_investor_count);
                return;
            }
        }

        // A solo investment must equal totalAmount exactly, while a joint one must lie strictly
        // between 0 and totalAmount. Example: with totalAmount 5 and a count of 3, amounts 1 to 4
        // pass and 5 is rejected.
        if ("1".equals(investType)) {
            if (am != totalAmount) {
                String str = getString(R.string.invalidate_invest_alone_amount, totalAmount);
                showToast(str);
                return;
            }
        } else {
            if (am <= 0 || am >= totalAmount) {
                showToast(getString(R.string.invalidate_invest_together_amount, totalAmount));
                return;
            }
            investType = "2";
        }

        // countStr is forwarded as typed, so it may be empty for a solo investment.
        invest(investType, comment, String.valueOf(amount), countStr);

        // Logged right after invest is called, without depending on the callback's outcome.
        trackInvestEvent(investType);
    }

    private void invest(String investType, String message, String investMoney, String count) {
        ApiRequests.investProduct(productId, investType, message, investMoney, count, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // When data is null nothing happens here, and the screen stays open.
                JSONObject object = response.data;
                if (object != null) {
                    String isSingle = object.getString("is_single_investor");
                    String isLeader = object.getString("is_leading_investor");

                    String investText;

                    // A single investor and a leading investor both get the led status; only a
                    // joint investor who is not leading gets the followed status.
                    if ("1".equals(isSingle)) {
                        investText = getString(R.string.invest_status_has_leaded);
                    } else {
                        if ("1".equals(isLeader)) {
                            investText = getString(R.string.invest_status_has_leaded);
                        } else {
                            investText = getString(R.string.invest_status_has_followed);
                        }
                    }
                    showToast(getString(R.string.invest_lead_success));

                    Intent intent = new Intent();
                    intent.putExtra("investText", investText);
                    // -1 is the value of Activity.RESULT_OK; the caller receives the chosen status
                    // under the extra key "investText".
                    setResult(-1, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorResponse) {
                showToast(errorResponse);
            }
        });
    }

    /**
     * Serializable, so the whole object can travel as one intent extra; demand holds the raw
     * amount before formatDemand scales it.
     */
    public static class Params implements DontObfuscateInterface, Serializable {
        public String product_id;
        public float demand;
        public String productTitle;
        public String contactUserId;
        public String contactUserName;
        public String headImg;

        public Params(String product_id, float demand, String productTitle, String contactUserId, String contactUserName, String headImg) {
            this.product_id = product_id;
            this.demand = demand;
            this.productTitle = productTitle;
            this.contactUserId = contactUserId;
            this.contactUserName = contactUserName;
            this.headImg = headImg;
        }
    }

    /**
     * Chooses one of two event ids by investment type and attaches the product title under the key
     * product_name.
     */
    private void trackInvestEvent(String investType) {
        Map<String, String> param = new HashMap<>();
        param.put("product_name", params.productTitle);
        if ("1".equals(investType)) {
            MobclickAgent.onEvent(this, "100301", param);
        } else {
            MobclickAgent.onEvent(this, "100302", param);
        }
    }

    // Demands of 10000 or more are converted to units of ten thousand
    private int formatDemand(float money) {
        // The pattern "#" rounds to a whole number using DecimalFormat's default half-even
        // rounding. So 25000 becomes 2.5 and then "2", 35000 becomes "4", and 8000 stays 8000. A
        // negative result carries a minus sign, fails isDigitsOnly and yields 0.
        float amount = money < 10000 ? money : money / 10000;
        String s = new DecimalFormat("#").format(amount);
        int count = 0;
        if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) {
            count = Integer.parseInt(s);
        }
        return count;
    }
}
