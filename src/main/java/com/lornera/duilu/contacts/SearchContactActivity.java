/*
 * Searches the IM contacts known to RongUserManager by user name and opens a private chat with the
 * chosen one. The contacts are copied into allUsers once in onCreate, so later changes aren't seen
 * while the screen is open. Each press of the search button filters that copy with a substring
 * match and hands the result to ContactSearchAdapter, showing a no-friends message when nothing
 * matches.
 */
package com.lornera.duilu.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.contacts.adapter.ContactSearchAdapter;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.rongyun.RongUserManager;
import com.lornera.duilu.ui.CommonLoadingView;
import com.lornera.duilu.utils.CollectionUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommonLoadingView.OnRetryListener {

    private EditText searchInput;
    private TextView searchButton;
    private ListView resultListView;
    private ContactSearchAdapter resultAdapter;
    private CommonLoadingView loadingView;
    private List<RongUserInfo> allUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        initViews();
        loadRongUsers();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.input);
        searchInput.requestFocus();
        searchButton = (TextView) findViewById(R.id.search);
        resultListView = (ListView) findViewById(R.id.listView);
        loadingView = (CommonLoadingView) findViewById(R.id.common_loading_view);
        searchButton.setOnClickListener(this);
        resultAdapter = new ContactSearchAdapter(this);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(this);
        loadingView.setOnRetryListener(this);
        // Posted with a 500 ms delay, so the keyboard request runs after onCreate has returned.
        searchButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
            }
        }, 500l);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                String input = searchInput.getText().toString();
                // An empty query does nothing and leaves the previous results on screen.
                if (!TextUtils.isEmpty(input)) {
                    List<RongUserInfo> searchResultList = searchUsers(input);
                    showSearchResults(searchResultList);
                }
                break;
        }
    }

    private void showSearchResults(List<RongUserInfo> searchResultList) {
        resultAdapter.setData(searchResultList);
        // The adapter gets the list first; then the loading view either shows the no-friends
        // message or hides.
        if (CollectionUtils.isEmpty(searchResultList)) {
            loadingView.showEmpty(getString(R.string.search_no_friends));
        } else {
            loadingView.hide();
        }
    }

    private List<RongUserInfo> searchUsers(String input) {
        List<RongUserInfo> searchResultList = new ArrayList<>();
        for (RongUserInfo rongUserInfo : allUsers) {
            // String.contains is case-sensitive and matches anywhere in the name.
            if (rongUserInfo.getUserName().contains(input)) {
                searchResultList.add(rongUserInfo);
            }
        }
        return searchResultList;
    }

    private void loadRongUsers() {
        allUsers = new ArrayList<>();
        // One lookup per stored uid, done once per activity.
        HashSet<String> allUids = RongUserManager.getInstance().getUserIds();
        for (String uid: allUids) {
            RongUserInfo userInfo = RongUserManager.getInstance().getUserInfo(uid);
            allUsers.add(userInfo);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // No header views are added to this list, so the click position indexes the adapter
        // directly.
        RongUserInfo contact = (RongUserInfo) resultAdapter.getItem(i);
        RongIM.getInstance().startPrivateChat(SearchContactActivity.this, contact.getUserId(), "");
    }

    @Override
    public void onRetry() {
        // Retry only shows the no-results message again; no search or reload happens.
        loadingView.showEmpty(getString(R.string.search_no_friends));
    }
}
