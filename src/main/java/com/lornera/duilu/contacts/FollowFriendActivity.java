/*
 * Shows the followed-friends screen by setting its layout, with no further behavior of its own.
 */
package com.lornera.duilu.contacts;

import android.os.Bundle;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;

public class FollowFriendActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_friends);
	}

}
