/*
 * Collects a follow-investment amount in a dialog-sized window and submits it for the product
 * passed in the "params" extra. onCreate reads Params, shows the product's total demand as an
 * integer and wires the close and invest buttons to onClick. The invest button runs
 * validateAndSubmit, which checks the typed amount against that total and hands a scaled amount to
 * followInvest. followInvest calls ApiClient.invest. On success it returns an outcome text under
 * "FollowinvestText" with RESULT_OK and finishes; on failure it shows the server message in the
 * shared ConfirmDialog3 and the window stays open.
 */
package com.lornera.duilu.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.interfaces.DontObfuscateInterface;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.ui.ConfirmDialog3;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.NumberUtils;

import java.io.Serializable;

public class FollowInvestActivity extends BaseActivity implements View.OnClickListener {

    private String productId;
    private EditText amountEdit;
    /**
     * Upper bound for the typed amount, taken from Params.demand through NumberUtils.toInt.
     */
    private int totalAmount;
    private Params params;
    private ConfirmDialog3 dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_invest);

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (AppUtils.getScreenWidth(this) * 0.85);     //宽度设置为屏幕的0.85
        getWindow().setAttributes(p);     //设置生效

        // The caller must put a Params object under "params"; product_id and demand are read
        // straight from it.
        params = (Params) getIntent().getSerializableExtra("params");
        productId = params.product_id;
        totalAmount = NumberUtils.toInt(params.demand);

        TextView amountTV = (TextView) findViewById(R.id.amount_tv);
        amountTV.setText(getString(R.string.current_product_follow_invest_amount, totalAmount));

        amountEdit = (EditText) findViewById(R.id.person_count_edittext);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.invest_btn).setOnClickListener(this);

        // Created once and reused by showMessage for every failure message.
        dialog = new ConfirmDialog3(this, R.style.dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.invest_btn:
                validateAndSubmit();

                break;
            default:
                break;
        }
    }

    private void validateAndSubmit() {
        String amount = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showToast("跟投金额不能为空");
            return;
        }

        // The typed amount is scaled by 10000 before sending, so "5" is sent as 50000. parseInt
        // throws NumberFormatException on non-digit text, and typed values above 214748 exceed the
        // int range once multiplied.
        int amountVal = Integer.parseInt(amount)*10000;

        // With leodable set to "2", the checks in the else branch apply, and "2" is sent as the
        // invest type.
        String leodable = "2";

        int val = Integer.parseInt(amount);
        if ("1".equals(leodable)) {
            if (AccountsManager.getInstance().isRoleFour()) {
                showToast("基金不能跟投");
                return;
            }
        } else {
            if (val < 0) {
                showToast("跟投金额不能为负值");
                return;
            } else if (val == 0) {
                showToast("跟投金额不能为零");
                return;
            } else if (val > 0 && val < totalAmount) {

            } else {
                showToast("跟投金额不能大于跟投总金额");
                return;
            }
            leodable = "2";
        }

        followInvest(leodable, String.valueOf(amountVal));
    }

    /**
     * 投资
     */
    private void followInvest(String type, String targetContainerId) {
        // The second argument receives the type and the fourth the scaled amount string; the third
        // and fifth are passed as null.
        ApiClient.invest(productId, type, null, targetContainerId, null, new
                ResponseCallback() {
                    @Override
                    public void onSuccess(int i, HttpResponse httpResponse) {

                        JSONObject object = httpResponse.data;
                        // With no data object the response is ignored and the window stays open.
                        if (object == null) {
                            return;
                        }

                        // If either flag equals "1", the led text is chosen; any other value, or a
                        // missing key, gives the followed text.
                        String isSingle = object.getString("is_single_investor");
                        String isLeader = object.getString("is_leading_investor");

                        String textStr;
                        if ("1".equals(isSingle)) {
                            textStr = getString(R.string.invest_status_has_leaded);
                        } else if ("1".equals(isLeader)) {
                            textStr = getString(R.string.invest_status_has_leaded);
                        } else {
                            textStr = getString(R.string.invest_status_has_followed);
                        }

                        // The caller receives isFollowInvestSuccess as true along with the chosen
                        // text; finishing here closes the dialog window.
                        Intent intent = new Intent();
                        intent.putExtra("isFollowInvestSuccess", true);
                        intent.putExtra("FollowinvestText", textStr);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int i, Throwable throwable, String s) {
                        showMessage(s);
                        return;
                    }
                }
        );
    }


    private void showMessage(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Serializable so it can travel as the "params" intent extra; this activity reads only
     * product_id and demand.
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


}
