/*
 * A placeholder screen that only shows a spinning loading image, starting from the moment its view
 * is created. The other overrides forward lifecycle and visibility changes to VdsAgent after the
 * superclass call. onActivityCreated and onDestroy add nothing beyond the superclass.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.R;
import com.dorvevik.mind.utils.CustomInterpolator;

@Instrumented
public class EmptyFragment extends Fragment{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the rotation uses the shared rotate_anim with
		// CustomInterpolator(1), as CouponFragment does.
		View v = inflater.inflate(R.layout.fragment_empty, null);
		ImageView loadingImg = (ImageView) v.findViewById(R.id.loadingImg);
		Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
		CustomInterpolator interpolator = new CustomInterpolator(1);
		rotateAnim.setInterpolator(interpolator);
		// Started once per view creation; nothing in this class stops it.
		loadingImg.startAnimation(rotateAnim);
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

}
