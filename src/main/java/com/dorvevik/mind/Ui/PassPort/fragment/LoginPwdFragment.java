/*
 * Finishes a password login for the number collected on the phone page. Once the field is
 * non-empty, Login posts the credentials to v1/login, stores the returned token and uid locally,
 * announces the login and closes the hosting LoginActivity1. The forgot-password dialog instead
 * returns the user to the phone page with a caption for it to show, either in reset mode or ready
 * for a code login. The eye icon switches the field between masked and plain text.
 */
package com.dorvevik.mind.Ui.PassPort.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.Observable.LoginObservable;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPwdFragment extends BaseFragment {
	EditText etPassword;
	Button btnLogin;
	TextView tvForgetPwd;
	ImageView ivTogglePwd;

	/**
	 * The progress indicator is shown before the request. Error paths hide it, while the success
	 * path leaves it up until the activity finishes.
	 */
	private void login(final String phone, String password) {

		Context context = getView().getContext();
		Map<String, String> params = new HashMap<>();
		params.put("user_name", phone);
		params.put("password", password);
		params.put("app_type", "2");
		// The push client id is added as app_token only when the push SDK returns one; otherwise
		// the request goes out without that key.
		if (PushManager.getInstance().getClientid(context) != null) {
			params.put("app_token", PushManager.getInstance().getClientid(context));
		}

		showProgressBar3();

		ApiClient.post2(context, "v1/login", false, "v1/login", params, new RequestCallback() {
			@Override
			public void requestSuccess(JSONObject response) {
				try {
					// Status is compared as a string, and getString coerces a JSON number 200 to
					// "200", so either form passes.
					if (response.getString("status").equals("200")) {
						// A missing data, token or status key, or a data value that is not an
						// object, throws and lands in the catch below, which shows the
						// network-error toast.
						JSONObject data = (JSONObject) response.get("data");
						DBUser user = new DBUser();
						user.setLevel(ApiConfig.TYPE_3);
						// The token is kept in the user's name field. optLong gives 0 when uid is
						// absent, so the record and its details then share id 0.
						user.setName(data.getString("token"));
						user.setId(data.optLong("uid"));
                        user.setDetailsId(data.optLong("uid"));
						getDatabaseManager2().insertUser(user);//登录之后 存储uid

						// The details row uses the same uid for its own id and its user id, which
						// links it back to the stored user.
						DBUserDetails details = new DBUserDetails();
                        details.setId(user.getDetailsId());
                        details.setUserId(user.getDetailsId());
                        getDatabaseManager2().insertOrUpdateUserDetails(details);

						// Listeners are told of the login before the activity closes.
						LoginObservable.getInstance().sendLoginMsg(true);

						getLoginActivity().finish();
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

			@Override
			public void requestError(RequestError error) {
				// Transport errors show the error's own text rather than a fixed message.
				showToast(error.toString());
				if (isProgressBarShown3()) hideProgressBar3();
			}
		});
	}

	private void showForgetPwdDialog(){
		final Dialog dialog = new Dialog(getView().getContext(), R.style.dialog_status);
        dialog.setContentView(R.layout.forgetpwd_dialog);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvResetPwd = (TextView) dialog.findViewById(R.id.tv_reset);
        tvResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset choice: leaving code mode makes the phone page hide its mode link and send
                // Next to the reset path. The phone page shows the caption once when it reappears.
                LoginActivity1 loginActivity = getLoginActivity();
                loginActivity.setVerCodeLogin(false);
                loginActivity.setPhonePageStr("请输入手机号");
                loginActivity.setMcurrent(0);
                dialog.dismiss();
            }
        });
        TextView tvVercode = (TextView) dialog.findViewById(R.id.tv_vercode);
        tvVercode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity1 loginActivity = getLoginActivity();
                loginActivity.setMcurrent(0);
                loginActivity.setPhonePageStr("请输入手机号");
                loginActivity.setPhoneFragmentType(2);
                dialog.dismiss();
            }
        });
        dialog.show();
	}

	private LoginActivity1 getLoginActivity() {
		return (LoginActivity1) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_pwd, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		etPassword = findViewSafely(R.id.password);
		// Focus goes straight to the password field, since the number already came from the phone
		// page.
		etPassword.requestFocus();
		btnLogin = findViewSafely(R.id.btn_login);
		tvForgetPwd = findViewSafely(R.id.tv_forgetpwd);
		ivTogglePwd = findViewSafely(R.id.iv_hw);

		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables Login; no length or content rule is applied here.
				if (!TextUtils.isEmpty(s)) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = etPassword.getText().toString();
				String phone = getLoginActivity().getPhoneNum();
				LoginPwdFragment.this.login(phone, password);
			}
		});
		ivTogglePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selected icon means the password is shown. The check uses the state before the
				// flip, so a selected icon switches back to masked dots.
				if (ivTogglePwd.isSelected()) {
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				ivTogglePwd.setSelected(!ivTogglePwd.isSelected());
			}
		});
		tvForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForgetPwdDialog();
			}
		});
	}


}
