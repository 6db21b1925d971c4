/*
 * Bottom popup whose content panel slides in when shown and slides out before the window closes.
 * showAtLocation shows the window, clears isDismissing and starts the entry animation; dismiss
 * starts the exit animation once, and the window itself closes only after that animation ends.
 * Button clicks, a click on the panel, a release above the panel and the back key all go through
 * the overridden dismiss. Default button labels, the ACTION_REFERSH_HEADER photo mode and the
 * setters that ignore null work the same way as in SimplePopWindow.
 */
package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;

public class SimplePopWindow2 extends PopupWindow {
    private OnClickListener cancelListener;
    private OnClickListener comfirmListener;
    private OnClickListener headerListener;
    /**
     * The content panel that slides; both animations run on it, and its top marks the edge of the
     * close-on-release area.
     */
    private View layout;
    /**
     * Kept to load the entry and exit animations after construction.
     */
    private Context context;
    /**
     * Set by dismiss() and cleared when the popup is shown again. While set, later dismiss()
     * calls on this instance do nothing.
     */
    private boolean isDismissing = false;

    public SimplePopWindow2(Context context, String title, String comfirm,
            String cancel) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(
                R.layout.layout_simple_popupwindow, null);
        final TextView tvTitle = (TextView) v.findViewById(R.id.tv_pop_title);
        final TextView tvComfirm = (TextView) v
                .findViewById(R.id.tv_pop_address_comfirm);
        final TextView tvCancle = (TextView) v
                .findViewById(R.id.tv_pop_address_cancel);
        layout = v.findViewById(R.id.popup_layout);
        final View space = v.findViewById(R.id.popup_space_view);
        // 部分机型上显示底部占位视图
        String broad = Build.BOARD;
        // Plain substring match on Build.BOARD, which is case-sensitive; other boards leave the
        // spacer as the layout declares it.
        if (!TextUtils.isEmpty(broad)
                && (broad.contains("mx2") || broad.contains("mx3") || broad
                        .contains("mx4"))) {
            space.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(comfirm)) {
            tvComfirm.setText(comfirm);
        } else {
            tvComfirm.setText("确定");
        }
        if (!TextUtils.isEmpty(cancel)) {
            tvCancle.setText(cancel);
        } else {
            tvCancle.setText("取消");
        }

        // Read only at construction; in this mode the title and confirm texts passed in are
        // overwritten and the title becomes clickable.
        if (AccountManager.ACTION_REFERSH_HEADER) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitle.setTextColor(context.getResources().getColor(
                    R.color.deepred));
            tvTitle.setText("拍照");

            tvComfirm.setTextColor(context.getResources().getColor(
                    R.color.deepred));
            tvComfirm.setText("我的相册");

            tvCancle.setTextColor(context.getResources()
                    .getColor(R.color.black));

            tvTitle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (null != headerListener) {
                        headerListener.onClick(arg0);
                    }
                    dismiss();
                }
            });
        }

        tvCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null != cancelListener) {
                    cancelListener.onClick(arg0);
                }
                dismiss();
            }
        });

        tvComfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null != comfirmListener) {
                    comfirmListener.onClick(arg0);
                }
                dismiss();
            }
        });

        // The panel is clickable, so taps on it outside the buttons close the popup and never
        // reach the touch listener on v.
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // 点击弹出内容上方区域时关闭弹出窗体
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // This is the panel's top offset within its parent; e.g. with a top of 400, a
                // release at y 250 closes the popup.
                int height = layout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every action keeps the gesture coming to this view, so its ACTION_UP
                // arrives.
                return true;
            }
        });
        // 设置弹出窗体的View
        this.setContentView(v);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Returns true only for the back key press it handles, so other keys keep their normal
        // handling.
        v.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean back = false;
                if (KeyEvent.KEYCODE_BACK == keyCode
                        && event.getAction() == MotionEvent.ACTION_DOWN) {// 点击返回键
                    back = true;
                    dismiss();
                }

                return back;
            }
        });

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The previous dismiss left the flag set and the panel GONE, so both are reset here; only
        // this show method does that.
        super.showAtLocation(parent, gravity, x, y);
        isDismissing = false;
        layout.setVisibility(View.VISIBLE);
        layout.startAnimation(AnimationUtils.loadAnimation(context,
                R.animator.in_bottomtop));
    }

    /**
     * Two-step close: this call only starts the exit animation, and the window is removed when the
     * animation ends, so repeated taps during the slide-out do not restart it.
     */
    @Override
    public void dismiss() {
        Animation outAnim = AnimationUtils.loadAnimation(context,
                R.animator.out_topbottom);
        outAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden before the window goes, and showAtLocation makes it visible
                // again.
                layout.clearAnimation();
                layout.setVisibility(View.GONE);

                // The Handler is created on the UI thread that runs this callback, and the post
                // puts off closing until the callback returns. SimplePopWindow2.super.dismiss
                // reaches PopupWindow's own dismiss; calling dismiss() here would hit the
                // isDismissing guard and never close the window.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        SimplePopWindow2.super.dismiss();
                    }
                });
            }
        });

        // An exit animation object is built on every call, but only the first call after showing
        // starts one.
        if (!isDismissing) {
            layout.startAnimation(outAnim);
            isDismissing = true;
        }
    }

    /**
     * Null is ignored, so a listener once registered cannot be removed through these setters.
     */
    public void setOnCancelListener(OnClickListener cancelListener) {
        if (null != cancelListener) {
            this.cancelListener = cancelListener;
        }
    }

    public void setOnComfirmListener(OnClickListener comfirmListener) {
        if (null != comfirmListener) {
            this.comfirmListener = comfirmListener;
        }
    }

    public void setHeaderListener(OnClickListener headerListener) {
        if (null != headerListener) {
            this.headerListener = headerListener;
        }
    }
}
