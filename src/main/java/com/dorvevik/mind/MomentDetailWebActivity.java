package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * The goods' description page: its HTML ("htmlFragment") under the title ("title"), with a share
 * item that sends "shareTitle"/"shareContent" and the link "shareUrl".
 */
public class MomentDetailWebActivity extends BaseActivity {

	private String shareTitle;
	private String shareContent;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setTitle(TextUtils.isEmpty(title) ? "商品详情" : title);
		shareTitle = intent.getStringExtra("shareTitle");
		shareContent = intent.getStringExtra("shareContent");
		shareUrl = intent.getStringExtra("shareUrl");
		WebView webView = new WebView(this);
		String html = intent.getStringExtra("htmlFragment");
		webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
		setContentView(webView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			share.putExtra(Intent.EXTRA_TEXT, (shareContent == null ? "" : shareContent)
					+ (shareUrl == null ? "" : " " + shareUrl));
			startActivity(Intent.createChooser(share, "分享"));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
