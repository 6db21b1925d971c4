/*
 * Runs the intro screen: a four-page swipe banner with a circle indicator, plus three ways on:
 * account login in LoginActivity1, a skip button straight to MainActivity, or WeChat
 * authorization. For WeChat, the button sends an auth request, and a broadcast with the callback
 * action later triggers getUserInfo, which fetches the profile, writes user, details and bind rows
 * through databaseManager, then opens MainActivity. A LoginObservable observer and the onResume
 * check also leave for MainActivity as soon as isLogin() reports true. The receiver and observer
 * added during onCreate are removed again in onDestroy.
 */
package com.dorvevik.mind.Ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.UserInfo;
import com.dorvevik.mind.Observable.LoginObservable;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.Banner.ViewPageIondicator.CirclePageIndicator;

import java.util.Observable;
import java.util.Observer;

public class Launch extends BaseFragmentActivity {
	/**
	 * ViewPager组件
	 */
	private ViewPager viewPager;
	/**
	 * ViewPager适配器
	 */
	private LaunchPagerAdapter adapter;
	/**
	 * Filled by setupData before the adapter is built; the adapter keeps a reference to this same
	 * array, so its getCount and the outer instantiateItem read the same four pages.
	 */
	private View[] views = new View[4];
	private SharedPreferences userSetting = null;
	private SharedPreferences.Editor editor;
	
	private RelativeLayout rl_wechatlogin;
	private LinearLayout launch_btn_linear;
	
	/**
	 * 滑动图下的指示标题
	 */
	private CirclePageIndicator indicator;

	/**
	 * 登录按钮
	 */
	private Button loginBtn;

	/**
	 * 立即体验按钮
	 */
	private TextView tv_skip;

	/**
	 * Set in onPageSelected: true only while page index 2, the third page, is selected.
	 */
	private boolean isnext = false;
	
