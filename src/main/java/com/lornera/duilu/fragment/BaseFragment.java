/*
 * Base fragment that reports page start and end to the analytics agent under the subclass's simple
 * class name and keeps the application context for toasts.
 */
package com.lornera.duilu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    protected Context context;
    protected String pageName;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here, ahead of onResume in the normal lifecycle, so page start and end use the same
        // name.
        pageName = getClass().getSimpleName();
        context = getActivity().getApplicationContext();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    protected void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    protected void showToastRes(int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

}
