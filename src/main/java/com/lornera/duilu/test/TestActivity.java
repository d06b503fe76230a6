/*
 * A debug screen whose seven buttons each start one trial action: inserting, querying, deleting or
 * updating users through UserControl, requesting a product list through ApiRequests, opening the
 * login screen, or queueing an APK download with the system DownloadManager. onCreate looks up
 * every button and registers this activity as their click listener, so all taps meet in onClick,
 * which picks the action by view id. The title bar's left and right menus open PubActivity and
 * FilterActivity after a toast.
 */
package com.lornera.duilu.test;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.other.PubActivity;
import com.lornera.duilu.activity.filter.FilterActivity;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.db.UserControl;
import com.lornera.duilu.login.LoginActivityZWB;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.User;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.CollectionUtils;
import com.lornera.duilu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity implements View.OnClickListener{

    private Button insertButton;
    private Button queryButton;
    private Button deleteButton;
    private Button updateButton;
    private Button httpButton;
    private Button loginButton;
    private Button downButton;

    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // findViewById returns null for an id missing from activity_test, so each of these ids
        // must exist in that layout or the setOnClickListener calls below throw.
        insertButton= (Button) findViewById(R.id.btn_insert_test);
        queryButton= (Button) findViewById(R.id.btn_query_test);
        deleteButton= (Button) findViewById(R.id.btn_delete_test);
        updateButton= (Button) findViewById(R.id.btn_update_test);
        httpButton= (Button) findViewById(R.id.btn_http_test);
        loginButton=(Button)findViewById(R.id.btn_login_test);
        downButton= (Button) findViewById(R.id.btn_down_test);
        titleView= (TitleView) findViewById(R.id.titleView);
        insertButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        httpButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        // The listener receives the clicked menu layout, so the switch compares its id; a click on
        // any other id does nothing.
        titleView.setOnMenuClickListener(new TitleView.OnMenuClickListener() {
            @Override
            public void onMenuClick(View view) {
                switch (view.getId()){
                    case R.id.titleview_leftmenu_layout:
                        showToast("click left");
                        startActivity(new Intent(TestActivity.this, PubActivity.class));
                        break;
                    case R.id.titleView_rightmenu_layout:
                        showToast("click right");
                       startActivity(new Intent(TestActivity.this, FilterActivity.class));
                        break;
                }
            }
        });
        String user_name= getIntent().getStringExtra("user_name");
        String user_id  =getIntent().getStringExtra("user_id");
        JSONObject jsonObject=new JSONObject();
        // The values go in as integers, and getString turns them into text, so ss is "0" and ds is
        // "1", which makes dss false and dss1 true.
        jsonObject.put("is_single_investor",0);
        jsonObject.put("is_leading_investor",1);
        String ss=jsonObject.getString("is_single_investor");
        String ds=jsonObject.getString("is_leading_investor");
        boolean dss="1".equals(ss);
        boolean dss1="1".equals(ds);
        LogUtils.logDebug("SplashActivity","ss");
    }

    @Override
    public void onBackPressClick(View view) {
        onBackPressed();
    }

    /**
     * Builds ten users in one list and passes them to UserControl in a single call. For i = 3 the
     * user gets name "name3", sex 1 (i % 2), age 23, id 1003 and head pic "pic3", so ages run 20
     * to 29 and ids 1000 to 1009.
     */
    private void insertUsers(){
        UserControl userControl= UserControl.getInstance(this);
        List<User> users=new ArrayList<User>();
        for(int i=0;i<10;i++){
            User user=new User();
            user.setSex(i % 2);
            user.setUserName("name" + i);
            user.setAge(i + 20);
            user.setUserId(i + 1000);
            user.setHeadPic("pic" + i);
            users.add(user);
        }
        userControl.insertUsers(users);
    }

    /**
     * Logs the stored users only when CollectionUtils reports the list as not empty; otherwise
     * nothing is logged.
     */
    private void queryUsers(){
        UserControl userControl= UserControl.getInstance(this);
        List<User> list=userControl.queryUsers();
        if(CollectionUtils.isNotEmpty(list)){
            Log.d("SplashActivity", "LIST TO STRING =" + list.toString());
        }
    }

    private void deleteUsers(){
        UserControl userControl= UserControl.getInstance(this);
        userControl.deleteUsersByAge();
    }

    private void updateUsers(){
        UserControl userControl= UserControl.getInstance(this);
        userControl.resetUserNames();
    }

    private void sendHttpRequest(){
        // ResponseCallback is used as the AsyncHttpResponseHandler; success is ignored and a
        // failure logs its status code and content.
        AsyncHttpResponseHandler handler= new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse httpResponse) {

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.d("SplashActivity", "statusCode=" + statusCode + ",msg=" + content);
            }
        };
        // The arguments 1, 10 and "newest" are passed to ApiRequests as they stand.
        ApiRequests.getProductList(1,10,"newest",handler);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_insert_test:
                insertUsers();
                break;
            case R.id.btn_query_test:
                queryUsers();
                break;
            case R.id.btn_delete_test:
                deleteUsers();
                break;
            case R.id.btn_update_test:
                updateUsers();
                break;
            case R.id.btn_http_test:
                sendHttpRequest();
                break;
            case R.id.btn_login_test:
                Intent intent=new Intent(TestActivity.this, LoginActivityZWB.class);
                startActivity(intent);
                break;
            case R.id.btn_down_test:
                downloadApk();
                break;
        }
    }

    /**
     * Queues one download with the system DownloadManager, which carries it out in the background
     * apart from this activity.
     */
    private void downloadApk(){
        String url="https://download.example/DuiLu.apk";
        Uri uri = Uri.parse(url);
        DownloadManager.Request request=new DownloadManager.Request(uri);
        // Only Wi-Fi is allowed, so on other networks the download waits until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The notification is shown while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved as "duilu_down" in this app's own external Downloads directory.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "duilu_down");
        request.setTitle("Android.apk");
        request.setDescription("下载完后请点击打开");
        request.setMimeType("application/vnd.android.package-archive");
        DownloadManager dowanloadmanager = (DownloadManager)
                getSystemService(Context.DOWNLOAD_SERVICE);
        // 加入下载队列
        dowanloadmanager.enqueue(request);
    }

}
