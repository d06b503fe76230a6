/*
 * Shows and edits the signed-in user's profile as a list of setting rows, between a header with
 * the name and avatar and a footer with the two ID card images. Tapping a row or the name header
 * opens an editor with startActivityForResult, using the row id as the request code.
 * onActivityResult then rereads the stored user from AccountsManager and refreshes the matching
 * row. Card pictures come from the camera or the album into the shared AlbumState, are loaded on a
 * worker thread by loadSelectedImages, and reach uiHandler, which shows and uploads them. Avatar
 * picks go to AvatarPresenter instead, and a title click starts VIP verification.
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
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.setting.personal.avatar.AvatarPickerPopup;
import com.lornera.duilu.activity.setting.personal.avatar.AvatarPresenter;
import com.lornera.duilu.album.AlbumSingleActivity;
import com.lornera.duilu.album.AlbumState;
import com.lornera.duilu.album.BitmapStorage;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.PersonSettingItem;
import com.lornera.duilu.model.SynchronousPictureBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.ui.CircleImageView;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.ImageFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener, AvatarPresenter.AvatarPresenterListener, TitleView.OnTitleClickListener {

    /**
     * Header and footer are inflated separately and added to the list, so they scroll with the
     * rows; the footer holds the two card images.
     */
    private View headerView;
    private RelativeLayout headLayout;
    private CircleImageView headImage;
    private TextView usernameText;
    private View footerView;

    private ImageView cardFrontView;
    private ImageView cardBackView;
    /**
     * Created in initData with this activity as its listener; while imageType is "head" it
     * receives the activity results.
     */
    private AvatarPresenter avatarPresenter;

    private ListView listView;
    private PersonSettingAdapter adapter;

    /**
     * The rows shown by the adapter. The adapter holds this same list object, so setContent on an
     * item followed by notifyDataSetChanged redraws that row. It is filled once, in initData.
     */
    private List<PersonSettingItem> personItems = new ArrayList<PersonSettingItem>();
    private UserBean currentUser;
    /**
     * Picture URLs, empty until read from the stored user. uploadImages overwrites cardFrontUrl or
     * cardBackUrl with the uploaded URL before the matching card callback saves it on the user.
     */
    private String headImageUrl = "";
    private String cardFrontUrl = "";
    private String cardBackUrl = "";
    /**
     * Which picture the current pick is for: "head", "cardfront" or "cardback". It is set by the
     * click before the picker opens, and onActivityResult and uiHandler branch on it later.
     */
    private String imageType = "";

    private TitleView titleView;
    private ImageUpdateReceiver imageReceiver;
    /**
     * The file the camera writes into. openCamera sets it, and the code 0 result reads its path
     * back.
     */
    private File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity: its result needs the photo's file and the
        // picture it is for, which onSaveInstanceState keeps.
        if (savedInstanceState != null) {
            imageType = savedInstanceState.getString("imageType");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        
        setContentView(R.layout.activity_personal_setting);
        
        // initViews must run before initData, because initData writes into the header and footer
        // views and sets the adapter on the list.
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("imageType", imageType);
        outState.putSerializable("photoFile", photoFile);
    }

    private void initViews() {

        titleView = (TitleView)findViewById(R.id.title);
        titleView.setOnTitleClickListener(this);

        // Inflated with a null parent, so the layouts are attached only by addHeaderView and
        // addFooterView below.
        headerView = LayoutInflater.from(this).inflate(R.layout.person_setting_header, null);
        
        headLayout = (RelativeLayout) headerView.findViewById(R.id.rl_my_head);
        headImage = (CircleImageView) headerView.findViewById(R.id.iv_myhead_img);
        usernameText = (TextView) headerView.findViewById(R.id.tv_username);

        footerView = LayoutInflater.from(this).inflate(R.layout.person_setting_footer, null);

        cardFrontView = (ImageView) footerView.findViewById(R.id.image_card_front);
        cardBackView = (ImageView) footerView.findViewById(R.id.image_card_back);

        listView = (ListView) findViewById(R.id.listview);
        // Adding the header moves every data row one position down. That is why onItemClick picks
        // the item by id rather than by position.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // A tap on the header row opens the name editor, while a tap on the avatar image itself
        // opens the avatar picker; see onClick.
        headLayout.setOnClickListener(this);

        headImage.setOnClickListener(this);
        cardFrontView.setOnClickListener(this);
        cardBackView.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        // The extra decides the right menu: "wanshan" shows it, "shezhi" hides it, and any other
        // value leaves the layout default.
        String authenticatedFalg = getIntent().getStringExtra("authenticatedFalg");
        if (authenticatedFalg.equals("wanshan")) {
            titleView.setRightMenuVisible(true);
        } else if (authenticatedFalg.equals("shezhi")) {
            titleView.setRightMenuVisible(false);
        }
    }

    private void initData() {
         // Registered before anything else, so an album broadcast is caught whenever a card pick
         // is made.
         registerImageReceiver();
        avatarPresenter = new AvatarPresenter(this);
        avatarPresenter.setListener(this);
        
        // Without a stored user the screen keeps its layout defaults, with no rows and no adapter.
        currentUser = AccountsManager.getInstance().getUser();
        if (currentUser == null) {
            return;
        }
        
        String userName = currentUser.getUserName();
        // Each value is compared with the empty string, so a field replaces the layout default
        // only when it has text.
        if (!userName.equals("")) {
            usernameText.setText(userName);
        }
        
        headImageUrl = currentUser.getImageUrl();
        if (!headImageUrl.equals("")) {
            loadHeadImage(headImageUrl, headImage);
        }

        cardFrontUrl = currentUser.getUserCardFront();
        if (!cardFrontUrl.equals("")) {
            loadCardFrontImage(cardFrontUrl, cardFrontView);
        }

        cardBackUrl = currentUser.getUserCardBack();
        if (!cardBackUrl.equals("")) {
            loadCardBackImage(cardBackUrl, cardBackView);
        }

        if (currentUser.getIsVipAuth().equals("1")){//如果用户为vip正式会员，可以不能选择照片
            cardFrontView.setEnabled(false);
            cardBackView.setEnabled(false);
        }else{
            cardFrontView.setEnabled(true);
            cardBackView.setEnabled(true);
        }

        // The rows are filled before the adapter is built, and the adapter keeps a reference to
        // personItems.
        fillPersonItems(currentUser);

        adapter = new PersonSettingAdapter(personItems);
        listView.setAdapter(adapter);
    }

    /**
     * Appends the rows in display order without clearing the list, so it is called once, from
     * initData. The fifth argument is the row id, which openInputPage uses as the request code and
     * onActivityResult matches. The last argument is the key that openSettingItem switches on.
     */
    private void fillPersonItems(UserBean user) {

        PersonSettingItem person1 = new PersonSettingItem("性 别 ", getSexText(user), true, false, 1,"sex");
        PersonSettingItem person2 = new PersonSettingItem("生 日 ", user.getBirthday(), true, false, 2,"birthday");
        PersonSettingItem person3 = new PersonSettingItem("签 名 ", user.getUserSignature(), true, false, 3,"signature");
        PersonSettingItem person4 = new PersonSettingItem("公 司 ", user.getUserCompany(), true, true, 4,"company");
        PersonSettingItem person5 = new PersonSettingItem("职 务 ", user.getUserPosition(), true, true, 5,"position");
        // The mobile row has no editor: its key starts nothing in openSettingItem, and its id 6
        // has no case in onActivityResult.
        PersonSettingItem person6 = new PersonSettingItem("手 机 ", user.getWxBindMobile(), false, true, 6,"mobile");
        PersonSettingItem person7 = new PersonSettingItem("邮 箱 ", user.getMail(), true, true, 7,"mail");

        // The id 1793 differs from every other row id and from 259, the name editor's code, so its
        // result can be told apart.
        PersonSettingItem person701 = new PersonSettingItem("优+职务 ", user.getUserGoodPlusPosition(), true, false, 1793,"goodplus");

        PersonSettingItem person8 = new PersonSettingItem("个人简介", user.getUserIntroduction(), true, false, 8,"introduction");
        PersonSettingItem person9 = new PersonSettingItem("城市 ", user.getAddress(), true, false, 9,"address");
        // The office address row uses id 16, and onActivityResult matches it as 16.
        PersonSettingItem person10 = new PersonSettingItem("办公地址 ", user.getAddressMail(), true, false, 16,"addressMail");

        personItems.add(person1);
        personItems.add(person2);
        personItems.add(person3);
        personItems.add(person4);
        personItems.add(person5);
        personItems.add(person6);
        personItems.add(person7);

        // Inserted between mail and introduction only when getIsUPlus is "1". TextUtils.equals
        // treats a null value as a mismatch, so the row is then just left out.
        if (TextUtils.equals(user.getIsUPlus(), "1") ) {
            personItems.add(person701);
        }

        personItems.add(person8);
        personItems.add(person9);
        personItems.add(person10);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            
            // 259 is the name editor's request code; onActivityResult case 259 rereads the user
            // name into the header.
            case R.id.rl_my_head:
                openInputPage(259, usernameText.getText().toString());
                break;
            case R.id.iv_myhead_img:
                // Set before the picker opens, so the later result or broadcast knows which
                // picture it is for.
                imageType = "head";
                new AvatarPickerPopup(this, headImage);
                break;
            case R.id.image_card_front:
                imageType = "cardfront";
                new PhotoPickPopupWindow(this, cardFrontView);
                break;
            case R.id.image_card_back:
                imageType = "cardback";
                new PhotoPickPopupWindow(this, cardBackView);
                break;
            
        }

    }

    /**
     * Calls the server only when AccountsManager reports the profile complete; otherwise a toast
     * says the starred items must be set. vipCallback stores the result and closes the screen.
     */
    private void authenticate() {

        if (AccountsManager.getInstance().isProfileComplete()) {
            ApiClient.verifyVipAuth(vipCallback);
        } else {
            showToast("带红星的项目必须设置，才能认证");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every result passes through here, text editor results included. The picture branch is
        // chosen by the last imageType, and the row refresh below runs for all results.
        if (imageType.equals("head")) {
            avatarPresenter.handleResult(requestCode, resultCode, data,"head");
        } else{
            // Request code 0 is the camera intent from openCamera. -1 is
            // Activity.RESULT_OK, and anything else is treated as a cancel.
            if (requestCode == 0){
                if (resultCode != -1) {
                    return;
                }
                String path = photoFile.getPath();
                // Resets the shared album state so the new photo is the only path, and
                // loadSelectedImages puts its bitmap at index 0, where saveCardImage and uiHandler
                // read it.
                AlbumState.paths.clear();
                AlbumState.bitmaps.clear();
                AlbumState.currentIndex = 0;
                AlbumState.paths.add(path);
                loadSelectedImages();
            }
        }

        // Finds the row whose id equals the request code. For codes 0 and 259 no row matches, and
        // it stays null.
        PersonSettingItem personSettingBean = null;

        // Row text is taken from the stored user, not from the returned Intent, so it shows
        // whatever the editor saved there. A cancelled editor just shows the unchanged value
        // again.
        UserBean user = AccountsManager.getInstance().getUser();
        for (int index = 0;index<personItems.size();index++) {
            PersonSettingItem bean = personItems.get(index);
            if (bean != null && bean.getId() == requestCode) {
                personSettingBean = bean;
            }
        }

        // A code without a case here, such as 0 from the camera, changes no row but still reaches
        // notifyDataSetChanged.
        switch (requestCode) {

            case 1:
                //1 表示男，2 表示女
                if (personSettingBean != null) {
                    personSettingBean.setContent(getSexText(user));
                }

                break;
            case 2:

                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getBirthday());
                }

                break;
            case 3:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getUserSignature());
                }
                break;
            case 4:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getUserCompany());
                }

                break;
            case 5:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getUserPosition());
                }

                break;
            case 7:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getMail());
                }
                break;

            case 1793:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getUserGoodPlusPosition());
                }
                break;

            case 8:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getUserIntroduction());
                }
                break;
            case 9:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getAddress());
                }
                break;
            case 16:
                if (personSettingBean != null) {
                    personSettingBean.setContent(user.getAddressMail());
                }
                break;
            case 259:
                // The name has no row because it lives in the header, so it is set directly.
                usernameText.setText(user.getUserName());
                break;
        }

        // The adapter shares personItems, so this redraws the rows changed by setContent above.
        adapter.notifyDataSetChanged();

    }

    /**
     * Maps the stored code to a label: "1" gives 男, "2" gives 女, and anything else gives an empty
     * string. It is used when the sex row is built and again when its editor returns.
     */
    public String getSexText(UserBean user) {
        String sexText = "";
        if (user.getSex().equals("1")) {
            sexText = "男";
        } else {
            if (user.getSex().equals("2")) {
                sexText = "女";
            } else {
                sexText = "";
            }
        }
        return sexText;
    }

    /**
     * On success with data, it copies is_vip_auth into the stored user, saves it and closes the
     * screen. A response without data, or a failure, leaves the screen open with no message.
     */
    ResponseCallback vipCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {

            if (response.data != null) {
                String isVipAuth = response.data.getString("is_vip_auth");
                UserBean user = AccountsManager.getInstance().getUser();
                user.setIsVipAuth(isVipAuth);
                AccountsManager.getInstance().saveUser(user);

				finish();
            }

        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {

        }
    };

    /**
     * Runs after uploadCardFront succeeds. uploadImages set cardFrontUrl from the upload response
     * just before that call, so the stored user gets the new front image URL. Failures are silent.
     */
    ResponseCallback cardFrontCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {

            UserBean user = AccountsManager.getInstance().getUser();
            user.setUserCardFront(cardFrontUrl);
            AccountsManager.getInstance().saveUser(user);

        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {

        }
    };

    /**
     * The back card counterpart of cardFrontCallback, saving cardBackUrl on the stored user after
     * uploadCardBack succeeds.
     */
    ResponseCallback cardBackCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, HttpResponse response) {

            UserBean user = AccountsManager.getInstance().getUser();
            user.setUserCardBack(cardBackUrl);
            AccountsManager.getInstance().saveUser(user);

        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content) {

        }
    };

    /**
     * Reloads the avatar from the stored user's URL, so it shows whatever the avatar flow last
     * saved.
     */
    @Override
    public void refreshHeadImage() {
        loadHeadImage(AccountsManager.getInstance().getUser().getImageUrl(), headImage);
    }

    /**
     * All three loaders share these options apart from the placeholder. The placeholder shows
     * while loading, for an empty URI and on failure. Images are cached in memory and on disk, and
     * FadeInBitmapDisplayer(0) makes the fade zero milliseconds long.
     */
    protected void loadHeadImage(String imageurl, CircleImageView imageview) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.userhead_default_icon) // resource or drawable
                .showImageForEmptyUri(R.drawable.userhead_default_icon) // resource or drawable
                .showImageOnFail(R.drawable.userhead_default_icon) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(0)).build();

        ImageLoader.getInstance().displayImage(imageurl, imageview, options);
        
        
    }

    /**
     * Same as loadHeadImage, with card_front as the placeholder.
     */
    protected void loadCardFrontImage(String imageurl, ImageView imageview) {

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.card_front) // resource
                .showImageForEmptyUri(R.drawable.card_front) // resource
                .showImageOnFail(R.drawable.card_front) // resource
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(0)).build();

        ImageLoader.getInstance().displayImage(imageurl, imageview, options);

    }

    /**
     * Same as loadHeadImage, with card_back as the placeholder.
     */
    protected void loadCardBackImage(String imageurl, ImageView imageview) {

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.card_back) // resource
                .showImageForEmptyUri(R.drawable.card_back) // resource
                .showImageOnFail(R.drawable.card_back) // resource
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(0)).build();

        ImageLoader.getInstance().displayImage(imageurl, imageview, options);
        
    }

    @Override
    public void onTitleClick(View view) {
        // Any title click handled by this listener starts VIP verification.
        authenticate();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The list's wrapping adapter reports an id of -1 for header and footer rows, so this
        // return skips them.
        if (id < 0 || id > personItems.size()) {
            return;
        }
        // The id comes from getItemId, which returns the index in personItems. With the header in
        // place the position would be one higher, so with two rows, for example, the second row
        // has position 2 and id 1.
        int index = (int) id;
        PersonSettingItem bean = personItems.get(index);
        openSettingItem(bean);
    }

    /**
     * Switches on the row key, not the id. Sex, birthday and address open their own screens with
     * request codes 1, 2 and 9, which match those rows' ids. The other keys open the shared text
     * input screen with the row id, and mobile opens nothing.
     */
    private void openSettingItem(PersonSettingItem bean) {

        String stringCode = bean.getKey();
        switch (stringCode) {

            case "sex":
                Intent intent0 = new Intent(PersonalSettingActivity.this, PersonSettingSexActivity.class);
                startActivityForResult(intent0, 1);
                break;
            case "birthday":
                Intent intent1 = new Intent(PersonalSettingActivity.this, PersonSettingBirthdayActivity.class);
                startActivityForResult(intent1, 2);
                break;

            case "signature":
                openInputPage(bean.getId(), bean.getContent());

                break;
            case "company":
                openInputPage(bean.getId(), bean.getContent());

                break;
            case "position":
                openInputPage(bean.getId(), bean.getContent());

                break;
            case "mobile":

                break;
            case "mail":
                openInputPage(bean.getId(), bean.getContent());

                break;

            case "goodplus":
                openInputPage(bean.getId(), bean.getContent());

                break;

            case "introduction":
                openInputPage(bean.getId(), bean.getContent());

                break;
            case "address":
                Intent intent2 = new Intent(PersonalSettingActivity.this, PersonSettingAddrsessActivity.class);
                startActivityForResult(intent2, 9);

                break;
            case "addressMail":

                openInputPage(bean.getId(), bean.getContent());

                break;
        }

    }

    /**
     * The type doubles as the request code, so onActivityResult can find the row with the same id.
     * The editor gets the current text as "content".
     */
    private void openInputPage(int type, String content) {

        Intent intent = new Intent(this, PersonSettingInputActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);

        startActivityForResult(intent, type);

    }

    /**
     * Adapter over the same list object as personItems. getItemId returns the index, which
     * onItemClick relies on.
     */
    private class PersonSettingAdapter extends BaseAdapter {

        private List<PersonSettingItem> items;

        public PersonSettingAdapter(List<PersonSettingItem> items) {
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // Reuses a recycled row through the ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated. Every field is set on each call, because a recycled
            // row still shows the previous item's state.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(PersonalSettingActivity.this, R.layout.item_person_setting_list, null);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.person_type);
                viewHolder.redRoundView = convertView.findViewById(R.id.view_round);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.person_content);
                viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.next);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            boolean flagRedRound = items.get(position).isRedRoundVisible();
            if (flagRedRound) {
                viewHolder.redRoundView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.redRoundView.setVisibility(View.GONE);
            }

            boolean flag = items.get(position).isArrowVisible();
            if (flag) {
                viewHolder.arrowView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowView.setVisibility(View.GONE);
            }

            viewHolder.titleText.setText(items.get(position).getTitle());
            viewHolder.contentText.setText(items.get(position).getContent());

            return convertView;
        }

    }

    /**
     * Cached child views of one list row, kept in the row's tag.
     */
    private class ViewHolder {
        public TextView titleText;
        public View redRoundView;
        public TextView contentText;
        public ImageView arrowView;
    }

    /**
     * Takes the first loaded bitmap, writes it through ImageFileUtils under the name "Card", and
     * uploads that one file. Which card it belongs to is decided later in uploadImages from
     * imageType.
     */
    private void saveCardImage() {

        Bitmap bitmap = AlbumState.bitmaps.get(0);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String headpic = "Card";
        File file = ImageFileUtils.saveBitmapToFile(bitmap, headpic);
        List<File> files = new ArrayList<>();
        files.add(file);
        if (files != null && files.size() > 0) {
            uploadImages(files);
        }
    }

    /**
     * Created on the main thread while the activity is built, so it handles messages there.
     * loadSelectedImages sends it what 2 from the worker thread.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Only index 0 is used, as each pick resets the album state to one picture. A
                    // head pick matches neither branch, so nothing happens here for it.
                    if (AlbumState.bitmaps.size() > 0) {
                        if (imageType.equals("cardfront")) {
                            saveCardImage();
                            cardFrontView.setImageBitmap(AlbumState.bitmaps.get(0));
                        } else if (imageType.equals("cardback")) {
                            saveCardImage();
                            cardBackView.setImageBitmap(AlbumState.bitmaps.get(0));
                        }

                    }
                    break;
                default:
                    break;
            }

        }
    };

    public 
    void uploadImages(List<File> list) {
        // Kept as a final local for the anonymous callback below.
        final String uploadType = imageType;
        ApiClient.uploadFiles(list, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, HttpResponse response) {

                if (response != null) {
                    // The response data is serialised again and parsed into
                    // SynchronousPictureBean. This gives the URL kept for display and the path
                    // sent to the card request.
                    SynchronousPictureBean parseObject = JSONObject.parseObject(response.data.toJSONString(),
                                        SynchronousPictureBean.class);
                    // The card side is the one the upload was started for.
                    if (uploadType.equals("cardfront")) {

                        cardFrontUrl = parseObject.getImageUrl();
                        String cardFrontPath = parseObject.getImagePath();
                        // The second request attaches the uploaded file to the card;
                        // cardFrontCallback then saves cardFrontUrl on the user.
                        ApiClient.uploadCardFront(cardFrontPath, cardFrontCallback);

                    } else if (uploadType.equals("cardback")) {

                        cardBackUrl = parseObject.getImageUrl();
                        String cardBackPath = parseObject.getImagePath();
                        ApiClient.uploadCardBack(cardBackPath, cardBackCallback);

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Only the file upload shows its failure text; the card requests fail silently.
                showToast(content);
            }
        });

    }

    /**
     * Asks a camera app to write its photo into a new file under DuiLu/tempPathName on external
     * storage, named with the current time in milliseconds plus ".jpg". Request code 0 is answered
     * in onActivityResult, which reads photoFile back.
     */
    public void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String state = Environment.getExternalStorageState();// 获得外部存储状态
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String dirSDcardPath = Environment.getExternalStorageDirectory() + File.separator+"DuiLu/"+"tempPathName/";
            File dirFile = new File(dirSDcardPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs(); // 创建文件夹
            }
            String fileSDcardPath = dirSDcardPath + System.currentTimeMillis()+".jpg";

            photoFile = new File(fileSDcardPath);
            Uri u = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, 0);

        } else {
            // Without mounted external storage the camera is not opened.
            showToast("没有外部储存卡");
        }
    }

    /**
     * Full-screen sheet with camera, album and cancel buttons. It shows itself from the
     * constructor, so creating it is enough, as onClick does. Each button dismisses it after
     * starting its action.
     */
    class PhotoPickPopupWindow extends PopupWindow {
        public PhotoPickPopupWindow(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout mPopupWindow = (LinearLayout) view.findViewById(R.id.ll_popup);
            mPopupWindow.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable together with focusable and outside-touchable lets a touch
            // outside, or the back key, dismiss the window.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            refreshHeadImage();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openCamera();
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

    protected void openAlbum() {

        // The album is opened with startActivity, so onActivityResult is not called for it.
        // ImageUpdateReceiver is what loads the choice. As with a camera photo, the shared album
        // state starts empty, so index 0 holds this pick.
        AlbumState.paths.clear();
        AlbumState.bitmaps.clear();
        AlbumState.currentIndex = 0;
        Intent intent = new Intent(PersonalSettingActivity.this, AlbumSingleActivity.class);
        startActivity(intent);
    }

    private void registerImageReceiver() {
        // Listens for the "UpdateSingleImage" action; each broadcast makes loadSelectedImages read
        // the paths now in AlbumState.
        imageReceiver = new ImageUpdateReceiver();
        IntentFilter filter =new IntentFilter();
        filter.addAction("UpdateSingleImage");
        registerReceiver(imageReceiver, filter);
    }

    class ImageUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadSelectedImages();
        }

    }

    public void loadSelectedImages() {
        new Thread(new Runnable() {
            public void run() {
                // Loads every path from currentIndex to the end on a worker thread; a path that
                // fails to load is skipped. Paths emptied by onDestroy end the loop.
                while (AlbumState.currentIndex < AlbumState.paths.size()) {
                    try {
                        String path = AlbumState.paths.get(AlbumState.currentIndex);
                        Bitmap bm = AlbumState.loadBitmap(path);
                        AlbumState.bitmaps.add(bm);

                        // The file name without folder or extension becomes the stored name. For
                        // /x/y/pic.jpg, last is 4, lastt is 8 and newStr is "pic".
                        int last = path.lastIndexOf("/");
                        int lastt = path.lastIndexOf(".");
                        String newStr = path.substring(last+1, lastt);
                        BitmapStorage.saveBitmap(bm, ""+newStr);

                        // Advanced before the message is sent, so currentIndex counts the paths
                        // already handled, and a later call resumes from there instead of
                        // reloading.
                        AlbumState.currentIndex++;
                        Message message = new Message();
                        message.what = 2;
                        uiHandler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Also advanced on failure; otherwise the loop would retry the same path
                        // forever.
                        AlbumState.currentIndex++;
                    }
                }
                // A final 2 is sent even when nothing loaded; uiHandler then finds bitmaps empty
                // and does nothing.
                Message message = new Message();
                message.what = 2;
                uiHandler.sendMessage(message);
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared album state so the next screen that uses it starts empty.
        AlbumState.paths.clear();
        AlbumState.bitmaps.clear();
        AlbumState.currentIndex = 0;
    }

}
