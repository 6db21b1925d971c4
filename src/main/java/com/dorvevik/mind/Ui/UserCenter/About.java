/*
 * Runs the about screen: onCreate shows the installed version name, and onClick routes taps on the
 * share icon, the service-agreement row and the update row. The share tap builds a Share model and
 * opens a ShareDialog. The agreement tap opens WebViewShow with an address taken from the stored
 * setting record. The update tap calls requestSettingInfo, which stores the server's setting
 * fields locally and then compares the server version with the installed one to offer an
 * UpdateDialog. getRoundCornerImage is a static bitmap helper that no other method here calls.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UpdateDialog;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.Ui.popup.ShareDialog;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.ClickEffic.AutoRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class About extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView shareApp;
    private ShareDialog sharePop;
    private Share share;
    private UpdateDialog upadateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setCustomTitle("关于心意点点");
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(About.this, R.color.white));
        shareApp = ((ImageView) find(R.id.share_app));
        shareApp.setOnClickListener(this);
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((AutoRelativeLayout) findViewById(R.id.about_relative)).setOnClickListener(this);
        ((AutoRelativeLayout) findViewById(R.id.update_version_relative)).setOnClickListener(this);
        TextView versionNum = (TextView) findViewById(R.id.textView57);
        String version = AppUtils.getVersionName(getApplicationContext());

        // The label is left as laid out when no version name is available.
        if (!TextUtils.isEmpty(version)) {
            versionNum.setText("版本" + version);
        }

    }

    /**
     * Returns a new bitmap the size of icon with rounded corners, or one half of it when mode is 0
     * to 3. Any other mode returns the whole rounded image. The source bitmap is not modified.
     */
    public static Bitmap getRoundCornerImage(Bitmap icon, int roundPx, int mode) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 使用 Paint类来绘制 角为 roundPx的圆角矩形，相当于新建一个空的圆角矩形
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        final RectF rectF = new RectF(rect);

        // 抗锯齿
        paint.setAntiAlias(true);
        // The rounded rectangle is drawn first so that the SRC_IN paint below keeps icon pixels
        // only where this shape has already been painted.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // 使图像与 矩形相交的部分 出现，这里主要是为了让 原图像的 四个圆角同样为 圆角
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, null, rect, paint);
        switch (mode) {
            case 0:// 图像的左半部分
                // Halves use integer division, so a 100x60 icon with mode 0 gives a 50x60 bitmap
                // from x=0.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width / 2, height);
                break;
            case 1:// 图像的右半部分
                // For a 100x60 icon with mode 1, the crop starts at x=50 and is 50 wide, covering
                // columns 50 to 99.
                bitmap = Bitmap.createBitmap(bitmap, width / 2, 0, width / 2, height);
                break;
            case 2:// 图像的上半部分
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height / 2);
                break;
            case 3:// 图像的下半部分
                bitmap = Bitmap.createBitmap(bitmap, 0, height / 2, width, height / 2);
                break;
        }
        return bitmap;
    }

    private Boolean canUpdateVersion = true;

    private void requestSettingInfo() {
        // The request path is also passed as the third string argument to ApiClient.get.
        ApiClient.get(this, "v1/setting/info", true, "v1/setting/info", new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
            }

            @Override
            public void requestSuccess(JSONObject response) {
                AuthUtil.logoutIfExpired(About.this, response);
                int status = response.optInt("status");
                JSONObject data = response.optJSONObject("data");
                // A non-200 status or a missing data object changes nothing and shows no message.
                if (status == 200 && data != null) {
                    DBLinkManWithRemark mDBUserDetails = new DBLinkManWithRemark();
                    // A fixed id of 1 is used, so each refresh writes the settings under the same
                    // record key.
                    mDBUserDetails.setId(Long.valueOf(1l));
                    mDBUserDetails.setBestIntroduction(data.optString("best_introduction"));
                    mDBUserDetails.setServicePhone(data.optString("service_phone"));
                    mDBUserDetails.setUserProtocol(data.optString("user_protocol"));
                    mDBUserDetails.setShareLogo(data.optString("share_logo"));
                    mDBUserDetails.setBirthdayWiki(data.optString("birthday_wiki"));
                    mDBUserDetails.setMyBirthdayWiki(data.optString("my_birthday_wiki"));
                    mDBUserDetails.setGiftScene(data.optString("gift_scene"));
                    mDBUserDetails.setGiftHoliday(data.optString("gift_holiday"));
                    mDBUserDetails.setGiftService(data.optString("gift_service"));
                    mDBUserDetails.setGiftIntroduction(data.optString("gift_introduction"));
                    databaseManager.insertOrUpdateSettingInfo(mDBUserDetails);
                    upadateDialog = new UpdateDialog();
                    About.this.getSharedPreferences("user_guide", MODE_PRIVATE);
                    // optBoolean and optInt fall back to false and 0, so a response without
                    // auto_update or version_number always ends in the up-to-date toast. For
                    // example, version_number 12 against installed code 11 offers the update.
                    if (data.optBoolean("auto_update") && data.optInt("version_number") > AppUtils.getVersionCode(About.this)) {
                        // A forced update (version_force == 1) closes this screen whenever the
                        // dialog is dismissed. Any other value leaves the screen open.
                        if (data.optInt("version_force") == 1) {
                            upadateDialog.show(data, About.this);
                            upadateDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    About.this.finish();
                                }
                            });
                        } else
                            upadateDialog.show(data, About.this);
                    } else {
                        showToast("已是最新版本");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_app:
                share = new Share();
                share.setTitle("介绍小蜜给朋友");
                share.setDesc("人见人爱的心意小蜜， 为你送礼日程，提供送礼建议，活络社交人脉，爱上了绝对离不开。");
                share.setType("common");
                share.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.dorvevik.mind");
                // The dialog receives databaseManager and is anchored to the share icon.
                sharePop = new ShareDialog(this, databaseManager, share);
                sharePop.showAtCenter(find(R.id.share_app));
                MobclickAgent.onEvent(About.this, "my_shareapp_click");
                break;
            case R.id.about_relative:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                DBLinkManWithRemark mDBUserDetails = databaseManager.getSettingInfo();
                // The stored record's name is used as the page address. The built-in default page
                // is used when there is no record or its name is null.
                if (mDBUserDetails != null && mDBUserDetails.getName() != null)
                    bundle.putString("web_url", mDBUserDetails.getName());
                else
                    bundle.putString("web_url", "http://web.example/issue_1.html");
                bundle.putString("web_title", "服务协议");
                bundle.putInt("flag", 1);
                intent.putExtras(bundle);
                intent.setClass(About.this, WebViewShow.class);
                // The page opens through the base class's animated start with request code 1. flag
                // 1 and the title travel in the extras bundle.
                startAnimatedActivity(intent, 1);
                break;
            case R.id.update_version_relative:
                requestSettingInfo();
                break;
        }
    }
}
