/*
 * Hosts the investor list fragment under the intent's title and passes it the intent's type and
 * flag. type selects the investor kind sent with each request, and flag picks the endpoint and
 * adapter style.
 */
package com.lornera.duilu.activity.product.connections;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.ui.TitleView;

public class InvstorListAcitvity extends BaseActivity{

	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		
		Intent intent= getIntent();
		String flag=intent.getStringExtra("flag");
		String type=intent.getStringExtra("type");
		String title=intent.getStringExtra("title");
		
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleText(title);
		
		InvstorListFragment mFragment = (InvstorListFragment) getSupportFragmentManager().findFragmentById(R.id.common_fragment);
		// An existing fragment, as after recreation, is reused and still receives the current type
		// and flag. Only a new fragment is added, with commitAllowingStateLoss so the add goes
		// through after state has been saved.
		boolean restored = mFragment != null;
		if (!restored) {
			mFragment = new InvstorListFragment();
		}
		mFragment.setType(type);
		mFragment.setFlag(flag);
		if (!restored) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.common_fragment, mFragment);
			ft.commitAllowingStateLoss();
		}
	}
}
