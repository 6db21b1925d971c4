/*
 * Screen that verifies a phone number by SMS code, used for registration, for the flow shown with
 * the type 2 layout, and for binding a phone to a third-party login, with the mode taken from the
 * "type" intent extra. Tapping the code button validates the number and, in bind mode, first asks
 * the server whether the phone is already bound before requesting the code; a 200 reply starts a
 * countdown on that button. A separate link requests a voice code, allowed only once the countdown
 * text has reset. Tapping next checks the code against the server; bind mode then registers the
 * open account and stores the user locally, and the other modes hand phone and code to
 * SetPassWord, whose result is passed back to the caller.
 */
package com.dorvevik.mind.Ui.PassPort;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Validator;
import com.dorvevik.mind.widget.CountDownButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegAndVerActivity extends BaseFragmentActivity implements
		OnClickListener {

	private TextView sendCode;
	/**
	 * Only assigned inside the bind-phone success path; they hold the "user_guide" preferences
	 * used to write the "guide" flag.
	 */
	SharedPreferences settings = null;
	SharedPreferences.Editor editor = null;
	private ImageView headIV;
	private TextView nickNameTV;
	
	private Button getVerBtn;
	private RelativeLayout titleLayout;
	private EditText phoneText;
	private EditText verText;
	LinearLayout smsVioceLayout;
	private String nickname;
	private String avatar;
	private String gender;
	/**
	 * Mode read from the "type" extra (-1 if absent). It picks the layout, title and notices, goes
	 * to the server as "sms_type", and decides whether a checked code leads to binding (3) or to
	 * SetPassWord (any other value).
	 */
	private int type;

	private int second = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2002:
			case 10000:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case 2002:
			case 10000:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
			}
		}

	}

	private void initView() {
		headIV = (ImageView) findViewById(R.id.reg_head);
		nickNameTV = (TextView) findViewById(R.id.reg_nickname);
		titleLayout = (RelativeLayout) find(R.id.title_bar);
		ImageView leftbtn = (ImageView) findViewById(R.id.title_left_1);
		View divider=find(R.id.title_divider);
		Intent intent = getIntent();
		// Read again here even though onCreate already set it, so the field is valid whichever
		// method runs first.
		type = intent.getIntExtra("type", -1);
		// Third-party login kind; it only selects the notice text and icon here, while the network
		// calls read the same extra again themselves.
		int loginType=intent.getIntExtra("loginType",-1);
		phoneText = (EditText) findViewById(R.id.phoneText);
		smsVioceLayout = (LinearLayout) findViewById(R.id.sms_vioce_layout);
		sendCode = (TextView) findViewById(R.id.send_code);
		sendCode.setOnClickListener(this);
		// Type 2 pre-fills the number passed as "mobile", if any, and keeps the layout's own title
		// bar; types 1 and 3 restyle the title bar and wire the left button to close the screen.
		if (type == 2) {
			String mobile = getIntent().getStringExtra("mobile");
			if (!TextUtils.isEmpty(mobile)) {
				phoneText.setText(mobile);
			}
		} else if (type == 1) {
			leftbtn.setImageResource(R.mipmap.icon_back);
			titleLayout.setBackgroundColor(getResources().getColor(R.color.base_bg));
			divider.setVisibility(View.GONE);
			setCustomTitle("注册");
			setLeftButton(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();

				}
			});
		} else if (type == 3) {
			leftbtn.setImageResource(R.mipmap.icon_back);
			titleLayout.setBackgroundColor(getResources().getColor(R.color.base_bg));
			divider.setVisibility(View.GONE);
			setCustomTitle("绑定手机号");
			setLeftButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}
		verText = (EditText) findViewById(R.id.verText);
		getVerBtn = (Button) findViewById(R.id.getVerBtn);
		getVerBtn.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.phoneNotice);
		TextView tvbind = (TextView) findViewById(R.id.tv_bind_phone_notify);

		if (type == 2) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.phoneNotice);
			tvbind.setVisibility(View.GONE);
		} else if (type == 3) {
			// These extras are kept in fields because bindPhone later sends nickname and gender in
			// its broadcast.
			nickname = intent.getStringExtra("name");
			gender = intent.getStringExtra("gender");
			avatar = intent.getStringExtra("avatar");
			
			tv.setVisibility(View.VISIBLE);
			tvbind.setVisibility(View.VISIBLE);
			tv.setText("为了更好的为您服务，请关联一个手机号");
			// A default icon is set first so the header shows something even when no avatar URL
			// was passed or before the remote image arrives.
			if(loginType==ApiConfig.LOGIN_TYPE_QQ.intValue()){
				tvbind.setText("绑定完成后，QQ账号和手机号都能登录");
				headIV.setImageResource(R.mipmap.icon_login_qq);
			}else{
				tvbind.setText("绑定完成后，微信账号和手机号都能登录");
				headIV.setImageResource(R.mipmap.icon_login_wx);
			}
			headIV.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(avatar)){
				ImageLoader.getPicasso().load(avatar).into(headIV);
			}
			if(!TextUtils.isEmpty(nickname)){
				nickNameTV.setVisibility(View.VISIBLE);
				nickNameTV.setText(nickname);
			}
		} else {
			tv.setVisibility(View.GONE);
			tvbind.setVisibility(View.GONE);
		}

		RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.regBottomView);
		bottomView.setOnClickListener(this);
		// The agreement link row is shown for registration and binding only; INVISIBLE rather than
		// GONE keeps its space in the layout.
		if (type == 1 || type == 3) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.INVISIBLE);
		}

		Button nextBtn = (Button) findViewById(R.id.next);
		nextBtn.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.agreementnotice);
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		TextView titletv = (TextView) findViewById(R.id.textView3);
		titletv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		if (type == 3) {
			nextBtn.setText("绑定手机号");
			textView.setText("点击绑定手机号即表示同意");
		}

	}

	private void countDown() {
		// Only called after the server confirms the code was sent; the empty onFinish means
		// nothing else happens when the countdown ends.
		CountDownButton cdb = new CountDownButton(this, getVerBtn,getResources().getString(R.string.getVerCode), 60, 1);
		cdb.setCountDownListener(new CountDownButton.CountDownListener() {
			@Override
			public void onFinish() {
				
			}
		});
		cdb.start();
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, whichever view was tapped, and are final so the
		// request callbacks below can use them.
		final String mobile = phoneText.getText().toString();
		final String vercode = verText.getText().toString();
		int id = v.getId();
		if (id == R.id.send_code) {
			if (AppUtils.isAnyEmpty(new String[] { mobile })) {
				Toast.makeText(this, getString(R.string.hint_login_phone_num_2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Validator.isPhoneNumber(mobile)) {
				Toast.makeText(this,
						getString(R.string.toast_loading_name_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 倒计时未结束时提示剩余秒数
			if (!getVerBtn.getText().toString().equals("获取验证码")) {
				int start = getVerBtn.getText().toString().indexOf("(") + 1;
				int end = getVerBtn.getText().toString().indexOf("秒");
				showToast("请" + getVerBtn.getText().toString().substring(start, end)
						+ "秒后点我接收语音验证");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_name", mobile);
			params.put("sms_type", String.valueOf(type));
			ApiClient.postToUrl(this, "", false, "v1/sms/index", params,
					ApiConfig.getRequestUrl("v1/sms/index"), new RequestCallback() {

						@Override
						public void requestError(RequestError error) {
							if (isProgressBarShown()) {
								hideProgressBar();
							}
							showToast(error.toString());
						}

						@Override
						public void requestSuccess(JSONObject json) {
							if (isProgressBarShown()) {
								hideProgressBar();
							}
							// Runs before the status is read, so an expired-session reply is
							// handled even though a toast follows.
							AuthUtil.logoutIfExpired(RegAndVerActivity.this, json);
							try {
								if (json.getString("status").equals("200")) {
									showToast("请注意接听电话");
								} else {
									AppUtils.showToast(json.optString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast(R.string.network_error);
							}
						}
					});
		} else if (id == R.id.getVerBtn) {
			if (AppUtils.isAnyEmpty(new String[] { mobile })) {
				Toast.makeText(this, getString(R.string.hint_login_phone_num_2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Validator.isPhoneNumber(mobile)) {
				Toast.makeText(this,
						getString(R.string.toast_loading_name_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The button is disabled at once to block repeat taps; every failure path in
				// comparePhonenum and requestVerCode turns it back on.
				getVerBtn.setEnabled(false);
				smsVioceLayout.setVisibility(View.VISIBLE);
				// Bind mode must first confirm the phone is not tied to another account; other
				// modes request the code directly.
				if(type==3){
					comparePhonenum(mobile,type);
				}else{
					requestVerCode(mobile,type);
				}
			}
		} else if (id == R.id.next) {
			if (AppUtils.isAnyEmpty(new String[] { mobile })) {
				Toast.makeText(this, getString(R.string.hint_login_phone_num_2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Validator.isPhoneNumber(mobile)) {
				Toast.makeText(this,
						getString(R.string.toast_loading_name_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (AppUtils.isAnyEmpty(new String[] { vercode })) {
				showToast(getString(R.string.hint_vercode_null));
				return;
			}
			// The progress bar shown here is hidden by both callbacks; a reply that fails to parse
			// shows the network error toast.
			showProgressBar();
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_name", mobile);
			params.put("sms_type", String.valueOf(type));
			params.put("code", vercode);
			ApiClient.post2(this, "v1/sms/check",false, "v1/sms/check", params,
						new RequestCallback() {
								
								@Override
								public void requestError(RequestError error) {
									if (isProgressBarShown()) {
										hideProgressBar();
									}
									showToast(error.toString());
								}
								
								@Override
								public void requestSuccess(JSONObject json) {
									if (isProgressBarShown()) {
										hideProgressBar();
									}
									try {
										if (json.getString("status").equals("200")) {
											// A checked code in bind mode goes straight to
											// bindPhone, which reads phone and code from the
											// fields again rather than using the values captured
											// here.
											if (type == 3) {
												// 绑定手机号
												bindPhone();
											} else {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putString("phoneNum", mobile);
												bundle.putString("verCode", vercode);
												bundle.putInt("type", type);
												intent.putExtras(bundle);
												intent.setClass(RegAndVerActivity.this, SetPassWord.class);
												// The request code chosen here is the one
												// onActivityResult recognises, so changing either
												// value means changing both places.
												if (type == 2) {
													startAnimatedActivityForResult(intent, 2002, 1);
												} else {
													startAnimatedActivityForResult(intent, 10000, 1);
												}
											}
										} else {
											showToast(json.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										showToast(R.string.network_error);
									}
								}
							});
		} else if (id == R.id.regBottomView) {

			// The agreement page is opened only with a network connection; its URL comes from the
			// settings row's name when present, else a built-in fallback address.
			if (AppUtils.isNetworkConnected(this)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				DBLinkManWithRemark
						dbLinkManWithRemark = databaseManager.getSettingInfo();
				if (dbLinkManWithRemark != null
						&& dbLinkManWithRemark.getName() != null) {
					bundle.putString("web_url", dbLinkManWithRemark.getName());
				} else {
					bundle.putString("web_url",
							"http://agreement.example/issue_1.html");
				}
				bundle.putString("web_title", "服务协议");
				bundle.putInt("flag", 1);
				intent.putExtras(bundle);
				intent.setClass(this, WebViewShow.class);
				startAnimatedActivity(intent, 1);
			} else {
				showToast("啊噢~网络开小差了，请稍后重试");
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Type is needed before super.onCreate because it decides which layout to inflate:
		// activity_reg1 with its own back button for type 2, activity_reg with a white title bar
		// otherwise.
		type = getIntent().getIntExtra("type", -1);
		if (type == 2) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_reg1);
			ImageView backBtn = (ImageView) find(R.id.left_button);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});
		}else{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_reg);
			find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		}

		// Must run after setContentView so the typeface reaches the inflated views, and before
		// initView wires them up.
		AppUtils.applyTypeface(this, (ViewGroup) this.getWindow().getDecorView());
		initView();
	}

	/**
	 * 校验手机号是否已绑定其他账号，未绑定时再获取验证码
	 */
	private void comparePhonenum(final String mobile, final int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", mobile);
		// Only loginType 1 and 3 add "type" and "open_id"; any other value sends the phone number
		// alone.
		if (getIntent().getIntExtra("loginType", -1) == 1) {
			params.put("type", "2");
			params.put("open_id",
					getIntent().getStringExtra("login_qq_open_id"));
		} else if (getIntent().getIntExtra("loginType", -1) == 3) {
			params.put("type", "3");
			params.put("open_id",
					getIntent().getStringExtra("login_wx_open_id"));
		}
		ApiClient.post2(this, "v1/reg/is_user_name_exist_by_open", false,
				"v1/reg/is_user_name_exist_by_open", params,
				new RequestCallback() {

					@Override
					public void requestError(RequestError error) {
						getVerBtn.setEnabled(true);
						showToast(error.toString());
					}

					@Override
					public void requestSuccess(JSONObject json) {
						try {
							// Status 200 means the number is free and the code request follows;
							// 201 means it is already bound, and any other status shows the server
							// message.
							if (json.getString("status").equals("200")) {
								requestVerCode(mobile, type);
							} else if (json.getString("status").equals("201")) {
								showToast("此手机号已绑定其他账号，请更换另一手机号");
								getVerBtn.setEnabled(true);
							} else {
								showToast(json.getString("msg"));
								getVerBtn.setEnabled(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.network_error);
							getVerBtn.setEnabled(true);
						}
					}
				});
	}

	/**
	 * 获取验证码
	 */
	private void requestVerCode(String mobile,int type) {
		Map<String, String> params=new HashMap<String,String>();
		params.put("user_name",mobile);
		params.put("sms_type", String.valueOf(type));
		// Disabled again here as well because this method is also reached from comparePhonenum's
		// callback.
		getVerBtn.setEnabled(false);
		ApiClient.post2(RegAndVerActivity.this,"v1/sms",false,"v1/sms", params,
				new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject json) {
						try {
							if (json.getString("status").equals("200")) {
								// The countdown starts only on a 200 reply, so a failed send
								// leaves the button enabled and showing its idle text.
								countDown();
							} else {
								showToast(json.getString("msg"));
								getVerBtn.setEnabled(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.network_error);
							getVerBtn.setEnabled(true);
						}
					}
					@Override
					public void requestError(RequestError error) {
						getVerBtn.setEnabled(true);
						showToast(error.toString());
					}
				});
	}

	private void bindPhone() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", phoneText.getText().toString());
		params.put("code", verText.getText().toString());
		params.put("app_type", "2");
		// The push client id is added only when one is available; the open account fields follow
		// the same loginType 1/3 rule as comparePhonenum, plus the access token.
		if (PushManager.getInstance().getClientid(this) != null) {
			params.put("app_token", PushManager.getInstance().getClientid(this));
		}
		if (getIntent().getIntExtra("loginType", -1) == 1) {
			params.put("type", "2");
			params.put("open_id",
					getIntent().getStringExtra("login_qq_open_id"));
			params.put("sns_token", getIntent().getStringExtra("accessToken"));
		} else if(getIntent().getIntExtra("loginType",-1)==3){
			params.put("type", "3");
			params.put("open_id",
					getIntent().getStringExtra("login_wx_open_id"));
			params.put("sns_token", getIntent().getStringExtra("accessToken"));
		}
		// The bar is normally already shown by the code-check step, so it is only shown here if it
		// is not.
		if (!isProgressBarShown()) {
			showProgressBar();
		}
		ApiClient.post2(this, "v1/reg/open", false, "v1/reg/open", params,
				new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject json) {
						try {
							if (json.getString("status").equals("200")) {
								JSONObject data = json.getJSONObject("data");
								// Records the guide flag before the user rows are written; the
								// same flag is written again further down.
								saveBeginnerGuideStatus(data);
								// The server token is stored as the user's name and the uid as
								// both id and details id, so the details row below shares that id.
								DBUser dbUser = new DBUser();
								dbUser.setName(data.getString("token"));
								if(getIntent().getIntExtra("loginType",-1)==ApiConfig.LOGIN_TYPE_QQ.intValue()){
									dbUser.setLevel(ApiConfig.LOGIN_TYPE_QQ);
								}else{
									dbUser.setLevel(ApiConfig.LOGIN_TYPE_WX);
								}
								dbUser.setId(data.getLong("uid"));
								dbUser.setDetailsId(data.getLong("uid"));
								databaseManager.insertUser(dbUser);
								DBUserDetails dbUserDetails = new DBUserDetails();
								dbUserDetails.setVip(false);
								dbUserDetails.setId(dbUser.getDetailsId());
								dbUserDetails.setUserId(dbUser.getDetailsId());
								// Open-account data goes into existing details fields: for the QQ
								// login type the open id and expiry go into idCard and bio,
								// otherwise the open id, expiry and refresh token go into company,
								// job and zip.
								if(getIntent().getIntExtra("loginType",-1)==ApiConfig.LOGIN_TYPE_QQ.intValue()){
									dbUserDetails.setIdCard(getIntent().getStringExtra("login_qq_open_id"));
									dbUserDetails.setBio(getIntent().getStringExtra("login_qq_open_expires"));
								}else{
									dbUserDetails.setCompany(getIntent().getStringExtra("login_wx_open_id"));
									dbUserDetails.setJob(getIntent().getStringExtra("login_wx_open_expires"));
									dbUserDetails.setZip(getIntent().getStringExtra("login_wx_open_refresh_token"));
								}
								// The phone number is stored as both nickname and city.
								dbUserDetails.setNickname(phoneText.getText().toString());
								dbUserDetails.setCity(phoneText.getText().toString());
								databaseManager.insertOrUpdateUserDetails(dbUserDetails);

								settings = getSharedPreferences("user_guide", MODE_PRIVATE);
								editor = settings.edit();
								if (data != null) {
									boolean beginner_guide_status = data.optBoolean("beginner_guide_status", false);//新手引导
									editor.putBoolean("guide", beginner_guide_status);
								} else {
									editor.putBoolean("guide", false);
								}
								editor.commit();

								// The caller gets OK and a broadcast carrying the nickname and
								// gender passed in at start, then the screen closes.
								setResult(RESULT_OK);
								Intent intent = new Intent(
										"cn.dorvevik.mind.broadcastreceiverregister.WXOAUTHCALLBACK");
								intent.putExtra("name", nickname);
								intent.putExtra("gender", gender);
								sendBroadcast(intent);
								finish();
							} else {
								showToast(json.getString("msg"));
								if (isProgressBarShown()) {
									hideProgressBar();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.network_error);
							if (isProgressBarShown()) {
								hideProgressBar();
							}
						}
					}

					@Override
					public void requestError(RequestError error) {
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						showToast(error.toString());
					}
				});
	}
	/**
	 * 把新手引导的情况保存起来
	 * */
	private void saveBeginnerGuideStatus(JSONObject data){
		// A missing key counts as false, and commit writes the value synchronously.
		boolean beginner_guide_status = data.optBoolean("beginner_guide_status", false);
		SharedPreferences mSharedPreferences = getSharedPreferences("user_guide", MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("guide", beginner_guide_status);
		editor.commit();
	}

	/**
	 * Fetches the profile for the stored token, updates the local user, replaces bind-status rows
	 * from the "user_open" array and writes the details row, then closes the screen.
	 */
	private void sendGetUserInfoRequest() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", getDbUser().getName());
		ApiClient.post2(this, "v1/user", false, "v1/user", params,
				new RequestCallback() {

					@Override
					public void requestError(RequestError error) {
						showToast(error.toString());
					}

					@Override
					public void requestSuccess(JSONObject json) {
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						int status = json.optInt("status");
						String msg = json.optString("msg");
						AuthUtil.logoutIfExpired(RegAndVerActivity.this, json);
						try {
							if (status == 200) {
								JSONObject jsonObject = json.optJSONObject("data");
								DBUser dbUser = new DBUser();
								dbUser.setName(jsonObject.getString("token"));
								dbUser.setId(jsonObject.optLong("uid"));
								dbUser.setDetailsId(jsonObject.optLong("uid"));
								// The returned token and uid overwrite the local user record
								// before the profile fields are read.
								databaseManager.updateUser(dbUser);

								JSONObject uObject = jsonObject.optJSONObject("user");
								// Each entry becomes one bind-status row keyed by its "Id", with
								// its "Type" stored in the amount field; a missing array skips
								// this step.
								JSONArray jsonArray = uObject.optJSONArray("user_open");
								if (jsonArray != null) {
									for (int k = 0; k < jsonArray.length(); k++) {
										JSONObject object = jsonArray.getJSONObject(k);
										DBUserCoupon dbNewUserCoupon = new DBUserCoupon();
										dbNewUserCoupon.setUserId(jsonObject.optLong("uid"));
										dbNewUserCoupon.setId(object.optLong("Id"));
										dbNewUserCoupon.setAmount(object.optInt("Type"));
										databaseManager.insertOrUpdateBindStatus(dbNewUserCoupon);
									}
								}
								if (jsonObject != null) {
									DBUserDetails details = new DBUserDetails();
									// Several profile values are stored in differently named
									// fields: avatar in phone, birthday in email, birthday type in
									// age, gender in height, has_password in vip, nick name in
									// avatar and user name in nickname.
									details.setPhone(uObject.getString("avatar"));
									details.setEmail(uObject.getString("birthday"));
									details.setAge(uObject.getInt("birthday_type"));
									details.setHeight(uObject.getInt("gender"));
									details.setVip(uObject.getBoolean("has_password"));
									details.setAvatar(uObject.getString("nick_name"));
									details.setNickname(uObject.getString("user_name"));
									details.setUserId(dbUser.getId());
									details.setId(dbUser.getId());
									databaseManager.insertOrUpdateUserDetails(details);
									finish();
								}else{
									AppUtils.showToast("获取用户信息失败");
								}
							} else {
								AppUtils.showToast(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtils.showToast("服务器解析错误");
						}
					}
				});
	}
}
