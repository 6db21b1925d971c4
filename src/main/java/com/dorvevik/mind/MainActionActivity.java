/*
 * Runs the home activity on top of BaseMainActivity. On create it compares stored timestamps to
 * start cache cleanup and update checks. It fetches the start-up config, registers a login-state
 * callback, and passes stored operations, birthday, uid and level to analytics. The config
 * callback may build a floating ad popup, which is shown once its image loads and is marked as
 * shown in PrefUtils when closed or tapped. onResume sets MyApplication's logged-in flag to false
 * and onUserLeaveHint sets it to true; onResume also reloads app data when the birth-date level
 * changes. Back press clears caches and opens the launcher instead of finishing.
 */
package com.dorvevik.mind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.analytics.Analytics;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.PushEvent;
import com.dorvevik.mind.core.BirthDate;
import com.dorvevik.mind.dao.CacheCleanTask;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.dao.UpdateCheckTask;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.FloatingAdEntity;
import com.dorvevik.mind.entity.PushAction;
import com.dorvevik.mind.entity.PushContent;
import com.dorvevik.mind.fragement.BaseHomeFragment;
import com.dorvevik.mind.image.ImageLoader2;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.AsyncTaskRunner;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.LoginStateListeners;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.Timer;

public class MainActionActivity extends BaseMainActivity {
	final private String tagName = "mainAction";
	private Timer timer;
	private Toast toast;

	/**
	 * Does nothing unless both the toast and the timer are set.
	 */
	public void cancelToastAndTimer() {
		if ((toast != null) && (timer != null)) {
			toast.cancel();
			timer.cancel();
		}
	}

	/**
	 * Static, so it is shared by every instance and outlives a recreated activity within the
	 * process.
	 */
	public static int currentTab = 0;
	BaseHomeFragment homeFragment;
	BaseHomeFragment secondFragment;
	BaseHomeFragment thirdFragment;
	BaseHomeFragment fourthFragment;
	private ApiCallback initCallback = new InitCallback(MainActionActivity.this);
	PopupWindow adPopup;

