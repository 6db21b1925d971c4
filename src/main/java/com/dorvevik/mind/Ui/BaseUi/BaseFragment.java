/*
 * Base class for platform fragments that forwards database, application, user and progress-bar
 * access to the host activity when it is a BaseFragmentActivity, and starts other activities with
 * slide transitions. Each host lookup checks getActivity() and the host's type first. It returns
 * null or false, or does nothing, while the fragment is detached or hosted by another activity
 * type, so callers must handle those results. An animated start writes enter and exit animator ids
 * into the intent as extras, reads them back, starts the activity, then applies them with
 * overridePendingTransition on the host.
 */
package com.dorvevik.mind.Ui.BaseUi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.util.AppUtils;

public class BaseFragment extends Fragment {

	/**
	 * Extra keys under which putAnimExtras stores the animator ids; startActivityWithAnimation
	 * reads the same keys back from the same intent, so both methods depend on these values
	 * matching.
	 */
	private final String enterAnimKey = "ENTER_ANIM_KEY";
	private final String exitAnimKey = "EXIT_ANIM_KEY";

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Maps an animation code to an enter/exit animator pair: 0 is slide_left_in with
	 * slide_right_out, 1 is slide_right_in with slide_left_out, 2 is slide_top_in with
	 * slide_bottom_out, 4 is slide_bottom_in with slide_top_out, and 8 is slide_bottom_in with
	 * slide_none. Any other code adds no extras.
	 */
	private void putAnimExtras(Intent intent, int animationType) {
		switch (animationType) {

		case 0:
			intent.putExtra(enterAnimKey,
					R.animator.animated_activity_slide_left_in);
			intent.putExtra(exitAnimKey,
					R.animator.animated_activity_slide_right_out);
			break;

		case 1:
			intent.putExtra(enterAnimKey,
					R.animator.animated_activity_slide_right_in);
			intent.putExtra(exitAnimKey,
					R.animator.animated_activity_slide_left_out);
			break;

		case 4:
			intent.putExtra(enterAnimKey,
					R.animator.animated_activity_slide_bottom_in);
			intent.putExtra(exitAnimKey,
					R.animator.animated_activity_slide_top_out);
			break;

		case 2:
			intent.putExtra(enterAnimKey,
					R.animator.animated_activity_slide_top_in);
			intent.putExtra(exitAnimKey,
					R.animator.animated_activity_slide_bottom_out);
			break;

		case 8:
			intent.putExtra(enterAnimKey,
					R.animator.animated_activity_slide_bottom_in);
			intent.putExtra(exitAnimKey,
					R.animator.animated_activity_slide_none);
			break;
		}
	}

	/* fast find view. no force cast <VIEWTYPE> */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewSafely(int id) {
		// When getView() is null, before onCreateView or after the view is destroyed, the call
		// throws; the exception is printed and null is returned. Because T is erased, a wrong view
		// type fails with ClassCastException at the caller's assignment, not inside this try.
		T v = null;
		try {

			v = (T) getView().findViewById(id);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	protected IDatabaseManager getDatabaseManager() {

		// Returns null while detached, or when the host is any other activity type.
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).getDatabaseManager();

		return null;

	}

	protected MindApplication getMindApplication() {

		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).getMindApplication();

		return null;

	}

	public void startActivityWithAnim(Intent intent) {

		// Request code -1 selects a plain startActivity, and code 1 selects the slide_right_in /
		// slide_left_out pair.
		startActivityWithAnimation(intent, -1, 1);

	}



	public void startActivityWithAnimation(Intent intent, int requestCode,
										   int animation) {

		// Example: animation 1 sets both extras, so enterAnim becomes the slide_right_in id. With
		// an unmapped code such as 3, both reads fall back to 0 and no transition animation is
		// played, unless the intent already carries these keys from an earlier call.
		putAnimExtras(intent, animation);

		int enterAnim = intent.getIntExtra(enterAnimKey, 0);
		int exitAnim = intent.getIntExtra(exitAnimKey, 0);

		// -1 means no result is wanted. Any other code goes through startActivityForResult, so
		// this fragment's onActivityResult receives the answer.
		if (requestCode == -1) {
			startActivity(intent);

		} else {
			startActivityForResult(intent, requestCode);

		}

		// getActivity() is used without a check, so this method must only be called while the
		// fragment is attached. The override affects the start issued just above.
		getActivity().overridePendingTransition(enterAnim, exitAnim);
	}

	public void showToast(int resId) {

		// getString needs an attached fragment, so a detached fragment drops the toast silently
		// instead of throwing.
		if (getActivity() != null)
			showToast(getString(resId));

	}

	public void showToast(String string) {
		AppUtils.showToast(string);
	}

	protected DBUser getDbUser() {

		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).getDbUser();

		return null;
	}

	protected void hideProgressBar() {

		// Like the other progress-bar calls below, this does nothing, or returns false, unless the
		// host is a BaseFragmentActivity.
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			((BaseFragmentActivity) getActivity()).hideProgressBar();
	}

	protected void showProgressBar() {

		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			((BaseFragmentActivity) getActivity()).showProgressBar();

	}

	protected boolean isProgressBarShown() {

		if (getActivity() != null
				&& getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).isProgressBarShown();

		return false;
	}
	/*
	 * Names the fragments of this package call for the accessors above: the same host lookups,
	 * so they read null, false or nothing while the fragment is not hosted by a
	 * BaseFragmentActivity.
	 */
	protected DBUser getDBUser() {
		return getDbUser();
	}

	protected DBUser getDbUser3() {
		return getDbUser();
	}

	protected IDatabaseManager getDatabaseManager2() {
		return getDatabaseManager();
	}

	protected MindApplication getMindApplication2() {
		return getMindApplication();
	}

	protected void showProgressBar3() {
		showProgressBar();
	}

	protected void hideProgressBar3() {
		hideProgressBar();
	}

	protected boolean isProgressBarShown3() {
		return isProgressBarShown();
	}

	/** False unless hosted by a BaseFragmentActivity with a logged-in user. */
	protected boolean isLogIn() {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).isLogin();
		return false;
	}

	/** Opens an app link through the host's router; does nothing when not hosted by one. */
	protected void nativeActivity(Activity context, String uri) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			((BaseFragmentActivity) getActivity()).nativeActivity(context, uri);
	}

	/** Starts through the host, with its slide-from-right animation. */
	protected void startAnimatedActivity(Intent intent) {
		// When there is no BaseFragmentActivity host, the fragment's own type 1 start is used, so
		// the same transition still plays.
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			((BaseFragmentActivity) getActivity()).startAnimatedActivity(intent);
		else
			startActivityWithAnim(intent);
	}

	/**
	 * Starts for a result through the fragment, so onActivityResult of this fragment receives
	 * it, with the same type 1 animation as the host uses.
	 */
	protected void startAnimatedActivityForResult(Intent intent, int requestCode) {
		startActivityWithAnimation(intent, requestCode, 1);
	}
}
