/*
 * Shows the signed-in user's profile as a header (name and round avatar) above a list of editable
 * fields built from the user cached in UserManager. Tapping a row or the header opens
 * PersonSettingInputActivity, with the row index or 259 as the request code. When that screen
 * returns, onActivityResult rereads the cached user and copies the matching value into the row or
 * the header. Tapping the avatar opens a popup that offers the camera or the album. Either source
 * goes through the system crop action, then the cropped bitmap is saved to a file, uploaded, and
 * registered as the avatar, and the cached user and header image are updated. Row indexes 0–5 and
 * the picture codes 256–259 share one onActivityResult, so they must not overlap.
 */
package com.lornera.duilu.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.BaseActivity;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SynchronousPictureBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.session.UserManager;
import com.lornera.duilu.ui.CircleImageView;
import com.lornera.duilu.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人设置
 */
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Rows in display order; a row's index is also the request code used to edit it and to refresh
     * it in onActivityResult.
     */
    private List<InfoItem> infoItems = new ArrayList<>();
    private RelativeLayout headLayout;
    private TextView userNameText;
    private CircleImageView headImage;
    /**
     * Holds the avatar URL. It is set from the cached user, then replaced by the URL from the
     * upload response before updateUserImage runs, so uploadCallback saves and shows the new one.
     */
    private String imageUrl = "";
    private ListView listView;
    private View headerView;
    private InfoAdapter infoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        // The header is a list header, not a row, so every ListView position is one higher than
        // its index in infoItems (see onItemClick).
        headerView = LayoutInflater.from(this).inflate(R.layout.person_setting_header, null);
        headLayout = (RelativeLayout) headerView.findViewById(R.id.rl_my_head);
        headImage = (CircleImageView) headerView.findViewById(R.id.iv_myhead_img);
        userNameText = (TextView) headerView.findViewById(R.id.tv_username);

        listView = (ListView) findViewById(R.id.listview);
        // This runs before loadUserInfo calls setAdapter; older platform versions reject adding a
        // header after an adapter is set.
        listView.addHeaderView(headerView);

        headLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void loadUserInfo() {
        UserBean user = UserManager.getInstance().getUser();
        // With no cached user, no rows are built and no adapter is set, so infoAdapter stays null;
        // onActivityResult checks for that.
        if (user != null) {
            String userName = user.getUserName();
            // The layout's default name text is replaced only when the name is non-empty.
            if (!userName.equals("")) {
                userNameText.setText(userName);
            }
            imageUrl = user.getImageUrl();
            if (!imageUrl.equals("")) {
                displayHeadImage(imageUrl, headImage);
            }

            // The title array drives the loop, but contents and flags have six entries each, so
            // the resource may hold at most six titles.
            String[] types = getResources().getStringArray(R.array.person_setting_list_title);
            String[] contents = new String[]{
                    user.getUserSignature(),
                    user.getUserCompany(),
                    user.getUserPosition(),
                    user.getWxBindMobile(),
                    user.getMail(),
                    user.getUserIntroduction()};
            // Flag 1 hides the arrow for row 3, the bound mobile number, which onItemClick also
            // refuses to open.
            int[] flags = new int[]{0, 0, 0, 1, 0, 0};
            for (int i = 0; i < types.length; i++) {
                InfoItem personSettingBean = new InfoItem(types[i], contents[i], flags[i]);
                infoItems.add(personSettingBean);
            }

            infoAdapter = new InfoAdapter(infoItems);
            listView.setAdapter(infoAdapter);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_head:
                // 259 lies outside both the row indexes and the picture codes, so onActivityResult
                // can tell a name edit apart.
                startInputActivity(259, userNameText.getText().toString());
                break;
            case R.id.iv_myhead_img:
                // The popup shows itself from its constructor, so the instance is not kept.
                new PhotoPopupWindow(PersonalSettingActivity.this, headImage);
                break;
        }
    }

    /**
     * The same number is both the "type" extra and the request code, so the result comes back to
     * the matching case.
     */
    private void startInputActivity(int type, String content) {
        Intent intent = new Intent(this, PersonSettingInputActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        startActivityForResult(intent, type);
    }

    /**
     * 相机
     */
    public void openCamera() {
        // The camera writes the full photo to a fixed file in the external storage root; case 256
        // reads the same path back, so both names must match.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "xiaoma.jpg")));
        startActivityForResult(intent, 256);
    }

    /**
     * 相册
     */
    protected void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 257);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This first switch handles the picture flow. The second switch below runs for every
        // result as well, and for codes 256–258 it matches nothing.
        switch (requestCode) {
            case 256://相机
                if (resultCode == RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
                    cropImage(Uri.fromFile(temp));// 裁剪图片
                }
                break;
            case 257: //相册
                // Only the data is checked here, not resultCode; a cancelled pick normally returns
                // no data.
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            case 258: //裁剪
                if (data != null) {
                    if (data != null) {
                        handleCropResult(data);
                    }
                }
                break;
        }
        // A row's new value is taken from the cached user, not from the result Intent, and
        // resultCode is not checked. A cancelled edit therefore just re-reads the old value.
        UserBean user = UserManager.getInstance().getUser();

        InfoItem personSettingBean = null;
        // Codes 256–259 are larger than the six rows, so personSettingBean stays null for them.
        // Code 2, for example, picks row 2 (company position).
        if (requestCode >= 0 && requestCode < infoItems.size()) {
            personSettingBean = infoItems.get(requestCode);
        }

        // Case 3 is absent because the bound mobile row is never opened for editing.
        switch (requestCode) {
            case 0:
                if(personSettingBean != null) {
                    personSettingBean.content = user.getUserSignature();
                }
                break;
            case 1:
                if(personSettingBean != null) {
                    personSettingBean.content = user.getUserCompany();
                }
                break;
            case 2:
                if(personSettingBean != null) {
                    personSettingBean.content = user.getUserPosition();
                }
                break;
            case 4:
                if(personSettingBean != null) {
                    personSettingBean.content = user.getMail();
                }
                break;
            case 5:
                if(personSettingBean != null) {
                    personSettingBean.content = user.getUserIntroduction();
                }
                break;
            case 259:
                userNameText.setText(user.getUserName());
                break;
        }
        if (infoAdapter != null) {
            infoAdapter.notifyDataSetChanged();
        }
    }

    public void cropImage(Uri uri) {
        // This asks for a 1:1 crop scaled to 150×150. With return-data set to true, the bitmap
        // comes back in the extras under "data", which is where handleCropResult reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 258);
    }

    /**
     * 处理照片
     */
    private void handleCropResult(Intent picdata) {
        Bundle extras = picdata.getExtras();
        // With no extras or no bitmap, nothing is uploaded and the avatar stays as it was.
        if (extras != null) {
            List<File> files = new ArrayList<File>();

            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            String headpic_file_name = "headpic";
            // The bitmap is saved under the fixed name "headpic" and sent as a one-element list.
            File file = FileUtils.saveBitmap(photo, headpic_file_name);
            files.add(file);
            uploadFiles(files);
        }
    }

    /**
     * An empty or null list is ignored, so uploadImages sees only non-empty lists.
     */
    private void uploadFiles(List<File> files) {
        if (files != null && files.size() > 0) {
            uploadImages(files);
        }
    }

    /**
     * This is the second step of the avatar chain and runs only after updateUserImage succeeds.
     * The URL in imageUrl is written into the cached user, persisted, and displayed.
     */
    ResponseCallback uploadCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {
            UserBean user = UserManager.getInstance().getUser();
            user.setImageUrl(imageUrl);
            UserManager.getInstance().saveUser(user);
            displayHeadImage(imageUrl, headImage);
            showToast("上传成功");
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String msg) {
        showToast(msg);
        }
    };

    /**
     * Uploading the avatar takes two requests. The first uploads the file and returns a path and a
     * URL; the path is then sent through updateUserImage, and the URL is kept for display.
     */
    public void uploadImages(List<File> list) {
        ApiRequests.uploadPicture(list, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                if (response != null) {
                    // The response's data object is serialised and parsed into a
                    // SynchronousPictureBean to read imagePath and imageUrl.
                    SynchronousPictureBean parseObject = JSONObject.parseObject(response.data.toJSONString(), SynchronousPictureBean.class);
                    String imagePath = parseObject.getImagePath();
                    imageUrl = parseObject.getImageUrl();
                    ApiRequests.updateUserImage(imagePath, uploadCallback);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String msg) {
              showToast(msg);
            }
        });
    }

    protected void displayHeadImage(String imageurl, CircleImageView imageview) {
        // The default head icon shows while loading, for an empty URL and on failure. Images are
        // cached in memory and on disk and rotated by their EXIF data, and a fade of 0 ms means
        // they appear at once.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.userhead_default_icon)
                .showImageForEmptyUri(R.drawable.userhead_default_icon)
                .showImageOnFail(R.drawable.userhead_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(imageurl, imageview,
                options);
    }

    /**
     * A full-screen popup with camera, album and cancel buttons; each button dismisses it after
     * starting its action.
     */
    class PhotoPopupWindow extends PopupWindow {

        public PhotoPopupWindow(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout mPopupWindow = (LinearLayout) view.findViewById(R.id.ll_popup);
            mPopupWindow.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            // On older platforms a PopupWindow needs a background for outside touches and the back
            // key to dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // The popup is anchored to the bottom of the window that holds the parent view.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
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
    /**
     * type is the row title, content is the shown content and flag is the arrow flag (0 shows
     * the arrow, 1 hides it).
     */
    private class InfoItem {
        public String type;
        public String content;
        public int flag;
        public InfoItem(String type, String content, int flag) {
            this.type = type;
            this.content = content;
            this.flag = flag;
        }
    }
    /**
     * The adapter keeps the same list object as infoItems, so changing a row's content and calling
     * notifyDataSetChanged updates the screen.
     */
    private class InfoAdapter extends BaseAdapter {
        private List<InfoItem> items;
        public InfoAdapter(List<InfoItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonalViewHolder viewHolder;
            // A new row view gets a holder stored in its tag; a recycled view reuses it instead of
            // calling findViewById again.
            if (convertView == null) {
                viewHolder = new PersonalViewHolder();
                convertView = View.inflate(PersonalSettingActivity.this, R.layout.item_person_setting_list, null);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.person_type);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.person_content);
                viewHolder.nextView = (ImageView) convertView.findViewById(R.id.next);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PersonalViewHolder) convertView.getTag();
            }
            int flag = items.get(position).flag;
            // Because views are recycled, both flag values set visibility explicitly; any other
            // flag would leave the old visibility.
            if (flag == 0) {
                viewHolder.nextView.setVisibility(View.VISIBLE);
            } else if (flag == 1) {
                viewHolder.nextView.setVisibility(View.GONE);
            }
            viewHolder.typeView.setText(items.get(position).type);
            viewHolder.contentView.setText(items.get(position).content);
            return convertView;
        }
    }

    private class PersonalViewHolder {
        public TextView typeView;
        public TextView contentView;
        public ImageView nextView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting 1 undoes the header offset. Tapping the fourth row (position 4) gives index
        // 3, the bound mobile number, which is skipped; other indexes open the editor with that
        // index as the request code.
        int index = position -1;
        if (index != 3) {
            InfoItem personSettingBean = infoItems.get(index);
            startInputActivity(index, personSettingBean.content);
        }
    }
}
