/*
 * Shows a share sheet for content passed in the data URI. Its "intent" query parameter is a JSON
 * object read into shareInfo, and its "event" parameter names an analytics event counted on
 * success. After defaults are filled, the picture and thumbnail are downloaded into shareDir, and
 * the download callbacks attach the local files to shareInfo, so a share started before a download
 * finishes goes without that file. Each row click hands shareInfo to ShareHelper or to a system
 * intent. ShareHelper's listener reports success, which closes the sheet, while a broadcast on the
 * share-result action reports any other outcome as a failure toast.
 */
package com.dorvevik.mind;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.task.ImageDownloadTask;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.ShareResultListener;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import android.content.Context;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	ShareContent shareInfo = new ShareContent();
	/**
	 * Computed once when the class loads; both downloads are saved here, and shareByOtherApps only
	 * attaches files inside it.
	 */
	private static final String shareDir = Environment
			.getExternalStorageDirectory().toString() + "/365shengri/share/";
	LinearLayout wxLayout, wxTimelineLayout, qqLayout, qzoneLayout,smsLayout;
	private ShareHelper shareHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		setTitle("分享");

		// Without a data URI, shareInfo keeps only the defaults filled below. With one, a missing
		// or empty "intent" closes the screen before the receiver is registered.
		if (uri != null) {
			String shareInfoStr = uri.getQueryParameter("intent");
			this.eventName = uri.getQueryParameter("event");
			if (StringUtils.isEmpty(shareInfoStr)) {
				showShortToast("参数错误");
				finish();
				return;
			}
			// optString gives "" for absent keys, so fillDefaults can replace them; if the JSON
			// does not parse, the fields set before the error stay and the screen still opens.
			try {
				JSONObject obj = new JSONObject(shareInfoStr);
				shareInfo.setType(obj.optString("type"));
				shareInfo.setTitle(obj.optString("title"));
				shareInfo.setText(obj.optString("text"));
				shareInfo.setThumbUrl(obj.optString("thumb_url"));
				shareInfo.setPicUrl(obj.optString("pic_url"));
				shareInfo.setUrl(obj.optString("url"));
				shareInfo.setMiniProgramPath(obj.optString("miniProgramPath"));
				shareInfo.setMiniProgramUserName(obj.optString("miniProgramUserName"));
				shareInfo.setQrCode(obj.optString("qrCode"));
				shareInfo.setQrCodeBgUrl(obj.optString("qrCodeBg_url"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		shareHelper = new ShareHelper();
		shareHelper.setListener(shareCallback);
		fillDefaults();

		wxLayout = (LinearLayout) findViewById(R.id.wxLayout);
		wxTimelineLayout = (LinearLayout) findViewById(R.id.wxTimelineLayout);
		qqLayout = (LinearLayout) findViewById(R.id.qqLayout);
		qzoneLayout = (LinearLayout) findViewById(R.id.qzoneLayout);
		smsLayout = (LinearLayout)findViewById(R.id.smsLayout);

		if (StringUtils.isNotEmpty(shareInfo.getPicUrl())) {
			shareImage();
		}
		shareThumbnail();
		updatePlatformVisibility();
		// Registered last and paired with receiverRegistered, so onDestroy unregisters only after
		// a full onCreate; unregisterReceiver throws IllegalArgumentException for a receiver that
		// was never registered, as happens after the early return above.
		registerReceiver(shareResultReceiver, new IntentFilter(
				"com.octinn.shareresult"));
		receiverRegistered = true;
	}

	/**
	 * Field initializers run when the activity object is built, before onCreate uses these
	 * listeners.
	 */
	BroadcastReceiver shareResultReceiver = new ShareResultReceiver(this);
	private boolean receiverRegistered;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(shareResultReceiver);
			receiverRegistered = false;
		}
	}
	/**
	 * The file name is the URL's hashCode plus ".jpg", so the same URL always maps to the same
	 * name; hashCode can be negative, giving names such as "-123.jpg".
	 */
	public void shareImage() {
		new ImageDownloadTask(shareInfo.getPicUrl(), shareDir, shareInfo.getPicUrl()
				.hashCode() + ".jpg", new ShareImageCallback(this)).execute();
	}

	public void shareThumbnail() {
		if (StringUtils.isNotEmpty(shareInfo.getThumbUrl())) {
			// The download URL gets "?imageslim" appended, but the file name comes from the plain
			// thumb URL's hash, in the same way shareImage names its file.
			new ImageDownloadTask(shareInfo.getThumbUrl() + "?imageslim", shareDir, shareInfo
					.getThumbUrl().hashCode() + ".jpg", new ShareThumbCallback(this))
					.execute();
		}
	}

	/**
	 * The summary is set from the text before the text itself is defaulted. With no text, the
	 * summary becomes "来自礼物盒的分享" and the text the same words with a full stop; with text "hi",
	 * both are "hi". An empty title becomes "礼物盒".
	 */
	public void fillDefaults() {
		if (StringUtils.isEmpty(shareInfo.getTitle())) {
			shareInfo.setTitle("礼物盒");
		}
		if (StringUtils.isEmpty(shareInfo.getText())) {
			shareInfo.setSummary("来自礼物盒的分享");
		} else {
			shareInfo.setSummary(shareInfo.getText());
		}

		if (StringUtils.isEmpty(shareInfo.getText())) {
			shareInfo.setText("来自礼物盒的分享。");
		}
	}

	ShareResultListener shareCallback = new ShareHelperCallback(this);

	public void updatePlatformVisibility() {
		// An empty platforms value leaves every row as laid out. Otherwise the value is split on a
		// literal '|' (escaped because split takes a regex), and each row is shown only if its
		// name is listed: "weixin|qq" shows the Weixin and QQ rows and hides the timeline, Qzone
		// and SMS rows.
		if (StringUtils.isNotEmpty(shareInfo.getPlatforms())) {
			String platforms = shareInfo.getPlatforms();
			String[] arr = platforms.split("\\|");
			if (arr == null) {
				return;
			}
			ArrayList<String> list = new ArrayList<String>();
			for (String s : arr) {
				list.add(s);
			}
			wxLayout.setVisibility(list.contains(platformWeixin) ? View.VISIBLE
					: View.GONE);
			wxTimelineLayout
					.setVisibility(list.contains(platformWeixinTimeline) ? View.VISIBLE
							: View.GONE);
			qqLayout.setVisibility(list.contains(platformQq) ? View.VISIBLE
					: View.GONE);
			qzoneLayout.setVisibility(list.contains(platformQzone) ? View.VISIBLE
					: View.GONE);
			smsLayout.setVisibility(list.contains(platformSms) ? View.VISIBLE
					: View.GONE);
		}
	}

	private final String platformWeixin = "weixin";
	private final String platformWeixinTimeline = "weixin_timeline";
	private final String platformQq = "qq";
	private final String platformQzone = "qzone";
	private final String platformWeibo = "weibo";
	private final String platformTxweibo = "txweibo";
	private final String platformRenren = "renren";
	private final String platformSms = "sms";
	private String eventName;

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(AppUtils.getCloseEnterAnim(getApplicationContext()),
					AppUtils.getCloseExitAnim(getApplicationContext()));
			break;
		case R.id.wxLayout:
			// The boolean picks the target: true for the Weixin row, false for the timeline row.
			shareHelper.shareToWeixin(shareInfo, this, true);
			break;
		case R.id.wxTimelineLayout:
			shareHelper.shareToWeixin(shareInfo, this, false);
			break;
		case R.id.qqLayout:
			shareHelper.shareToQq(shareInfo, this);
			break;
		case R.id.qzoneLayout:
			// The Qzone row uses the generic ACTION_SEND path rather than a ShareHelper method.
			shareByOtherApps();
			break;
		case R.id.smsLayout:
			shareBySms();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens an SMS composer through the smsto: scheme with the text as "sms_body"; the downloaded
	 * picture goes in EXTRA_STREAM only once its file exists.
	 */
	public void shareBySms(){
		Uri testUri=Uri.parse("smsto:");
		Intent testIntent=new Intent(Intent.ACTION_SENDTO,testUri);
		testIntent.putExtra("sms_body", shareInfo.getText());
		if (shareInfo.getImageFile() != null
				&& shareInfo.getImageFile().exists()) {
			testIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(shareInfo.getImageFile()));
		}
		startActivity(testIntent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to ShareHelper; shareHelper is null only if onCreate
		// returned before creating it.
		if (shareHelper != null) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void shareByOtherApps() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/plain");
		File picFile = shareInfo.getImageFile();
		// The picture is attached only when its canonical path lies inside shareDir; the text is
		// followed by the link returned by getLink("other").
		if (picFile != null && isInShareDir(picFile)) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile));
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				shareInfo.getText() + shareInfo.getLink("other"));
		startActivity(shareIntent);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing, and the separator appended
	 * to the base keeps a sibling such as ".../share2/a.jpg" from matching ".../share". An
	 * IOException counts as outside.
	 */
	private boolean isInShareDir(File file) {
		try {
			String base = new File(shareDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/** A share went through: counts the page's event and closes the sheet. */
	final void onShared() {
		if (StringUtils.isNotEmpty(eventName)) {
			AppUtils.trackEvent(this, eventName, "share");
		}
		showShortToast("分享成功");
		finish();
	}

	/** The result broadcast of the share helper ("result" 1: shared). */
	static class ShareResultReceiver extends BroadcastReceiver {
		final ShareActivity a;

		ShareResultReceiver(ShareActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "result" extra reads as 0, so anything but 1 counts as failure; success
			// shows nothing here, and closing is left to ShareHelperCallback.
			if (intent.getIntExtra("result", 0) != 1 && !a.isFinishing()) {
				a.showShortToast("分享失败");
			}
		}
	}

	/** The shared picture is downloaded: shares use the local file. */
	static class ShareImageCallback extends ImageDownloadTask.ImageDownloadTaskListener {
		final ShareActivity a;

		ShareImageCallback(ShareActivity a) {
			this.a = a;
		}

		@Override
		public void onFileSaved(File file) {
			a.shareInfo.setImagePath(file.getAbsolutePath());
			a.shareInfo.setPicPath(file.getAbsolutePath());
		}

		@Override
		public void onFailed(String msg) {
		}
	}

	/** The thumbnail is downloaded: shares show it. */
	static class ShareThumbCallback extends ImageDownloadTask.ImageDownloadTaskListener {
		final ShareActivity a;

		ShareThumbCallback(ShareActivity a) {
			this.a = a;
		}

		@Override
		public void onFileSaved(File file) {
			a.shareInfo.setThumbFile(file);
		}

		@Override
		public void onFailed(String msg) {
		}
	}

	static class ShareHelperCallback extends ShareResultListener {
		final ShareActivity a;

		ShareHelperCallback(ShareActivity a) {
			this.a = a;
		}

		@Override
		public void onShareResult() {
			// Guarded so a late callback does not show a toast or finish an activity that is
			// already closing.
			if (!a.isFinishing()) {
				a.onShared();
			}
		}
	}
}
