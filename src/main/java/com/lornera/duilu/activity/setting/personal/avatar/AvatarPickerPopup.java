/*
 * A full-screen popup with camera, album and cancel buttons that shows itself from the
 * constructor, at the bottom of the given parent view. The camera and album buttons hand off to
 * AvatarPresenter's static openCamera and openAlbum, which start activities for a result on the
 * passed activity. Each of the three buttons then dismisses the popup.
 */
package com.lornera.duilu.activity.setting.personal.avatar;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lornera.duilu.R;

/**
 * 选择头像来源的底部弹窗：拍照、相册或取消。构造时即显示；
 * 结果回到activity的onActivityResult，由AvatarPresenter.handleResult处理
 */
public class AvatarPickerPopup extends PopupWindow {

    public AvatarPickerPopup(final Activity activity, View parent) {
        View view = View.inflate(activity, R.layout.item_popupwindows, null);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_ins));
        LinearLayout popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        popupLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Setting a background drawable is what lets outside touches and the back key dismiss a
        // PopupWindow; without one, older platforms ignore setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button albumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarPresenter.openCamera(activity);
                // The popup is dismissed right after the picker starts, so returning from the
                // camera or album shows the screen without it.
                dismiss();
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarPresenter.openAlbum(activity);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
