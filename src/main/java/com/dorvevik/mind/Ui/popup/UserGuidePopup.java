/*
 * Shows a full-screen guide overlay on a transparent background, with its layout chosen by
 * guideType, and closes it when a touch on it is released.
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
import android.widget.PopupWindow;

import com.dorvevik.mind.R;

public class UserGuidePopup extends PopupWindow{

    /**
     * The content view comes from createGuideView, so guideType picks one of three layouts.
     */
    public UserGuidePopup(Context context, int guideType) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View root = createGuideView(context,guideType);
        setContentView(root);
        // Consumes every touch but dismisses only on ACTION_UP, so a press alone never closes the
        // guide.
        root.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }

        });
    }

    /**
     * Only types 1, 2 and 3 map to a layout; any other type leaves the result null.
     */
    private View createGuideView(Context context,int type){
        View mView = null;
        if(type==1){
            mView = LayoutInflater.from(context).inflate(R.layout.popupwindow_userguide1, null);
        }else if(type==2){
            mView = LayoutInflater.from(context).inflate(R.layout.popupwindow_userguide2, null);
        }else if(type==3){
            mView = LayoutInflater.from(context).inflate(R.layout.popupwindow_userguide3, null);
        }
        return mView;
    }
}
