/*
 * Receives the WeChat SDK callback after a payment and relays it. As with the login activity,
 * onCreate and onNewIntent pass intents to IWXAPI, which calls onResp. A payment response with
 * errCode 0 is broadcast locally with a success action and pay_state; any other code shows a
 * failure toast. Both cases finish the activity, while responses of other types are ignored and
 * leave it open.
 */
package com.lornera.duilu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int code = resp.errCode;

        // 5: 微信支付回调
        if (resp.getType() == 5) {
            if (code == 0) {
                Intent intent = new Intent();
                // pay_state is always 0 here, because only the success branch sends it.
                intent.putExtra("pay_state",code);
                intent.setAction("com.lornera.duilu.payforvip.success");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            } else {
                finish();
                // The toast is shown after finish() because it does not depend on this activity's
                // window.
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
