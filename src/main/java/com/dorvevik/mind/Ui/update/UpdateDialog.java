/*
 * Shows an update prompt built from an UpdateResponse, styled with rounded drawables and sized to
 * 70% of the screen width. In forced mode the cancel button and ignore box are hidden, outside
 * touches do not cancel, and any dismissal quits the app. The update button first looks for an
 * already downloaded apk named after the response's MD5 and installs it only if its length and
 * digest both match. Otherwise it starts a download through UmengUpdateAgent and shows progress on
 * the button. A non-forced dismissal with the ignore box checked tells the agent to skip this
 * version.
 */
package com.dorvevik.mind.Ui.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.dorvevik.mind.R;
import com.dorvevik.mind.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class UpdateDialog extends Dialog implements View.OnClickListener {

	private Button update, cancel;
	private TextView versionName, versionSize, updateContent, updateTitle;
	private CheckBox ignore;
	private UpdateResponse updateResponse;
	/**
	 * Set once in the constructor, then read by initViews, initListener and dismiss, so all three
	 * see the same mode.
	 */
	private boolean isForceUpdate = false;
	private Context context;

	public UpdateDialog(Context context, UpdateResponse updateResponse,
			boolean forceupdate) {

		super(context, R.style.updateDialog);
		this.context = context;
		this.updateResponse = updateResponse;
		this.isForceUpdate = forceupdate;

		// Inflated with no parent; the size is applied afterwards through setContentView(v,
		// params) in initViews.
		View v = LayoutInflater.from(context).inflate(R.layout.layout_update,
				null);

		// Must run after the fields above are assigned, because initViews reads updateResponse and
		// isForceUpdate.
		initViews(v);
		initListener();

	}

	private void initViews(View v) {

		update = (Button) v.findViewById(R.id.update_ok);
		cancel = (Button) v.findViewById(R.id.update_cancel);
		ignore = (CheckBox) v.findViewById(R.id.update_ignore);
		versionName = (TextView) v.findViewById(R.id.update_version_name);
		versionSize = (TextView) v.findViewById(R.id.update_version_size);
		updateContent = (TextView) v.findViewById(R.id.update_content);
		updateTitle = (TextView) v.findViewById(R.id.update_title);

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(0xFFF2F2F2);
		// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left, so only the top two corners are rounded by 4dp and the title's bottom edge
		// stays square.
		gd.setCornerRadii(new float[] { Tools.DPtoPX(4, context),
				Tools.DPtoPX(4, context), Tools.DPtoPX(4, context),
				Tools.DPtoPX(4, context), 0, 0, 0, 0 });
		updateTitle.setBackgroundDrawable(gd);

		GradientDrawable gd1 = new GradientDrawable();
		gd1.setColor(Color.WHITE);
		gd1.setStroke(Tools.DPtoPX(1, context), 0xFFE13636);
		gd1.setCornerRadius(Tools.DPtoPX(4, context));
		cancel.setBackgroundDrawable(gd1);

		GradientDrawable gd2 = new GradientDrawable();
		gd2.setColor(0xFFE13636);
		gd2.setCornerRadius(Tools.DPtoPX(4, context));
		update.setBackgroundDrawable(gd2);

		GradientDrawable gd3 = new GradientDrawable();
		gd3.setColor(Color.WHITE);
		gd3.setCornerRadius(Tools.DPtoPX(4, context));
		v.setBackgroundDrawable(gd3);

		// A version of "2.1" is shown as "v2.1".
		versionName.setText("v" + updateResponse.version);
		try {
			// target_size is a string byte count; a null or non-numeric value throws inside
			// parseLong and the catch shows the fallback text instead.
			versionSize.setText(Tools.getSizeString(Long
					.parseLong(updateResponse.target_size)));
		} catch (Exception e) {
			versionSize.setText("未知");
		}
		updateContent.setText(updateResponse.updateLog);

		if (isForceUpdate) {
			cancel.setVisibility(View.GONE);
			ignore.setVisibility(View.GONE);
		} else {
			cancel.setVisibility(View.VISIBLE);
			ignore.setVisibility(View.VISIBLE);
		}

		update.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// The width becomes 70% of the screen, so 1080px gives 756px. A reported width of 0 keeps
		// the full width.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int screenW = Tools.getScreemWidth(context);
		if (screenW != 0) {
			params.width = (int) (screenW * 0.7);
		}
		setContentView(v, params);

		// The toast shows only while connected and not on Wi-Fi; with no connection nothing is
		// shown here.
		if (Tools.isConnect(context) && (!Tools.isWifi(context))) {
			Tools.showToast("当前为非wifi环境");
		}

	}

	private void initListener() {

		// Forced mode blocks closing by an outside touch, since every dismissal in that mode ends
		// the app.
		if (isForceUpdate) {
			setCanceledOnTouchOutside(false);
		} else {
			setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void dismiss() {

		// The dialog closes first; the Android back key reaches here too through cancel(), so in
		// forced mode it also quits the app.
		super.dismiss();

		// Forced mode returns early, so the ignore box is never read there.
		if (isForceUpdate) {
			Tools.quitApp2(context);
			Tools.showToast("该版本已不再支持,请更新后使用");
			return;
		}

		// The box's state is read when the dialog closes, not when it is ticked.
		if (ignore.isChecked()) {
			UmengUpdateAgent.ignoreUpdate(context, updateResponse);
		}
	}

	/**
	 * Streams the file in 8 KiB chunks and returns the digest as 32 lowercase hex characters. Read
	 * errors propagate to the caller, and the finally block closes the stream either way.
	 */
	private static String fileMd5(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// b & 0xff turns the signed byte into 0–255, so -1 prints as "ff" rather than a
			// sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {

		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.update_cancel:
			dismiss();
			break;
		case R.id.update_ok:
			boolean hasDownloaded = false;
			// Install directly if a complete copy of the apk is already downloaded
			if (!TextUtils.isEmpty(updateResponse.new_md5)) {
				String filePath = "/mnt/sdcard/Download/.um/apk/"
						+ updateResponse.new_md5 + ".apk";
				try {
					File apkFile = new File(filePath);
					// The checks short-circuit, so the costly full-file digest runs only once the
					// size already matches. A bad target_size or a read error jumps to the catch
					// with hasDownloaded still false, which leads to a fresh download.
					if (apkFile != null && apkFile.isFile()
							&& apkFile.exists()
							&& apkFile.length() == Long.parseLong(updateResponse.target_size)
							&& updateResponse.new_md5.equalsIgnoreCase(fileMd5(apkFile))) {
						UmengUpdateAgent.startInstall(context, apkFile);
						hasDownloaded = true;
					} else {
						hasDownloaded = false;
					}
				} catch (Exception e) {

				}

			}

			if (!hasDownloaded) {
				if (Tools.isConnect(context)) {
					// A new listener replaces the previous one on each click; its callbacks
					// rewrite the button text, and OnDownloadEnd restores it and enables it again.
					UmengUpdateAgent
							.setDownloadListener(new UmengDownloadListener() {

								@Override
								public void OnDownloadStart() {
									update.setText("正在下载");
								}

								@Override
								public void OnDownloadUpdate(int i) {
									update.setText("正在下载" + i + "%");
								}

								@Override
								public void OnDownloadEnd(int i, String s) {
									update.setText("更新");
									update.setEnabled(true);
								}

							});

					UmengUpdateAgent.startDownload(context, updateResponse);
					update.setText("正在下载");
					// Disabling the button stops repeat clicks from starting a second download
					// until OnDownloadEnd enables it again.
					update.setEnabled(false);
				} else {
					Tools.showToast("无网络");
				}
			}

			break;
		}
	}

}
