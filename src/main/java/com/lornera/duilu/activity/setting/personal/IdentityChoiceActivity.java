/*
 * Lets the signed-in user pick a role, review profile fields and attach identity-card front and
 * back pictures, then submit the role to the server. Profile rows are built from the stored user.
 * Tapping a row opens an editor whose request code is the row id, and onActivityResult re-reads
 * that field from the stored user. A card picture comes from the camera (request 32) or from the
 * album screen, whose broadcast reaches AlbumUpdateReceiver. Both fill the shared AlbumState
 * lists, which a worker thread loads and uiHandler turns into an upload followed by a bind call.
 * pendingImageType carries which card is in progress across these steps, and submit sends the role
 * only when the required fields and a card are present.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.lornera.duilu.model.PersonSettingItem;
import com.lornera.duilu.model.SynchronousPictureBean;
import com.lornera.duilu.model.UserBean;
import com.lornera.duilu.ui.ReselectConfirmDialog;
import com.lornera.duilu.utils.ImageFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the role tabs, card views and submit button, and as the item
 * listener for the profile list.
 */
public class IdentityChoiceActivity extends BaseActivity implements View.OnClickListener,
				AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Inflated in initViews and added as the list header, so the role tabs scroll with the rows;
	 * footerView likewise holds the card pictures and the submit button.
	 */
	private View headerView;

	private View footerView;

	private ImageView  cardFrontView;
	private ImageView  cardBackView;
    private TextView submitView;

	// ListView的适配器
	private PersonSettingAdapter itemAdapter;
	// 可修改资料的条目数据
	private List<PersonSettingItem>   personItems = new ArrayList<PersonSettingItem>();


	/**
	 * The three role tabs: onClick sets selectedRole to "3" for tvFounder, "2" for tvInvestor and
	 * "1" for tvEntrepreneur.
	 */
	private TextView tvFounder;

	private TextView tvInvestor;

	private TextView tvEntrepreneur;

	private AvatarPresenter headPictureHelper;
	/**
	 * Set by openCamera just before the camera starts, and read for request 32 in
	 * onActivityResult.
	 */
	private File             imageFile;
	/**
	 * Read once in loadUserData and checked by isInfoComplete; the network callbacks fetch and
	 * save the user from AccountsManager afresh.
	 */
	private UserBean currentUser;
	/**
	 * Registered in loadUserData and unregistered in onDestroy.
	 */
	private AlbumUpdateReceiver  imageReceiver;
	//所选的身份,默认是创业者 3:创业者 2:投资人
	private String selectedRole = "3";

	/**
	 * Either "cardfront" or "cardback" once a card view is tapped; while it is still empty,
	 * uiHandler neither displays nor uploads a loaded bitmap.
	 */
	private String pendingImageType="";

	/**
	 * Relative to the external storage root and ending in "/", so openCamera can append the file
	 * name directly.
	 */
	private String    tempDirName     = "DuiLu/tempPathName/";

	/**
	 * Starts as the stored user's URL, is replaced by the URL an upload returns, and reaches the
	 * stored user only through cardFrontCallback; cardBackUrl works the same way through
	 * cardBackCallback.
	 */
	private String cardFrontUrl = "";
	private String cardBackUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The camera may outlive this activity: its result needs the photo's file and the
		// picture it is for, which onSaveInstanceState keeps.
		if (savedInstanceState != null) {
			pendingImageType = savedInstanceState.getString("pendingImageType");
			imageFile = (File) savedInstanceState.getSerializable("imageFile");
		}
		setContentView(R.layout.activity_choice_identity);

		// initViews must run first, because loadUserData sets the adapter on listView and images
		// on the card views it finds.
		initViews();

        loadUserData();

    }

	private void initViews()
	{
		headerView = LayoutInflater.from(this)
		                           .inflate(R.layout.indentity_setting_header, null);
		tvFounder = (TextView) headerView.findViewById(R.id.tv_chuangyezhe);
		tvInvestor = (TextView) headerView.findViewById(R.id.tv_investor);
		tvEntrepreneur = (TextView) headerView.findViewById(R.id.tv_entrepreneur);

		footerView = LayoutInflater.from(this)
		                           .inflate(R.layout.indentity_setting_footer, null);

		cardFrontView = (ImageView) footerView.findViewById(R.id.image_card_front);
		cardBackView = (ImageView) footerView.findViewById(R.id.image_card_back);
		submitView = (TextView) footerView.findViewById(R.id.tv_submit);

		 // Header and footer are added before loadUserData calls setAdapter; on Android releases
		 // before 4.4, addHeaderView after setAdapter throws.
		 listView = (ListView) findViewById(R.id.listview);
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		bindClickListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("pendingImageType", pendingImageType);
		outState.putSerializable("imageFile", imageFile);
	}


	private void    loadUserData()
	{
		currentUser = AccountsManager.getInstance().getUser();
		// Appends eleven rows to personItems; this runs once per activity, so the list never holds
		// duplicates.
		buildPersonItems(currentUser);

		itemAdapter = new PersonSettingAdapter(personItems);
		listView.setAdapter(itemAdapter);

		// Registered here, so album picks are only handled after the adapter and the card views
		// are ready.
		registerImageReceiver();

		if (currentUser != null)
		{
			cardFrontUrl = currentUser.getUserCardFront();
		   // An empty stored URL leaves the layout's own image; otherwise the image loader fetches
		   // it and shows the card placeholder in the meantime.
		   if(!cardFrontUrl.equals("")){
			   displayFrontImage(cardFrontUrl,cardFrontView);
		   }

			cardBackUrl = currentUser.getUserCardBack();
			if(!cardBackUrl.equals("")){
				displayBackImage(cardBackUrl,cardBackView);
			}


		}
	}

	/**
	 * Builds the rows in display order. The fifth argument is the row id and, through
	 * openInputActivity or the fixed codes in onPersonItemClick, also the request code that
	 * onActivityResult matches: the name row uses 259 and the office address row uses 16. The last
	 * argument is the key onPersonItemClick switches on.
	 */
	private void buildPersonItems(UserBean user)
	{
		// The rows built with a true fourth argument (name, company, position, mobile, mail) are
		// the same five fields isInfoComplete requires.
		PersonSettingItem person0 = new PersonSettingItem("姓 名:", user.getUserName(), true,
		                                                  true, 259,"name");

		PersonSettingItem person1 = new PersonSettingItem("性 别:", getSexText(user), true,
		                                                  false, 1,"sex");

		PersonSettingItem person2 = new PersonSettingItem("生 日:", user.getBirthday(), true,
		                                                  false, 2,"birthday");

		PersonSettingItem person3 = new PersonSettingItem(
				"签 名:",
				user.getUserSignature(),
				true,
				false,
				3,"signature");


		PersonSettingItem person4 = new PersonSettingItem("公 司:", user.getUserCompany(), true,
		                                                  true, 4,"company");


		PersonSettingItem person5 = new PersonSettingItem("职 务:", user.getUserPosition(), true,
		                                                  true, 5,"position");


		// Mobile, id 6, has no editor in onPersonItemClick and no case in onActivityResult, so it
		// shows the stored value unchanged.
		PersonSettingItem person6 = new PersonSettingItem("手 机:", user.getWxBindMobile(), false,
		                                                  true, 6,"mobile");

		PersonSettingItem person7 = new PersonSettingItem("邮 箱:", user.getMail(), true,
		                                                  true, 7,"mail");

		PersonSettingItem person8 = new PersonSettingItem("个人简介 ",
		                                                  user.getUserIntroduction(), true, false, 8,"introduction");

		PersonSettingItem person9 = new PersonSettingItem("城市 ", user.getAddress(), true, false,
		                                                  9,"address");

		PersonSettingItem person10 = new PersonSettingItem("办公地址:", user.getAddressMail(), true, false,
		                                                  16,"addressMail");

		personItems.add(person0);
		personItems.add(person1);
		personItems.add(person2);
		personItems.add(person3);
		personItems.add(person4);
		personItems.add(person5);
		personItems.add(person6);
		personItems.add(person7);
		personItems.add(person8);
		personItems.add(person9);
		personItems.add(person10);
	}

	private void bindClickListeners()
	{
		tvFounder.setOnClickListener(this);
		tvInvestor.setOnClickListener(this);
		tvEntrepreneur.setOnClickListener(this);

		cardFrontView.setOnClickListener(this);
		cardBackView.setOnClickListener(this);
		submitView.setOnClickListener(this);


		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.tv_submit:
				submit();
				break;
			// The popup shows itself from its constructor, anchored to the bottom of the tapped
			// view's window, so no reference to it is kept.
			case R.id.image_card_front:
				pendingImageType = "cardfront";
				new PhotoPickerPopup(this, cardFrontView);
				break;


			case R.id.image_card_back:
				pendingImageType = "cardback";
				new PhotoPickerPopup(this, cardBackView);
				break;

			// The tapped tab is painted white on red and the other two in the plain colours, so
			// only one tab looks selected; selectedRole changes only in these three cases.
			case R.id.tv_chuangyezhe:
				tvFounder.setTextColor(getResources().getColor(R.color.white));
				tvFounder.setBackgroundColor(getResources().getColor(R.color.main_red));

				tvInvestor.setTextColor(getResources().getColor(R.color.commontextcolor));
				tvInvestor.setBackgroundColor(getResources().getColor(R.color.white));

				tvEntrepreneur.setTextColor(getResources().getColor(R.color.commontextcolor));
				tvEntrepreneur.setBackgroundColor(getResources().getColor(R.color.white));
				selectedRole="3";
				break;
			case R.id.tv_investor:
				tvFounder.setTextColor(getResources().getColor(R.color.commontextcolor));
				tvFounder.setBackgroundColor(getResources().getColor(R.color.white));

				tvInvestor.setTextColor(getResources().getColor(R.color.white));
				tvInvestor.setBackgroundColor(getResources().getColor(R.color.main_red));

				tvEntrepreneur.setTextColor(getResources().getColor(R.color.commontextcolor));
				tvEntrepreneur.setBackgroundColor(getResources().getColor(R.color.white));
				selectedRole="2";
				break;
			case R.id.tv_entrepreneur:
				tvFounder.setTextColor(getResources().getColor(R.color.commontextcolor));
				tvFounder.setBackgroundColor(getResources().getColor(R.color.white));

				tvInvestor.setTextColor(getResources().getColor(R.color.commontextcolor));
				tvInvestor.setBackgroundColor(getResources().getColor(R.color.white));

				tvEntrepreneur.setTextColor(getResources().getColor(R.color.white));
				tvEntrepreneur.setBackgroundColor(getResources().getColor(R.color.main_red));
				selectedRole="1";

				break;
		}
	}


	private void submit(){

		// A failed check only shows a toast; nothing is sent.
		if(isInfoComplete()){
			showConfirmDialog();
		}else{
			showToast("带星号的都填写了才能提交");
		}
	}

	/**
	 * The five text fields must be non-null and non-empty, plus at least one card URL. With front
	 * "a" and back "", the last term is !(false && true), which is true, so the check passes; it
	 * fails only when both are empty.
	 */
	private boolean  isInfoComplete(){

		return !TextUtils.isEmpty(currentUser.getUserName())
			&&!TextUtils.isEmpty(currentUser.getUserCompany())
		    &&!TextUtils.isEmpty(currentUser.getUserPosition())
		    &&!TextUtils.isEmpty(currentUser.getWxBindMobile())
		    &&!TextUtils.isEmpty(currentUser.getMail())
		    &&!(TextUtils.isEmpty(currentUser.getUserCardFront())&&TextUtils.isEmpty(currentUser.getUserCardBack()));

	}

	/**
	 * The role request is sent only from this dialog's button listener, never directly from
	 * submit.
	 */
	private void showConfirmDialog(){
		ReselectConfirmDialog confirmDialog=new ReselectConfirmDialog(this,R.style.dialog);
		confirmDialog.setOnButtonClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int arg1, String arg2) {

             requestSetRole();

			}
		});
		confirmDialog.show();
	}

	/**
	 * Sends the stored user's name, selectedRole and an empty third value; the role is saved
	 * locally only in setRoleCallback's success branch.
	 */
	private void    requestSetRole(){

		ApiClient.setUserRole(AccountsManager.getInstance().getUser().getUserName(),selectedRole,"",setRoleCallback);


	}




	/**
	 * 有外部存储卡时调用相机拍照，照片保存到临时目录；
	 * 没有外部存储卡时只提示用户。
	 */
	public void           openCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Builds <external root>/DuiLu/tempPathName/; mkdirs also creates any missing parent
			// folders.
			String  dirpath  = Environment.getExternalStorageDirectory() + File.separator + tempDirName;
			File    dir      = new File(dirpath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}

			// 文件名为当前时间精确到毫秒
			String filepath = dirpath + System.currentTimeMillis() + ".jpg";

			// imageFile must be set before launching: the camera writes to this URI, and
			// onActivityResult reads the same path for request 32.
			imageFile = new File(filepath);
			Uri imageUri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Request code 32 matches no profile row id, so the row refresh in onActivityResult
			// ignores it.
			startActivityForResult(intent, 32);
		}
		else
		{
			showToast("没有外部储存卡");
		}
	}

	protected void  openAlbum()
	{
		Intent albumIntent = new Intent(IdentityChoiceActivity.this, AlbumSingleActivity.class);
		// No result comes back to this activity. Picked images are processed when the
		// "UpdateSingleImage" broadcast reaches AlbumUpdateReceiver. As with a camera photo, the
		// shared album state starts empty, so index 0 holds this pick.
		AlbumState.paths.clear();
		AlbumState.bitmaps.clear();
		AlbumState.currentIndex = 0;
		startActivity(albumIntent);
	}

	private void  registerImageReceiver(){

		// Any broadcast with the action "UpdateSingleImage" starts processing while this activity
		// is registered.
		imageReceiver = new AlbumUpdateReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UpdateSingleImage");
		registerReceiver(imageReceiver, intentFilter);

	}

	/**
	 * 处理选择的图片
	 */

	public void processAlbumImages(){

		// Called from both the camera result and the album broadcast; each call starts a new
		// thread that works from the shared AlbumState.currentIndex.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Runs off the UI thread until currentIndex reaches paths.size(). currentIndex
				// marks the next path to load and moves forward past each path, also one that
				// fails to load.
				while (AlbumState.currentIndex < AlbumState.paths.size())
				{
					try
					{
						String path = AlbumState.paths.get(AlbumState.currentIndex);
						Bitmap bm = AlbumState.loadBitmap(path);
						AlbumState.bitmaps.add(bm);
						// Takes the file name between the last "/" and the last "."; for
						// "/sdcard/DCIM/a.jpg" the name is "a".
						String newStr = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));

						BitmapStorage.saveBitmap(bm, ""+newStr);
						AlbumState.currentIndex++;

						// Message 33 tells uiHandler to show and upload the first bitmap. One
						// message is posted per loaded image, and message 34, which uiHandler
						// ignores, after the loop.
						Message message = new Message();
						message.what = 33;
						uiHandler.sendMessage(message);

					}
					catch (IOException e)
					{
						e.printStackTrace();
						AlbumState.currentIndex++;
					}
				}

				Message message = new Message();
				message.what = 34;
				uiHandler.sendMessage(message);
			}
		}).start();

	}


	/**
	 * Works from AlbumState.bitmaps index 0, which openAlbum and the camera branch empty
	 * beforehand, so it holds the latest pick. ImageFileUtils writes it to a file based on "Card",
	 * and only that one file is uploaded.
	 */
	private void    uploadSelectedImage(){
		Bitmap bitmap = AlbumState.bitmaps.get(0); //取第一张照片
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		String headpic = "Card";
		File file = ImageFileUtils.saveBitmapToFile(bitmap, headpic);
		List<File> files = new ArrayList<File>();

		files.add(file);

		if (files != null  && files.size() > 0) {
			uploadImages(files);
		}

	}

	public void     uploadImages(List<File> list)
	{

		final String uploadType = pendingImageType;
		ApiClient.uploadPictures(list,new ResponseCallback()
		{
			@Override
			public void onSuccess(int statusCode, HttpResponse response)
			{

					if (response != null) {
						String imagePath = null;
						// response.data is serialized again and parsed into SynchronousPictureBean
						// to read the returned URL and path.
						SynchronousPictureBean parseObject = JSONObject.parseObject(response.data.toJSONString(), SynchronousPictureBean.class);
						// The upload returns both a URL and a path. The path is sent to the bind
						// call. The URL is kept in cardFrontUrl or cardBackUrl and written to the
						// stored user only when the bind call succeeds. The card is the one
						// chosen when the upload started.
						if(uploadType.equals("cardfront")){
							cardFrontUrl = parseObject.getImageUrl();
							imagePath = parseObject.getImagePath();
							ApiClient.bindCardFront(imagePath,cardFrontCallback);

						}else if(uploadType.equals("cardback")){
							cardBackUrl = parseObject.getImageUrl();
							imagePath = parseObject.getImagePath();
							ApiClient.bindCardBack(imagePath,cardBackCallback);

						}

					}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, String msg)
			{
              // On upload failure, the new bitmap stays on the card view and no bind call is made.
              showToast(msg);
			}
		});

	}


	/**
	 * Bind callback for the front card: on success it writes the uploaded URL into the stored
	 * user; on failure it restores the previous picture.
	 */
	ResponseCallback cardFrontCallback = new ResponseCallback()
	{
		@Override
		public void onSuccess(int statusCode, HttpResponse response)
		{
			UserBean  user = AccountsManager.getInstance().getUser();

			user.setUserCardFront(cardFrontUrl);

			AccountsManager.getInstance().saveUser(user);

		}

		@Override
		public void onFailure(int statusCode, Throwable e, String msg)
		{
			showToast(msg);
			// Reloads the stored front URL, which replaces the local bitmap set by uiHandler with
			// the last bound picture, or with the card_front placeholder if none was bound.
			displayFrontImage(AccountsManager.getInstance().getUser().getUserCardFront(), cardFrontView);
		}
	};

	/**
	 * Same as cardFrontCallback, but for the back card, cardBackUrl and the card_back placeholder.
	 */
	ResponseCallback cardBackCallback = new ResponseCallback()
	{
		@Override
		public void onSuccess(int statusCode, HttpResponse response)
		{

			UserBean  user = AccountsManager.getInstance().getUser();

			user.setUserCardBack(cardBackUrl);

			AccountsManager.getInstance().saveUser(user);

		}

		@Override
		public void onFailure(int statusCode, Throwable e, String msg)
		{
			showToast(msg);
			displayBackImage(AccountsManager.getInstance().getUser().getUserCardBack(), cardBackView);
		}
	};

	ResponseCallback setRoleCallback = new ResponseCallback()
	{
		@Override
		public void onSuccess(int statusCode, HttpResponse response)
		{

			UserBean  user = AccountsManager.getInstance().getUser();

			user.setUserRole(selectedRole);

			AccountsManager.getInstance().saveUser(user);

			showToast("恭喜您身份选择成功");
			// Finishing runs onDestroy, which clears AlbumState and unregisters the receiver.
			IdentityChoiceActivity.this.finish();

		}

		@Override
		public void onFailure(int statusCode, Throwable e, String msg)
		{
			showToast(msg);
		}
	};

	/**
	 * Created in a field initializer on the thread that constructs the activity, the main thread,
	 * so handleMessage runs there; this lets the worker thread in processAlbumImages pass its
	 * results on for view updates.
	 */
	Handler                                            uiHandler       = new Handler()
	{

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{

			super.handleMessage(msg);

			switch (msg.what)
			{
				case 33:

					if (AlbumState.bitmaps.size() > 0)
					{

						// pendingImageType, set when a card view was tapped, decides which view
						// gets the bitmap and, through uploadImages, which bind call is made.
						if(pendingImageType.equals("cardfront")){
							// The upload starts before the preview is set; both read bitmap index
							// 0, and every message 33 repeats this.
							uploadSelectedImage();
							cardFrontView.setImageBitmap(AlbumState.bitmaps.get(0));
						}else if(pendingImageType.equals("cardback")){
							uploadSelectedImage();
							cardBackView.setImageBitmap(AlbumState.bitmaps.get(0));
						}
					}

					break;
			}
		}
	};

	class AlbumUpdateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			processAlbumImages();
		}

	}
	/**
	 * Full-screen popup with camera, album and cancel buttons; it appears as soon as it is
	 * constructed.
	 */
	class PhotoPickerPopup extends PopupWindow
	{
		public PhotoPickerPopup(Context mContext, View parent)
		{

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout mPopupWindow = (LinearLayout) view.findViewById(R.id.ll_popup);

			mPopupWindow.startAnimation(
					AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is needed for outside touches and the back key to dismiss a
			// PopupWindow on releases before 6.0.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			Button bt1  = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2  = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btn3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);


			bt1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each choice dismisses the popup after starting the next step;
					// pendingImageType already names the card.
					openCamera();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openAlbum();
					dismiss();
				}
			});

			btn3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// AlbumState is static and shared with the album screen, so it is emptied here so that
		// this screen's picks don't carry over to the next screen that uses it.
		AlbumState.paths.clear();
		AlbumState.bitmaps.clear();
		AlbumState.currentIndex = 0;
		// The null check pairs with the registration in loadUserData and makes a second unregister
		// impossible.
		if (imageReceiver != null)
		{
			unregisterReceiver(imageReceiver);
			imageReceiver = null;
		}

	}

	/**
	 * Maps "1" to 男, "2" to 女 and anything else to an empty string; used when building rows and
	 * again after the sex editor returns.
	 */
	public String getSexText(UserBean user)
	{
		return user.getSex().equals("1") ? "男" : user.getSex().equals("2") ? "女" : "";
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{

		// ListView wraps the adapter for its header and footer. Those rows report id -1 and return
		// here, while list rows report PersonSettingAdapter.getItemId, their index in personItems;
		// the first row under the header has id 0, the name row.
		int index = (int) id;
		if (id < 0 || id > personItems.size())
		{
			return;
		}

		PersonSettingItem bean = personItems.get(index);
		onPersonItemClick(bean);

	}



	/**
	 * Text fields go to one shared input screen, with the row id as its type and request code.
	 * Sex, birthday and address open their own screens with codes 1, 2 and 9, which match those
	 * rows' ids. Mobile does nothing.
	 */
	private void onPersonItemClick(PersonSettingItem bean)
	{
		String stringCode = bean.getKey();
		 switch (stringCode){

			 case "name":
				 openInputActivity(bean.getId(),bean.getContent());
			     break;

			 case "sex":
			 	Intent intent1=new Intent(this, PersonSettingSexActivity.class);
				 startActivityForResult(intent1,1);
			 	break;

			 case "birthday":
				 Intent intent2=new Intent(this,PersonSettingBirthdayActivity.class);
				 startActivityForResult(intent2,2);
			 	break;

			 case "signature":
				 openInputActivity(bean.getId(),bean.getContent());
				 break;

			 case "company":
				 openInputActivity(bean.getId(),bean.getContent());
				 break;

			 case "position":
				 openInputActivity(bean.getId(),bean.getContent());
				 break;

			 case "mail":
				 openInputActivity(bean.getId(),bean.getContent());
				 break;

			 case "introduction":
				 openInputActivity(bean.getId(),bean.getContent());
				 break;

			 case "address":
			 Intent intent3 = new Intent(this, PersonSettingAddrsessActivity.class);
			 startActivityForResult(intent3, 9);
				 break;

			 case "addressMail":
				 openInputActivity(bean.getId(),bean.getContent());
				 break;

			 case "mobile":

				 break;
		 }

	}

	//统一打开编辑框输入Activity
	private void openInputActivity(int type, String content)
	{
		Intent intent = new Intent(this, PersonSettingInputActivity.class);
		intent.putExtra("type",type);
		intent.putExtra("content",content);
		// Using type as the request code lets onActivityResult find the row whose id equals it.
		startActivityForResult(intent,type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);



		if(pendingImageType.equals("head")){
			headPictureHelper.handleResult(requestCode, resultCode, data,"head");
		}else if(requestCode==32){
			if (resultCode != RESULT_OK)
			{
				// A cancelled capture stops here, before anything is loaded or refreshed.
				return;
			}
			String path = imageFile.getPath();

			AlbumState.paths.clear();
			AlbumState.bitmaps.clear();
			AlbumState.currentIndex = 0;

			AlbumState.paths.add(path);
			processAlbumImages();
		}

		 // Reached for every other request code and result, cancelled edits included. The row
		 // whose id equals requestCode gets its content re-read from the stored user; codes
		 // without a case, such as 32 or the mobile id 6, leave the rows unchanged.
		 UserBean  user = AccountsManager.getInstance().getUser();

		PersonSettingItem personSettingBean = null;
		// Row ids are distinct, so at most one row matches.
		for (int i = 0; i < personItems.size(); i++)
		{

			PersonSettingItem bean = personItems.get(i);
			if (bean != null && bean.getId() == requestCode)
			{
				personSettingBean = bean;
			}

		}

		switch (requestCode){

			case 1:

				if(personSettingBean != null){
					personSettingBean.setContent(getSexText(user));
				}
				break;

			case 2:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getBirthday());
				}

				break;

			case 3:

				if(personSettingBean != null){
					personSettingBean.setContent(user.getUserSignature());
				}
				break;

			case 4:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getUserCompany());
				}
				break;
			case 5:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getUserPosition());
				}
				break;
			case 7:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getMail());
				}
				break;
			case 8:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getUserIntroduction());
				}
				break;

			case 9:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getAddress());
				}
				break;

			case 16:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getAddressMail());
				}
				break;
			case 259:
				if(personSettingBean != null){
					personSettingBean.setContent(user.getUserName());
				}

				break;
		}

		// Redraws the list so the changed content shows.
		itemAdapter.notifyDataSetChanged();
	}


	/**
	 * Keeps a reference to the activity's personItems list, so setContent on a row followed by
	 * notifyDataSetChanged updates the screen.
	 */
	private class PersonSettingAdapter extends BaseAdapter
	{

		private List<PersonSettingItem> items;

		public PersonSettingAdapter(List<PersonSettingItem> items)
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, which onItemClick uses as the index into
			// personItems.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{

			PersonItemViewHolder viewHolder;

			// A new row view gets a holder stored as its tag; a recycled view reuses its holder
			// instead of calling findViewById again.
			if (convertView == null)
			{
				viewHolder = new PersonItemViewHolder();

				convertView = View.inflate(IdentityChoiceActivity.this,
				                           R.layout.item_person_setting_list, null);

				viewHolder.nameText = (TextView) convertView.findViewById(R.id.person_type);
				viewHolder.dividerView = convertView.findViewById(R.id.view_round);
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.person_content);
				viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.next);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (PersonItemViewHolder) convertView.getTag();
			}

			// Every visibility and text is set on each call, because a recycled view still carries
			// the previous row's state.
			boolean flagRedRound = items.get(position)
			                            .isRedRoundVisible();
			if (flagRedRound)
			{
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.dividerView.setVisibility(View.GONE);
			}

			boolean flag = items.get(position)
			                    .isArrowVisible();

			if (flag)
			{
				viewHolder.arrowView.setVisibility(View.VISIBLE);
			}

			else
			{
				viewHolder.arrowView.setVisibility(View.GONE);
			}

			viewHolder.nameText.setText(items.get(position)
			                                 .getTitle());
			viewHolder.contentText.setText(items.get(position)
			                                    .getContent());

			return convertView;
		}
	}

	private class PersonItemViewHolder
	{
		public TextView  nameText;
		public View      dividerView;
		public TextView  contentText;
		public ImageView arrowView;
	}


	/**
	 * Called from loadUserData and from cardFrontCallback's failure branch. An empty or failed URL
	 * shows the card_front placeholder; the image is cached in memory and on disk, with a fade of
	 * 0 ms.
	 */
	protected void displayFrontImage(String imageurl, ImageView imageview)
	{

		//设置图片加载时的显示
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.card_front)                                     // 设置图片加载中的图片
		                                                               .showImageForEmptyUri(
				                                                               R.drawable.card_front) // 设置图片uri为空或是错误的时候显示的图片
		                                                               .showImageOnFail(
				                                                               R.drawable.card_front) // 设置图片加载或解码过程中发生错误显示的图片
		                                                               .cacheInMemory(
				                                                               true)         // 设置下载的图片是否缓存在内存中
		                                                               .cacheOnDisk(
				                                                               true) // 设置下载的图片是否缓存在SD卡中
		                                                               .considerExifParams(
				                                                               true)      // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		                                                               .bitmapConfig(
				                                                               Bitmap.Config.ARGB_8888)  // 设置图片的解码类型
		                                                               .displayer(
				                                                               new FadeInBitmapDisplayer(0))// 是否图片加载好后渐入的动画时间
		                                                               .build();
		ImageLoader.getInstance()
		           .displayImage(imageurl, imageview, options);
	}

	/**
	 * Same as displayFrontImage but with the card_back placeholder; called from loadUserData and
	 * from cardBackCallback's failure branch.
	 */
	protected void displayBackImage(String imageurl, ImageView imageview)
	{


		//设置图片加载时的显示
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.card_back)                                     // 设置图片加载中的图片
		                                                               .showImageForEmptyUri(
				                                                               R.drawable.card_back) // 设置图片uri为空或是错误的时候显示的图片
		                                                               .showImageOnFail(
				                                                               R.drawable.card_back) // 设置图片加载或解码过程中发生错误显示的图片
		                                                               .cacheInMemory(
				                                                               true)         // 设置下载的图片是否缓存在内存中
		                                                               .cacheOnDisk(
				                                                               true) // 设置下载的图片是否缓存在SD卡中
		                                                               .considerExifParams(
				                                                               true)      // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		                                                               .bitmapConfig(
				                                                               Bitmap.Config.ARGB_8888)  // 设置图片的解码类型
		                                                               .displayer(
				                                                               new FadeInBitmapDisplayer(0))// 是否图片加载好后渐入的动画时间
		                                                               .build();
		ImageLoader.getInstance()
		           .displayImage(imageurl, imageview, options);
	}
}
