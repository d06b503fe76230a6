/*
 * Shows the aggregated sub-conversation list screen by setting its layout, adding no behaviour
 * beyond BaseActivity's onCreate.
 */
package com.lornera.duilu.rongyun.activity;

import android.os.Bundle;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;

/**
 * 聚合会话列表
 */
public class SubConversationListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rongyun_subconversation_list);
    }
}
