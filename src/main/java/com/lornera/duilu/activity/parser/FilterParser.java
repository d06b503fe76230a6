/*
 * Turns the filter configuration stored in preferences under "filter_info" into FilterBean
 * objects, and falls back to a built-in JSON when nothing is stored. The built-in JSON describes
 * four groups: three select groups with button options and a final range group for the investment
 * amount. parseFilters copies id, text and type for every group but fills options only for groups
 * before the last one. FilterActivity reads indexes 0, 1 and 2 of the result as sector, stage and
 * area.
 */
package com.lornera.duilu.activity.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.model.FilterBean;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter信息解析类
 */
public final class FilterParser {
    public static List<FilterBean> loadFilters() {
        String filterJson = PrefsUtils.getString("filter_info", "");
        // A missing or empty stored value falls back to the built-in config below.
        if (TextUtils.isEmpty(filterJson)) {
            filterJson = "{\"list\":[{\"filter_id\":\"tag_sector\",\"filter_text\":\"行业分类\",\"filter_type\":\"select\",\"options\":[{\"text\":\"全部\",\"type\":\"button\",\"value\":\"0\"},{\"text\":\"电子商务\",\"type\":\"button\",\"value\":\"9\"},{\"text\":\"移动互联网\",\"type\":\"button\",\"value\":\"12\"},{\"text\":\"O2O\",\"type\":\"button\",\"value\":\"13\"},{\"text\":\"互联网金融\",\"type\":\"button\",\"value\":\"11\"},{\"text\":\"智能硬件\",\"type\":\"button\",\"value\":\"16\"},{\"text\":\"游戏动漫\",\"type\":\"button\",\"value\":\"19\"},{\"text\":\"医疗健康\",\"type\":\"button\",\"value\":\"89\"},{\"text\":\"汽车服务\",\"type\":\"button\",\"value\":\"103\"},{\"text\":\"教育培训\",\"type\":\"button\",\"value\":\"113\"},{\"text\":\"旅游度假\",\"type\":\"button\",\"value\":\"104\"},{\"text\":\"生活服务\",\"type\":\"button\",\"value\":\"100\"},{\"text\":\"其他行业\",\"type\":\"button\",\"value\":\"-1\"}]},{\"filter_id\":\"tag_stage\",\"filter_text\":\"融资阶段\",\"filter_type\":\"select\",\"options\":[{\"text\":\"全部\",\"type\":\"button\",\"value\":\"0\"},{\"text\":\"天使轮\",\"type\":\"button\",\"value\":\"1\"},{\"text\":\"Pre-A轮\",\"type\":\"button\",\"value\":\"2\"},{\"text\":\"A轮\",\"type\":\"button\",\"value\":\"3\"},{\"text\":\"B轮\",\"type\":\"button\",\"value\":\"4\"}]},{\"filter_id\":\"tag_area\",\"filter_text\":\"地区\",\"filter_type\":\"select\",\"options\":[{\"text\":\"全部\",\"type\":\"button\",\"value\":\"0\"},{\"text\":\"北京\",\"type\":\"button\",\"value\":\"1\"},{\"text\":\"上海\",\"type\":\"button\",\"value\":\"73\"},{\"text\":\"广州\",\"type\":\"button\",\"value\":\"197\"},{\"text\":\"深圳\",\"type\":\"button\",\"value\":\"199\"},{\"text\":\"重庆\",\"type\":\"button\",\"value\":\"234\"},{\"text\":\"其它地区\",\"type\":\"button\",\"value\":\"-1\"}]},{\"filter_id\":\"tag_investment\",\"filter_text\":\"投资金额\",\"filter_type\":\"range\",\"range\":{\"begin\":{\"text\":\"请输入\",\"type\":\"input\",\"value\":\"0\"},\"connector_text\":\"至\",\"end\":{\"text\":\"请输入\",\"type\":\"input\",\"value\":\"0\"},\"meta_id\":\"1\",\"meta_text\":\"万\"}}]}";
        }
        // The text is expected to be a JSON object with a "list" array of groups.
        JSONObject resObject = (JSONObject) JSON.parse(filterJson);
        if (resObject != null) {
            return parseFilters(resObject);
        }
        // Null is returned only when parsing yields nothing.
        return null;
    }

    /**
     * A missing or empty "list" gives an empty list, never null.
     */
    public static List<FilterBean> parseFilters(JSONObject object) {
        JSONArray array = object.getJSONArray("list");
        List<FilterBean> mList = new ArrayList<FilterBean>();
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject sObject = (JSONObject) array.get(i);
                FilterBean mFilterBean = new FilterBean();
                mFilterBean.setFilter_id(sObject.getString("filter_id"));
                mFilterBean.setFilter_text(sObject.getString("filter_text"));
                mFilterBean.setFilter_type(sObject.getString("filter_type"));
                // The last group is taken to be the range group and gets no options; e.g. with 4
                // groups, indexes 0 to 2 get options and index 3 does not.
                if (i < array.size() - 1) {
                    List<SubFilterBean> subList = new ArrayList<>();
                    JSONArray subArray = sObject.getJSONArray("options");
                    // Every group except the last must carry an "options" array.
                    for (int j = 0; j < subArray.size(); j++) {
                        JSONObject tObject = (JSONObject) subArray.get(j);
                        SubFilterBean mSubFilterBean = new SubFilterBean();
                        mSubFilterBean.setText(tObject.getString("text"));
                        mSubFilterBean.setType(tObject.getString("type"));
                        mSubFilterBean.setValue(tObject.getString("value"));
                        subList.add(mSubFilterBean);
                    }
                    mFilterBean.setOptions(subList);
                }
                mList.add(mFilterBean);
            }
        }
        return mList;
    }
}
