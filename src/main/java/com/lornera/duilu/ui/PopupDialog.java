package com.lornera.duilu.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lornera.duilu.R;
import com.lornera.duilu.interfaces.OnItemClickListener;

/**
 * Bottom popup with the two ways to invest (alone, together) and a cancel button. A choice is
 * passed to the listener with the tapped button as the view, so callers tell them apart by its id.
 */
public class PopupDialog extends Dialog implements View.OnClickListener {

    private OnItemClickListener listener;

    public PopupDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_popup);
        findViewById(R.id.alone_btn).setOnClickListener(this);
        findViewById(R.id.together_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.cancel_btn && listener != null) {
            listener.onItemClick(v, 0, null);
        }
        dismiss();
    }
}
