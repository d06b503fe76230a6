/*
 * Shows two text fields, a PC address and an email address. A tap or long press on either opens a
 * bottom popup that offers to copy that field's trimmed text. CopyPopupWindow is an inner class so
 * its copy button can call copyToClipboard on the enclosing activity, which writes the text to the
 * system clipboard and shows a toast.
 */
package com.lornera.duilu.activity.other;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;

public class PubActivity extends BaseActivity {

    private TextView pcUrlText;

    private TextView emailUrlText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub);

        initViews();
        initData();
    }

    private void initViews() {
        pcUrlText = (TextView) findViewById(R.id.text_pc_url);
        emailUrlText = (TextView) findViewById(R.id.text_email_url);
        bindListeners();
    }

    private void bindListeners() {
        pcUrlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPcUrlPopup();
            }
        });
        // Returning true consumes the long press, so it opens the popup once and does not also
        // fire the click listener.
        pcUrlText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                showPcUrlPopup();
                return true;
            }

        });
        emailUrlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailPopup();
            }
        });
        emailUrlText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                showEmailPopup();
                return true;
            }

        });

    }

    /**
     * 弹出复制框 PC网址
     */
    private void showPcUrlPopup() {
        // The text is captured and trimmed when the popup opens, so later edits to the field do
        // not change what the copy button copies.
        new CopyPopupWindow(this, pcUrlText, pcUrlText.getText().toString().trim());
    }

    /**
     * 弹出复制框 邮箱
     */
    private void showEmailPopup() {
        new CopyPopupWindow(this, emailUrlText, emailUrlText.getText().toString()
                .trim());
    }

    /**
     * Uses the plain-text android.content.ClipboardManager API; setText replaces any current
     * clipboard content.
     */
    protected void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        cmb.getText();
        // The toast shows a fixed message prefix followed by the copied text itself.
        showToast("\u590d\u5236\u6210\u529f" + text);
    }

    private void initData() {

    }

    /**
     * The constructor builds and shows the popup at once; creating an instance is the only step
     * needed to display it. It fills the screen, and the two buttons dismiss it.
     */
    class CopyPopupWindow extends PopupWindow {
        public CopyPopupWindow(Context mContext, View parent, final String text) {
            View view = View.inflate(mContext, R.layout.item_popupwindows_copy, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout mPopupWindow = (LinearLayout) view.findViewById(R.id.ll_popup);
            mPopupWindow.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // On older platform versions a background drawable is needed for outside touches and
            // the back key to dismiss a PopupWindow; focusable and outside-touchable enable both.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Anchored to the bottom of the window that holds parent; the full-screen size makes
            // the offsets irrelevant.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_copy);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies before dismissing, so the toast appears as the popup closes.
                    copyToClipboard(text);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
