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
	boolean dataChanged;
	ArrayList pendingItems;
	private final String confirmMessage = "确定清空并删除本地生日信息(无法恢复哦),然后将云端信息同步至本地吗?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_layout);
		checkAll = getIntent().getBooleanExtra("checkAll", false);
		initViews();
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

    public void onSyncComplete(long userId) {
        PrefUtils.setLastSyncTime(userId);
        PrefUtils.clearLocalCache(getApplicationContext());
        PrefUtils.saveUserId(MyApplication.getInstance().getUserInfo().getUid());
        PrefUtils.saveMessage("数据已同步完成");
        PrefUtils.setDataChanged(false);
        sendBroadcast(new Intent("com.octinn.birthdayplus.action.sync_over"));
        Intent i = new Intent();
        i.setClass(this, MainFrameActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.putExtra("position", 1);
        startActivity(i);
        finish();
    }
}
