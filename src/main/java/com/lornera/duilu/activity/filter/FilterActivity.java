/*
 * Lets the user either search products by keyword or build a filter from option groups and an
 * amount range, then opens the matching result screen. onCreate loads the filter groups through
 * FilterParser and lays saved option states from FilterControl over them by group index. It also
 * registers with FilterLoader so that a later update reloads them into the same list the adapter
 * shows. The search button opens SearchListActivity with the typed keyword. The submit button
 * saves every group's options and collects the selected ones from the first three groups. It
 * passes them, with the amount range chosen in PriceRangePopup, to FilterListActivity.
 */
package com.lornera.duilu.activity.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.activity.parser.FilterParser;
import com.lornera.duilu.adapter.FilterAdapter;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.FilterBean;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.ui.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 输入搜索关键字Activity
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {

    private ListView filterList;
    /**
     * Footer row of the list that holds the amount-range views; those views are looked up on this
     * footer, not on the activity layout.
     */
    private View footerView;

    private ImageView backButton; // 返回
    private TextView submitButton; // 提交
    private LinearLayout moneyLayout; //投资金额
    private TextView clearMoneyView; // 清除金额

    private TextView minMoneyView; //最少投资金额
    private TextView maxMoneyView; //最多投资金额
    private ImageView clearButton;
    private TextView searchButton;

    private EditText searchEdit; //搜索关键字
    private FilterAdapter filterAdapter;
    /**
     * The same list instance is given to the adapter, so initFilterData clears and refills it in
     * place instead of replacing it.
     */
    private List<FilterBean> filters = new ArrayList<FilterBean>();
    /**
     * Placeholder shown in both amount views; submitFilter reads it as "no amount chosen".
     */
    private String defaultHint = "请选择";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Filter data is loaded before the views, so the adapter starts with filled groups.
        initFilterData();
        initViews();
        // The callback is set before refreshIfExpired, so an update that call triggers can reach
        // this screen.
        FilterLoader.getInstance().setCallback(new FilterLoader.FilterCallback() {
            @Override
            public void onFilterUpdated() {
                refreshFilters();
            }
        });
        FilterLoader.getInstance().refreshIfExpired();
    }

    @Override
    protected void onDestroy() {
        // Clears the callback set in onCreate, so later filter updates no longer call into this
        // finished activity.
        FilterLoader.getInstance().setCallback(null);
        super.onDestroy();
    }

    private void initViews() {
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_filter_footer, null);

        backButton = (ImageView) findViewById(R.id.img_back);
        filterList = (ListView) findViewById(R.id.lv_listview);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        // The amount views live in the footer layout, so they are found on footerView.
        moneyLayout = (LinearLayout) footerView.findViewById(R.id.rl_money);
        clearMoneyView = (TextView) footerView.findViewById(R.id.tv_clear);
        minMoneyView = (TextView) footerView.findViewById(R.id.tv_min);
        maxMoneyView = (TextView) footerView.findViewById(R.id.tv_max);

        filterAdapter = new FilterAdapter(this, filters);
        // The footer is added before setAdapter, because older Android releases only accept
        // footers added before the adapter is set.
        filterList.addFooterView(footerView);
        filterList.setAdapter(filterAdapter);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        clearMoneyView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the search box has text.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Group i takes its saved options from querySubFilters(i) when these are non-empty; otherwise
     * it keeps the options the parser built. With the default config, indexes 0 to 3 are queried.
     * When loadFilters returns null, filters keeps its previous contents.
     */
    public void initFilterData() {
        FilterControl subFilterControl = FilterControl.getInstance(this);
        List<FilterBean> tempList = FilterParser.loadFilters();
        if (tempList != null) {
            filters.clear();
            for (int i = 0; i < tempList.size(); i++) {
                List<SubFilterBean> tempSubList = subFilterControl.querySubFilters(i);
                if (tempSubList != null && tempSubList.size() > 0) {
                    tempList.get(i).setOptions(tempSubList);
                }
                filters.add(tempList.get(i));
            }
        }
    }

    public void refreshFilters() {
        initFilterData();
        // The adapter must be told about the change because initFilterData edits the shared list
        // in place.
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitFilter();
                break;
            case R.id.img_back:
                hideKeyboard(this, searchEdit);
                finish();
                break;
            case R.id.tv_search:
                String keyword = searchEdit.getText().toString();
                // An empty box opens the keyboard instead of searching; the text is not trimmed,
                // so spaces alone still start a search.
                if (keyword.equals("")) {
                    showKeyboard(this, searchEdit);
                } else {
                    // Sends an analytics event before opening the results screen.
                    MobclickAgent.onEvent(this, "600200");
                    Intent intent = new Intent(this, SearchListActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                    hideKeyboard(this, searchEdit);
                }
                break;
            case R.id.iv_delete:
                searchEdit.setText("");
                break;
            case R.id.rl_money:
                // The popup shows itself from its constructor, so no reference to it is kept.
                new PriceRangePopup(this, moneyLayout);
                break;
            case R.id.tv_clear:
                // Both views go back to the placeholder, which submitFilter then treats as no
                // amount range.
                minMoneyView.setText(defaultHint);
                maxMoneyView.setText(defaultHint);
                break;
        }
    }


    /**
     * 隐藏键盘显示
     */
    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token, so any view in the activity's window can be passed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
        // hideKeyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 投资金额区间选择弹窗
     */
    public class PriceRangePopup extends PopupWindow {

        /**
         * The current picks are kept as strings; they start at the first entry of each list, 10
         * and 50.
         */
        String minMoney = "10";
        String maxMoney = "50";

        /**
         * Integer copies used for the comparisons in the pick listeners; both listeners re-parse
         * them on every pick.
         */
        Integer minValue = Integer.valueOf(minMoney);
        Integer maxValue = Integer.valueOf(maxMoney);

        public PriceRangePopup(Context mContext, View parent) {
            // Builds the popup's content, adds the picker layout and shows the popup at the bottom
            // of the parent's window; the buttons write back to the activity's amount views.
            View view = View.inflate(mContext, R.layout.item_popupwindows_stage, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

            Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
            Button buttonConfirm = (Button) view.findViewById(R.id.button_confirm);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_datecontent);
            View pickerView = inflater.inflate(R.layout.layout_picker_memory, null);
            layout.addView(pickerView);
            final PickerView minPicker = (PickerView) pickerView.findViewById(R.id.pv_min);
            final PickerView maxPicker = (PickerView) pickerView.findViewById(R.id.pv_max);

            List<String> minData = new ArrayList<String>();
            List<String> maxData = new ArrayList<String>();
            // The two arrays are paired by index: for every i, max[i] is greater than min[i] and
            // equals min[i + 1], e.g. min[2] = 100 pairs with max[2] = 200.
            String[] min = new String[]{
                    "10", "50", "100", "200", "300", "500", "800", "1000", "2000"};
            String[] max = new String[]{
                    "50", "100", "200", "300", "500", "800", "1000", "2000", "5000"};

            for (int i = 0; i < min.length; i++) {
                minData.add(min[i]);
            }
            for (int i = 0; i < max.length; i++) {
                maxData.add(max[i]);
            }

            minPicker.setData(minData);
            maxPicker.setData(maxData);
            // The pickers start on the initial values so they agree with minMoney and maxMoney.
            minPicker.setSelected(minMoney);
            maxPicker.setSelected(maxMoney);

            // 最小值不小于最大值时, 将最大值调整为对应档位
            minPicker.setOnPickListener(new PickerView.OnPickListener() {
                @Override
                public void onPick(String text) {
                    // Example: with max at 100, picking min 200 gives 200 >= 100, so the loop
                    // finds "200" at index 3 and moves max to max[3] = 300.
                    minMoney = text;
                    minValue = Integer.valueOf(minMoney);
                    maxValue = Integer.valueOf(maxMoney);
                    if (minValue >= maxValue) {
                        // The text always comes from min, so exactly one index matches and the
                        // loop needs no break.
                        for (int i = 0; i < min.length; i++) {
                            if (min[i].equals(text)) {
                                maxPicker.setSelected(max[i]);
                                maxMoney = max[i];
                            }
                        }
                    }
                }
            });

            // 最大值不大于最小值时, 将最小值调整为对应档位
            maxPicker.setOnPickListener(new PickerView.OnPickListener() {
                @Override
                public void onPick(String text) {
                    // Example: with min at 500, picking max 300 gives 500 >= 300, so the loop
                    // finds "300" at index 3 and moves min to min[3] = 200.
                    maxMoney = text;
                    minValue = Integer.valueOf(minMoney);
                    maxValue = Integer.valueOf(maxMoney);
                    if (minValue >= maxValue) {
                        for (int i = 0; i < max.length; i++) {
                            if (max[i].equals(text)) {
                                minPicker.setSelected(min[i]);
                                minMoney = min[i];
                            }
                        }
                    }
                }
            });

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹窗的宽度
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); //设置弹窗高度

            this.setBackgroundDrawable(new BitmapDrawable());// 设置弹窗背景  让返回键和点击外部生效
            this.setFocusable(true);// 设置弹窗可获取焦点
            this.setOutsideTouchable(true);// 设置弹窗外部可触摸

            this.setContentView(view); // 设置弹窗内容
            // Gravity.BOTTOM with zero offsets places the popup at the bottom of the parent's
            // window.
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();

            // 设置确定按钮点击事件
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm copies both picks into the activity's amount views; cancel leaves
                    // them unchanged.
                    minMoneyView.setText(minMoney);
                    maxMoneyView.setText(maxMoney);
                    dismiss();
                }
            });

            // 设置取消按钮点击事件
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(); // 关闭弹窗
                }
            });
        }
    }

    //提交筛选
    private void submitFilter() {
        // The range becomes "1:" + min + ":" + max only when both views hold real values, e.g.
        // "1:10:50"; otherwise it stays empty.
        String mInvestment = "";
        String temp1 = minMoneyView.getText().toString().trim();
        String temp2 = maxMoneyView.getText().toString().trim();
        if (!temp1.equals(defaultHint) && !temp2.equals(defaultHint)) {
            mInvestment = "1:" + temp1 + ":" + temp2;
        }

        String mSector = "";
        String mStage = "";
        String mArea = "";
        String t1 = "", t2 = "", t3 = "";

        // Every group's options are saved before they are read, so the next initFilterData
        // restores the user's choices.
        for (int i = 0; i < filters.size(); i++) {
            List<SubFilterBean> tempSubList = filters.get(i).getOptions();
            FilterControl subFilterControl = FilterControl.getInstance(this);
            subFilterControl.insertFilters(tempSubList);
        }

        // Within each group, options whose search type is "1" are taken. If several are, the last
        // one wins. Only groups 0, 1 and 2 are read, as sector, stage and area; any later group is
        // ignored here.
        for (int i = 0; i < filters.size(); i++) {
            List<SubFilterBean> tempSubList = filters.get(i).getOptions();
            if (tempSubList != null) {
                for (int j = 0; j < tempSubList.size(); j++) {
                    String type = tempSubList.get(j).getSearchType();
                    if (type.equals("1")) {
                        String value = tempSubList.get(j).getValue();
                        String text = tempSubList.get(j).getText();
                        if (i == 0) {
                            mSector = value;
                            t1 = text;
                        } else if (i == 1) {
                            mStage = value;
                            t2 = text;
                        } else if (i == 2) {
                            mArea = value;
                            t3 = text;
                        }
                    }
                }
            }
        }

        // The analytics map carries the selected option texts; the amount keys are added only when
        // both ends are set.
        Map<String, String> keyMap = new HashMap<String, String>();
        keyMap.put("industry_name", t1);
        keyMap.put("financing_phase", t2);
        keyMap.put("area_info", t3);

        // The literal compared here equals defaultHint's value, so this matches the test used for
        // mInvestment, with an added empty check.
        if (!TextUtils.isEmpty(temp1) && !TextUtils.isEmpty(temp2) && !TextUtils.equals(temp1, "请选择") && !TextUtils.equals(temp2, "请选择")) {
            keyMap.put("start_money", temp1);
            keyMap.put("end_money", temp2);
        }
        MobclickAgent.onEvent(this, "600100", keyMap);
        // The extras use the filter ids as keys and are read back by FilterListActivity; "flag"
        // marks the request as a filter search.
        Intent intent = new Intent(this, FilterListActivity.class);
        intent.putExtra("flag", "filter");
        intent.putExtra("tag_sector", mSector);
        intent.putExtra("tag_stage", mStage);
        intent.putExtra("tag_area", mArea);
        intent.putExtra("tag_investment", mInvestment);
        startActivity(intent);
    }
}
