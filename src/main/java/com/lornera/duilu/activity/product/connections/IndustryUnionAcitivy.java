/*
 * Hosts the branch list fragment under a title taken from the launching intent. The intent's flag
 * is handed to the fragment, which uses it to pick the endpoint and cache key.
 */
package com.lornera.duilu.activity.product.connections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.ui.TitleView;

public class IndustryUnionAcitivy extends BaseActivity{

	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		
		Intent intent= getIntent();
		String flag=intent.getStringExtra("flag");
		String title=intent.getStringExtra("title");
		
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleText(title);
		
		IndustryUnionListFragment mFragment = (IndustryUnionListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.common_fragment);
		// A fragment already in the container, as after recreation, only has its flag updated and
		// is not added again. commitAllowingStateLoss lets the add go through even after state has
		// been saved.
		if (mFragment != null) {
			mFragment.setFlag(flag);
			return;
		}
		mFragment =new IndustryUnionListFragment();
		mFragment.setFlag(flag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.common_fragment, mFragment);
		ft.commitAllowingStateLoss();
	}
}
