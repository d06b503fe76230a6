/*
 * Lets the user type a keyword and search for people to add. The text watcher shows the delete
 * icon while there is input, and hides the result area once the input is emptied. A search click
 * rejects empty input; otherwise searchKeyword shows the result container and hides the keyboard.
 * On the first search it adds a SearchAddPersonFragment to that container; later searches reuse
 * that fragment, updating its keyword and calling onRetry. Before creating a fragment, the
 * fragment manager is checked, so one it restored into the container is reused rather than
 * stacked.
 */
package com.lornera.duilu.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.search.SearchAddPersonFragment;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private EditText inputEditText;

    private TextView searchButton;

    private ImageView deleteButton;

    private FrameLayout resultContainer;
    /**
     * Cached result fragment; it stays null until the first search or until one is found in the
     * container, and afterwards searches update it instead of adding another.
     */
    private SearchAddPersonFragment searchFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.back);
        this.inputEditText = (EditText) findViewById(R.id.input);
        this.deleteButton = (ImageView) findViewById(R.id.delete);
        this.searchButton = (TextView) findViewById(R.id.search);
        this.resultContainer = (FrameLayout) findViewById(R.id.result_listview);

        this.backButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);

        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text hides both the results and the delete icon, whether it was cleared by
                // typing or by the delete button. Any non-empty text only shows the delete icon
                // and leaves the results as they were until the next search.
                if (editable.length() == 0)
                {
                    resultContainer.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }
                else
                {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
            }
        });
    }

    /**
     * Hides the soft keyboard attached to the given view's window token, passing 0 as the flags.
     */
    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void searchKeyword(String keyword) {
        this.resultContainer.setVisibility(View.VISIBLE);
        hideKeyboard(this, this.inputEditText);

        // When the field is still null, for example after the activity was recreated, look in the
        // container for a fragment the manager already attached.
        if (searchFragment == null)
        {
            searchFragment = (SearchAddPersonFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.result_listview);
        }
        if (searchFragment == null)
        {
            // The keyword is set before the transaction commits, so the fragment already has it
            // when it starts; commitAllowingStateLoss lets the add go through even after state has
            // been saved.
            searchFragment = new SearchAddPersonFragment();
            searchFragment.setKeyword(keyword);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.result_listview, searchFragment);
            ft.commitAllowingStateLoss();
        }
        else
        {
            // An existing fragment gets the new keyword and is asked to load again, so nothing is
            // added to the container.
            searchFragment.setKeyword(keyword);
            searchFragment.onRetry();
        }
    }

    @Override
    public void onClick(View view) {
        // Read once for every branch, though only the search case uses it.
        String text = this.inputEditText.getText().toString();

        switch (view.getId()) {
            case R.id.back:
                hideKeyboard(this, this.inputEditText);
                AddFriendActivity.this.finish();
                break;
            case R.id.search:
                // Only length zero is rejected, so whitespace-only input such as " " is searched
                // as typed.
                if (text.length() == 0)
                {
                    this.showToast("请输入搜索关键字");
                }
                else
                {
                    searchKeyword(text);
                }
                break;
            case R.id.delete:
                this.inputEditText.setText("");
                break;
            default:
                break;
        }
    }
}
