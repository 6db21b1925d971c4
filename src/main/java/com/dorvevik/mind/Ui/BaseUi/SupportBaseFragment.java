/*
 * Support-library counterpart of BaseFragment. It forwards host services to a BaseFragmentActivity
 * and starts activities with slide animations carried as intent extras. Unlike the platform
 * version, it reads the host's databaseManager and mindApplication fields directly and accepts any
 * animation code through startActivityWithAnim. It also offers startActivityWithRequestCode, which
 * starts for a result with no transition override. Each host lookup returns null or false, or does
 * nothing, when the fragment is detached or hosted by another activity type.
 */
package com.dorvevik.mind.Ui.BaseUi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.util.AppUtils;

public class SupportBaseFragment extends Fragment {

	/**
	 * Keys written by putAnimExtras and read back in startActivityWithAnimation; both methods must
	 * use the same pair.
	 */
	private final String enterAnimKey = "ENTER_ANIM_KEY";
	private final String exitAnimKey = "EXIT_ANIM_KEY";

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Codes 0, 1, 2, 4 and 8 each pick an enter/exit animator pair, and any other code adds
	 * nothing to the intent.
	 */
	private void putAnimExtras(Intent intent, int animationType) {
		switch (animationType) {

		case 0:
			intent.putExtra(enterAnimKey, R.animator.animated_activity_slide_left_in);
			intent.putExtra(exitAnimKey, R.animator.animated_activity_slide_right_out);
			break;

		case 1:
			intent.putExtra(enterAnimKey, R.animator.animated_activity_slide_right_in);
			intent.putExtra(exitAnimKey, R.animator.animated_activity_slide_left_out);
			break;

		case 4:
			intent.putExtra(enterAnimKey, R.animator.animated_activity_slide_bottom_in);
			intent.putExtra(exitAnimKey, R.animator.animated_activity_slide_top_out);
			break;

		case 2:
			intent.putExtra(enterAnimKey, R.animator.animated_activity_slide_top_in);
			intent.putExtra(exitAnimKey, R.animator.animated_activity_slide_bottom_out);
			break;

		case 8:
			intent.putExtra(enterAnimKey, R.animator.animated_activity_slide_bottom_in);
			intent.putExtra(exitAnimKey, R.animator.animated_activity_slide_none);
			break;
		}
	}

	/* fast find view. no force cast <VIEWTYPE> */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewSafely(int id) {
		T v = null;
		try {

			// A null getView() makes this throw, so the method prints the trace and returns null.
			v = (T) getView().findViewById(id);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	public void startActivityWithAnim(Intent intent) {
		startActivityWithAnimation(intent, -1, 1);
	}

	/**
	 * Example: code 8 pairs slide_bottom_in with slide_none, so only the incoming screen moves.
	 */
	public void startActivityWithAnim(Intent intent, int animation) {
		startActivityWithAnimation(intent, -1, animation);
	}

	public void startActivityWithAnimation(Intent intent, int requestCode, int animation) {

		putAnimExtras(intent, animation);

		// If the code was unmapped, both reads return 0, meaning no animation, unless the intent
		// already holds the keys from an earlier start.
		int enterAnim = intent.getIntExtra(enterAnimKey, 0);
		int exitAnim = intent.getIntExtra(exitAnimKey, 0);

		// -1 selects a plain start; any other code makes this fragment's onActivityResult receive
		// the result.
		if (requestCode == -1) {
			startActivity(intent);

		} else {
			startActivityForResult(intent, requestCode);

		}

		// getActivity() is dereferenced unchecked, so this must run only while the fragment is
		// attached.
		getActivity().overridePendingTransition(enterAnim, exitAnim);
	}

	protected void startNativeActivity(Context context, String actionURL) {

		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			((BaseFragmentActivity) getActivity()).nativeActivity(context, actionURL);

	}

	public void showToast(String string) {
		AppUtils.showToast(string);
	}

	/**
	 * Returns a boxed Boolean; the result is false when there is no BaseFragmentActivity host.
	 */
	protected Boolean isUserLoggedIn() {

		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).isLogin();
		return false;

	}

	public void showToast(int resId) {
		// getString requires attachment, so a detached fragment skips the toast.
		if (getActivity() != null)
			showToast(getString(resId));

	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode) {
		startActivityWithAnimation(intent, requestCode, 1);
	}

	protected IDatabaseManager getDatabaseManager() {
		// Reads the host's field directly rather than a getter, so it sees whatever value the host
		// currently holds.
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).databaseManager;
		return null;
	}

	protected MindApplication getMindApplication() {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).mindApplication;
		return null;
	}

	protected DBUser getDbUser() {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity) getActivity()).getDbUser();
		return null;
	}

	protected void hideProgressBar() {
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
	 * Names the fragments call for the accessors above: the same host lookups, so they read null
	 * while the fragment is not hosted by a BaseFragmentActivity.
	 */
	protected DBUser getDbUser2() {
		return getDbUser();
	}

	protected DBUser getUser() {
		return getDbUser();
	}

	protected MindApplication getMindApplication3() {
		return getMindApplication();
	}

	/** A result start without any animation extras. */
	public void startActivityWithRequestCode(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
}
