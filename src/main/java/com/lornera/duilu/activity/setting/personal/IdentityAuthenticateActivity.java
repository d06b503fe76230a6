/*
 * Collects a user's name, company, position and email plus front and back business-card images,
 * and submits them for identity verification. On open it fills the fields from the account
 * manager's stored user and loads any stored card URLs through Universal Image Loader. Tapping a
 * card sets picType and opens a popup for camera or album. Either source leaves one path in the
 * shared AlbumState; a worker thread decodes it, and the UI handler shows and uploads it. After
 * upload, the server's image path is registered and the URL is saved on the stored user. Submit
 * validates the fields, asks for confirmation, updates user info, then fetches the VIP auth flag,
 * saves it and closes.
 */
package com.lornera.duilu.activity.setting.personal;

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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.setting.personal.avatar.AvatarPresenter;
import com.lornera.duilu.album.AlbumSingleActivity;
import com.lornera.duilu.album.AlbumState;
import com.lornera.duilu.album.BitmapStorage;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.interfaces.OnItemClickListener;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SynchronousPictureBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.ui.ReselectConfirmDialog;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.ImageFileUtils;
import com.lornera.duilu.utils.ValidateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The image receiver is registered while the user data loads and unregistered in onDestroy, which
 * also resets the shared AlbumState so the next album user starts empty.
 */
public class IdentityAuthenticateActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;

    private EditText companyEdit;

    private EditText positionEdit;

    private TextView mobileView;

    private EditText mailEdit;

    private ImageView cardFrontView;

    private ImageView cardBackView;

    private TextView submitView;

    private ImageButton cancelButton;

    private UpdateImageReceiver imageReceiver;

    private AvatarPresenter photoPickHelper;

    private File cameraFile;

    /**
     * Set in onClick before the picker opens. The handler reads it to choose the card view, and
     * uploadImages captures it. It is also kept across recreation so a camera result still reaches
     * the right card.
     */
    private String picType = ""; // cardfront or cardback

    /**
     * Relative to the external storage root; openCamera creates it on demand and writes each photo
     * into it.
     */
    private String tempDirName = "DuiLu/tempPathName/";

    /**
     * These four hold the trimmed values from the last validateAndSubmit call and are read later
     * by the asynchronous update request and its success callback.
     */
    private String name;

    private String company;

    private String position;

    private String mail;

    /**
     * Starts empty and is replaced by the stored user's value, then by each upload's returned URL.
     * The stored user gets it only when cardFrontCallback succeeds.
     */
    private String cardFrontUrl = "";

    private String cardBackUrl = "";

    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity: its result needs the photo's file and the
        // picture it is for, which onSaveInstanceState keeps.
        if (savedInstanceState != null) {
            picType = savedInstanceState.getString("picType");
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
        setContentView(R.layout.dialog_identity_info);

        initViews();
        // Runs after initViews because it writes into the views that initViews looks up.
        loadUserData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picType", picType);
        outState.putSerializable("cameraFile", cameraFile);
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.person_content_name);
        companyEdit = (EditText) findViewById(R.id.person_content_commpany);
        positionEdit = (EditText) findViewById(R.id.person_content_position);
        mobileView = (TextView) findViewById(R.id.person_content_mobile);
        mailEdit = (EditText) findViewById(R.id.person_content_mail);
        cardFrontView = (ImageView) findViewById(R.id.image_card_front);
        cardBackView = (ImageView) findViewById(R.id.image_card_back);
        submitView = (TextView) findViewById(R.id.tv_submit);
        cancelButton = (ImageButton) findViewById(R.id.cancel);

        bindClickListeners();
    }

    private void loadUserData() {
        // Registered here, before any picker can be opened, so an album broadcast is never missed
        // while this screen lives.
        registerImageReceiver();
        user = AccountsManager.getInstance().getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getUserName())) {
                nameEdit.setText(user.getUserName());
            }
            if (!TextUtils.isEmpty(user.getUserCompany())) {
                companyEdit.setText(user.getUserCompany());
            }
            if (!TextUtils.isEmpty(user.getUserPosition())) {
                positionEdit.setText(user.getUserPosition());
            }
            if (!TextUtils.isEmpty(user.getWxBindMobile())) {
                mobileView.setText(user.getWxBindMobile());
            }
            if (!TextUtils.isEmpty(user.getMail())) {
                mailEdit.setText(user.getMail());
            }
            // An empty stored value means no card yet, so the layout's own image stays in place.
            cardFrontUrl = user.getUserCardFront();
            if (!cardFrontUrl.equals("")) {
                loadCardFront(cardFrontUrl, cardFrontView);
            }

            cardBackUrl = user.getUserCardBack();
            if (!cardBackUrl.equals("")) {
                loadCardBack(cardBackUrl, cardBackView);
            }
        }
    }

    private void bindClickListeners() {
        cardFrontView.setOnClickListener(this);
        cardBackView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                validateAndSubmit();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.image_card_front:
                // Must be set before the popup is built, since the image that comes back later is
                // routed by this value.
                picType = "cardfront";
                new PhotoSourcePopup(IdentityAuthenticateActivity.this, cardFrontView);
                break;
            case R.id.image_card_back:
                picType = "cardback";
                new PhotoSourcePopup(IdentityAuthenticateActivity.this, cardBackView);
                break;
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and stops. Values are
     * trimmed first, with limits of 8 characters for name, 20 for company, 10 for position and 50
     * for email. For example, "  Li Ming  " trims to 7 characters and passes the length check.
     */
    private void validateAndSubmit() {
        name = nameEdit.getText().toString().trim();
        company = companyEdit.getText().toString().trim();
        position = positionEdit.getText().toString().trim();
        mail = mailEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "姓名不能为空");
        } else if (name.length() > 8) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "输入字符最多8个");
        } else if (!ValidateUtil.isNormalText(name)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "真实姓名不能包含特殊字符");
        } else if (TextUtils.isEmpty(company)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "公司名不能为空");
        } else if (company.length() > 20) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "公司名输入字符最多20个");
        } else if (!ValidateUtil.isNormalText(company)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "公司名不能包含特殊字符");
        } else if (TextUtils.isEmpty(position)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "职务不能为空");
        } else if (position.length() > 10) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "职务输入字符最多10个");
        } else if (!ValidateUtil.isNormalText(position)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "职务不能包含特殊字符");
        } else if (TextUtils.isEmpty(mail)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "邮箱不能为空");
        } else if (mail.length() > 50) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "邮箱输入字符最多50个");
        } else if (!ValidateUtil.isEmail(mail)) {
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "邮箱格式不正确");
        } else if (TextUtils.isEmpty(user.getUserCardFront())
                && TextUtils.isEmpty(user.getUserCardBack())) {
            // Reached only when both card fields on the stored user are empty. Those fields change
            // only in cardFrontCallback and cardBackCallback, so a card that is picked but not yet
            // registered by the server does not count.
            AppUtils.showMessage(IdentityAuthenticateActivity.this, "名片至少要传一张");
        } else {
            submitIdentity();
        }
    }

    /**
     * No request is sent here; nothing reaches the server until the confirmation dialog reports a
     * click.
     */
    private void submitIdentity() {

        showConfirmDialog();
    }

