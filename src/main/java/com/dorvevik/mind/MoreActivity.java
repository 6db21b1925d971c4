/*
 * Shows the About screen with the app version and rows for the agreement, feedback, SMS
 * recommendation, rating, update check, sharing and the WeChat public account. Each row has its
 * own small listener class that holds the activity and calls back into goToMarket, openUpdate or
 * showUpToDateDialog. The update check asks the server, then either opens the update screen or
 * shows an up-to-date dialog whose buttons lead to following or rating. Page time is reported to
 * Umeng between onResume and onPause.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.UpdateInfo;
import com.dorvevik.mind.sns.ShareHelper;
import com.dorvevik.mind.sns.listener.RenrenListener;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.sdk.util.AppInfo;
import android.view.View;
import android.content.DialogInterface;
import android.text.TextUtils;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.entity.ShareContent;

public class MoreActivity extends BaseActivity {
	/**
	 * onResume and onPause must report the same page name so that start and end pair up.
	 */
	String pageName = "MoreActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // The theme has to be set before super.onCreate and setContentView so the views are
	    // inflated with it.
	    setTheme(ThemeUtils.getTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("关于我们");
        ((TextView) findViewById(R.id.version_code)).setText("V"
                + AppInfo.getVersionName(getApplicationContext()));

        findViewById(R.id.agreement).setOnClickListener(new AgreementClickListener(this));
        findViewById(R.id.feedback).setOnClickListener(new FeedbackClickListener(this));
        findViewById(R.id.share_mobile).setOnClickListener(new ShareMobileClickListener(this));
        findViewById(R.id.appraise).setOnClickListener(new AppraiseClickListener(this));
        findViewById(R.id.check_version_update).setOnClickListener(
                new CheckUpdateClickListener(this));
        findViewById(R.id.share_sina).setOnClickListener(new ShareSinaClickListener(this));
        findViewById(R.id.share_wechat).setOnClickListener(new ShareWechatClickListener(this));
        findViewById(R.id.wechat_public).setOnClickListener(new WechatPublicClickListener(this));
    }

    public void goToMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=com.example.mindapp");
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent2);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this,
                    "给我们评分功能需要跳转到相关的电子市场，您的手机或许没有安装电子市场，请安装后再试^_^",
                    Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        }
    }

    public void showUpToDateDialog() {
        final String message = "您当前的心意点点为最新版本！感谢您的支持";
        final String msg1 = "关注我们";
        final String msg2 = "给我们评分";
        DialogUtils.showDialog(this, "", message, msg1,
                new FollowUsCallback(this), msg2, new ScoreCallback(this));
    }

    /**
     * NO_HISTORY drops the update screen from the back stack once the user leaves it, and
     * EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list. The changes, download URL and
     * package list travel in one Bundle.
     */
    public void openUpdate(final UpdateInfo updateInfo) {
        Intent intent = new Intent(this, AppUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        final Bundle bundle = new Bundle();
        bundle.putString("updateChanges", updateInfo.getChanges());
        bundle.putString("updateUrl", updateInfo.getUrl());
        bundle.putStringArrayList("updatePackages", updateInfo.getPackages());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    ShareHelper shareHelper;

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(final MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // Every item is reported as handled, including ids not listed here, so none reaches the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Id 1 is the rating item added in onCreateOptionsMenu.
            case 1:
                goToMarket();
                break;
        }
        VdsAgent.handleClickResult(new Boolean(true));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(0, 1, 0, "给我们评分").setIcon(R.drawable.ic_menu_store)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shared by the SMS and share-sheet rows; only errors give feedback, since onComplete does
     * nothing.
     */
    RenrenListener shareListener = new MoreShareListener(this);

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the timing that onResume opened under the same page name.
		MobclickAgent.onPageEnd(pageName);
	}

    /** Opens the user agreement page. */
    static class AgreementClickListener implements View.OnClickListener {
        final MoreActivity a;

        AgreementClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(a, WebBrowserActivity.class);
            // The agreement is a local HTML asset, so it opens without a network connection.
            intent.putExtra("url", "file:///android_asset/agreement.html");
            a.startActivity(intent);
        }
    }

    /** Opens the feedback screen. */
    static class FeedbackClickListener implements View.OnClickListener {
        final MoreActivity a;

        FeedbackClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.startActivity(new Intent(a, FeedbackActivity.class));
        }
    }

    /** Recommends the app to a friend by SMS. */
    static class ShareMobileClickListener implements View.OnClickListener {
        final MoreActivity a;

        ShareMobileClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // smsto: with no number opens the messaging app and leaves the recipient to the user;
            // if it cannot start, the failure toast comes from shareListener.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", a.getString(R.string.app_name));
            try {
                a.startActivity(intent);
            } catch (Exception e) {
                a.shareListener.onError(e.getMessage());
            }
        }
    }

    /** Rates the app in the market. */
    static class AppraiseClickListener implements View.OnClickListener {
        final MoreActivity a;

        AppraiseClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.goToMarket();
        }
    }

    /** Asks the server for a newer version: opens it, or says this one is the newest. */
    static class CheckUpdateClickListener implements View.OnClickListener {
        final MoreActivity a;

        CheckUpdateClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            ApiClient.checkUpdate(true, new ApiCallback() {
                @Override
                public void success(Object obj) {
                    // The answer may arrive after the user has left; a finishing activity opens no
                    // dialog or screen.
                    if (a.isFinishing()) {
                        return;
                    }
                    // Anything other than an UpdateInfo with a download URL, including a null
                    // answer, is treated as up to date.
                    UpdateInfo info = obj instanceof UpdateInfo ? (UpdateInfo) obj : null;
                    if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                        a.openUpdate(info);
                    } else {
                        a.showUpToDateDialog();
                    }
                }

                @Override
                public void failure(int errorCode, String msg) {
                    if (!a.isFinishing()) {
                        Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /** Shares the app to Weibo through the share sheet. */
    static class ShareSinaClickListener implements View.OnClickListener {
        final MoreActivity a;

        ShareSinaClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, a.getString(R.string.app_name));
            try {
                a.startActivity(Intent.createChooser(intent, "分享到"));
                // onComplete is called as soon as the chooser opens, not when the share finishes.
                a.shareListener.onComplete(null);
            } catch (Exception e) {
                a.shareListener.onError(e.getMessage());
            }
        }
    }

    /** Shares the app to WeChat moments. */
    static class ShareWechatClickListener implements View.OnClickListener {
        final MoreActivity a;

        ShareWechatClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            ShareContent content = new ShareContent();
            content.setContent(a.getString(R.string.app_name));
            // This ShareHelper comes from the utils package and is a different class from the
            // imported sns ShareHelper of the shareHelper field.
            new com.dorvevik.mind.utils.ShareHelper().shareToWeixin(content, a, false);
        }
    }

    /** Shows how to follow the WeChat public account. */
    static class WechatPublicClickListener implements View.OnClickListener {
        final MoreActivity a;

        WechatPublicClickListener(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Reuses the dialog button handler directly; passing a null dialog works because
            // FollowUsCallback never reads it.
            new FollowUsCallback(a).onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** "关注我们" of the up-to-date dialog: opens WeChat to follow the public account. */
    static class FollowUsCallback implements DialogInterface.OnClickListener {
        final MoreActivity a;

        FollowUsCallback(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // getLaunchIntentForPackage returns null when the package com.tencent.mm is not
            // installed or has no launch activity, and the toast reports that.
            Intent intent = a.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent == null) {
                Toast.makeText(a, "微信未安装", Toast.LENGTH_SHORT).show();
                return;
            }
            a.startActivity(intent);
        }
    }

    /** "给我们评分" of the up-to-date dialog. */
    static class ScoreCallback implements DialogInterface.OnClickListener {
        final MoreActivity a;

        ScoreCallback(MoreActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.goToMarket();
        }
    }

    /** Tells the user how a share ended. */
    static class MoreShareListener implements RenrenListener {
        final MoreActivity a;

        MoreShareListener(MoreActivity a) {
            this.a = a;
        }

        /**
         * Nothing is shown on success.
         */
        @Override
        public void onComplete(Object result) {
        }

        @Override
        public void onError(String message) {
            Toast.makeText(a, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
