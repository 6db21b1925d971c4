/*
 * Shows a full-screen popup in which the user picks one of two genders, then sends the choice to
 * the server and stores it locally. Taps on the two images call updateGender with 1 or 2.
 * updateGender reads the first locally stored user, posts its token and the gender, and on a 200
 * status writes the gender into that user's details before closing. The close button, the back key
 * and taps outside the content card also close the popup, and each of these reports onDismiss to
 * the callback. The callback and value may be set at any time before the user acts, since both are
 * read only when an event fires.
 */
package com.dorvevik.mind.Ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GenderPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View root;
    private ImageButton closeButton;
    private ImageView manImage;
    private ImageView womanImage;
    private View contentLayout;
    private GenderCallback callback;
    /**
     * Passed unchanged to onGenderSaved and never derived from the chosen gender, so it is
     * whatever setValue last stored, or null.
     */
    private String value;
    private IDatabaseManager databaseManager;

    public GenderPopup(Context context) {
        super(context);
        this.context = context;
        databaseManager= DatabaseManager.getInstance(context);
        root = LayoutInflater.from(context).inflate(R.layout.pop_notice_set_gender, null);
        AppUtils.setPopupWindowTouchModal(context,(ViewGroup)root);
        setContentView(root);
        // Filling the whole window lets the root view receive taps around the content card, which
        // the root touch listener below turns into a dismissal.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);

        closeButton = (ImageButton) root.findViewById(R.id.pop_notice_gender_close);
        manImage = (ImageView) root.findViewById(R.id.pop_notice_gender_man);
        womanImage = (ImageView) root.findViewById(R.id.pop_notice_gender_woman);
        contentLayout = root.findViewById(R.id.pop_notice_gender_layout);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xffffffff);
        drawable.setCornerRadius(AppUtils.dpToPx(5,context));
        contentLayout.setBackgroundDrawable(drawable);

        // The root must be focusable in touch mode to receive key events; the listener returns
        // false, so the back key is not marked as consumed even after the popup is dismissed.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(isShowing()) {
                    if(KeyEvent.KEYCODE_BACK == keyCode){
                        if(callback!=null){
                            callback.onDismiss();
                        }
                        GenderPopup.this.dismiss();
                    }
                }
                return false;
            }
        });


        closeButton.setOnClickListener(this);
        manImage.setOnClickListener(this);
        womanImage.setOnClickListener(this);

        // Any touch reaching the root, meaning one outside the content card, dismisses on the
        // first event rather than on release, and tells the callback.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GenderPopup.this.dismiss();
                if(callback!=null){
                    callback.onDismiss();
                }
                return true;
            }
        });
        // Consume touches inside the dialog so they do not reach the dismissing root listener
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Works only for a user stored locally: it takes the first entry of listUsers and needs its
     * details, otherwise it just closes with onDismiss and sends nothing. For gender 1 (the man
     * image) the request carries the user's token and gender "1". The popup closes only when the
     * server answers with status 200; on any other status or on a request error it stays open, so
     * the user can tap again.
     */
    private void updateGender(final int gender){
        DBUser dbUser=null;
        DBUserDetails dbUserDetails=null;
        if(databaseManager!=null&&databaseManager.listUsers()!=null&&databaseManager.listUsers().size()>0){
            dbUser=databaseManager.listUsers().get(0);
            if(dbUser!=null){
                dbUserDetails=dbUser.getUserDetails();
            }
        }

        if(dbUserDetails==null){
            if(callback!=null){
                callback.onDismiss();
            }
            GenderPopup.this.dismiss();
        }else{

            final Map<String, String> params = new HashMap<String, String>();
            params.put("token",dbUser.getToken());
            params.put("gender", String.valueOf(gender));
            // Requests under this string are cancelled before the new request is sent with the
            // same string as its tag.
            ApiClient.cancelRequests("v1/user/gender");
            // Copied into final locals so the anonymous callback can use them.
            final DBUser finalDbUser = dbUser;
            final DBUserDetails finalDbUserDetails = dbUserDetails;
            ApiClient.sendRequest(context, "v1/user/gender", false, "v1/user/gender", params,
                    new RequestCallback(){

                        @Override
                        public void requestSuccess(JSONObject jsonObject) {
                            int status = jsonObject.optInt("status");
                            // Both response handlers run whatever the status is; only the local
                            // save, the callback and the dismissal below depend on status 200.
                            AuthUtil.processResponse(context, jsonObject);
                            AuthUtil.processUserResponse(context, jsonObject, finalDbUser);
                            if(status == 200){
                                finalDbUserDetails.setGender(gender);
                                databaseManager.updateUserDetails(finalDbUserDetails);
                                if(callback!=null){
                                    // Reports the stored value string, not the gender number just
                                    // saved.
                                    callback.onGenderSaved(value);
                                }
                                GenderPopup.this.dismiss();
                            }
                        }

                        @Override
                        public void requestError(RequestError e) {
                            // Failures leave the popup open and only show the error text.
                            if(context==null){
                                return;
                            }
                            AppUtils.showMessage(e.toString());
                        }
                    });
        }
    }

    /**
     * Centres the popup over the window of parent with no offset.
     */
    public void showAt(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setCallback(GenderCallback callback){
        this.callback=callback;
    }

    public void setValue(String value){
        this.value=value;
    }

    /**
     * onDismiss fires for every close path in this class except a successful save, which calls
     * onGenderSaved instead.
     */
    public static interface GenderCallback{
        void onDismiss();
        void onGenderSaved(String value);
    }

    /**
     * The man image maps to gender 1 and the woman image to gender 2; the close button dismisses
     * without sending any request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_notice_gender_close:
                if(callback!=null){
                    callback.onDismiss();
                }
                GenderPopup.this.dismiss();
                break;
            case R.id.pop_notice_gender_man:
                updateGender(1);
                break;
            case R.id.pop_notice_gender_woman:
                updateGender(2);
                break;
            default:
                break;
        }
    }
}
