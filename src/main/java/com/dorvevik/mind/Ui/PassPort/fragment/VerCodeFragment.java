/*
 * Drives the verification-code screen of the login activity in one of three modes read from the
 * activity: binding a third-party account to a phone, logging in by SMS code, or checking a code
 * before the next step. When the view is created, a code is requested for the current mode.
 * countdownTimer then counts down and turns the countdown label into a resend link when it ends. A
 * voice-code option is revealed partway through the countdown or after a failed request.
 * voiceTimer starts after a voice call is requested and blocks both resend and voice requests
 * while it runs. Each mode's submit call stores the result in the database or the activity and
 * then finishes the activity or moves it on with setMcurrent(3).
 */
package com.dorvevik.mind.Ui.PassPort.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Observable.LoginObservable;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.CountdownTimer;
import com.dorvevik.mind.widget.VerCodeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerCodeFragment extends BaseFragment {

	/**
	 * Type codes passed to the SMS API. typeLogin is also sent when checking a code in the plain
	 * verify mode.
	 */
	final int typeLogin = 2;
	final int typeBindPhone = 3;
	final int typeVerCodeLogin = 4;

	TextView hintText;
	VerCodeView verCodeView;
	Button nextButton;
	TextView countdownText;
	TextView noVoiceText;

	/**
	 * countdownTimer drives the resend label. voiceTimer has no listener and is used only through
	 * isRunning to block repeated requests.
	 */
	CountdownTimer countdownTimer;
	CountdownTimer voiceTimer;

	/**
	 * Phone number currently shown in the hint, so onHiddenChanged rewrites the hint only when the
	 * activity's number has changed.
	 */
	String lastPhone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_vercode, container, false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Only the hint is rebuilt here when the number changes; no new code is requested.
		if (!hidden && !lastPhone.equals(getLoginActivity().getPhoneNum())) {
			hintText.setText("请输入发送到" + getLoginActivity().getPhoneNum()
					+ "上的6位验证码");
			lastPhone = getLoginActivity().getPhoneNum();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		nextButton = (Button) findViewSafely(R.id.btn_next);
		noVoiceText = (TextView) findViewSafely(R.id.tv_nover);
		verCodeView = (VerCodeView) findViewSafely(R.id.vercode);
		hintText = (TextView) findViewSafely(R.id.tv_hint);
		countdownText = (TextView) findViewSafely(R.id.tv_countdown);

		lastPhone = getLoginActivity().getPhoneNum();
		hintText.setText("请输入发送到" + lastPhone
				+ "上的6位验证码");
		// Bind mode takes priority over code login. In the plain verify mode the layout's own
		// button label is kept.
		if (getLoginActivity().isBindPhone()) {
			nextButton.setText("绑定");
		} else {
			if (getLoginActivity().isVerCodeLogin()) {
				nextButton.setText("登录");
			}
		}

		requestCodeByMode();
		verCodeView.setVerCodeCallBack(new VerCodeView.OnVerCodeListener() {

			@Override
			public void onCodeChanged(String verCode) {
				// The submit button is enabled only at exactly six characters, so submitting with
				// a shorter code is prevented.
				if (verCode.length() == 6) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNum = getLoginActivity().getPhoneNum();
				// Uses the same mode priority as requestCodeByMode: bind first, then SMS login,
				// then plain verification.
				if (getLoginActivity().isBindPhone()) {
					bindThirdParty(phoneNum, verCodeView.getVerCode());
				} else if (getLoginActivity().isVerCodeLogin()) {
					loginWithSms(phoneNum, verCodeView.getVerCode());
				} else {
					verifySmsCode(phoneNum, verCodeView.getVerCode());
				}
			}
		});

		countdownText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A resend needs an idle voice timer and a selected label. The label is selected
				// only after the countdown finishes or a request fails. Clearing it here ignores
				// further taps until one of those happens again.
				if (!voiceTimer.isRunning()) {
					if (countdownText.isSelected()) {
						requestCodeByMode();
						countdownText.setSelected(false);
					}
				} else {
					showToast("验证码已发送，请勿重复获取");
				}
			}
		});

		noVoiceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The voice dialog is offered only while no voice request is counting down.
				if (!voiceTimer.isRunning()) {
					showVoiceDialog();
				} else {
					showToast("验证码已发送，请勿重复获取");
				}
			}
		});

		countdownTimer = new CountdownTimer();
		countdownTimer.setListener(new CountdownTimer.CountdownListener() {

			@Override
			public void onTick(int seconds) {
				countdownText.setText(seconds + "秒");
				// Offer the voice code option once the countdown reaches 39 seconds
				if (seconds == 39) {
					noVoiceText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinished() {
				// Selected marks the label as an active resend link for the click handler above.
				countdownText.setText("重新获取");
				countdownText.setSelected(true);
			}
		});

		// Created after the listeners are wired; the handlers above read it only once tapped.
		voiceTimer = new CountdownTimer();
	}

	/**
	 * Logs in with the phone and code and stores the returned token and uid as the current user.
	 * Newly registered accounts go to setMcurrent(3); existing accounts announce the login and
	 * close the activity.
	 */
	private void loginWithSms(final String mPhone, String verCode) {

		final Context context = getView().getContext();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_name", mPhone);
		map.put("code", verCode);
		map.put("app_type", "2");
		if (PushManager.getInstance().getClientid(context) != null) {
			map.put("app_token", PushManager.getInstance().getClientid(context));
		}

		showProgressBar3();
		ApiClient.post2(context, "v1/login/sms", false, "v1/login/sms", map,
				new RequestCallback() {

					@Override
					public void requestError(RequestError error) {
						showToast(error.toString());
						if (isProgressBarShown3()) {
							hideProgressBar3();
						}
					}

					@Override
					public void requestSuccess(JSONObject response) {
						// Unlike the other calls, this callback leaves the progress bar up until a
						// branch below decides; the finishing branch leaves it to the closing
						// activity.
						try {
							if (response.getString("status").equals("200")) {
								JSONObject data = (JSONObject) response.get("data");
								DBUser user = new DBUser();
								user.setLevel(ApiConfig.TYPE_3);
								user.setName(data.getString("token"));
								user.setId(data.optLong("uid"));
								user.setDetailsId(data.optLong("uid"));
								getDatabaseManager2().insertUser(user);

								DBUserDetails detail = new DBUserDetails();
								detail.setId(user.getDetailsId());
								detail.setUserId(user.getDetailsId());
								getDatabaseManager2().insertOrUpdateUserDetails(detail);
								// optBoolean defaults to false, so a reply without is_reg is
								// handled as an existing account.
								if (data.optBoolean("is_reg", false)) {
									hideProgressBar3();
									getLoginActivity().setMcurrent(3);
								} else {
									LoginObservable.getInstance().sendLoginMsg(true);
									getLoginActivity().finish();
								}
							} else {
								hideProgressBar3();
								showToast(response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideProgressBar3();
							showToast(R.string.network_error);
						}
					}
				});

	}

	/**
	 * Only checks the code against the server and logs nobody in. On success the code is kept in
	 * the activity for the later password-reset request, and the activity moves on.
	 */
	private void verifySmsCode(final String phoneNum, String code) {
		if (!isProgressBarShown3()) {
			showProgressBar3();
		}
		getMindApplication2().api.checkSmsVerCode(getView().getContext(), phoneNum, typeLogin, code,
				new ApiCallbackListener() {

					@Override
					public void onSuccess(Object response) {
						if (isProgressBarShown3()) {
							hideProgressBar3();
						}
						try {
							JSONObject obj = (JSONObject) response;
							if (obj.getString("status").equals("200")) {
								// The code is read again from the view rather than taken from the
								// argument.
								getLoginActivity().setVerCode(verCodeView.getVerCode());
								getLoginActivity().setMcurrent(3);
							} else {
								showToast(obj.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onFalure(com.dorvevik.mind.Api.model.Error error) {
						if (isProgressBarShown3()) {
							hideProgressBar3();
						}
						showToast(error.getMsg());
					}
				});
	}

	/**
	 * Requests a code of the given type for the activity's current phone number and sets the
	 * resend and voice controls from the outcome.
	 */
	private void requestSmsCode(int type) {
		showProgressBar3();
		getMindApplication2().api.getSmsVerCode(getView().getContext(), getLoginActivity().getPhoneNum(), type,
				new ApiCallbackListener() {

					@Override
					public void onSuccess(Object response) {
						if (isProgressBarShown3()) {
							hideProgressBar3();
						}
						try {
							JSONObject jsonObject = (JSONObject) response;
							if (jsonObject.getString("status").equals("200")) {
								// On success the countdown starts and the voice link is hidden
								// until the tick reaches 39 seconds.
								countdownTimer.startCountdown();
								noVoiceText.setVisibility(View.GONE);
							} else {
								// A rejected request restores the resend link right away, so the
								// user can retry without waiting.
								countdownText.setText("重新获取");
								countdownText.setSelected(true);
								showToast(jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							countdownText.setText("重新获取");
							countdownText.setSelected(true);
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onFalure(com.dorvevik.mind.Api.model.Error error) {
						// A transport failure also reveals the voice option at once, besides
						// enabling resend.
						noVoiceText.setVisibility(View.VISIBLE);
						countdownText.setText("重新获取");
						countdownText.setSelected(true);
						showToast(error.getMsg());
						if (isProgressBarShown3()) {
							hideProgressBar3();
						}
					}
				});
	}

	private LoginActivity1 getLoginActivity() {
		return (LoginActivity1) getActivity();
	}

	/**
	 * Registers or binds the third-party account from the activity's open id and SNS token against
	 * this phone and code. On a 200 status it stores the user and closes the activity.
	 */
	private void bindThirdParty(final String phone, String verCode) {
		if (!isProgressBarShown3()) {
			showProgressBar3();
		}
		final Context context = getView().getContext();

		Map<String, String> map = new HashMap<String, String>();
		map.put("user_name", phone);
		map.put("code", verCode);
		map.put("app_type", "2");
		if (PushManager.getInstance().getClientid(context) != null) {
			map.put("app_token", PushManager.getInstance().getClientid(context));
		}

		map.put("type", "3");
		map.put("open_id", getLoginActivity().getThirdInfo().getOpenId());
		map.put("sns_token", getLoginActivity().getThirdInfo().getSnsToken());

		ApiClient.post2(context, "v1/reg/open", false, "v1/reg/open", map,
				new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject response) {
						if (isProgressBarShown3()) {
							hideProgressBar3();
						}
						try {
							if (response.getString("status").equals("200")) {
								JSONObject obj = response.getJSONObject("data");
								DBUser dbUser = new DBUser();
								dbUser.setName(obj.getString("token"));
								dbUser.setLevel(ApiConfig.TYPE_2);
								// getLong throws when uid is missing, unlike optLong in the login
								// paths. The catch then shows the network error and stores
								// nothing.
								dbUser.setId(obj.getLong("uid"));
								dbUser.setDetailsId(obj.getLong("uid"));
								getDatabaseManager2().insertUser(dbUser);
								DBUserDetails dbUserDetails = new DBUserDetails();
								dbUserDetails.setVip(false);
								dbUserDetails.setId(dbUser.getDetailsId());
								dbUserDetails.setUserId(dbUser.getDetailsId());
								// The phone number is stored as both nickname and city in the new
								// details row.
								dbUserDetails.setNickname(phone);
								dbUserDetails.setCity(phone);
								getDatabaseManager2().insertOrUpdateUserDetails(dbUserDetails);
								getLoginActivity().finish();
							} else {
								showToast(response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.network_error);
						}
					}

					@Override
					public void requestError(RequestError error) {
						if (isProgressBarShown3()) {
							hideProgressBar3();
						}
						showToast(error.toString());
					}
				});

	}

	/**
	 * Chooses the code type from the activity flags: bind gives typeBindPhone, code login gives
	 * typeVerCodeLogin, and anything else gives typeLogin.
	 */
	private void requestCodeByMode() {
		if (getLoginActivity().isBindPhone()) {
			requestSmsCode(typeBindPhone);
		} else {
			if (getLoginActivity().isVerCodeLogin()) {
				requestSmsCode(typeVerCodeLogin);
			} else {
				requestSmsCode(typeLogin);
			}
		}
	}

	/**
	 * The phone-call request is sent only from the positive button; cancelling just dismisses the
	 * dialog.
	 */
	private void showVoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
		builder.setTitle("接收语音验证码").setMessage("验证码将以电话的方式通知到您，请注意接听电话")
				.setPositiveButton("接收", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						requestVoiceCode();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog voiceDialog = builder.create();
		voiceDialog.show();
	}

	/**
	 * Asks for the code by phone call with sms_type "4" and shows no progress bar. A 200 reply
	 * starts voiceTimer, which then blocks resend and voice taps while it runs.
	 */
	private void requestVoiceCode() {
		final Context context = getView().getContext();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_name", getLoginActivity().getPhoneNum());
		map.put("sms_type", "4");
		ApiClient.postWithUrl(context, "", false, "v1/sms/index", map, ApiConfig.buildUrl("v1/sms/index"),
				new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject response) {
						try {
							if (response.getString("status").equals("200")) {
								voiceTimer.startCountdown();
								showToast("请注意接听电话");
							} else {
								showToast(response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(R.string.network_error);
						}
					}

					@Override
					public void requestError(RequestError error) {
						showToast(error.toString());
					}
				});
	}
}
