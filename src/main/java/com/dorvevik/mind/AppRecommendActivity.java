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
	ArrayList apps = new ArrayList();
	MyListView listView;
	int page = 0;
	RecommendListAdapter adapter;
	HashMap itemStates = new HashMap();
	private static final String APP_RECOMMEND_DIR = Environment.getExternalStorageDirectory().toString() + "/365shengri/AppRecommend/";
	boolean hasMore = true;
	HashMap downloadTasks = new HashMap();
	boolean loading;
	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setTitle("精品应用");
		setContentView(R.layout.app_recommend_layout);
		listView = (MyListView) findViewById(R.id.list);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnTouchListener(new RecommendTouchListener(this));
		loadApps();
	}

	public void loadApps() {
		ApiClient.getAppRecommend(AppInfo.getClientId(MyApplication.getInstance().getApplicationContext()), page, 20, new RecommendLoadCallback(this));
	}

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
			task.cancel(true);
			updateItemState(0, holder);
			itemStates.put(app.getId(), 0);
		} else if (state == 2) {
            /*
             * 调用安装页面
             */
			ImageDownloadTask task = (ImageDownloadTask) downloadTasks.get(app.getId());
			File file = task.getResultFile();
			itemStates.put(app.getId(), 2);
			updateItemState(2, holder);
			if (app != null) {
				installApk(file);
			}
		}
	}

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
}
