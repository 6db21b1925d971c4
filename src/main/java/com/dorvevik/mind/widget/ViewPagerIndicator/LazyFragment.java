package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.util.AppUtils;

/**
 * A fragment that builds its content only when the user first sees it. In a pager of
 * IndicatorViewPager, pages other than the current one get an empty frame; when a page becomes
 * the current one (setUserVisibleHint(true)), onCreateViewLazy runs, where the subclass calls
 * setContentView and finds its views with findViewById. Outside a pager it is built at once.
 * onDestroyViewLazy is called when a built view is destroyed.
 * <p>
 * The helpers below (progress bar, login state, routing, animated starts) go to the host
 * activity when it is a Ui.BaseUi.BaseFragmentActivity, and do nothing (or return null/false)
 * otherwise.
 */
public class LazyFragment extends Fragment {

	private FrameLayout rootLayout;
	private View contentView;
	private LayoutInflater inflater;
	private Bundle savedInstanceState;
	private boolean isInit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.savedInstanceState = savedInstanceState;
		rootLayout = new FrameLayout(inflater.getContext());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (getUserVisibleHint()) {
			initLazy();
		}
		return rootLayout;
	}

	private void initLazy() {
		isInit = true;
		onCreateViewLazy(savedInstanceState);
		onVisibleLazy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (rootLayout == null) {
			return;
		}
		if (isVisibleToUser && !isInit) {
			initLazy();
		} else if (isInit) {
			if (isVisibleToUser) {
				onVisibleLazy();
			} else {
				onInvisibleLazy();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isInit && getUserVisibleHint()) {
			onVisibleLazy();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isInit) {
			onDestroyViewLazy();
		}
		isInit = false;
		rootLayout = null;
		contentView = null;
	}

	/** Builds the content; called once the fragment is first visible. */
	protected void onCreateViewLazy(Bundle savedInstanceState) {
	}

	/** The built content is being destroyed. */
	protected void onDestroyViewLazy() {
	}

	/** The built fragment became visible (first build, page selected or resumed). */
	protected void onVisibleLazy() {
	}

	/** The built fragment is no longer the current page. */
	protected void onInvisibleLazy() {
	}

	/** Whether onCreateViewLazy has run for the current view. */
	public boolean isLazyInit() {
		return isInit;
	}

	public void setContentView(int layoutResID) {
		if (rootLayout == null) {
			return;
		}
		setContentView(inflater.inflate(layoutResID, rootLayout, false));
	}

	public void setContentView(View view) {
		if (rootLayout == null) {
			return;
		}
		rootLayout.removeAllViews();
		rootLayout.addView(view);
		contentView = view;
	}

	public View getContentView() {
		return contentView;
	}

	/** Finds a view of the content; null before the content was set. */
	public View findViewById(int id) {
		if (contentView != null) {
			return contentView.findViewById(id);
		}
		return rootLayout == null ? null : rootLayout.findViewById(id);
	}

	protected BaseFragmentActivity getHostActivity() {
		return getActivity() instanceof BaseFragmentActivity ? (BaseFragmentActivity) getActivity() : null;
	}

	protected DBUser getDBUser() {
		BaseFragmentActivity host = getHostActivity();
		return host == null ? null : host.getDbUser();
	}

	protected boolean isLogIn() {
		BaseFragmentActivity host = getHostActivity();
		if (host == null) {
			return false;
		}
		Boolean login = host.isLogin();
		return login != null && login;
	}

	protected void showProgressBar() {
		BaseFragmentActivity host = getHostActivity();
		if (host != null) {
			host.showProgressBar();
		}
	}

	protected void showProgressBar_style() {
		BaseFragmentActivity host = getHostActivity();
		if (host != null) {
			host.showProgressBar_style();
		}
	}

	protected void hideProgressBar() {
		BaseFragmentActivity host = getHostActivity();
		if (host != null) {
			host.hideProgressBar();
		}
	}

	protected boolean isProgressBarShown() {
		BaseFragmentActivity host = getHostActivity();
		return host != null && host.isProgressBarShown();
	}

	/** Opens an app link through the host's router. */
	protected void nativeActivity(Context context, String uri) {
		BaseFragmentActivity host = getHostActivity();
		if (host != null) {
			host.nativeActivity(context, uri);
		}
	}

	/** Starts an activity with the host's slide-from-right animation. */
	protected void startAnimatedActivity(Intent intent) {
		BaseFragmentActivity host = getHostActivity();
		if (host != null) {
			host.startAnimatedActivity(intent);
		} else {
			startActivity(intent);
		}
	}

	/** Starts an activity with one of the host's slide animations (BaseFragmentActivity.SLIDE_*). */
	protected void startAnimatedActivity(Intent intent, int slideAnim) {
		BaseFragmentActivity host = getHostActivity();
		if (host != null) {
			host.startAnimatedActivity(intent, slideAnim);
		} else {
			startActivity(intent);
		}
	}

	public void showToast(String text) {
		AppUtils.showToast(text);
	}
}
