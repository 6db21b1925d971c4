/*
 * Offers the app's login entry points through one shared, stateless instance. showLoginDialog
 * shows a cancelable dialog with three controls: one closes it, one sends a WeChat authorization
 * request through loginWithWeChat, and one opens LoginActivity1 through startLogin. Both login
 * choices dismiss the dialog right after they start. startLogin picks how to launch the screen
 * from the kind of Context it is given, so it can also be called without the dialog.
 */
package com.dorvevik.mind.Ui.PassPort;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

public class LoginHelper {
    /**
     * Created lazily on the first getInstance call; the class holds no other state, so every
     * caller works through the same object.
     */
    private static LoginHelper instance = null;

    public static LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }

        return instance;
    }

    public void loginWithWeChat(Context context) {
        // A new API handle is created on every call from the given context, with the SDK's check
        // flag set to true.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com.example.app";
        // A failing sendReq is only logged, so the caller gets no signal and the dialog is still
        // dismissed afterwards.
        try {

            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoginDialog(final Context context) {
        // The dialog can be closed by the back key, the exit image, or either login option.
        final Dialog dialog = new Dialog(context, R.style.dialog_status);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCancelable(true);
        ImageView iv_exit = (ImageView) dialog.findViewById(R.id.iv_exit);
        LinearLayout ll_wx = (LinearLayout) dialog.findViewById(R.id.ll_wx);
        LinearLayout ll_normal = (LinearLayout) dialog.findViewById(R.id.ll_normal);
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat request is sent before the dismiss call, while the context passed in
                // is still in use.
                loginWithWeChat(context);
                dialog.dismiss();
            }
        });
        ll_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin(context);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the phone login screen directly, as the dialog's normal option does. From a
     * BaseFragmentActivity it slides in; any other context starts it in a new task.
     */
    public void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity1.class);
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).startAnimatedActivity(intent);
        } else {
            // A context that is not an activity, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity, so it gets that flag and no animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
