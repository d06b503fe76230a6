/*
 * Fetches the filter list from the server at most once per minute, merges it with the selection
 * state kept in the local database and stores the result there. refreshIfExpired checks and stamps
 * a time saved in preferences, then requestFilters starts the request only when the network is up.
 * The shared response handler passes the data to handleFilterResponse. That method numbers every
 * option, copies saved selections by position, makes sure each group has a selected option, writes
 * each group back and finally notifies the single registered callback.
 */
package com.lornera.duilu.activity.filter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.activity.parser.FilterParser;
import com.lornera.duilu.db.FilterControl;
import com.lornera.duilu.model.FilterBean;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.model.SubFilterBean;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.NetworkUtils;
import com.lornera.duilu.utils.PrefsUtils;
import com.lornera.duilu.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterLoader
{
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static FilterLoader instance = new FilterLoader();

    private FilterCallback callback;//过滤项加载的回调


    public interface FilterCallback
    {
        void onFilterUpdated();
    }

    private FilterLoader()
    {

    }

    //暴露出实例对象的get方法
    public static FilterLoader getInstance()
    {
        return instance;
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier listener. A screen clears
     * it with null when it closes.
     */
    public void setCallback(FilterCallback callBack)
    {
        this.callback = callBack;
    }

    public void refreshIfExpired()
    {

        // Zero when nothing has been saved yet, so the first check compares the current time
        // against time zero.
        long oldtime = PrefsUtils.getLong("lable",0L);

        final long currenttime = System.currentTimeMillis();

        final long intervalTime = (1000 * 60);

        boolean timeOut = TimeUtils.isTimeout(oldtime,currenttime,intervalTime);

        if(timeOut){

            // The time is saved before the request is made, so a request skipped for lack of
            // network, or one that fails, still waits a full interval before the next try.
            PrefsUtils.putLong("lable", currenttime);

            requestFilters();

        }

    }


    private void requestFilters()
    {
        if (NetworkUtils.isNetworkAvailable())
            ApiRequests.getFilterList((AsyncHttpResponseHandler) responseHandler);
    }

    /**
     * On failure nothing is stored and the callback is not called.
     */
    ResponseCallback responseHandler = new ResponseCallback()
    {

        @Override
        public void onSuccess(int statusCode, HttpResponse response)
        {
            JSONObject mObject = response.data;
            handleFilterResponse(mObject);
        }

        @Override
        public void onFailure(int statusCode, Throwable error, String content)
        {

        }
    };



    private void handleFilterResponse(JSONObject mObject)
    {

        // The raw response is kept in preferences under "filter_info" before any merging.
        PrefsUtils.putString("filter_info",mObject.toString());

        List<FilterBean> tempList = FilterParser.parseFilters(mObject);

        FilterControl subFilterControl = FilterControl.getInstance(getContext());

        //子项过滤项的id计数（在所有过滤项中唯一）
        int k = 1;

        // Option ids run on across groups. With 3 options in group 0 and 2 in group 1, they get
        // ids 1 to 3 and 4 to 5, with parent ids 0 and 1. Groups whose options are null are
        // skipped but still use up their index i, so later groups keep their list position as
        // parent id.
        for (int i = 0; i < tempList.size(); i++)
        {

            List<SubFilterBean> subTempList = new ArrayList<SubFilterBean>();

            List<SubFilterBean> subList = tempList.get(i).getOptions();

            if (subList != null)
            {
                //循环遍历当前过滤项的所有子项过滤项
                for (int j = 0; j < subList.size(); j++)
                {
                    //设置子项过滤项的id
                    subList.get(j).setId(k++);

                    //设置子项过滤项所属过滤项（父级过滤项）
                    subList.get(j).setParentId(i);

                }

                //从本地数据库中查询当前过滤项（父级过滤项）的所有子项过滤项
                List<SubFilterBean> querySubFilter = subFilterControl.querySubFilters(i);

                //querySubFilter为当前过滤项（父级过滤项）所有子项过滤项
                if (querySubFilter != null)
                {
                    //取subList（从服务端获取）的长度，（为querySubFilter）的长度中较小者，
                    //保证循环遍历时下标不越界
                    int subListSize = subList.size();
                    int querySubFilterSize = querySubFilter.size();
                    //记录subList、querySubFilter子项过滤项个数中较小的个数
                    int flag = 0;
                    // Selections are matched by position, not by id. With 4 options from the
                    // server and 3 saved, options 0 to 2 take the saved state and option 3 keeps
                    // what the server sent. Any saved value other than "1" becomes "0".
                    if (subListSize < querySubFilterSize)
                    {
                        flag = subListSize;
                    } else
                    {
                        flag = querySubFilterSize;
                    }

                    //由querySubFilter（从本地数据库获取）获取的各子项过滤项的searchType，填充subList（从服务器获取）
                    for (int t = 0; t < flag; t++)
                    {

                        //按下标对应，沿用本地保存的选中状态
                        if (querySubFilter.get(t).getSearchType().equals("1"))
                        {
                            subList.get(t).setSearchType("1");
                        } else
                        {
                            subList.get(t).setSearchType("0");
                        }
                    }

                }

                //保证当前过滤项下至少有一个过滤子项默认选项
                if (!subList.isEmpty() && !hasDefaultSelected(subList))
                {
                    subList.get(0).setSearchType("1");
                }

                // subTempList is a fresh list per group, so each insertFilters call gets only this
                // group's options.
                subTempList.clear();

                subTempList.addAll(subList);

                subFilterControl.insertFilters(subTempList);
            }
        }

        //过滤项加载完成的回调；界面关闭时回调已清空
        if (callback != null)
        {
            // Fires after all groups are written, including when the parsed list is empty.
            callback.onFilterUpdated();
        }
    }


    /**
     * 判断当前过滤项的子项过滤项中是否有被默认选中项
     */
    private boolean hasDefaultSelected(List<SubFilterBean> subList)
    {

        // Returns true at the first option whose searchType is "1"; an empty list gives false.
        for (int i = 0; i < subList.size(); i++)
        {

            if (subList.get(i).getSearchType().equals("1"))
                return true;

        }

        return false;
    }


    private Context getContext()
    {
        // Application context, so the long-lived singleton holds no activity.
        return MainApplication.getAppContext();
    }

}
