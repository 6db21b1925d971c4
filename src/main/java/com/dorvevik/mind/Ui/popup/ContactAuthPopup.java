/*
 * Shows a full-width, content-height popup for the contacts permission prompt, with a transparent
 * window background, built entirely in the constructor. The caller attaches its handler to the
 * settings button through setOnSettingClickListener, and lifting a finger above or below the inner
 * content layout closes the popup.
 */
package com.dorvevik.mind.Ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorvevik.mind.R;

/**
 * 通讯录权限PopupWindow
 */

public class ContactAuthPopup extends PopupWindow {

    Context context;
    Button settingButton;

    /**
     * Builds the whole view at construction, so settingButton already exists when
     * setOnSettingClickListener is called.
     */
    public ContactAuthPopup(Context context) {
        super(context);

        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_contactauth, null);
        settingButton = (Button) contentView.findViewById(R.id.btn_setting);

        final RelativeLayout contentLayout = (RelativeLayout) contentView.findViewById(R.id.rl_content);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With a transparent background, only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Returns true for every event, so the content view consumes all touches. Only an
        // ACTION_UP whose y lies outside contentLayout's top..bottom span dismisses: with the
        // layout at 200..600, a lift at y=10 closes the popup and y=400 does not.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int y = (int) motionEvent.getY();
                int contentTop = contentLayout.getTop();
                int contentBottom = contentLayout.getBottom();
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_UP && (y < contentTop || y > contentBottom)) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public void setOnSettingClickListener(View.OnClickListener listener) {
        settingButton.setOnClickListener(listener);
    }

    /**
     * Both overrides only delegate to PopupWindow.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
}
