/*
 * Settles a sync when both the device and the cloud hold birthday records. BackupLoadTask reads
 * the local records off the main thread, shows their count and only then binds the two buttons.
 * Keep runs ProgressHelper.backup and then restore; Clear asks first, deletes every local record
 * and then restores. A successful restore calls onSyncComplete, which saves the sync state,
 * broadcasts sync_over and returns to the main screen; dataChanged tells onDestroy whether local
 * data was altered without a finished restore.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ProgressHelper;

import java.util.ArrayList;

public class BackupActivity extends BaseActivity {
	ArrayList localBirthdays;
	ArrayList cloudBirthdays;
	TextView titleView;
	boolean checkAll;
	/**
	 * True once a backup succeeds or local records are deleted, false again after a successful
	 * restore.
	 */
	boolean dataChanged;
	ArrayList pendingItems;
	private final String confirmMessage = "确定清空并删除本地生日信息(无法恢复哦),然后将云端信息同步至本地吗?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_layout);
		checkAll = getIntent().getBooleanExtra("checkAll", false);
		initViews();
		// The buttons are bound only when this task finishes, so the clear path always has
		// localBirthdays to delete.
		new BackupLoadTask(this).execute();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		TextView alertView0 = (TextView) findViewById(R.id.btn_text0);
		TextView alertView1 = (TextView) findViewById(R.id.btn_text);
		alertView0.setText(Html.fromHtml("<font color='#f44236'>保留</font>本地生日信息并上传,然后和云端数据一起同步至本地"));
		alertView1.setText(Html.fromHtml("<font color='#f44236'>清空并删除</font>本地生日信息(无法恢复),只同步云端数据到本地"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Local data changed but no restore finished, so a retry message is saved and other
		// screens are told through the broadcast.
		if (dataChanged) {
			PrefUtils.saveMessage("本地生日信息已变更，点击重新检测");
			PrefUtils.setDataChanged(false);
			sendBroadcast(new Intent("com.octinn.birthdayplus.action.sync_over"));
		}
	}

	final void bindClickListeners() {
		findViewById(R.id.merge).setOnClickListener(new KeepLocalClickListener(this));
		findViewById(R.id.download).setOnClickListener(new ClearLocalClickListener(this));
	}

	public void showClearConfirm() {
		DialogUtils.showConfirmDialog(this, "", confirmMessage, "确定", new ConfirmClearListener(this), "取消", new CancelDialogListener(this));
	}

	final void showBackupDialog() {
		new ProgressHelper(this).backup(new BackupCallback(this));
	}

	final void showRestoreDialog() {
		new ProgressHelper(this).restore(true, new RestoreCallback(this));
	}

    /**
     * The argument is stored as the last sync time; RestoreCallback passes the current time in
     * milliseconds, not a user id.
     */
    public void onSyncComplete(long userId) {
        PrefUtils.setLastSyncTime(userId);
        PrefUtils.clearLocalCache(getApplicationContext());
        PrefUtils.saveUserId(MyApplication.getInstance().getUserInfo().getUid());
        PrefUtils.saveMessage("数据已同步完成");
        PrefUtils.setDataChanged(false);
        sendBroadcast(new Intent("com.octinn.birthdayplus.action.sync_over"));
        Intent i = new Intent();
        i.setClass(this, MainFrameActivity.class);
        // SINGLE_TOP reuses the main screen if it is already on top; it opens with extra position
        // 1.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.putExtra("position", 1);
        startActivity(i);
        finish();
    }

	/** Counts the local records off the main thread, then offers the two ways to sync. */
	static class BackupLoadTask extends android.os.AsyncTask<Void, Void, ArrayList> {
		final BackupActivity a;

		BackupLoadTask(BackupActivity a) {
			this.a = a;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			return com.dorvevik.mind.dao.DaoManager.getInstance().query(com.dorvevik.mind.dao.QueryType.OPER_ALL);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			// A closing screen ignores the result so it does not bind buttons on a finished
			// activity.
			if (a.isFinishing()) {
				return;
			}
			a.localBirthdays = result;
			a.titleView.setText("本地有" + result.size() + "条生日信息，云端也有生日信息，请选择同步方式");
			a.bindClickListeners();
		}
	}

	/** Keep the local records: they are uploaded, then the cloud's are merged in. */
	static class KeepLocalClickListener implements android.view.View.OnClickListener {
		final BackupActivity a;

		KeepLocalClickListener(BackupActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			a.showBackupDialog();
		}
	}

	static class ClearLocalClickListener implements android.view.View.OnClickListener {
		final BackupActivity a;

		ClearLocalClickListener(BackupActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			a.showClearConfirm();
		}
	}

	/** Clear the local records for good, then take the cloud's. */
	static class ConfirmClearListener implements android.content.DialogInterface.OnClickListener {
		final BackupActivity a;

		ConfirmClearListener(BackupActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			com.dorvevik.mind.dao.DaoManager dao = com.dorvevik.mind.dao.DaoManager.getInstance();
			// localBirthdays stays null until BackupLoadTask finishes, in which case nothing is
			// deleted.
			if (a.localBirthdays != null) {
				for (Object p : a.localBirthdays) {
					dao.deletePerson((com.dorvevik.mind.entity.Person) p, false);
				}
			}
			// Set before the restore starts, so leaving during it still saves the changed message
			// in onDestroy.
			a.dataChanged = true;
			a.showRestoreDialog();
		}
	}

	static class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
		final BackupActivity a;

		CancelDialogListener(BackupActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** The local records are on the server: the cloud's are fetched next. */
	static class BackupCallback extends com.dorvevik.mind.api.ApiCallback {
		final BackupActivity a;

		BackupCallback(BackupActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			a.dataChanged = true;
			a.showRestoreDialog();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.showShortToast(msg);
		}
	}

	static class RestoreCallback extends com.dorvevik.mind.api.ApiCallback {
		final BackupActivity a;

		RestoreCallback(BackupActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// Cleared before onSyncComplete finishes the screen, so onDestroy does not overwrite
			// the completion message with the changed one.
			a.dataChanged = false;
			a.onSyncComplete(System.currentTimeMillis());
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.showShortToast(msg);
		}
	}
}