//    显示确认发送的Dialog
    private void showConfirmDialog() {
        ReselectConfirmDialog confirmDialog = new ReselectConfirmDialog(IdentityAuthenticateActivity.this, R.style.dialog);
        confirmDialog.setOnButtonClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String content) {
                // The listener's arguments are not read: any click the dialog reports starts the
                // update.
                updateUserInfo();
            }
        });
        confirmDialog.show();
    }

//    修改用户信息请求
    private void updateUserInfo() {
        // Only the four text fields go in this request; cards are registered through their own
        // calls, and the mobile number is display only.
        RequestParams params = new RequestParams();
        params.add("user_name", name);
        params.add("user_company", company);
        params.add("user_position", position);
        params.add("mail", mail);

        ApiClient.updateUserInfo(params, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Throwable e, String strResponse) {

            }

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                // The cached user is changed to match what the server accepted and saved, and only
                // then is the auth flag requested. On failure nothing is shown and the screen
                // stays open.
                UserBean user = AccountsManager.getInstance().getUser();
                user.setUserName(name);
                user.setUserCompany(company);
                user.setUserPosition(position);
                user.setMail(mail);
                AccountsManager.getInstance().saveUser(user);
                requestVipAuth();
            }
        });
    }

//    认证请求
    private void requestVipAuth() {
        // Reached only after a successful info update, so the flag reflects the new details.
        ApiClient.checkVipAuth(userInfoCallback);
    }

