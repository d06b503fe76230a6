/*
 * A small prompt screen: the cancel button closes it, and the submit text opens
 * AuthenticatedUserNoMemberActivity. Views are bound in onCreate before the listeners are
 * attached, because bindClickListeners uses both fields.
 */
package com.lornera.duilu.activity.setting.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.setting.authenticated.AuthenticatedUserNoMemberActivity;

public class AuthenticateHintDialogActivity extends BaseActivity {
    private ImageButton cancelButton;
    private TextView submitText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenticate_hint_dialog);
        initViews();
        bindClickListeners();
    }
    
    private void initViews() {
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        submitText = (TextView) findViewById(R.id.tv_submit);
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to whichever screen opened this prompt.
                AuthenticateHintDialogActivity.this.finish();
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished before the new one starts, so pressing Back on the
                // status screen returns here.
                Intent intent = new Intent(AuthenticateHintDialogActivity.this, AuthenticatedUserNoMemberActivity.class);
                startActivity(intent);
            }
        });
    }

}
