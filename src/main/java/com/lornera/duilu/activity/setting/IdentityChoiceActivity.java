/*
 * Lets the user pick one of three roles, enter a name and, for two of the roles, attach a
 * business-card photo before submitting. The tab clicks set userRole and show or hide the card
 * area. The card image comes from the camera or from AlbumSingleActivity and lands in the static
 * AlbumData lists, which loadImages fills on a worker thread before the Handler shows the first
 * bitmap. Submitting runs validation and then a confirm dialog. For role "3" it calls
 * chooseUserType directly; for the other roles it first uploads the card and passes the returned
 * image path. onDestroy unregisters the receiver and clears AlbumData, so the shared lists do not
 * leak into the next screen.
 */
package com.lornera.duilu.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.album.AlbumData;
import com.lornera.duilu.album.AlbumImageSaver;
import com.lornera.duilu.album.AlbumSingleActivity;
import com.lornera.duilu.interfaces.OnItemClickListener;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SynchronousPictureBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.ui.ReselectConfirmDialog;
import com.lornera.duilu.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IdentityChoiceActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView creatorTab;
    private TextView investorTab;
    private TextView entrepreneurTab;
    private RelativeLayout userCardLayout;
    private ImageView userCardImage;
    private TextView submitButton;
    private EditText nameInput;
    /**
     * Written by takePhoto and read back in onActivityResult; onSaveInstanceState keeps it across
     * recreation.
     */
    private File photoFile;
    /**
     * Relative to the external storage root, so takePhoto builds paths like
     * <root>/DuiLu/tempPathName/<millis>.jpg.
     */
    private String tempPathDir = "DuiLu/tempPathName/";
    private ImageUpdateReceiver receiver;
    /**
     * Starts as "3", the same value the tv_chuangyezhe tab sets, so submitting without touching a
     * tab takes the path that needs no card.
     */
    private String userRole = "3";
    /**
     * Captured from the input in submitInfo and read later by the network callbacks, which run
     * after the dialog and upload.
     */
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity: its result needs the photo's file, which
        // onSaveInstanceState keeps.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        setContentView(R.layout.activity_choice_identity);
        initViews();
        // Must pair with unregisterReceiver in onDestroy; while registered, any
        // "UpdateSingleImage" broadcast reloads the card image.
        registerImageReceiver();
        initExtra();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    private void initViews() {
        creatorTab = (TextView) findViewById(R.id.tv_chuangyezhe);
        investorTab = (TextView) findViewById(R.id.tv_investor);
        entrepreneurTab = (TextView) findViewById(R.id.tv_entrepreneur);
        userCardLayout = (RelativeLayout) findViewById(R.id.rl_user_card);
        userCardImage = (ImageView) findViewById(R.id.iv_user_card);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        nameInput = (EditText) findViewById(R.id.et_text);
        setListeners();
    }

    private void initExtra() {

    }

    private void setListeners() {
        creatorTab.setOnClickListener(this);
        investorTab.setOnClickListener(this);
        entrepreneurTab.setOnClickListener(this);
        userCardImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each role tab highlights itself, resets the other two, sets userRole and toggles the
        // card area; "3" hides the card area, while "2" and "1" show it.
        switch (v.getId()) {
        case R.id.tv_chuangyezhe:
            creatorTab.setTextColor(getResources().getColor(R.color.white));
            creatorTab.setBackgroundColor(getResources().getColor(
                    R.color.main_red));
            investorTab.setTextColor(getResources().getColor(
                    R.color.commontextcolor));
            investorTab.setBackgroundColor(getResources().getColor(
                    R.color.white));
            entrepreneurTab.setTextColor(getResources().getColor(
                    R.color.commontextcolor));
            entrepreneurTab.setBackgroundColor(getResources().getColor(
                    R.color.white));
            userCardLayout.setVisibility(View.GONE);
            userRole = "3";
            break;
        case R.id.tv_investor:
            creatorTab.setTextColor(getResources().getColor(
                    R.color.commontextcolor));
            creatorTab.setBackgroundColor(getResources().getColor(
                    R.color.white));
            investorTab.setTextColor(getResources().getColor(R.color.white));
            investorTab.setBackgroundColor(getResources().getColor(
                    R.color.main_red));
            entrepreneurTab.setTextColor(getResources().getColor(
                    R.color.commontextcolor));
            entrepreneurTab.setBackgroundColor(getResources().getColor(
                    R.color.white));
            userCardLayout.setVisibility(View.VISIBLE);
            userRole = "2";
            break;
        case R.id.tv_entrepreneur:
            creatorTab.setTextColor(getResources().getColor(
                    R.color.commontextcolor));
            creatorTab.setBackgroundColor(getResources().getColor(
                    R.color.white));
            investorTab.setTextColor(getResources().getColor(
                    R.color.commontextcolor));
            investorTab.setBackgroundColor(getResources().getColor(
                    R.color.white));
            entrepreneurTab.setTextColor(getResources().getColor(R.color.white));
            entrepreneurTab.setBackgroundColor(getResources().getColor(
                    R.color.main_red));
            userCardLayout.setVisibility(View.VISIBLE);
            userRole = "1";
            break;
        case R.id.iv_user_card:
            // Closes the soft keyboard, which the name field may have opened, before the bottom
            // popup is shown.
            hideKeyboard(IdentityChoiceActivity.this, userCardImage);
            // The constructor shows the window itself, so no reference is kept.
            new CardPopupWindow(
                    IdentityChoiceActivity.this, userCardImage); // 创建窗口
            break;
        case R.id.tv_submit:
            submitInfo();
            break;

        default:
            break;
        }
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, so the given view must already be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The name is trimmed before the checks, so "  Ann  " counts as 3 characters; empty and over-8
     * names stop here, and any other role value falls through every branch and does nothing.
     */
    private void submitInfo() {
        userName = nameInput.getText().toString().trim();
        if (userName.length() == 0) {
            showToast("输入不能为空");
        } else if (userName.length() > 8) {
            showToast("输入字符最多8个");
        } else if (userRole.equals("3")) {
            showConfirmDialog();
        } else if (userRole.equals("2") || userRole.equals("1")) {
            checkCardAndConfirm();
        }
    }

    private void checkCardAndConfirm() {
        // The bitmaps list is only filled by loadImages, so a card counts as chosen once at least
        // one image has loaded.
        if (AlbumData.bitmaps.size() > 0) {
            showConfirmDialog();
        } else {
            showToast("请选择一张你的真实名片");
        }
    }

    private void showConfirmDialog() {
        ReselectConfirmDialog confirmDialog = new ReselectConfirmDialog(
                this, R.style.dialog);
        // The network request starts only when the user confirms in the dialog; dismissing it
        // sends nothing.
        confirmDialog.setOnButtonClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int arg1, String arg2) {
                // 点击确定需要做的事

                if (userRole.equals("3")) {
                    // Role "3" sends an empty image path because it has no card.
                    ApiRequests.chooseUserType(userName, userRole, "",
                            responseCallback);
                } else if (userRole.equals("2") || userRole.equals("1")) {
                    uploadCardImage();
                }
            }
        });
        confirmDialog.show();
    }

    private void uploadCardImage() {
        // Only the first loaded bitmap is used as the card, even if more are present.
        Bitmap bitmap = AlbumData.bitmaps.get(0);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(); // 创建一个字节数组输出流
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); // 这里100表示不压缩；将bitmap压缩，并存储到stream中

        String headpic = "Card";// 存储的图片名
        // Writes the bitmap to a file named from "Card", and that file becomes the single entry in
        // the upload list.
        File file = FileUtils.saveBitmapToFile(bitmap, headpic);
        List<File> files = new ArrayList<File>();
        files.add(file);
        if (files != null && files.size() > 0) {
            uploadImages(files);
        }
    }

    public void uploadImages(List<File> list) {
        // A successful upload chains into chooseUserType with the server's image path, so the role
        // is only submitted once the card is stored.
        ApiRequests.uploadPicture(list, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                if (response != null) {
                    // The upload response's data object is re-serialized and mapped onto
                    // SynchronousPictureBean to read the image path; if the response is null,
                    // nothing further happens.
                    SynchronousPictureBean parseObject = JSONObject.parseObject(
                            response.data.toJSONString(),
                            SynchronousPictureBean.class);
                    String imagePath = parseObject.getImagePath();
                    ApiRequests.chooseUserType(userName, userRole, imagePath,
                            responseCallback);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                showToast(content);
            }
        });
    }

    /**
     * Shared by both submit paths. It updates the cached user only after the server accepts the
     * role, so a failure leaves the local user unchanged.
     */
    ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            // Applies the submitted name and role to the session user and saves it, so other
            // screens see them without a reload.
            UserBean user = UserManager.getInstance().getUser();
            user.setUserName(userName);
            user.setUserRole(userRole);
            UserManager.getInstance().saveUser(user);
            if (userRole.equals("3")) {
                showToast("提交成功");
            } else if (userRole.equals("2") || userRole.equals("1")) {
                showToast("提交成功，请等待审核");
            }
            // Closes the screen only on success; on failure the user stays here to retry.
            finish();
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            showToast(content);
        }
    };

    /**
     * Bottom sheet offering camera, album or cancel; building one shows it immediately over the
     * given parent.
     */
    class CardPopupWindow extends PopupWindow {

        public CardPopupWindow(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout mPopupWindow = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            mPopupWindow.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable together with focusable and outside-touchable lets touches
            // outside the window and the back key dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Full-screen size with bottom gravity, so the animated ll_popup panel rises from the
            // bottom and the rest of the content covers the screen.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both action buttons start their flow first and then dismiss the popup.
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openAlbum();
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

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String state = Environment.getExternalStorageState();
        // The camera writes into external storage, so without a mounted card only a toast is shown
        // and photoFile is left as it was.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // 创建文件目录
            File tmpFile = new File(Environment
                    .getExternalStorageDirectory()
                    + File.separator
                    + tempPathDir);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            // The current time in milliseconds makes each capture a new file, e.g.
            // <root>/DuiLu/tempPathName/1234567.jpg.
            String filePath = Environment.getExternalStorageDirectory()
                    + File.separator
                    + tempPathDir
                    + System.currentTimeMillis()
                    + ".jpg";
            photoFile = new File(filePath);
            Uri u = Uri.fromFile(photoFile);
            // With EXTRA_OUTPUT the camera saves to this file, so onActivityResult reads photoFile
            // rather than the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, 0);
        } else {
            showToast("没有外部储存卡");
        }
    }

    /**
     * The album picker is started without a result code; its choice comes back through the shared
     * AlbumData and the "UpdateSingleImage" receiver.
     */
    protected void openAlbum() {
        Intent intent = new Intent(IdentityChoiceActivity.this,
                AlbumSingleActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one takePhoto uses; a cancelled capture is ignored and keeps any
        // earlier card.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String filePath = photoFile.getPath();
            // Resetting the lists and the cursor makes the captured photo the only entry, so
            // bitmaps.get(0) becomes that photo once loaded.
            AlbumData.imagePaths.clear();
            AlbumData.bitmaps.clear();
            AlbumData.loadedCount = 0;
            AlbumData.imagePaths.add(filePath);
            loadImages();
        }
    }

    /**
     * 注册监听图片更新广播
     */
    private void registerImageReceiver() {
        receiver = new ImageUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateSingleImage");
        registerReceiver(receiver, filter);
    }

    /**
     * Every broadcast just reruns loadImages, which picks up from loadedCount and only loads paths
     * not yet processed.
     */
    class ImageUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadImages();
        }
    }

    /**
     * Runs off the main thread. AlbumData.loadedCount is the cursor into imagePaths, and bitmaps
     * is filled in the same order. A path that fails to load is skipped.
     */
    public void loadImages() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Reads and advances the shared cursor without locking, so two overlapping calls
                // can both work on the same lists.
                while (AlbumData.loadedCount < AlbumData.imagePaths.size()) {
                    try {
                        String path = AlbumData.imagePaths.get(AlbumData.loadedCount);
                        Bitmap bm = AlbumData.loadBitmap(path);
                        AlbumData.bitmaps.add(bm);
                        // Takes the file name between the last "/" and the last ".", e.g.
                        // "/x/DuiLu/123.jpg" gives "123", as the saved copy's name.
                        String newStr = path.substring(path.lastIndexOf("/") + 1,
                                path.lastIndexOf("."));
                        AlbumImageSaver.saveBitmap(bm, "" + newStr);
                        // The cursor moves on only after the bitmap is added, which keeps bitmaps
                        // in the same order as imagePaths.
                        AlbumData.loadedCount++;
                        Message message = new Message();
                        // A message is posted per loaded image so the preview updates as soon as
                        // the first one is ready.
                        message.what = 2;
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AlbumData.loadedCount++;
                    }
                }
                // This final message is sent even when nothing loaded, and the handler guards
                // against an empty list.
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                if (AlbumData.bitmaps.size() > 0) {
                    userCardImage.setImageBitmap(AlbumData.bitmaps.get(0));
                }
                break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing AlbumData after unregistering keeps a late broadcast from reloading into a
        // screen that is gone.
        unregisterReceiver(receiver);
        AlbumData.imagePaths.clear();
        AlbumData.bitmaps.clear();
        AlbumData.loadedCount = 0;
    }
}