//    认证请求回调
    ResponseCallback userInfoCallback = new ResponseCallback() {
        @Override
        public void onFailure(int statusCode, Throwable e, String strResponse) {

        }

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            // The screen closes only when the response carries data; otherwise it stays open with
            // the entered values.
            if (response.data != null) {
                String isVipAuth = response.data.getString("is_vip_auth");
                UserBean user = AccountsManager.getInstance().getUser();
                user.setIsVipAuth(isVipAuth);
                AccountsManager.getInstance().saveUser(user);
                finish();
            }
        }
    };


    /**
     * Needs mounted external storage, or it shows a toast and starts nothing. The photo path is
     * dirpath plus the current millisecond count plus ".jpg", so each shot gets a new file.
     * cameraFile is kept in a field and in saved state, because onActivityResult needs it. Request
     * code 32 is the one onActivityResult matches.
     */
    public void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            String dirpath = Environment.getExternalStorageDirectory()
                    + File.separator + tempDirName;
            File dir = new File(dirpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filepath = dirpath + System.currentTimeMillis() + ".jpg";
            cameraFile = new File(filepath);
            Uri u = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, 32);
        } else {
            showToast("没有外部储存卡");
        }
    }

    /**
     * Opens the single-image album. It is started without asking for a result;
     * this screen reloads instead when the "UpdateSingleImage" broadcast arrives. As with a camera
     * photo, the shared album state starts empty, so index 0 holds this pick.
     */
    protected void openAlbum() {
        AlbumState.paths.clear();
        AlbumState.bitmaps.clear();
        AlbumState.currentIndex = 0;

        Intent intent = new Intent(this, AlbumSingleActivity.class);
        startActivity(intent);
    }

    /**
     * The "UpdateSingleImage" action is the only one this receiver listens for; onDestroy
     * unregisters it.
     */
    private void registerImageReceiver() {
        imageReceiver = new UpdateImageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateSingleImage");
        registerReceiver(imageReceiver, filter);
    }

    /**
     * It ignores the intent's extras and relies on the album having left the chosen path in
     * AlbumState.paths.
     */
    class UpdateImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            loadAlbumBitmaps();

        }
    }

    /**
     * Called from the album broadcast and from the camera result, both of which leave AlbumState
     * holding just the new path at index 0.
     */
    public void loadAlbumBitmaps() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Drains AlbumState.paths from currentIndex on a worker thread; message 33 is
                // posted once per loaded image and message 34 once at the end, and the handler
                // acts only on 33.
                while (AlbumState.currentIndex < AlbumState.paths.size()) {
                    try {
                        String path = AlbumState.paths.get(AlbumState.currentIndex);
                        Bitmap bm = AlbumState.loadBitmap(path);

                        AlbumState.bitmaps.add(bm);
                        // Takes the text between the last slash and the last dot. For example,
                        // "/a/b/IMG_01.jpg" gives "IMG_01", the name BitmapStorage saves under.
                        String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

                        BitmapStorage.saveBitmap(bm, "" + newStr);

                        // The index advances on success and on IOException alike, so an unreadable
                        // file is skipped rather than retried.
                        AlbumState.currentIndex++;
                        Message message = new Message();
                        message.what = 33;
                        // The Handler was created with the activity on the main thread, so
                        // handleMessage runs there and may touch views.
                        imageHandler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AlbumState.currentIndex++;
                    }

                }

                Message message = new Message();
                message.what = 34;
                imageHandler.sendMessage(message);
            }
        }).start();
    }

    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            super.handleMessage(mes);

            switch (mes.what) {
                case 33:

                    // Index 0 is used because both pick paths clear the lists first, so the single
                    // new bitmap is first.
                    if (AlbumState.bitmaps.size() > 0) {
                        if (picType.equals("cardfront")) {
                            // The upload starts before the preview is set; it runs in the
                            // background and its result arrives through the callbacks below.
                            uploadCardImage();
                            cardFrontView.setImageBitmap(AlbumState.bitmaps.get(0));
                        } else if (picType.equals("cardback")) {
                            uploadCardImage();
                            cardBackView.setImageBitmap(AlbumState.bitmaps.get(0));
                        }
                    }
                    break;

                default:
                    break;

            }

        }
    };

    private void uploadCardImage() {
        // The bitmap is written through ImageFileUtils under the name "Card" and sent as a
        // one-element list.
        Bitmap bitmap = AlbumState.bitmaps.get(0);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String headpic = "Card";
        File file = ImageFileUtils.saveToFile(bitmap, headpic);

        List<File> files = new ArrayList<File>();
        files.add(file);
        if (files != null && files.size() > 0) {
            uploadImages(files);
        }
    }

    public void uploadImages(final List<File> list) {

        // Copied now so the callback uses the card that was uploaded, not whatever picType holds
        // when the response arrives.
        final String uploadType = picType;
        ApiClient.uploadImages(list, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                if (response != null) {

                    // The response's data is parsed into a SynchronousPictureBean. Its URL is kept
                    // on this screen and later saved on the user, and its path is what the card
                    // update call sends.
                    SynchronousPictureBean parseObject = JSONObject.parseObject(response.data.toJSONString(), SynchronousPictureBean.class);

                    // picType is captured when the upload starts, so the card it updates is the
                    // one that was uploaded, even if the other card was tapped meanwhile.
                    if (uploadType.equals("cardfront")) {
                        cardFrontUrl = parseObject.getImageUrl();
                        String cardFrontPath = parseObject.getImagePath();
                        ApiClient.updateCardFront(cardFrontPath, cardFrontCallback);
                    } else if (uploadType.equals("cardback")) {
                        cardBackUrl = parseObject.getImageUrl();
                        String cardBackPath = parseObject.getImagePath();
                        ApiClient.updateCardBack(cardBackPath, cardBackCallback);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String strResponse) {
                // Shows the server's response text as is.
                showToast(strResponse);
            }
        });
    }

    /**
     * Saves the front URL on the stored user only once the server has accepted the path;
     * validateAndSubmit checks that stored value. cardBackCallback does the same for the back
     * card.
     */
    ResponseCallback cardFrontCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            UserBean user = AccountsManager.getInstance().getUser();
            user.setUserCardFront(cardFrontUrl);
            AccountsManager.getInstance().saveUser(user);
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String strResponse) {
            showToast(strResponse);
        }
    };

    ResponseCallback cardBackCallback = new ResponseCallback() {

        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            UserBean user = AccountsManager.getInstance().getUser();
            user.setUserCardBack(cardBackUrl);
            AccountsManager.getInstance().saveUser(user);
        }

        @Override
        public void onFailure(int statusCode, Throwable e, String strResponse) {
            showToast(strResponse);
        }
    };

    /**
     * Clearing AlbumState here means a stale pick cannot leak into another screen that uses the
     * same static lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageReceiver != null) {
            unregisterReceiver(imageReceiver);
            imageReceiver = null;
        }
        AlbumState.paths.clear();
        AlbumState.bitmaps.clear();
        AlbumState.currentIndex = 0;
    }

    /**
     * For a camera shot, -1 is Activity.RESULT_OK, so a cancelled capture changes nothing. The
     * photo's path is put alone at index 0 of a freshly cleared AlbumState, and the album decode
     * path handles the rest. cameraFile may come from saved state if the activity was recreated
     * during capture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (picType.equals("head")) {
            photoPickHelper.handleResult(requestCode, resultCode, data, "head");
        } else {
            if (requestCode == 32 && resultCode == -1) {
                String path = cameraFile.getPath();
                AlbumState.paths.clear();
                AlbumState.bitmaps.clear();
                AlbumState.currentIndex = 0;
                AlbumState.paths.add(path);
                loadAlbumBitmaps();
            }
        }
    }

    /**
     * The card_front drawable stands in while loading and when the URL is empty or fails. Results
     * are cached in memory and on disk, and EXIF orientation is applied so rotated photos show
     * upright. The zero-length fade shows the image at once. loadCardBack matches this but uses
     * card_back.
     */
    protected void loadCardFront(String imageurl, ImageView imageview) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.card_front)
                .showImageForEmptyUri(R.drawable.card_front)
                .showImageOnFail(R.drawable.card_front)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(0)).build();
        ImageLoader.getInstance().displayImage(imageurl, imageview, options);
    }

    protected void loadCardBack(String imageurl, ImageView imageview) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.card_back)
                .showImageForEmptyUri(R.drawable.card_back)
                .showImageOnFail(R.drawable.card_back)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(0)).build();
        ImageLoader.getInstance().displayImage(imageurl, imageview, options);
    }

    /**
     * The constructor shows the popup at once, so callers only construct it. It fills the screen,
     * animates in from the bottom and is anchored to the tapped card's view.
     */
    class PhotoSourcePopup extends PopupWindow {

        public PhotoSourcePopup(Context mContext, View parent) {
            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout mPopupWindow = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            mPopupWindow.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set so touches outside the content can dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            // Camera and album both start with picType already set by the card tap; the popup is
            // dismissed after launching.
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openCamera();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openAlbum();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
