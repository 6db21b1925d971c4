/*
 * getInstance lazily creates and caches an instance. createHomeDialog builds a Dialog from the
 * dialog_home layout that is centered, sized to 85% of the screen width with wrapped height, and
 * not cancelled by outside touches. It closes when its iv_cancel image is clicked.
 */
package com.dorvevik.mind.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvevik.mind.R;

public class WidgetDialogManager {
    final String tag="WidgetDialog";
    static WidgetDialogManager instance=null;
    public WidgetDialogManager(){

    }

    /**
     * Creates an instance on the first call and returns the same one afterwards; the constructor
     * is public, so other instances can still be made directly.
     */
    public static WidgetDialogManager getInstance(){
        if (instance==null){
            instance=new WidgetDialogManager();

        }
        return instance;
    }
    /**
     * Returns the dialog without showing it; the caller must call show().
     */
    public  Dialog createHomeDialog(Context context){
        Log.d(tag,"homeDialog");
        LayoutInflater inflater=LayoutInflater.from(context);
        View layout=inflater.inflate(R.layout.dialog_home,null);
        final ImageView imageView= (ImageView) layout.findViewById(R.id.iv_cancel);

        final Dialog dialog=new Dialog(context,R.style.dialog_status);
        dialog.setCanceledOnTouchOutside(false);
        dialog.onBackPressed();
        dialog.setContentView(layout);
        dialog.onBackPressed();
        Window dialogWindow=dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_animation);
        WindowManager.LayoutParams layoutParams=dialogWindow.getAttributes();
        DisplayMetrics d=new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(d);
        // 85% of the default display's width in pixels, truncated to int; e.g. 1080 px gives 918.
        layoutParams.width= (int) (d.widthPixels*0.85);
        layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
