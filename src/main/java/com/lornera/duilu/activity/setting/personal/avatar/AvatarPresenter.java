/*
 * Runs an avatar change from the picked image through to the saved user. handleResult turns a
 * camera or album result into a file path, crops and shrinks the bitmap, writes it to a file and
 * uploads it. uploadCallback keeps the returned image URL in avatarUrl and asks the server to set
 * the returned image path on the user. updateCallback then stores avatarUrl on the local user and
 * calls the listener. A failed image read or a failed request shows a toast and ends the chain.
 */
package com.lornera.duilu.activity.setting.personal.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.album.AlbumSingleActivity;
import com.lornera.duilu.album.AlbumState;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SynchronousPictureBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 头像设置：拍照或从相册选图(AvatarPickerPopup)，结果经handleResult裁成正方形、上传，
 * 再把返回的图片设为用户头像，成功后通知监听者刷新头像
 */
public class AvatarPresenter {

    public interface AvatarPresenterListener {
        void refreshHeadImage();
    }

    public static final int REQUEST_CAMERA = 0x0A01;
    public static final int REQUEST_ALBUM = 0x0A02;

    /** 头像的边长(像素) */
    private static final int AVATAR_SIDE = 300;

    private final Activity activity;
    private AvatarPresenterListener listener;
    /**
     * Set by the upload callback and read by the update callback, so it carries the uploaded URL
     * from the first request to the second.
     */
    private String avatarUrl = "";

    public AvatarPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AvatarPresenterListener listener) {
        this.listener = listener;
    }

    /** 拍照的照片保存在这里 */
    static File cameraFile(Activity activity) {
        // The directory is created on demand, because the camera app writes into a file whose
        // parent directory must already exist.
        File dir = new File(activity.getExternalFilesDir(null), "DuiLu/tempPathName");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "avatar_camera.jpg");
    }

    static void openCamera(Activity activity) {
        // EXTRA_OUTPUT makes the camera app write the photo to this file, whose path is known in
        // advance; that is why handleResult reads the path from cameraFile rather than from the
        // result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile(activity)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    static void openAlbum(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AlbumSingleActivity.class), REQUEST_ALBUM);
    }

    /**
     * 处理拍照/相册的返回；其它请求码不处理
     */
    public void handleResult(int requestCode, int resultCode, Intent data, String type) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path;
        if (requestCode == REQUEST_CAMERA) {
            path = cameraFile(activity).getPath();
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            // The album screen returns the chosen file's path in its "path" extra.
            path = data.getStringExtra("path");
        } else {
            return;
        }
        Bitmap avatar;
        try {
            avatar = cropSquare(AlbumState.loadBitmap(path));
        } catch (IOException e) {
            Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = ImageFileUtils.saveBitmapToFile(avatar, type);
        List<File> files = new ArrayList<File>();
        files.add(file);
        ApiClient.uploadPictures(files, uploadCallback);
    }

    private static Bitmap cropSquare(Bitmap source) {
        // The centre square is kept. A 4000x3000 photo gives side 3000 and offsets (500, 0), and
        // that square is then scaled down to 300x300. A 200x250 image gives side 200 and offsets
        // (0, 25), and the square is returned unscaled, since sides of 300 or less are never
        // scaled up.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return side > AVATAR_SIDE ? Bitmap.createScaledBitmap(square, AVATAR_SIDE, AVATAR_SIDE, true) : square;
    }

    private final ResponseCallback uploadCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            SynchronousPictureBean picture = JSONObject.parseObject(response.data.toJSONString(),
                    SynchronousPictureBean.class);
            avatarUrl = picture.getImageUrl();
            // The server is given the image path, while the local user is later given the URL held
            // in avatarUrl.
            ApiRequests.updateUserImage(picture.getImagePath(), updateCallback);
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
        }
    };

    private final ResponseCallback updateCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            // 服务器记下新头像后才保存到本地用户
            UserBean user = AccountsManager.getInstance().getUser();
            user.setImageUrl(avatarUrl);
            AccountsManager.getInstance().saveUser(user);
            if (listener != null) {
                listener.refreshHeadImage();
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {
            Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
        }
    };
}
