/*
 * Shows a hint screen from the indentity_hint_dialog layout whose only wired control is the cancel
 * button; onCreate inflates the layout, looks the button up, then attaches a click handler that
 * closes the activity.
 */
package com.lornera.duilu.activity.setting.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;

public class IndentityHintDialogActivity extends  BaseActivity{
    private ImageButton cancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indentity_hint_dialog);
        // Must run before setupListeners, which uses cancelButton; reversing the order throws
        // NullPointerException.
        initViews();
        setupListeners();
    }

    private void initViews() {
        cancelButton=findViewById(R.id.cancel);
    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without calling setResult, so a caller waiting for a result
                // receives the default RESULT_CANCELED code.
                finish();
            }
        });
    }

}
