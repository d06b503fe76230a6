/*
 * Reports page start and end to the MobclickAgent analytics SDK on each resume and pause, using
 * the concrete subclass's simple class name as the page name. Subclasses also get short toasts
 * built on the application context captured in onCreate.
 */
package com.lornera.duilu.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
    protected String pageName;

    protected Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The name is set here, before onResume runs, so start and end events carry the same name;
        // a subclass that overrides onViewCreated without calling super leaves it null.
        pageName = this.getClass().getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    protected void showToast(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    protected void showToastResId(int resId) {
        Toast.makeText(appContext, appContext.getString(resId), Toast.LENGTH_SHORT).show();
    }
}
