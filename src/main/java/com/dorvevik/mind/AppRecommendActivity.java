/*
 * Shows a paged list of recommended apps that are not installed, and lets each row download,
 * cancel or install its app's apk. Pages come from ApiClient.getAppRecommend through
 * RecommendLoadCallback, which drops installed packages, appends the rest to apps and creates or
 * refreshes the adapter. A touch listener on the scroll view asks for the next page when the
 * finger lifts at the bottom. Each row's state lives in itemStates under the app id (0 can
 * download, 1 downloading, 2 downloaded), and downloadTasks keeps the ImageDownloadTask per id so
 * later taps can cancel it or reuse its file.
 */
package com.dorvevik.mind;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ScrollView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.task.ImageDownloadTask;
import com.dorvevik.mind.entity.AppRecommendEntity;
import com.dorvevik.mind.utils.InstalledAppsHelper;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyListView;
import com.dorvevik.stats.common.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AppRecommendActivity extends BaseActivity {
	/**
	 * Every loaded page, appended in load order; the adapter reads this list directly by position.
	 */
	ArrayList apps = new ArrayList();
	MyListView listView;
	/**
	 * Zero-based page index sent to the server; the touch listener raises it before a load and a
	 * failed load lowers it again.
	 */
	int page = 0;
	RecommendListAdapter adapter;
	/**
	 * App id to row state 0, 1 or 2; filterApps seeds 0 for every app it keeps, so each listed app
	 * has an entry.
	 */
	HashMap itemStates = new HashMap();
	/**
	 * Computed once when the class loads; every apk download is written under this folder.
	 */
	private static final String APP_RECOMMEND_DIR = Environment.getExternalStorageDirectory().toString() + "/365shengri/AppRecommend/";
	/**
	 * Cleared when a page returns fewer than 20 entries, after which the touch listener requests
	 * no more pages.
	 */
	boolean hasMore = true;
	/**
	 * App id to its latest ImageDownloadTask; a new download for the same id replaces the entry, a
	 * cancel leaves it in place.
	 */
	HashMap downloadTasks = new HashMap();
	/**
	 * True from the callback's onStart until success or failure, so a second page is not requested
	 * while one is in flight.
	 */
	boolean loading;
	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it.
		setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setTitle("精品应用");
		setContentView(R.layout.app_recommend_layout);
		listView = (MyListView) findViewById(R.id.list);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnTouchListener(new RecommendTouchListener(this));
		// Loads page 0; later pages come only from RecommendTouchListener.
		loadApps();
	}

	public void loadApps() {
		// Asks for 20 apps of the current page; the same 20 is the full-page test in
		// RecommendLoadCallback.success, so both must change together.
		ApiClient.getAppRecommend(AppInfo.getClientId(MyApplication.getInstance().getApplicationContext()), page, 20, new RecommendLoadCallback(this));
	}

	/**
	 * Keeps the entries whose package is not installed, in their original order, and sets each
	 * kept id to state 0, resetting an id that was already known. Example: 20 fetched with 3
	 * installed returns 17.
	 */
	public ArrayList filterApps(ArrayList entities) {
		ArrayList installed = InstalledAppsHelper.getInstalledPackages(this);
		ArrayList retList = new ArrayList();
		for (int i = 0; i < entities.size(); i++) {
			AppRecommendEntity app = (AppRecommendEntity) entities.get(i);
			if (!installed.contains(app.getPackageName())) {
				retList.add(app);
				itemStates.put(app.getId(), 0);
			}
		}
		return retList;
	}

	public void onItemClick(RecommendViewHolder holder, AppRecommendEntity app) {
		// Unboxing needs an entry for this id; filterApps guarantees one for every app the adapter
		// shows.
		int state = (Integer) itemStates.get(app.getId());
		if (state == 0) {
            /*
             * 开始下载应用，替换状态
             */
			itemStates.put(app.getId(), 1);
			updateItemState(1, holder);
			ImageDownloadTask task = new ImageDownloadTask(app.getUrl(), APP_RECOMMEND_DIR, app.getFileName(), new DownloadProgressCallback(this, holder, app));
			task.execute();
			downloadTasks.put(app.getId(), task);
		} else if (state == 1) {
            /*
             * 取消下载
             */
			ImageDownloadTask task = (ImageDownloadTask) downloadTasks.get(app.getId());
			// Cancels the stored task for this id and puts the row back to the download button.
			task.cancel(true);
			updateItemState(0, holder);
			itemStates.put(app.getId(), 0);
		} else if (state == 2) {
            /*
             * 调用安装页面
             */
			ImageDownloadTask task = (ImageDownloadTask) downloadTasks.get(app.getId());
			// Uses the file the finished task reports, so a repeat tap installs again without
			// downloading.
			File file = task.getResultFile();
			itemStates.put(app.getId(), 2);
			updateItemState(2, holder);
			if (app != null) {
				installApk(file);
			}
		}
	}

	/**
	 * Picks which of button and progress bar is visible and the button's label; a number other
	 * than 0, 1 or 2 leaves the row untouched.
	 */
	public void updateItemState(int state, RecommendViewHolder holder) {
		switch (state) {
			case 0:
				holder.progressBar.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setText("下载");
				break;
			case 1:
				holder.actionButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.actionButton.setText("安装");
				break;
		}
	}

	/**
	 * Opens the system package installer on the file; it starts from the application context,
	 * which is why FLAG_ACTIVITY_NEW_TASK is added, and nothing happens if no app can handle the
	 * intent.
	 */
	public void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			MyApplication.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

	/** One row: the app's name, its download button and the progress shown while it loads. */
	static class RecommendViewHolder {
		android.widget.TextView nameText;
		android.widget.Button actionButton;
		android.widget.ProgressBar progressBar;
	}

	/** The apps not installed yet; a row's button downloads, cancels or installs (onItemClick). */
	static class RecommendListAdapter extends android.widget.BaseAdapter {
		final AppRecommendActivity a;

		RecommendListAdapter(AppRecommendActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.apps.size();
		}

		@Override
		public Object getItem(int position) {
			return a.apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			final RecommendViewHolder holder;
			if (convertView == null) {
				android.widget.LinearLayout row = new android.widget.LinearLayout(a);
				row.setGravity(android.view.Gravity.CENTER_VERTICAL);
				// Twelve density-independent pixels in screen pixels; at density 2.0 that is 24 px
				// on each side.
				int pad = (int) (12 * a.getResources().getDisplayMetrics().density);
				row.setPadding(pad, pad, pad, pad);
				holder = new RecommendViewHolder();
				holder.nameText = new android.widget.TextView(a);
				// Zero width with weight 1 gives the name all the width the button and progress
				// bar leave over.
				row.addView(holder.nameText, new android.widget.LinearLayout.LayoutParams(0,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				holder.actionButton = new android.widget.Button(a);
				row.addView(holder.actionButton);
				holder.progressBar = new android.widget.ProgressBar(a);
				row.addView(holder.progressBar);
				// The holder travels with the row, so a recycled row skips building its views
				// again.
				row.setTag(holder);
				convertView = row;
			} else {
				holder = (RecommendViewHolder) convertView.getTag();
			}
			final AppRecommendEntity app = (AppRecommendEntity) a.apps.get(position);
			holder.nameText.setText(app.getFileName());
			Integer state = (Integer) a.itemStates.get(app.getId());
			// The state is applied on every bind because a recycled row may still show another
			// app's button or bar; a missing entry counts as 0.
			a.updateItemState(state == null ? 0 : state, holder);
			// The listener is replaced on each bind so the button acts on the app now in this row,
			// not the one it showed before.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.onItemClick(holder, app);
				}
			});
			return convertView;
		}
	}

	/** A page of recommended apps: the installed ones are left out. */
	static class RecommendLoadCallback extends com.dorvevik.mind.api.ApiCallback {
		final AppRecommendActivity a;

		RecommendLoadCallback(AppRecommendActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.loading = true;
		}

		@Override
		public void success(Object obj) {
			a.loading = false;
			ArrayList list = (ArrayList) obj;
			// Judged from the server's count before filtering: 20 returned means more may follow,
			// 13 ends paging even if all 13 survive the filter.
			a.hasMore = list.size() >= 20;
			a.apps.addAll(a.filterApps(list));
			// The adapter is created on the first successful page and only notified for later
			// pages.
			if (a.adapter == null) {
				a.adapter = new RecommendListAdapter(a);
				a.listView.setAdapter(a.adapter);
			} else {
				a.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.loading = false;
			// Undoes the increment made before the request so the next attempt asks for the same
			// page; page 0 is left at 0.
			if (a.page > 0) {
				a.page--;
			}
			a.showShortToast(msg);
		}
	}

	/** Lifting the finger at the bottom of the page loads the next page. */
	static class RecommendTouchListener implements View.OnTouchListener {
		final AppRecommendActivity a;

		RecommendTouchListener(AppRecommendActivity a) {
			this.a = a;
		}

		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_UP && a.hasMore && !a.loading) {
				View content = a.scrollView.getChildAt(0);
				// At the bottom when the scroll offset plus the visible height reaches the child's
				// height: content 3000, height 1200, scrollY 1800 gives 3000 >= 3000 and loads.
				if (content != null && a.scrollView.getScrollY() + a.scrollView.getHeight() >= content.getHeight()) {
					a.page++;
					a.loadApps();
				}
			}
			// Returns false so the scroll view still receives and handles the touch.
			return false;
		}
	}

	/** The download of one app: its row turns to "install" when the file is saved. */
	static class DownloadProgressCallback extends ImageDownloadTask.ImageDownloadTaskListener {
		final AppRecommendActivity a;
		final RecommendViewHolder holder;
		final AppRecommendEntity app;

		DownloadProgressCallback(AppRecommendActivity a, RecommendViewHolder holder, AppRecommendEntity app) {
			this.a = a;
			this.holder = holder;
			this.app = app;
		}

		@Override
		public void onProgress(int percent) {
			holder.progressBar.setProgress(percent);
		}

		@Override
		public void onFileSaved(File file) {
			// State 2 makes a later tap install this saved file instead of downloading again.
			a.itemStates.put(app.getId(), 2);
			a.updateItemState(2, holder);
			a.installApk(file);
		}

		@Override
		public void onFailed(String msg) {
			// Back to state 0 so the next tap retries the download.
			a.itemStates.put(app.getId(), 0);
			a.updateItemState(0, holder);
			a.showShortToast(msg);
		}
	}
}
