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

public class MoreActivity extends BaseActivity {
	String pageName = "MoreActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // The theme must be set before super.onCreate, or the window and inflated views would not
	    // use it.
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

    /**
     * When no app handles the market: scheme, startActivity throws; the catch turns that into a
     * toast.
     */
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
                VdsAgent.showToast((Toast) toast);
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
     * EXCLUDE_FROM_RECENTS keeps it out of the recents list. The three extra keys must match what
     * AppUpdateActivity reads.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                goToMarket();
                break;
        }
        VdsAgent.handleClickResult(new Boolean(true));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item id 1 must stay equal to case 1 in onOptionsItemSelected.
        menu.add(0, 1, 0, "给我们评分").setIcon(R.drawable.ic_menu_store)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    RenrenListener shareListener = new MoreShareListener(this);

	@Override
	public void onResume() {
		super.onResume();
		// Must stay paired with onPageEnd in onPause, using the same pageName.
		MobclickAgent.onPageStart(pageName); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}


}
