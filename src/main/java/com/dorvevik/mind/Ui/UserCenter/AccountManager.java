/*
 * Activity for viewing and editing the account profile: avatar, nickname, user name, birthday,
 * gender, password and WeChat/QQ bindings. A logged-in user's details come from the local database
 * through getDbUser and are refreshed by getUserInfo, which writes the server reply back to the
 * database and redraws through initData(DBUserDetails). A guest (user null) is drawn by initData()
 * from the "usersetting" preferences instead. Edits go out through ApiClient posts, child
 * activities or popups, and their callbacks update both the views and the stored records. The
 * flags actionLogout, actionUnbind and ACTION_REFERSH_HEADER decide what showPop's confirm button
 * does.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.UserInfo;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.popup.DatePopup;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.AssetUtils;
import com.dorvevik.mind.util.DateUtil;
import com.dorvevik.mind.widget.SimplePopupWindow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every row registered in onCreate is handled by the single
 * switch in onClick.
 */
public class AccountManager extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Used both to create the IWXAPI and to register the app with it in onCreate.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Request codes for startActivityForResult, chained in onActivityResult: a gallery (2) or
     * camera (1) result leads to crop, and the crop result (3) leads to upload. They must stay
     * distinct from MODIFY_REQUEST, LOGIN_RESULET and the codes forwarded to the QQ SDK.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照

    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * Request code for the child edit screens; on RESULT_OK the details are re-read from the
     * database and redrawn.
     */
    private static final int MODIFY_REQUEST = 1001;
    private static final int LOGIN_RESULET = 1002;

    /**
     * Static, so it is shared by every instance of this activity. The portrait row sets it, and
     * the popup's cancel or dismiss or the upload callbacks clear it. While it is true, showPop
     * adds a camera option and its confirm opens the gallery.
     */
    public static boolean ACTION_REFERSH_HEADER = false;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final Boolean Bind_WX = false;
    private static final Boolean Bind_QQ = false;

	/**
	 * Platform type read by showPop's confirm when actionUnbind is set: 2 sends a QQ unbind, and 3
	 * looks up the stored WeChat binding code first.
	 */
	private int type = 0;

	/**
	 * Makes showPop's confirm log out. It is cleared by cancel or dismiss and by a 200 reply to
	 * the app_token request.
	 */
	private boolean actionLogout = false;

	/**
	 * Makes showPop's confirm unbind. It is cleared by cancel or dismiss and after either reply to
	 * the unbind request.
	 */
	private boolean actionUnbind = false;

	private RelativeLayout rlMian;

	/**
	 * Mirror the bound state shown on screen and choose between bind and unbind when a row is
	 * tapped. initData(DBUserDetails) resets them, and bind or unbind replies flip them.
	 */
	private boolean bindWX;

	private boolean bindQQ;

	/**
	 * The "usersetting" preferences hold a guest's birthday, birthday_type, gender and avatar
	 * path. editor is the one editor reused for every write, and it is cleared on logout.
	 */
	private SharedPreferences userSetting;

	private ImageView ivBindWX;

	private ImageView ivBindQQ;

	private TextView tvBindWX;

	private TextView tvBindQQ;

	/**
	 * Static and created once by initQQOauth, so the token and open id set on it carry over to
	 * later instances of this activity.
	 */
	private static Tencent mTencent;

	private boolean bindWB;

	private TextView tvNickeName;

	private ImageView mFace;

	private TextView tvPhone;

	private TextView tvBirth;

	private TextView tvGender;

	private TextView modifyPwd;

	private SharedPreferences.Editor editor;

	/**
	 * Details of the logged-in user currently drawn. Null puts the screen in guest mode, where
	 * birthday and avatar edits can go to preferences instead of the server.
	 */
	private DBUserDetails user;

	/**
	 * Most recently built confirm popup. Each showPop or showUnBindPop replaces it, and onDestroy
	 * dismisses it if it is still showing.
	 */
	private SimplePopupWindow pop;

	/**
	 * Camera output file, kept so it can be deleted once the crop result has been handled.
	 */
	private File tempFile;

	/**
	 * Set by saveToSDCard to the file the cropped bitmap is written to; upload checks it before
	 * going on.
	 */
	private File jpgFile;

	/**
	 * Cropped bitmap taken from the crop result's "data" extra and consumed by upload.
	 */
	private Bitmap bitmap;

	private DatePopup datePop;

    private TextView nikname;

	/**
	 * Sets RESULT_OK before finish so the caller's onActivityResult sees success after a logout.
	 */
	private void closeSelf() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Launches the system crop activity on the picked or captured image with a 1:1 aspect and a
	 * 250x250 output. Because return-data is true, the cropped bitmap comes back inline in the
	 * result's "data" extra, which the PHOTO_REQUEST_CUT branch of onActivityResult reads. Any
	 * failure to start it, such as no activity handling the action, only shows a toast.
	 */
	private void crop(Uri uri) {

		try {

			Intent intent = new Intent("com.android.camera.action.CROP");

			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");

			// aspectX , aspectY :宽高的比例

			intent.putExtra("aspectX", 1);

			intent.putExtra("aspectY", 1);

			// outputX , outputY : 裁剪图片宽高

			intent.putExtra("outputX", 250);

			intent.putExtra("outputY", 250);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true); // no face detection

			intent.putExtra("return-data", true);

			startActivityForResult(intent, PHOTO_REQUEST_CUT);

		} catch (Exception e) {

			showToast("获取图片失败");

		}

	}
	
	/**
	 * Returns the first stored binding of user whose amount equals type (2 for QQ, 3 for WeChat in
	 * this class). It returns null when the list is null, empty or has no match. The reset to null
	 * after the loop is required; without it, the last element examined would be returned even
	 * though it did not match.
	 */
	private DBUserCoupon getBindStatus(int type) {
		DBUserCoupon result = null;
		List<DBUserCoupon> list = user.getCoupons();
		if (list != null) {
			Iterator<DBUserCoupon> it = list.iterator();
			while(it.hasNext()) {
				result = it.next();
				if (result.getAmount() == type) {
					return result;
				}
			}
			result = null;
		}
		return result;
		
	}
	/**
	 * Handles the BINDCALLBACK broadcast registered in onCreate and sends its openid and
	 * accessToken extras as a WeChat binding (type 3). Extras missing from the intent arrive as
	 * null and are sent as they are.
	 */
	private BroadcastReceiver OauthReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String openid = intent.getStringExtra("openid");
			String accesstoken = intent.getStringExtra("accessToken");
			sendBindPlatformRequest(3, openid, accesstoken);
		}

	};
    /**
     * Parses stored yyyy-MM-dd birthdays; getBirthday then formats the result with sdf1.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Turns yyyy-MM-dd text into the yyyy年MM月dd日 display form by parsing with sdf and formatting
	 * with sdf1. It returns null when parsing fails, and passing that null to setText leaves the
	 * birthday label empty.
	 */
	private String getBirthday(String date) {
		String des = null;
	    try {
            Date d = sdf.parse(date);
            des = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
	    return des;
	}

    /**
     * Fetches the current user's profile from the server, sending the stored name as the token,
     * then mirrors the reply into the database and onto the screen. It does nothing for a guest or
     * before mindApplication exists. Failures are ignored, so the screen keeps whatever was last
     * drawn.
     */
    private void getUserInfo() {
        if (mindApplication != null && isLogin()) {
            mindApplication.api.getUserInfo(this, getDbUser().getName(), new ApiCallbackListener() {

                @Override
                public void onFalure(com.dorvevik.mind.Api.model.Error error) {

                }

                @Override
                public void onSuccess(Object o) {
                    onUserInfo((UserInfo) o);
                }

                public void onUserInfo(UserInfo info) {
                    if (info != null) {
                        // The reply carries a token. It is saved first and then stored as the
                        // DBUser name, which later requests send as their token.
                        AuthUtil.saveToken(AccountManager.this, info.getToken(), dbUser);
                        DBUser user = new DBUser();
                        user.setName(info.getToken());
                        user.setId((long) info.getUid());
                        user.setDetailsId(info.getUid());
                        databaseManager.updateUser(user);
                        // DBUserDetails fields are filled from differently named UserInfo fields:
                        // phone holds the avatar URL, email the birthday, age the birthday type,
                        // height the gender, vip whether a password exists, avatar the nick name
                        // and nickname the user name. initData and the click handlers read the
                        // fields with this same mapping, so a change here must be matched there.
                        DBUserDetails details = new DBUserDetails();
                        details.setPhone(info.getUser().getAvatar());
                        details.setEmail(info.getUser().getBirthday());
                        details.setAge(info.getUser().getBirthday_type());
                        details.setHeight(info.getUser().getGender());
                        if (info.getUser().isHas_password()) {
                            details.setVip(true);
                        }else {
                            details.setVip(false);
                        }

                        details.setAvatar(info.getUser().getNick_name());
                        details.setNickname(info.getUser().getUser_name());
                        details.setRemark(info.getUser().getBirthday_wiki());
                        details.setUserId(user.getId());
                        details.setId(user.getId());
                        databaseManager.insertOrUpdateUserDetails(details);
                        // Bindings are replaced, not merged. All stored rows are deleted, then one
                        // row is written per user_open entry, with the open id in code, its
                        // hashCode as the row id and the platform type in amount. A null user_open
                        // leaves the stored bindings untouched.
                        if (info.getUser().getUser_open() != null) {
                            databaseManager.deleteAllBindStatus();
                            for (UserInfo.UserBean.UserOpenBean bean : info.getUser().getUser_open()) {
                                DBUserCoupon couponbean = new DBUserCoupon();
                                couponbean.setUserId(info.getUid());
                                couponbean.setId((long) bean.getId().hashCode());
                                couponbean.setCode(bean.getId());
                                couponbean.setAmount(bean.getType());
                                databaseManager.insertOrUpdateBindStatus(couponbean);
                            }

                        }
                        // The fresh details are swapped in before redrawing so that later clicks
                        // and callbacks use the server's values.
                        AccountManager.this.user = details;
                        initData(AccountManager.this.user);
                    }

                }
            });
        }
    }

    /**
     * Guest rendering, which acts only when user is null. It hides the login-only sections, greys
     * the nickname labels, and fills birthday, gender and avatar from the usersetting preferences.
     * A logged-in screen is drawn by the overload instead.
     */
    private void initData() {
        if (user == null) {
            find(R.id.login_show).setVisibility(View.GONE);
            find(R.id.fl_account_manager).setVisibility(View.GONE);
            nikname.setTextColor(getResources().getColor(R.color.c8));
            tvNickeName.setTextColor(getResources().getColor(R.color.c8));
            if (!TextUtils.isEmpty(userSetting.getString("birthday", ""))) {
                String birthdayE = userSetting.getString("birthday", "");
                // birthday_type 2 marks a lunar date, which DateUtil formats. Otherwise only a
                // 10-character date is shown. A date starting with 1600 loses its first five
                // characters, so 1600-MM-dd shows as MM-dd; other dates go through getBirthday.
                // Any other length clears the label.
                if (2 == userSetting.getInt("birthday_type", 1)) {
                    tvBirth.setText(DateUtil.formatLunarDate(birthdayE));
                } else {
                    if (birthdayE.length() == 10) {
                        if (birthdayE.startsWith("1600")) {
                            tvBirth.setText(birthdayE.substring(5, birthdayE.length()));
                        } else {
                            tvBirth.setText(getBirthday(birthdayE));
                        }
                    }else {
                        tvBirth.setText("");
                    }
                }
            }
            // Gender 1 shows 男 and 2 shows 女. Any other value, including the default 0, leaves the
            // label unchanged.
            if (userSetting.getInt("gender", 0) == 1) {
                tvGender.setText("男");
            } else if (userSetting.getInt("gender", 0) == 2) {
                tvGender.setText("女");
            }
            if (!TextUtils.isEmpty(userSetting.getString("avatar", ""))) {
                ImageLoader.getPicasso().load("file://" + userSetting.getString("avatar", "")).error(R.mipmap.ic_defalut_header).placeholder(R.mipmap.ic_defalut_header).into(mFace);
            }
        }
    }

    /**
     * Draws a logged-in user's details. It returns at once when not logged in, leaving the screen
     * as it was. It reads the field mapping set up in getUserInfo (phone as avatar URL, avatar as
     * nick name, nickname as user name, email as birthday, age as birthday type, height as gender)
     * and ends by recomputing both binding rows.
     */
    private void initData(DBUserDetails dBUser) {
        if (isLogin()){
            rlMian.setVisibility(View.VISIBLE);
            find(R.id.login_show).setVisibility(View.VISIBLE);
            find(R.id.fl_account_manager).setVisibility(View.VISIBLE);
        }else {
            return;
        }
        if (!TextUtils.isEmpty(dBUser.getPhone())) {
            ImageLoader.displayThumbnail(dBUser.getPhone(), mFace, R.mipmap.ic_defalut_header, R.mipmap.ic_defalut_header);
        }else {
                mFace.setImageResource(R.mipmap.ic_defalut_header);
        }
        nikname.setTextColor(getResources().getColor(R.color.black));
        tvNickeName.setTextColor(getResources().getColor(R.color.black));
        if (!TextUtils.isEmpty(dBUser.getAvatar())) {
            tvNickeName.setText(dBUser.getAvatar());
        }else {
            tvNickeName.setText("未设置");
        }
        if (!TextUtils.isEmpty(dBUser.getNickname())) {
            tvPhone.setText(dBUser.getNickname());
        }else {
            tvPhone.setText("获取错误");
        }

        if (!TextUtils.isEmpty(dBUser.getEmail())) {
            // The server birthday carries a time part (sendModifyBirth posts the date plus
            // 00:00:00), so keeping the first 10 characters leaves only yyyy-MM-dd. The stored
            // value must therefore be at least 10 characters long.
            String birthdayE = dBUser.getEmail().substring(0, 10);
            if (dBUser.getAge() == 2) {
                tvBirth.setText(DateUtil.formatLunarDate(birthdayE));
            } else {
                if (birthdayE.length() == 10 && birthdayE.startsWith("1600")) {
                    tvBirth.setText(birthdayE.substring(5, birthdayE.length()));
                } else {
                    tvBirth.setText(getBirthday(birthdayE));
                }
            }
        }else {
            // With no server birthday, this falls back to the guest preferences, using the same
            // lunar, 1600 and length rules as initData().
            if (TextUtils.isEmpty(userSetting.getString("birthday", ""))) {
                    tvBirth.setText("未设置");
            } else {
                String birthdayE = userSetting.getString("birthday", "");
                if (2 == userSetting.getInt("birthday_type", 1)) {
                    tvBirth.setText(DateUtil.formatLunarDate(birthdayE));
                } else {
                    if (birthdayE.length() == 10) {
                        if (birthdayE.startsWith("1600")) {
                            tvBirth.setText(birthdayE.substring(5, birthdayE.length()));
                        } else {
                            tvBirth.setText(getBirthday(birthdayE));
                        }
                    }else {
                        tvBirth.setText("");
                    }
                }
            }

        }

        // height holds the gender code here. A null or any value other than 1 or 2 leaves the
        // label as it was.
        if (dBUser.getHeight() != null) {
            if (dBUser.getHeight() == 1) {
                tvGender.setText("男");
            } else if (dBUser.getHeight() == 2){
                    tvGender.setText("女");
            }
        }

        // vip holds has_password, so the row offers to change (修改密码) when a password exists and to
        // set one (设置密码) otherwise. onClick uses the same flag to choose the ModifyPassword mode.
        if (dBUser.isVip()) {
            modifyPwd.setText("修改密码");
        }else {
            modifyPwd.setText("设置密码");
        }

        // Both rows are reset to unbound first, so a binding removed since the last draw does not
        // stay on screen. The loop then marks each platform found among the stored bindings:
        // amount 3 for WeChat, 2 for QQ.
        bindWX = false;
        bindQQ = false;
        tvBindWX.setText("未绑定");
        ivBindWX.setImageResource(R.mipmap.btn_weixin_bind_normal);
        tvBindQQ.setText("未绑定");
        ivBindQQ.setImageResource(R.mipmap.btn_qq_bind_normal);

        if (dBUser.getCoupons() == null || dBUser.getCoupons().size() == 0) {
            return;
        } else {
            for (DBUserCoupon coupon : dBUser.getCoupons()) {
                if (coupon.getAmount() == 3) {
                    bindWX = true;
                    tvBindWX.setText("已绑定");
                    ivBindWX.setImageResource(R.mipmap.icon_login_wx);
                } else if (coupon.getAmount() == 2) {
                    tvBindQQ.setText("已绑定");
                    ivBindQQ.setImageResource(R.mipmap.icon_login_qq);
                    bindQQ = true;
                }
            }
        }


    }

	/**
	 * Base QQ SDK listener. A non-null, non-empty JSON reply is handed to onLoginResponse, which
	 * subclasses override; errors show their message, and cancellation is ignored.
	 */
	class QqLoginListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (response != null) {
				if (((JSONObject) response).length() == 0) {
					return;
				}
				onLoginResponse((JSONObject) response);
			}
		}

		void onLoginResponse(JSONObject object) {
		}

		@Override
		public void onError(UiError e) {
			showToast(e.errorMessage);
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Listener passed both to mTencent.login and to Tencent.onActivityResultData. A successful
	 * login reply goes to initOpenidAndToken, which binds QQ.
	 */
	private IUiListener loginListener = new QqLoginListener() {
		@Override
		void onLoginResponse(JSONObject object) {
			initOpenidAndToken(object);
		}
	};

	private IWXAPI wxApi;

    /**
     * Reads access_token, expires_in and openid from the QQ login reply, sets the token, expiry
     * and open id on mTencent, then binds as type 2. A missing key throws JSONException, which is
     * only logged. An empty value skips the bind.
     */
    final void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				sendBindPlatformRequest(2, openId, token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the shared Tencent instance on first use only; later instances of this activity
	 * reuse it.
	 */
	private void initQQOauth() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
	}

	private void initSelectPhoto() {
            Dialog dialog = new Dialog(this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.choose_photo_dialog);


	}

	/**
	 * Opens a stream to a new yyyyMMddHHmmss.jpg in the Mind_android folder of external storage,
	 * creating the folder if it is absent, and records the file in jpgFile. The caller must close
	 * the stream. Two calls within the same second produce the same name.
	 */
	private FileOutputStream saveToSDCard() throws FileNotFoundException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date createTime = new Date();
        String filename = sdf.format(createTime) +".jpg";

		File filePath = new File(Environment.getExternalStorageDirectory()
				+ "/Mind_android/");
		if (!filePath.exists()) {
			filePath.mkdir(); // 新建文件夹
		}
		jpgFile = new File(filePath, filename);
		FileOutputStream fos = new FileOutputStream(jpgFile);
		return fos;
	}

	/**
	 * Posts app_type 2 to v1/common/app_token, plus PushManager's client id as app_token when one
	 * exists. The logout confirm calls it. A 200 status clears actionLogout; errors only show a
	 * toast.
	 */
	private void sendApkTokenRequest() {
		showProgressBar();
		Map<String, String> params = new HashMap<String, String>();
            params.put("app_type", "2");
            if (PushManager.getInstance().getClientid(this)!= null) {
                params.put("app_token",PushManager.getInstance().getClientid(this));
            }
            ApiClient.post2(this, "v1/common/app_token", Boolean.valueOf(false), "v1/common/app_token", params, new RequestCallback() {
                @Override
                public void requestError(RequestError error) {
                    showToast(error.toString());
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                }

                        @Override
                public void requestSuccess(JSONObject object) {
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    AuthUtil.logoutIfExpired(AccountManager.this, object);
                    int status = object.optInt("status");
                    if (status == 200) {
                        actionLogout = false;
                    }
                }
			});
	}

	/**
	 * Binds a third-party account (type 2 QQ, 3 WeChat) to the logged-in user by posting the
	 * current token, open id, type and sns token to v1/user/bind_open. It is skipped when there is
	 * no stored user. On status 200 it marks the row bound, fetches the QQ nickname for QQ, stores
	 * a binding row when the reply has a uid, and then refreshes everything through getUserInfo.
	 */
	private void sendBindPlatformRequest(final int type, String openID,
			String sns_token) {
		if (getDbUser() != null) {
			showProgressBar();
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", getDbUser().getName());
			params.put("open_id", openID);
			params.put("type", String.valueOf(type));
			params.put("sns_token", sns_token);
            ApiClient.post2(this, "v1/user/bind_open", Boolean.valueOf(false), "v1/user/bind_open", params, new RequestCallback() {
                @Override
                public void requestError(RequestError error) {
                    showToast(error.toString());
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                }

                        @Override
                public void requestSuccess(JSONObject object) {
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    AuthUtil.logoutIfExpired(AccountManager.this, object);
                    AuthUtil.saveTokenFromResponse(AccountManager.this, object,
                            getDbUser());
							try {
								String msg = object.optString("msg");
								int status = object.optInt("status");
								JSONObject data = object.optJSONObject("data");
								if (status == 200) {
									if (type == 3) {
										ivBindWX.setImageResource(R.mipmap.icon_login_wx);
										tvBindWX.setText("已绑定");
										bindWX = true;
										tvBindWX.setTextColor(getResources().getColor(R.color.deepred));
									} else if (type == 2) {
										tvBindQQ.setText("已绑定");
										ivBindQQ.setImageResource(R.mipmap.icon_login_qq);
										bindQQ = true;
										tvBindQQ.setTextColor(getResources().getColor(R.color.deepred));
										getQQUserInfo();
									}
									if (data != null) {
										
										DBUserCoupon dbCoupon = new DBUserCoupon();
										String code = data.optString("uid");
										// uid is parsed twice: Long.parseLong for the row id and
										// Integer.parseInt for type. A non-numeric uid, or one
										// beyond int range, throws NumberFormatException into the
										// catch below, which also skips getUserInfo and the toast.
										if (!TextUtils.isEmpty(code)) {
											dbCoupon.setId(Long.parseLong(code));
											dbCoupon.setType(Integer.parseInt(code));
											dbCoupon.setUserId(dbUser.getDetailsId());
											dbCoupon.setAmount(type);
											databaseManager.insertOrUpdateBindStatus(dbCoupon);
										}
									}
									getUserInfo();
								}
								showToast(msg);
							} catch (NumberFormatException e) {

								e.printStackTrace();
							} catch (Resources.NotFoundException e) {

								e.printStackTrace();
							}
						}
                    });
		}
	}
    
    /**
     * Changes the birthday. A guest (user null) with a non-null date only writes birthday and
     * birthday_type (2 lunar, 1 solar) to preferences and redraws. Otherwise the date is posted to
     * v1/user/birthday with 00:00:00 appended, and a 200 reply redraws it and stores it in user's
     * email and age fields.
     */
    private void sendModifyBirth(final String birthday, final boolean lunar) {
        if (user == null && birthday != null) {
            editor.putString("birthday", birthday);
            if (lunar) {
                tvBirth.setText(DateUtil.formatLunarDate(birthday));
            }else {
                if (birthday.length() == 10) {
                    if (birthday.startsWith("1600")) {
                        tvBirth.setText(birthday.substring(5, birthday.length()));
                    } else {
                        tvBirth.setText(getBirthday(birthday));
                    }
                }
            }
            if (lunar) {
                editor.putInt("birthday_type", 2);
            }else {
                editor.putInt("birthday_type", 1);
            }
            editor.commit();
        }else {
            showProgressBar();
            String url = "v1/user/birthday";
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", dbUser.getName());
            params.put("birthday",  birthday + " 00:00:00");
            if (lunar) {
                params.put("birthday_type", "2");
            }else {
                params.put("birthday_type",  "1");
            }
            ApiClient.post2(this, url, Boolean.valueOf(false), url, params, new RequestCallback() {
                @Override
                public void requestError(RequestError error) {
                    showToast(error.toString());
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                }

                @Override
                public void requestSuccess(JSONObject object) {
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    AuthUtil.logoutIfExpired(AccountManager.this, object);
                    AuthUtil.saveTokenFromResponse(AccountManager.this, object, getDbUser());
                    String msg = object.optString("msg");
                    int status = object.optInt("status");
                    if (status == 200) {
                        if (lunar) {
                            tvBirth.setText(DateUtil.formatLunarDate(birthday));
                            user.setEmail(birthday);
                            user.setAge(2);
                        }else {
                            if (birthday != null && birthday.length() == 10 && birthday.startsWith("1600")) {
                                tvBirth.setText(birthday.substring(5, birthday.length()));
                            } else {
                                tvBirth.setText(getBirthday(birthday));
                            }
                            user.setEmail(birthday);
                            user.setAge(1);
                        }
                        databaseManager.updateUserDetails(user);
                    }
                    AppUtils.showToast(msg);

                }
            });
        }
    }

    /**
     * Posts to v1/user/unbind_open with the platform type and open id. On 200 the row is shown as
     * unbound and every stored binding of that type is deleted. actionUnbind is cleared after
     * success and after an error, so the next confirm starts clean.
     */
    private void sendUnBindPlatformRequest(final int type, final String openID) {
        showProgressBar();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", dbUser.getName());
        params.put("type", String.valueOf(type));
        params.put("open_id", openID);
        ApiClient.post2(this, "v1/user/unbind_open", Boolean.valueOf(false), "v1/user/unbind_open", params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                actionUnbind = false;
            }

            @Override
            public void requestSuccess(JSONObject object) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                AuthUtil.logoutIfExpired(AccountManager.this, object);
                AuthUtil.saveTokenFromResponse(AccountManager.this, object,
                        getDbUser());
                String msg = object.optString("msg");
                int status = object.optInt("status");
                if (status == 200) {
                    if (type == 3) {
                        tvBindWX.setText("未绑定");
                        ivBindWX.setImageResource(R.mipmap.btn_weixin_bind_normal);
                        bindWX = false;
                        tvBindWX.setTextColor(getResources().getColor(R.color.deepred));
                        for (DBUserCoupon coupon : user.getCoupons()) {
                            if (coupon.getAmount() == 3) {
                                databaseManager.deleteBindStatusByType(coupon);
                            }
                        }
                    } else if (type == 2) {
                        tvBindQQ.setText("未绑定");
                        ivBindQQ.setImageResource(R.mipmap.btn_qq_bind_normal);
                        bindQQ = false;
                        tvBindQQ.setTextColor(getResources().getColor(R.color.deepred));
                        for (DBUserCoupon coupon : user.getCoupons()) {
                            if (coupon.getAmount() == 2) {
                                databaseManager.deleteBindStatusByType(coupon);
                            }
                        }
                    }
                }
                actionUnbind = false;
                AppUtils.showToast(msg);
            }
        });
    }

    /**
     * Second step of an avatar change: posts the uploaded file name to v1/user/avatar. On 200 it
     * saves user, whose phone field upload has already set to the full image address, and redraws
     * the portrait from that address.
     */
    private void setAvatar(final String token, final String avatar) {
        String url = "v1/user/avatar";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("avatar",  avatar);
        ApiClient.post2(this, url, Boolean.valueOf(false), url, params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                showToast(error.toString());
            }

            @Override
            public void requestSuccess(JSONObject object) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                AuthUtil.logoutIfExpired(AccountManager.this, object);
                int status = object.optInt("status");
                String msg = object.optString("msg");
                if (status == 200) {
                    databaseManager.updateUserDetails(user);

                    if (!TextUtils.isEmpty(user.getPhone())) {
                        ImageLoader.displayThumbnail(user.getPhone(), mFace, R.mipmap.ic_defalut_header, R.mipmap.ic_defalut_header);
                    }else {
                        mFace.setImageResource(R.mipmap.ic_defalut_header);
                    }
                }
                AppUtils.showToast(msg);
            }
        });
    }

	/**
	 * Builds the shared confirm popup. The flags are tested in the fixed order logout, unbind,
	 * refresh header, so only the first one set is acted on or cleared. Cancel and dismiss clear
	 * that flag, and confirm performs its action. When ACTION_REFERSH_HEADER is set, a camera
	 * option is added as well.
	 */
	private void showPop(String msg) {
		pop = new SimplePopupWindow(AccountManager.this, msg, null, null);

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setPrimaryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionLogout) {
					actionLogout = false;
				} else if (actionUnbind) {
					actionUnbind = false;
				} else if (ACTION_REFERSH_HEADER) {
					ACTION_REFERSH_HEADER = false;
				}
				pop.setFocusable(false);
				pop.dismiss();
			}
		});
		pop.setSecondaryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Logout: sends the app_token request and deletes the local user and details
					// rows when a stored user's name matches the current token. It then clears
					// every usersetting preference and closes with RESULT_OK.
					if (actionLogout) {
						sendApkTokenRequest();
						List<DBUser> list = databaseManager.listUsers();
						for (DBUser item : list) {
							if (item.getName().equals(dbUser.getName())) {
								databaseManager.deleteUserById(user.getUserId());
								databaseManager.deleteUserDetailsById(user
										.getId());
								break;
							}
						}
						pop.setFocusable(false);
						pop.dismiss();
						editor.clear();
						editor.commit();
						closeSelf();
						return;
					}
                    if (actionLogout) {
                        sendApkTokenRequest();
                    } else if (actionUnbind) {
                        // A QQ unbind is sent with a null open id. A WeChat unbind requires the
                        // stored binding code and is skipped when none exists.
                        if (type == 2) {
                            sendUnBindPlatformRequest(type, null);
                        }else if (type == 3) {
                            DBUserCoupon coupon = getBindStatus(3);
                            if (coupon == null) {
                                return ;
                            }
                            if (coupon.getCode() != null) {
                                sendUnBindPlatformRequest(type, coupon.getCode());
                            }
                        }
                    } else if (ACTION_REFERSH_HEADER) {
                        try {
                            // In avatar mode, confirm opens the gallery; the picked image then
                            // goes through crop and upload in onActivityResult.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setType("image/*");
                            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                        } catch (Exception e) {
                            showToast("读取图片失败");
                        }
                    }
					pop.setFocusable(false);
					pop.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					showToast("操作失败");
					pop.setFocusable(false);
					pop.dismiss();
				}
			}
						});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (actionLogout) {
									actionLogout = false;
								} else if (actionUnbind) {
									actionUnbind = false;
								} else if (ACTION_REFERSH_HEADER) {
									ACTION_REFERSH_HEADER = false;
								}
								pop.setFocusable(false);
								pop.dismiss();
							}
						});
		if (ACTION_REFERSH_HEADER) {
			// Camera option. When external storage is mounted, the photo is written to
			// PHOTO_FILE_NAME there, and the camera branch of onActivityResult reads it back for
			// cropping. Without storage, no output path is set.
			pop.setPhotoClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (AssetUtils.isSdCardMounted()) { // 判断内存卡是否存在

                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));

                    }

					try {

                        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

                    } catch (Exception e) {

                        showToast("启动相机失败");

                    }
                }

            });
        }

        pop.showAtLocation(
				findViewById(R.id.account_manager_header),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Unbind confirmation. An empty open id returns without showing anything. Confirm dismisses
     * the popup and sends the unbind for the given type and open id.
     */
    private void showUnBindPop(String msg, final int type,
			final String openID) {
                if (TextUtils.isEmpty(openID)) {

                        return;
                }
		pop = new SimplePopupWindow(AccountManager.this, msg, null, null);

                pop.setPrimaryClickListener(new View.OnClickListener() {
            @Override
                        public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("update", ACTION_REFERSH_HEADER + "");
                pop.dismiss();
                sendUnBindPlatformRequest(type, openID);
						}
					});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
				pop.dismiss();
			}
		});
		if (ACTION_REFERSH_HEADER) {
			pop.setPhotoClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (AssetUtils.isSdCardMounted()) { // 判断内存卡是否存在

                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));

                    }

					try {

                        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

                    } catch (Exception e) {

                        showToast("启动相机失败");

                    }
                }

            });
        }

        pop.showAtLocation(
				findViewById(R.id.account_manager_header),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Writes bitmap as a full-quality JPEG through saveToSDCard, then either stores its path for a
	 * guest or uploads it. Uploading takes two steps: saveAndUploadBitmap returns a domain and
	 * file name, and setAvatar sends that name to the profile. Any exception while writing the
	 * file is only logged.
	 */
	private void upload() {
		try {

			FileOutputStream fos = saveToSDCard();
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();

				fos.flush();

				bos.flush();
			} finally {
				bos.close();
				fos.close();
			}
			
                Map<String, Object> params = new HashMap<String, Object>();
                if (jpgFile != null) {
                    params.put("image", jpgFile);
                // Guest (no details and not logged in): the local path is stored as the avatar
                // preference, and initData() loads it from disk.
                if (user == null && !isLogin()) {
                    editor.putString("avatar", jpgFile.getPath());
                    editor.commit();
                    initData();
                } else {
                    showProgressBar();
                    Map<String, String> params1 = new HashMap<String, String>();
                    params1.put("token", dbUser.getName());
                    ApiClient.saveAndUploadBitmap(bitmap, params1, new RequestCallback() {
                        @Override
                        public void requestError(RequestError error) {
                                        ACTION_REFERSH_HEADER = false;
                                        if (isProgressBarShown()) {
                                            hideProgressBar();
                                        }
                                        showToast(error.toString());
                                }

                                @Override
                        public void requestSuccess(JSONObject result) {
                            String url = "";
                            try {
                                // getString turns a numeric status into text, so a numeric 200
                                // still matches "200". The full address is domain plus name, with
                                // a slash added only when missing: a domain of d/ or d with the
                                // name a.jpg both give d/a.jpg.
                                if (result.getString("status").equals("200")) {
                                    JSONObject data = (JSONObject) result.get("data");
                                    String domain = data.optString("domain");
                                    url = data.optString("name");
                                    // the full address is kept locally, the server gets only the file name
                                    String fullUrl;
                                    if (domain.endsWith("/")) {
                                        fullUrl = domain + url;
                                    }else {
                                        fullUrl = domain + "/" + url;
                                    }
                                    user.setPhone(fullUrl);
                                }
                                ACTION_REFERSH_HEADER = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                ACTION_REFERSH_HEADER = false;
                                showToast(R.string.network_error);
                                url = "";
                            }
                            // A non-empty name goes on to setAvatar, which hides the progress bar
                            // when it replies. Otherwise the bar is hidden here and the server
                            // message is shown.
                            if (!TextUtils.isEmpty(url)) {
                                setAvatar(dbUser.getName(), url);
                            } else if (isProgressBarShown()) {
                                hideProgressBar();
                                showToast(result.optString("msg"));
                            }
                                }
                            });
                }
            } else {
                AppUtils.showToast("文件创建失败");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    
    /**
     * Display format for birthdays, used by getBirthday.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Fetches the QQ profile with the token held by mTencent and stores its nickname as
     * qq_nickname in the "third_info" preferences. It is called after a successful QQ bind.
     * Errors, cancellation and parse failures are ignored.
     */
    public void getQQUserInfo() {
        new com.tencent.connect.UserInfo(this, mTencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (response != null) {
                    try {
                        String nickName = ((JSONObject)response).optString("nickname");
                        SharedPreferences sharedPreferences = getSharedPreferences("third_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        
                        if (nickName != null) {
                            editor.putString("qq_nickname", nickName);
                                    editor.commit();
                        }
                    } catch (Exception e) {
                        

                    }
                }
                
            }
            
            @Override
            public void onCancel() {
                
            }

            @Override
            public void onError(UiError uiError) {
                
            }
        });
    }
    
	/**
	 * Routes results. The three QQ SDK request codes are handed to Tencent.onActivityResultData
	 * with loginListener before anything else. On RESULT_OK, gallery and camera results go to
	 * crop, the crop result is uploaded, edit screens reload the details from the database, and
	 * the login result closes this screen. Other result codes get no handling beyond that
	 * forwarding.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (11101 == requestCode || 10103 == requestCode
				|| 10104 == requestCode) {
					 Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				if (data != null)

					crop(data.getData());
			}

			else if (requestCode == PHOTO_REQUEST_CAMERA) {
				// The camera wrote to PHOTO_FILE_NAME on external storage (see the photo
				// listener), so the same path is rebuilt and kept in tempFile for deletion after
				// cropping.
				if (AssetUtils.isSdCardMounted()) {
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);

					crop(Uri.fromFile(tempFile));

				} else {
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
			}

			else if (requestCode == PHOTO_REQUEST_CUT) {
				try {

					// The crop ran with return-data true, so the bitmap arrives in the "data"
					// extra. A null intent or bitmap throws here, and the exception is only
					// logged.
					bitmap = data.getParcelableExtra("data");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);			
						upload();
						baos.close();
						// The camera file is deleted after upload has written its own JPEG copy of
						// the cropped bitmap.
						if (tempFile != null) {
							boolean delete = tempFile.delete();
							System.out.println("delete = " + delete);
						}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == MODIFY_REQUEST) {
				// Child edit screens write to the database, so the details are re-read by the
				// stored details id and redrawn.
				user = databaseManager.getDBUserDetailById(dbUser
						.getDetailsId());
				initData(user);
			} else if (requestCode == LOGIN_RESULET) {
                finish();
            }
        }
    }


    /**
     * Cancels this activity's pending ApiClient requests before leaving through
     * AppUtils.returnToMainOrFinish. The title bar's left button leaves the same way but cancels
     * nothing.
     */
    @Override

    public void onBackPressed() {

        ApiClient.cancelRequests(this);

        AppUtils.returnToMainOrFinish(this);

    }

    /**
     * Single dispatcher for the rows registered in onCreate. The nickname and phone rows check
     * user before acting. The WeChat, QQ and password rows read user directly, so they expect a
     * logged-in screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait_relative:
                // Setting the flag before showPop puts the popup in avatar mode: the gallery on
                // confirm plus a camera option.
                ACTION_REFERSH_HEADER = true;
                showPop("");
                break;
            case R.id.exitBtn:
                actionLogout = true;
                showPop("确定退出登录?");
                break;
            case R.id.sex_relative:
                startAnimatedActivityForResult(
                        new Intent(AccountManager.this, ChangeSex.class),
                        MODIFY_REQUEST, 1);
                break;
            case R.id.nick_relative:
                if (user != null) {
                    startAnimatedActivityForResult(new Intent(AccountManager.this,
                                    ChangeNickName.class), MODIFY_REQUEST, 1);
                } else {
                    showToast("登陆后才能设置昵称");
                }
                break;
            case R.id.phonenum_relative:
                if (user != null) {
                    startAnimatedActivityForResult(new Intent(AccountManager.this,
                            BindPhoneNum.class), MODIFY_REQUEST, 1);
                }else {
                    LoginHelper.getInstance().showLoginDialog(getContext());
                }
                break;
            case R.id.birth_relative:
                // datePop is created once and reused, and a tap while it is showing is ignored. It
                // is pre-filled only when both a date and a non-zero type are stored: from the
                // user's details when logged in, from the preferences otherwise. A submitted type
                // of 2 is treated as lunar.
                if (datePop != null && datePop.isShowing()) {
                    return;
                }
                if (datePop == null) {
                    datePop = new DatePopup(this);
                }
                datePop.setAfterToday(false);
                datePop.setHideYearVisible(false);
                if (isLogin()) {
                    if (getDbUser().getDetails() != null) {
                        String time = getDbUser().getDetails().getEmail();
                        int type = getDbUser().getDetails().getAge();
                        if (!TextUtils.isEmpty(time) && type != 0) {
                            datePop.setDate(time, type);
                        }
                    }
                } else {
                    String time = userSetting.getString("birthday", "");
                    int type = userSetting.getInt("birthday_type", 0);
                    if (!TextUtils.isEmpty(time) && type != 0) {
                        datePop.setDate(time, type);
                    }
                }
                datePop.setOnDateSubmitListener(new DatePopup.DateSubmitListener() {

                    @Override
                    public boolean submit(String birthday, int birthdyType) {
                        sendModifyBirth(birthday, birthdyType == 2);
                        return true;
                    }
                });
                datePop.showAtCenter(find(R.id.birth_relative));
                break;
            case R.id.wx_bind_relative:
                // If bound, asks to unbind using the stored WeChat binding code. If unbound, a
                // non-null company field is sent directly as the open id with no token. Otherwise
                // a WeChat auth request (scope snsapi_userinfo) is sent, and the bind then waits
                // for the broadcast handled by OauthReceiver.
                if (bindWX) {
                    DBUserCoupon coupon = getBindStatus(3);
                    if (coupon == null) {
                        return;
                    }
                    if (coupon.getCode() != null) {
                        showUnBindPop("是否要解除账号与微信的关联?", 3, coupon.getCode());
                    }
                } else {
                    if (user.getCompany() != null) {
                        sendBindPlatformRequest(3, user.getCompany(), null);
                    }else {
                        if (wxApi != null) {
                            if (!wxApi.isWXAppInstalled()) {
                                showToast("您还未安装微信客户端呢");
                                return;
                            }
                        }
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "com.dorvevik.mind";
                        try {
                            wxApi.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.qq_bind_relative:
                // Same pattern for QQ, with type 2 and the idCard field. Without a valid session
                // it starts mTencent.login, whose reply reaches loginListener through
                // onActivityResult. With a valid session this tap only logs out, so a second tap
                // is needed to log in and bind.
                if (bindQQ) {
                    DBUserCoupon coupon = getBindStatus(2);
                    if (coupon == null) {
                        return;
                    }
                    if (coupon.getCode() != null) {
                        showUnBindPop("是否要解除账号与QQ的关联?", 2, coupon.getCode());
                    }
                } else {
                    if (user.getIdCard() != null) {
                        sendBindPlatformRequest(2, user.getIdCard(), null);
                    }else {
                        if (!AppUtils.isQqInstalled(this)) {
                            AppUtils.showToast("未安装QQ");
                        } else {
                            if (!mTencent.isSessionValid()) {
                                mTencent.login(this, "all", loginListener);
                            }else {
                                mTencent.logout(this);
                            }
                        }
                    }
                }
                break;
            case R.id.changepassword_relative:
                // vip holds has_password. Type 1 opens ModifyPassword to change the password
                // without awaiting a result. Type 2 sets a new one and awaits MODIFY_REQUEST, so
                // the row text is refreshed from the database on return.
                if (user.isVip()) {
                    Intent changePwdIntent = new Intent();
                    Bundle changePwd = new Bundle();
                    changePwd.putInt("type", 1);
                    changePwdIntent.putExtras(changePwd);
                    changePwdIntent.setClass(AccountManager.this, ModifyPassword.class);
                    startAnimatedActivity(changePwdIntent, 1);
                }else {
                    Intent changePwdIntent = new Intent();
                    Bundle changePwd = new Bundle();
                    changePwd.putInt("type", 2);
                    changePwdIntent.putExtras(changePwd);
                    changePwdIntent.setClass(AccountManager.this, ModifyPassword.class);
                    startAnimatedActivityForResult(changePwdIntent, MODIFY_REQUEST, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wires the layout. Every editable row and the exit button report to onClick, the labels
     * redrawn by initData are looked up once, the WeChat and QQ SDKs are prepared, and
     * OauthReceiver is registered. The guest draw at the end is followed by onResume, which
     * redraws for a logged-in user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        setCustomTitle("账号管理");
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(AccountManager.this, R.color.white));
        this.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.returnToMainOrFinish(AccountManager.this);
            }
        });

        userSetting = getSharedPreferences("usersetting", Context.MODE_PRIVATE);
        editor = userSetting.edit();
		RelativeLayout portraitContainer = (RelativeLayout) findViewById(R.id.portrait_relative);
		portraitContainer.setOnClickListener(this);

		RelativeLayout nickContainer = (RelativeLayout) findViewById(R.id.nick_relative);
		nickContainer.setOnClickListener(this);
		RelativeLayout sexContainer = (RelativeLayout) findViewById(R.id.sex_relative);
		sexContainer.setOnClickListener(this);
		RelativeLayout phonContainer = (RelativeLayout) findViewById(R.id.phonenum_relative);
		phonContainer.setOnClickListener(this);
        RelativeLayout birthcontainer = (RelativeLayout) findViewById(R.id.birth_relative);
		birthcontainer.setOnClickListener(this);
		RelativeLayout wxBindContainer = (RelativeLayout) findViewById(R.id.wx_bind_relative);
		wxBindContainer.setOnClickListener(this);

		RelativeLayout qqBindContainer = (RelativeLayout) findViewById(R.id.qq_bind_relative);
		qqBindContainer.setOnClickListener(this);
		
		RelativeLayout modifyPwdRelative = (RelativeLayout) findViewById(R.id.changepassword_relative);
		modifyPwdRelative.setOnClickListener(this);
        Button exitbutton = (Button) findViewById(R.id.exitBtn);
        exitbutton.setOnClickListener(this);
		
		rlMian = (RelativeLayout) findViewById(R.id.rl_account_main);		

		mFace = (ImageView) findViewById(R.id.iv_image);
		
		tvNickeName = (TextView) findViewById(R.id.textView37);
		tvPhone = (TextView) findViewById(R.id.textView40);
		tvBirth = (TextView) findViewById(R.id.textView42);
		tvGender = (TextView) findViewById(R.id.tv_account_sex);
		modifyPwd = (TextView) findViewById(R.id.textView46);
		tvBindWX = (TextView) findViewById(R.id.textView45);
		tvBindQQ = (TextView) findViewById(R.id.qq_bind);
		ivBindWX = (ImageView) findViewById(R.id.imageView16);
		ivBindQQ = (ImageView) findViewById(R.id.qq_band_imageview);
        initSelectPhoto();


        nikname = (TextView) find(R.id.nikname);

		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		wxApi.registerApp(APP_ID);
		initQQOauth();
		IntentFilter oauthFilter = new IntentFilter();
		oauthFilter

				.addAction("cn.dorvevik.mind.broadcastreceiverregister.BINDCALLBACK");

		oauthFilter.setPriority(Integer.MAX_VALUE);
		// Only senders holding the app's BROADCAST permission can reach this receiver, and the
		// maximum priority orders it first among ordered-broadcast receivers. It must be
		// unregistered in onDestroy.
		registerReceiver(OauthReceiver, oauthFilter, "com.dorvevik.mind.permission.BROADCAST", null);
		initData();
	}

	/**
	 * Dismisses any popup still open so its window is not leaked after the activity is gone, and
	 * unregisters OauthReceiver to match the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (datePop != null && datePop.isShowing()) {
            datePop.dismiss();
        }
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }

        unregisterReceiver(OauthReceiver);
    }

    /**
     * On each return to the screen, redraws from the stored details, or in guest mode when there
     * are none, then asks the server for fresh data. Exceptions while drawing are swallowed, so
     * the refresh still runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (getDbUser() != null && getDbUser().getDetails() != null) {
                user = getDbUser().getDetails();
                initData(user);
            } else {
                initData();
            }
        } catch (Exception e) {

        }
        getUserInfo();
	}

	/**
	 * Public entry point for a picked date in solar form; it hands the date to sendModifyBirth
	 * with lunar set to false.
	 */
	public void onSaveSelectedDate(String datePrint) {
        sendModifyBirth(datePrint, false);
    }
}