	/**
	 * Builds the popup only for an ad with a non-blank image URL that is not yet marked as shown.
	 * The image is screen width / 1.46 wide and that width × 1.485 tall; for example, 1080 px
	 * gives 739 × 1097. The popup is not displayed here; AdImageCallback shows it once the image
	 * loads.
	 */
	public void showAdPopup(FloatingAdEntity adInfo) {
		if (null != adInfo
				&& !StringUtils.isBlank(adInfo.getImageUrl())
				&& !PrefUtils.isAdShown(MainActionActivity.this)) {
			LayoutInflater inflater = this.getLayoutInflater();
			View layout = inflater.inflate(R.layout.main_home_ad, null);
			adPopup = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			adPopup.setAnimationStyle(R.style.PopupBottomAnimation);
			adPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.ad_image_view);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = (int) (AppUtils
					.getScreenWidth((Context) MainActionActivity.this) / 1.46);
			layoutParams.height = (int) (layoutParams.width * 1.485);
			imageView.setLayoutParams(layoutParams);
			layout.findViewById(R.id.cancel_button).setOnClickListener(
					new AdCloseListener(MainActionActivity.this));

			imageView.setOnClickListener(new AdClickListener(MainActionActivity.this,adInfo));

			ImageLoader2.getInstance().loadImage(adInfo.getImageUrl(),
					new AdImageCallback(MainActionActivity.this,imageView));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 cancels the toast and timer whatever the result code.
		if (requestCode == 101) {
			cancelToastAndTimer();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cache and update checks run before initData, which calls checkUpdateTime again after
		// starting the other work.
		checkCacheExpiry();
		checkUpdateTime();
		initData();
	}

	private void initData() {
		ApiClient.fetchInitConfig(false, initCallback);
		LoginStateListeners.register(loginCallback);
		// Operations are passed before Analytics.init; the user profile and level are set after
		// it.
		Analytics.setOperations(getApplicationContext(), DaoManager.getInstance().query(QueryType.OPER_ALL));
		Analytics.init(getApplicationContext());
		Birthday birthday = PrefUtils.getBirthday(getApplicationContext());
		Analytics.setUserProfile(getApplicationContext(), birthday.getYear(),
				birthday.getMonth(), birthday.getDay(),
				birthday.getCalendarType(),
				PrefUtils.getUid(getApplicationContext()));
		String levelStr = PrefUtils.getUserLevel(getApplicationContext());
		Analytics.setLevel(getApplicationContext(),
				TextUtils.isEmpty(levelStr) ? -1 : Integer.valueOf(levelStr));
		// Pending sync is set before the runner starts. LoginActivity.finishAndRedirect reads this
		// flag together with the logged-in flag.
		MyApplication.getInstance().setPendingSync(true);
		new AsyncTaskRunner(null).start();
		checkUpdateTime();
		PushAgent.getInstance(MainActionActivity.this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLevel();
		// Cleared on every resume and set in onUserLeaveHint, so it is true only between a
		// user-initiated leave and the next resume.
		MyApplication.getInstance().setLoggedIn(false);
		AppUtils.initSystemBar(MainActionActivity.this);

		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(pageName);
	}

	private int lastLevel = 0;
	boolean levelChecked = false;
	private ApiCallback loginCallback = new LoginCallback(MainActionActivity.this);

	/**
	 * Builds a confirm dialog from the push content. Each button text stays null unless its action
	 * has non-blank text, and both listeners receive the action, which may be null.
	 */
	@SuppressWarnings("deprecation")
	private void handlePushEvent(PushEvent event) {
		PushContent pushContent = event.getContent();
		final PushAction positiveAction = pushContent.getPositiveAction();
		final PushAction negativeAction = pushContent.getNegativeAction();

		String title = pushContent.getTitle();
		String message = pushContent.getMessage();
		String okText = null;
		if (null != positiveAction
				&& !StringUtils.isBlank(positiveAction.getText())) {
			okText = positiveAction.getText();
		}
		String otherText = null;
		if (null != negativeAction
				&& !StringUtils.isBlank(negativeAction.getText())) {
			otherText = negativeAction.getText();
		}
		DialogUtils.showConfirmDialog(MainActionActivity.this, title, message, okText,
				new PushActionListener(MainActionActivity.this,positiveAction), otherText,
				new PushSecondListener(MainActionActivity.this,negativeAction));
	}

	/**
	 * Compares the current level with the last one seen, which starts at 0. A change resets
	 * levelChecked and reloads app data; level 0 on the first resume reloads nothing.
	 */
	private void refreshLevel() {
		int level = BirthDate.getInstance().getLevel();
		if (lastLevel != level) {
			levelChecked = false;
			lastLevel = level;
			MyApplication.getInstance().loadData();
		}
	}

	String pageName = "MainFrameActivity";
	long lastCheckTime = 0;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginStateListeners.unregister(loginCallback);
	}

	public boolean leaving = false;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		((MyApplication) getApplication()).setLoggedIn(true);
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	/**
	 * Clears app caches, then opens the launcher's home screen. This activity is not finished and
	 * stays in its task.
	 */
	public void goHome() {
		MyApplication.getInstance().clearCaches();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	// Runs the cache cleanup at most once every five days
	private void checkCacheExpiry() {
		long prevTime = PrefUtils.getLastCacheTime(getApplicationContext());
		long now = System.currentTimeMillis();
		// Five days are 432,000,000 ms, and the test is strict. A stored time of 0 always starts
		// the cleanup.
		if (now - prevTime > 60l * 60l * 1000l * 24 * 5) {
			new CacheCleanTask(now).execute();
		}
	}

	// Runs the update check at most once every three days
	private void checkUpdateTime() {
		long lastSyncTime = PrefUtils.getLastSyncTime();
		long now = System.currentTimeMillis();
		// Three days are 259,200,000 ms, and the test is inclusive.
		if (now - lastSyncTime >= 60l * 60l * 1000l * 24 * 3) {
			new UpdateCheckTask().execute();
		}
	}


	/** The start-up settings: an ad that is live now is shown once over the home screen. */
	static class InitCallback extends ApiCallback {
		private final MainActionActivity activity;

		InitCallback(MainActionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void success(Object obj) {
			// Only a FloatingAdEntity result goes on; any other result, or a finishing activity,
			// is ignored.
			if (!(obj instanceof FloatingAdEntity) || activity.isFinishing()) {
				return;
			}
			FloatingAdEntity ad = (FloatingAdEntity) obj;
			long now = System.currentTimeMillis();
			// The server gives times in seconds; 0 leaves that end open.
			long start = ad.getStartTime() < 100000000000L ? ad.getStartTime() * 1000 : ad.getStartTime();
			long end = ad.getEndTime() < 100000000000L ? ad.getEndTime() * 1000 : ad.getEndTime();
			// Both ends of the window are inclusive.
			if ((start == 0 || now >= start) && (end == 0 || now <= end)) {
				activity.showAdPopup(ad);
			}
		}
	}

	/** Closing the ad marks it as shown, so it does not come back. */
	static class AdCloseListener implements View.OnClickListener {
		private final MainActionActivity activity;

		AdCloseListener(MainActionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The flag is persisted in PrefUtils, so showAdPopup skips this ad from then on.
			PrefUtils.setAdShown(activity);
			if (activity.adPopup != null) {
				activity.adPopup.dismiss();
			}
		}
	}

	/** A tap on the ad counts it, marks it as shown and closes it. */
	static class AdClickListener implements View.OnClickListener {
		private final MainActionActivity activity;
		private final FloatingAdEntity adInfo;

		AdClickListener(MainActionActivity activity, FloatingAdEntity adInfo) {
			this.activity = activity;
			this.adInfo = adInfo;
		}

		@Override
		public void onClick(View v) {
			// The event name carries the ad's id, so each ad is counted separately.
			activity.reportEvent("home_ad_click_" + adInfo.getId());
			PrefUtils.setAdShown(activity);
			if (activity.adPopup != null) {
				activity.adPopup.dismiss();
			}
		}
	}

	/** The popup opens once its picture has loaded. */
	static class AdImageCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
		private final MainActionActivity activity;
		private final ImageView imageView;

		AdImageCallback(MainActionActivity activity, ImageView imageView) {
			this.activity = activity;
			this.imageView = imageView;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
			// No popup appears when the bitmap is null, the activity is finishing, or showAdPopup
			// built no popup. Only a completed load shows it.
			if (loadedImage == null || activity.isFinishing() || activity.adPopup == null) {
				return;
			}
			imageView.setImageBitmap(loadedImage);
			activity.adPopup.showAtLocation(activity.getWindow().getDecorView(),
					android.view.Gravity.CENTER, 0, 0);
		}
	}

	/** When the stored sign-in turns out to be expired, the user is told to sign in again. */
	static class LoginCallback extends ApiCallback {
		private final MainActionActivity activity;

		LoginCallback(MainActionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void success(Object obj) {
			// A successful login-state result reloads the application's data.
			MyApplication.getInstance().loadData();
		}

		@Override
		public void onFail() {
			if (!activity.isFinishing()) {
				Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The push dialog's first button: counted by its text, the dialog closes. */
	static class PushActionListener implements android.content.DialogInterface.OnClickListener {
		private final MainActionActivity activity;
		private final PushAction action;

		PushActionListener(MainActionActivity activity, PushAction action) {
			this.activity = activity;
			this.action = action;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// The event is reported only when the action had button text; the dialog is dismissed
			// either way.
			if (action != null && !StringUtils.isBlank(action.getText())) {
				activity.reportEvent("push_dialog_positive");
			}
			dialog.dismiss();
		}
	}

	/** The push dialog's second button: counted, the dialog closes. */
	static class PushSecondListener implements android.content.DialogInterface.OnClickListener {
		private final MainActionActivity activity;
		private final PushAction action;

		PushSecondListener(MainActionActivity activity, PushAction action) {
			this.activity = activity;
			this.action = action;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Same rule as the first button: counted only when the action has text, and always
			// dismissed.
			if (action != null && !StringUtils.isBlank(action.getText())) {
				activity.reportEvent("push_dialog_negative");
			}
			dialog.dismiss();
		}
	}

}
