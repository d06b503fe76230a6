/*
 * Runs a keyword search screen for either projects or persons, chosen by the "source" intent
 * extra; any other value ends the activity with a toast. While the input is empty it shows hot
 * words fetched from the server. Typing shows the delete button, and tapping search or a hot word
 * calls performSearch. performSearch hides the keyboard, swaps the hot-word list for the result
 * container after 300 ms, and either adds the matching result fragment on first use or gives the
 * existing fragment the new keyword and reloads it. Clearing the text, by hand or with the delete
 * button, goes back to the hot words through resetSearch.
 */
package com.lornera.duilu.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.api.ApiClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.model.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private EditText    inputEdit;
    private ImageView   deleteButton, backButton;
    private TextView    searchButton;
    private Handler     handler;
    private ListView    hotwordListView;
    /**
     * Wraps the hotwords list itself, so loadHotwords refills that list in place and then calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    ArrayAdapter hotwordAdapter;
    private List<String> hotwords = new ArrayList<String>();


    private FrameLayout resultContainer;
    /**
     * Both fragments stay null until the first search of their kind; after that the same instance
     * is reused for every later keyword.
     */
    private SearchProjectFragment projectFragment = null;
    private SearchPersonFragment personFragment = null;

    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        source = getIntent().getStringExtra("source");
        // The else branch keeps the views and the hot-word request from being set up on an
        // activity that is already finishing.
        if(!TextUtils.equals(source, "project") && !TextUtils.equals(source, "person")) {
            showToast("搜索来源有误");
            finish();
        }else {
            // Created in onCreate, so it posts to the main thread; performSearch uses it for the
            // delayed visibility swap.
            handler = new Handler();
            initViews();
            loadHotwords();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        inputEdit = (EditText) findViewById(R.id.input);
        deleteButton = (ImageView) findViewById(R.id.delete);
        searchButton = (TextView) findViewById(R.id.search);
        hotwordListView = (ListView) findViewById(R.id.hotword_listview);
        resultContainer = (FrameLayout) findViewById(R.id.result_listview);

        hotwordAdapter = new ArrayAdapter<String>(SearchActivity.this, R.layout.item_hotword, R.id.keyword, hotwords);
        View header = LayoutInflater.from(SearchActivity.this).inflate(R.layout.header_search_hotword, null);
        header.setOnClickListener(null);
        // The header is added before setAdapter so the ListView wraps the adapter together with
        // the header.
        hotwordListView.addHeaderView(header);
        hotwordListView.setAdapter(hotwordAdapter);
        hotwordListView.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Programmatic setText calls also arrive here, so the delete button's setText("")
                // ends in resetSearch and a hot-word tap shows the delete button.
                if(s.length() == 0) {
                    resetSearch();
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadHotwords() {
        // 0 asks for project hot words and 1 for person hot words; onCreate has already rejected
        // every other source before this runs.
        int listType = -1;
        if(TextUtils.equals(source, "project")) {
            listType = 0;
        }else if(TextUtils.equals(source, "person")) {
            listType = 1;
        }

        ApiClient.getHotwords(listType, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, HttpResponse response) {
                JSONObject json = response.data;
                if(json != null) {
                    // Old words are replaced only when the response carries a data object; a null
                    // data object keeps the current list.
                    hotwords.clear();
                    JSONArray jarray = json.getJSONArray("list");
                    if(jarray != null && jarray.size() > 0) {
                        for(int i = 0; i< jarray.size(); i++) {
                            hotwords.add((String)jarray.get(i));
                        }
                        // A search may have started before this response arrives, so the hot-word
                        // list is shown only while the result container is hidden.
                        if(resultContainer.getVisibility() != View.VISIBLE)
                            hotwordListView.setVisibility(View.VISIBLE);
                        hotwordAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }
        });
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void resetSearch() {
        deleteButton.setVisibility(View.GONE);
        resultContainer.setVisibility(View.GONE);
        // If no hot words were loaded earlier, for example after a failed request, this fetches
        // them again, and the success callback shows the list.
        if(hotwords.size() > 0)
            hotwordListView.setVisibility(View.VISIBLE);
        else
            loadHotwords();
    }

    private void performSearch(final String keyword) {
        hideKeyboard(SearchActivity.this, inputEdit);
        // The keyboard hide is requested first; the list swap runs 300 ms later, while the
        // fragment work below runs at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hotwordListView.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
            }
        }, 300);

        if(TextUtils.equals(source, "project")) {
            // The keyword is set before the fragment is added, so its first load already uses it;
            // later searches call setKeyword and then onRetry on the same fragment.
            if(projectFragment == null) {
                projectFragment = new SearchProjectFragment();
                projectFragment.setKeyword(keyword);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.result_listview, projectFragment);
                transaction.commitAllowingStateLoss();
            }else {
                projectFragment.setKeyword(keyword);
                projectFragment.onRetry();
            }
        }else if(TextUtils.equals(source, "person")) {
            if(personFragment == null) {
                personFragment = new SearchPersonFragment();
                personFragment.setKeyword(keyword);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.result_listview, personFragment);
                transaction.commitAllowingStateLoss();
            }else {
                personFragment.setKeyword(keyword);
                personFragment.onRetry();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Read once for every button, but only the search case uses it; an empty key shows a toast
        // and stops before performSearch.
        String key = inputEdit.getText().toString();
        switch (v.getId()) {
            case R.id.back: {
                hideKeyboard(SearchActivity.this, inputEdit);
                finish();
            }
            break;

            case R.id.search: {
                if(key.length() == 0) {
                    showToast("请输入搜索关键字");
                    return;
                }
                performSearch(key);
            }
            break;

            case R.id.delete: {
                inputEdit.setText("");
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a header, the header sits at position 0; HeaderViewListAdapter reports the
        // ArrayAdapter's id, which is the word's index, and -1 for the header. Tapping the first
        // word gives position 1 and id 0, so hotwords.get(0); the range check drops the header.
        int pos = (int)id;
        if(pos >= 0 && pos < hotwords.size()) {
            String keyword = hotwords.get(pos);
            inputEdit.setText(keyword);
            performSearch(keyword);
        }
    }
}
