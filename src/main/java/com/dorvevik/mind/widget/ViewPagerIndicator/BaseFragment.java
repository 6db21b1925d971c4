package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUser;

/**
 * The base of the list pages shown in IndicatorViewPager tabs: a LazyFragment (content built when
 * the page is first shown) with the account, loading and navigation helpers these pages use.
 * <p>
 * Build hooks: when the page is first shown, onCreateViewLazy calls, in this order, onCreateLazy,
 * onCreateContent, onLazyLoad, onInit and onCreateView(Bundle); a subclass overrides one of them
 * and calls setContentView (or setContentLayout) there. onDestroyLazy follows onDestroyViewLazy.
 * onVisible runs each time the built page becomes visible.
 * <p>
 * The user is the host's logged-in DBUser (Ui.BaseUi.BaseFragmentActivity), falling back to the
 * application's current user; getAccount, getSession, getCurrentUser, getUserInfo and getDbUser2
 * all return it, or null when nobody is logged in.
 */
public class BaseFragment extends LazyFragment {

	private static final String ENTER_ANIM_KEY = "ENTER_ANIM_KEY";
	private static final String EXIT_ANIM_KEY = "EXIT_ANIM_KEY";

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		onCreateLazy(savedInstanceState);
		onCreateContent(savedInstanceState);
		onLazyLoad(savedInstanceState);
		onInit(savedInstanceState);
		onCreateView(savedInstanceState);
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
		onDestroyLazy();
	}

	@Override
	protected void onVisibleLazy() {
		super.onVisibleLazy();
		onVisible();
	}

	protected void onCreateLazy(Bundle savedInstanceState) {
	}

	protected void onCreateContent(Bundle savedInstanceState) {
	}

	protected void onLazyLoad(Bundle savedInstanceState) {
	}

	protected void onInit(Bundle savedInstanceState) {
	}

	protected void onCreateView(Bundle savedInstanceState) {
	}

	protected void onDestroyLazy() {
	}

	protected void onVisible() {
	}

	public void setContentLayout(int layoutResID) {
		setContentView(layoutResID);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/** Like findView, but null instead of an exception while there is no view. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewSafely(int id) {
		try {
			return (T) findViewById(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	protected Context getHostContext() {
		return getActivity();
	}

	protected MindApplication getApp() {
		Activity activity = getActivity();
		if (activity != null && activity.getApplication() instanceof MindApplication) {
			return (MindApplication) activity.getApplication();
		}
		return MindApplication.getInstance();
	}

	protected DBUser getDbUser2() {
		BaseFragmentActivity host = getHostActivity();
		DBUser user = host == null ? null : host.getDbUser();
		if (user == null) {
			MindApplication app = getApp();
			if (app != null) {
				user = app.getCurrentUser();
			}
		}
		return user;
	}

	protected DBUser getAccount() {
		return getDbUser2();
	}

	protected DBUser getSession() {
		return getDbUser2();
	}

	protected DBUser getCurrentUser() {
		return getDbUser2();
	}

	protected DBUser getUserInfo() {
		return getDbUser2();
	}

	/**
	 * The logged-in user, whose token the favourite requests send (FavouriteUtils takes the user,
	 * not the token string); null when nobody is logged in.
	 */
	protected DBUser getUserToken() {
		return getDbUser2();
	}

	protected boolean isLogin() {
		return isLogIn();
	}

	protected boolean isUserLoggedIn() {
		return isLogIn();
	}

	protected void showLoading() {
		showProgressBar();
	}

	protected void hideLoading() {
		hideProgressBar();
	}

	protected void dismissLoading() {
		hideProgressBar();
	}

	protected boolean isLoadingShowing() {
		return isProgressBarShown();
	}

	public void showMessage(String message) {
		showToast(message);
	}

	/** Starts an activity, sliding in from the right. */
	public void openActivity(Intent intent) {
		startActivityWithAnimation(intent, -1, BaseFragmentActivity.SLIDE_FROM_RIGHT);
	}

	/** Starts an activity for a result delivered to this fragment, sliding in from the right. */
	public void openActivityForResult(Intent intent, int requestCode) {
		startActivityWithAnimation(intent, requestCode, BaseFragmentActivity.SLIDE_FROM_RIGHT);
	}

	public void startActivityWithAnim(Intent intent) {
		startActivityWithAnimation(intent, -1, BaseFragmentActivity.SLIDE_FROM_RIGHT);
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode) {
		startActivityWithAnimation(intent, requestCode, BaseFragmentActivity.SLIDE_FROM_RIGHT);
	}

	/** Starts for a result delivered to this fragment, without animation. */
	public void startActivityWithRequestCode(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts an activity (for a result when requestCode is not -1, delivered to this fragment)
	 * with a slide animation: BaseFragmentActivity.SLIDE_FROM_LEFT (0), _RIGHT (1), _TOP (2),
	 * _BOTTOM (4) or SLIDE_FROM_BOTTOM_IOS_STYLE (8); other values start without animation.
	 */
	public void startActivityWithAnimation(Intent intent, int requestCode, int animation) {
		int enter = 0;
		int exit = 0;
		switch (animation) {
		case BaseFragmentActivity.SLIDE_FROM_LEFT:
			enter = R.animator.animated_activity_slide_left_in;
			exit = R.animator.animated_activity_slide_right_out;
			break;
		case BaseFragmentActivity.SLIDE_FROM_RIGHT:
			enter = R.animator.animated_activity_slide_right_in;
			exit = R.animator.animated_activity_slide_left_out;
			break;
		case BaseFragmentActivity.SLIDE_FROM_TOP:
			enter = R.animator.animated_activity_slide_top_in;
			exit = R.animator.animated_activity_slide_bottom_out;
			break;
		case BaseFragmentActivity.SLIDE_FROM_BOTTOM:
			enter = R.animator.animated_activity_slide_bottom_in;
			exit = R.animator.animated_activity_slide_top_out;
			break;
		case BaseFragmentActivity.SLIDE_FROM_BOTTOM_IOS_STYLE:
			enter = R.animator.animated_activity_slide_bottom_in;
			exit = R.animator.animated_activity_slide_none;
			break;
		default:
			break;
		}
		// The started activity reads these to play the reverse animation when it finishes.
		intent.putExtra(ENTER_ANIM_KEY, enter);
		intent.putExtra(EXIT_ANIM_KEY, exit);
		if (requestCode == -1) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
		if (getActivity() != null) {
			getActivity().overridePendingTransition(enter, exit);
		}
	}
}