	private IWXAPI wxApi;
	/**
	 * Ignores the intent's contents and only calls getUserInfo, which returns early unless
	 * isLogin() is true; registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver OauthReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getUserInfo();
		}
	};
	
	/**
	 * Registered with the LoginObservable singleton in initListener; it must be deleted in
	 * onDestroy or the singleton keeps calling into a finished activity.
	 */
	Observer observer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		userSetting = getSharedPreferences("usersetting", MODE_PRIVATE);
		editor = userSetting.edit();

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);

		// 将应用的appId注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// initViews must run first, because initData and initListener dereference the view fields
		// it assigns and would throw a NullPointerException otherwise.
		initViews();
		initData();
		initListener();
		AppUtils.checkForUpdate(this, false, null);
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("cn.dorvevik.mind.broadcastreceiverregister.WXOAUTHCALLBACK");
		// Priority only matters for ordered broadcasts, where the receiver with the highest value
		// runs first.
		intentfilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(OauthReceiver, intentfilter);
	}

	@SuppressLint("InflateParams") 
	private void initData() {
		/**
		 * 滑动界面图
		 */
		setupData();
		
		adapter = new LaunchPagerAdapter(this, this.views);
		viewPager.setAdapter(adapter);

		// Converts dp to pixels, so with density 2.0 the 3 dp dot radius below becomes 6 px.
		final float density = getResources().getDisplayMetrics().density;

		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicator.setRadius(3 * density);
		indicator.setPageColor(0xffdddddd);
		indicator.setFillColor(0xffffffff);
		indicator.setStrokeColor(Color.TRANSPARENT);
		indicator.setStrokeWidth(0);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				super.onPageScrolled(arg0, arg1, arg2);
				// arg0 is the left page of the swipe and arg2 its offset in pixels; the leaving
				// page's text gets a right margin of arg2 and the entering page's text a left
				// margin of screen width minus arg2. With a 1080 px screen and offset 300, page 0
				// gets right margin 300 and page 1 left margin 780. Swipes that start on pages 2
				// or 3 change no margins.
				switch (arg0) {
				case 0:
					ImageView textImage1 = (ImageView)views[0].findViewById(R.id.launch_banner_text);
					// The cast assumes the text image's parent in launch_layout is a LinearLayout;
					// any other parent would make this throw ClassCastException.
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)textImage1.getLayoutParams();
					params1.setMargins(0, 0, arg2, 0);
					textImage1.setLayoutParams(params1);
					
					ImageView textImage2 = (ImageView)views[1].findViewById(R.id.launch_banner_text);
					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)textImage2.getLayoutParams();
					params2.setMargins(AppUtils.getScreenWidth(Launch.this) - arg2, 0, 0, 0);
					 
					textImage2.setLayoutParams(params2);
					break;
				case 1:
					ImageView textImage3 = (ImageView)views[1].findViewById(R.id.launch_banner_text);
					LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)textImage3.getLayoutParams();
					params3.setMargins(0, 0, arg2, 0);
					textImage3.setLayoutParams(params3);
					
					ImageView textImage4 = (ImageView)views[2].findViewById(R.id.launch_banner_text);
					LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams)textImage4.getLayoutParams();
					params4.setMargins(AppUtils.getScreenWidth(Launch.this) - arg2, 0, 0, 0);
					 
					textImage4.setLayoutParams(params4);
					break;
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				isnext = 2 == arg0;
			}

		});
		indicator.setViewPager(viewPager);
		indicator.setSnap(true);
	}

	/**
	 * 设置监听
	 */
	private void initListener() {

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Launch.this, LoginActivity1.class);
				// The request code 2003 is the one onActivityResult matches to move on to
				// MainActivity.
				startAnimatedActivityForResult(intent,
						2003);
			}
		});
		
		tv_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping leaves without any login.
				startAnimatedActivity(new Intent(Launch.this, MainActivity.class));
				overrideFinish();
			}
		});
		
		rl_wechatlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeated taps show the progress bar only once.
				if (!isProgressBarShown()) {
					showProgressBar();
				}
				
				if (wxApi != null && !wxApi.isWXAppInstalled()) {
					showToast("您还未安装微信客户端呢");
				} else {
					SendAuth.Req req = new SendAuth.Req();
					// snsapi_userinfo asks WeChat for profile access, and the state string is
					// returned with the response so the callback can be matched to this request.
					req.scope = "snsapi_userinfo";
					req.state = "com.dorvevik.mind";
					try {
						// Any exception from sendReq is only printed; the user gets no message.
						wxApi.sendReq(req);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		observer = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				// LoginObservable can notify for other reasons, so the login state is checked
				// again before leaving.
				if (isLogin()) {
					startAnimatedActivity(new Intent(Launch.this,MainActivity.class));
					finish();
				}
			}
		};
		LoginObservable.getInstance().addObserver(observer);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login returns something other than RESULT_OK and leaves the user on this
		// screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2003:
				startAnimatedActivity(new Intent(Launch.this,
						MainActivity.class));
				overrideFinish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		viewPager = (ViewPager) this.findViewById(R.id.launch_banner);
		indicator = (CirclePageIndicator) this
				.findViewById(R.id.launch_indicator);
		indicator.mode = 5;
		loginBtn = (Button) this.findViewById(R.id.launch_login);
		launch_btn_linear = (LinearLayout)find(R.id.launch_btn_linear);
		// The button bar is drawn at 90% opacity over the banner.
		launch_btn_linear.setAlpha((float) 0.9);
		tv_skip = (TextView) find(R.id.tv_skip);
		rl_wechatlogin = (RelativeLayout)find(R.id.rl_wechatlogin);
	}

	/**
	 * Inner, not static, so instantiateItem can read the outer views array while getCount reads
	 * the reference passed in; both refer to the same four pages.
	 */
	class LaunchPagerAdapter extends PagerAdapter {
		private Context context;
		private LayoutInflater inflater;

		private View[] views;

		public LaunchPagerAdapter(Context context, View[] views) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets instantiateItem add the same View object again later, since a
			// View cannot sit in two parents.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The modulo keeps the index within 0..3; with getCount returning 4, positions are
			// already in that range.
			container.addView(Launch.this.views[position % 4]);
			return Launch.this.views[position % 4];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the correct match.
			return view == object;
		}
	}
	
	private void getUserInfo() {
		// Without an existing login there is no token to send, so the WeChat broadcast leads to a
		// fetch only when isLogin() is already true.
		if (mindApplication == null || !isLogin()) {
			return ;
		}
		mindApplication.api.getUserInfo(this, getDbUser().getToken(), 
				new ApiCallbackListener() {
					public void handleUserInfo(UserInfo userInfo) {
						if (userInfo != null) {
							// The token from the response replaces the stored one before the local
							// rows are rewritten.
							AuthUtil.saveToken(getContext(), userInfo.getToken(), dbUser);
							//用户部分
							DBUser user = new DBUser();
							user.setName(userInfo.getToken());
							user.setId(Long.valueOf(userInfo.getUid()));
							user.setDetailsId(userInfo.getUid());
							databaseManager.updateUser(user);
							
							//用户详情
							DBUserDetails userDetails = new DBUserDetails();
							userDetails.setPhone(userInfo.getUser().getAvatar());
							userDetails.setEmail(userInfo.getUser().getBirthday());
							userDetails.setAge(Integer.valueOf(userInfo.getUser().getBirthday_type()));
							userDetails.setHeight(Integer.valueOf(userInfo.getUser().getGender()));
							userDetails.setVip(Boolean.valueOf(userInfo.getUser().isHas_password()));
							userDetails.setAvatar(userInfo.getUser().getNick_name());
							userDetails.setNickname(userInfo.getUser().getUser_name());
							userDetails.setRemark(userInfo.getUser().getBirthday_wiki());
							// The details row uses the user row's id as both its id and its user
							// id, which links the two records.
							userDetails.setUserId(user.getId().longValue());
							userDetails.setId(user.getId());
							databaseManager.insertOrUpdateUserDetails(userDetails);
							
							// When user_open is present, all stored bind rows are deleted and one
							// row is written per entry, keyed by its id's hashCode so the same id
							// maps to the same row; when it is null, the stored rows are left
							// untouched.
							if (userInfo.getUser().getUser_open() != null) {
								databaseManager.deleteAllBindStatus();
								for (UserInfo.UserBean.UserOpenBean openBean : userInfo.getUser().getUser_open()) {
									DBUserCoupon bind = new DBUserCoupon();
									bind.setUserId(userInfo.getUid());
									bind.setId(Long.valueOf(openBean.getId().hashCode()));
									bind.setCode(openBean.getId());
									bind.setAmount(Integer.valueOf(openBean.getType()));
									databaseManager.insertOrUpdateBindStatus(bind);
								}
							}
							
							// MainActivity opens only when the response carried a non-null
							// UserInfo.
							startAnimatedActivity(new Intent(Launch.this,MainActivity.class));
							overrideFinish();
						}
					}
					
					@Override
					public void onFalure(com.dorvevik.mind.Api.model.Error error) {
						// The progress shown by the WeChat button goes, and the user is told why.
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						showToast(error.getMsg());
					}
					@Override
					public void onSuccess(Object result) {
						// The result is cast to UserInfo, so any other result type throws
						// ClassCastException here.
						handleUserInfo((UserInfo) result);
					}
				});
	}
	
	private void setupData() {
		// Inflated with no parent; the ViewPager becomes the parent when the adapter adds the
		// page.
		View view1 = LayoutInflater.from(this).inflate(R.layout.launch_layout, null);
		ImageView imageBackgound1 = (ImageView)view1.findViewById(R.id.launch_banner_image);
		ImageView imageTextbackgound1 = (ImageView)view1.findViewById(R.id.launch_banner_text);
		imageBackgound1.setImageResource(R.mipmap.bg_launch_image01);
		imageTextbackgound1.setImageResource(R.mipmap.bg_launch_image04);
		// Every text image starts hidden; only the first page is also given a text image resource.
		imageTextbackgound1.setVisibility(View.GONE);
		views[0] = view1;
		
		View view2 = LayoutInflater.from(this).inflate(R.layout.launch_layout, null);
		ImageView imageBackgound2 = (ImageView)view2.findViewById(R.id.launch_banner_image);
		ImageView imageTextbackgound2 = (ImageView)view2.findViewById(R.id.launch_banner_text);
		imageBackgound2.setImageResource(R.mipmap.bg_launch_image02);
		imageTextbackgound2.setVisibility(View.GONE);
		views[1] = view2;
		
		View view3 = LayoutInflater.from(this).inflate(R.layout.launch_layout, null);
		ImageView imageBackgound3 = (ImageView)view3.findViewById(R.id.launch_banner_image);
		ImageView imageTextbackgound3 = (ImageView)view3.findViewById(R.id.launch_banner_text);
		imageBackgound3.setImageResource(R.mipmap.bg_launch_image03);
		imageTextbackgound3.setVisibility(View.GONE);
		views[2] = view3;
		
		View view4 = LayoutInflater.from(this).inflate(R.layout.launch_layout, null);
		ImageView imageBackgound4 = (ImageView)view4.findViewById(R.id.launch_banner_image);
		ImageView imageTextbackgound4 = (ImageView)view4.findViewById(R.id.launch_banner_text);
		imageBackgound4.setImageResource(R.mipmap.bg_launch_image04);
		imageTextbackgound4.setVisibility(View.GONE);
		views[3] = view4;
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both removals pair with the registrations made during onCreate, so a destroyed activity
		// gets no further broadcasts or login notifications.
		unregisterReceiver(OauthReceiver);
		LoginObservable.getInstance().deleteObserver(observer);
	}
 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning here with a login already present, such as from another screen, goes straight
		// to MainActivity.
		if (isLogin()) {
			startAnimatedActivity(new Intent(Launch.this,MainActivity.class));
			finish();
		}
	}
}
