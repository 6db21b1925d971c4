/*
 * Shows the group management screen by placing a GroupFragment in its container.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorvevik.mind.fragement.GroupFragment;

/**
 * 分组管理
 *
 */
public class GroupActivity extends BaseFragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		
		setTitle("分组管理");
		
		// On re-creation the fragment manager restores the existing fragment, so adding another
		// would put a duplicate on screen.
		if (savedInstanceState != null) {
			return;
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		tx.add(R.id.container, new GroupFragment());
		tx.commitAllowingStateLoss();
	}
}
