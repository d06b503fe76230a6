package com.lornera.duilu.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornera.duilu.R;

/**
 * Message dialog with a single confirm button that closes it; setMessage sets the text shown.
 */
public class ConfirmDialog3 extends Dialog implements View.OnClickListener {

    private TextView messageText;

    public ConfirmDialog3(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_message);
        messageText = (TextView) findViewById(R.id.message_tv);
        findViewById(R.id.ok_btn).setOnClickListener(this);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        // Shorter screen side minus 100 px, as the other confirm dialogs.
        lp.width = Math.min(outMetrics.widthPixels, outMetrics.heightPixels) - 100;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
