/*
 * Base for the app's fragments: helpers for toasts, screen size, network checks, account lookup
 * and one progress dialog at a time, plus lifecycle hooks forwarded to VdsAgent. Subclasses call
 * these from their own views and callbacks. Without an activity, showToast and showProgressDialog
 * do nothing and the screen-size helpers return 0.
 */
package com.dorvevik.mind.fragement;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PayHelper;

import java.util.ArrayList;
import java.util.Iterator;

@Instrumented
public class BaseFragment extends Fragment {
    private Dialog progressDialog;

    protected void showToast(String message) {
        if(getActivity() == null) {
            return;
        }
        // Built on the application context and shown through VdsAgent.showToast.
        Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), message,
                Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }

    public int getScreenWidth() {
        int width = 0;
        // Returns 0 when detached: getActivity() is null, and the resulting exception is
        // swallowed.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity()
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        } catch (Exception e) {
        }
        return width;
    }

    public boolean isLoggedIn() {
        return MyApplication.getInstance().hasPhone();
    }

    public boolean isNetworkAvailable() {
        return PayHelper.getInstance(getActivity()).isNetworkAvailable();
    }

    /**
     * Returns the first binding of the current user whose type equals id, or null when there is no
     * user, no bindings or no match.
     */
    public AccountBinding findEntityById(int id) {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            return null;
        }
        ArrayList bindings = userInfo.getBindings();
        if (bindings == null || bindings.size() == 0) {
            return null;
        }
        Iterator iterator = bindings.iterator();
        while (iterator.hasNext()) {
            AccountBinding entity =  (AccountBinding) iterator.next();
            if (entity.getType() == id) {
                return entity;
            }
        }
        return null;


    }

    public boolean checkNetwork() {
        return ApiClient.isConnected(MyApplication.getInstance().getApplicationContext());
    }

    public int getScreenHeight() {
        int height = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
        }
        return height;
    }

    public void showProgressDialog(String message) {
        // Any dialog already held is dismissed first, so at most one is kept.
        dismissProgressDialog();
        if(getActivity() == null) {
            return;
        }
        progressDialog = DialogUtils.createProgressDialog(getActivity(), message);
        VdsAgent.showDialog(progressDialog);
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                // Cleared only after a successful dismiss; if dismiss throws, the reference stays.
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // Every resume of any subclass resets the application's logged-in flag to false.
        MyApplication.getInstance().setLoggedIn(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
