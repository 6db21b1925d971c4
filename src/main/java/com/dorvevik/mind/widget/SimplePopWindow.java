/*
 * Bottom popup with a title row and confirm and cancel buttons, built once in the constructor and
 * shown full width on a transparent background. Each button click runs the listener registered
 * through its setter, if there is one, and then closes the window, so the listener runs while the
 * popup is still showing. When AccountManager.ACTION_REFERSH_HEADER is true, the title becomes a
 * clickable "拍照" option and the confirm button reads "我的相册". A release above the header area also
 * closes the popup.
 */
package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;

public class SimplePopWindow extends PopupWindow {
    /**
     * These fields stay null until set, and each click handler checks for null, so a button with
     * no listener only closes the popup.
     */
    private OnClickListener cancelListener;
    private OnClickListener comfirmListener;
    private OnClickListener headerListener;

    public SimplePopWindow(Context context, String title, String comfirm,
            String cancel) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.popwindow_for_delete_address, null);
        final TextView tvTitle = (TextView) v.findViewById(R.id.tv_pop_title);
        final TextView tvComfirm = (TextView) v
                .findViewById(R.id.tv_pop_address_comfirm);
        final TextView tvCancle = (TextView) v
                .findViewById(R.id.tv_pop_address_cancel);

        // An empty or null title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // Empty or null confirm and cancel texts fall back to the default labels below.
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

        // The static flag is read only here, so changing it later does not alter a popup already
        // built; in this mode the cancel text passed in is kept.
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

            // The title is made clickable only in this mode, so headerListener is never called
            // otherwise.
            tvTitle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (null!=headerListener) {
                        headerListener.onClick(arg0);
                    }
                    dismiss();
                }
            });
        }

        tvCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null!=cancelListener) {
                    cancelListener.onClick(arg0);
                }
                dismiss();
            }
        });

        tvComfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null!=comfirmListener) {
                    comfirmListener.onClick(arg0);
                }
                dismiss();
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
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 点击标题区域上方时关闭弹出窗体
        v.setOnTouchListener(new OnTouchListener() {
            // Returning true for every action keeps this view receiving the gesture, which lets
            // the ACTION_UP branch run; touches that the clickable buttons take never reach this
            // listener.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = v.findViewById(R.id.ll_simple_pop_header).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the release y with the header's top offset within its parent; e.g.
                    // with a top of 400, a release at 250 closes the popup and one at 450 does
                    // not.
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Null is ignored, so a listener once set cannot be cleared through these setters.
     */
    public void setOnCancelListener(OnClickListener cancelListener) {
        if (null!=cancelListener) {
            this.cancelListener = cancelListener;
        }
    }

    public void setOnComfirmListener(OnClickListener comfirmListener) {
        if (null!=comfirmListener) {
            this.comfirmListener = comfirmListener;
        }
    }

    public void setHeaderListener(OnClickListener headerListener) {
        if (null!=headerListener) {
            this.headerListener = headerListener;
        }
    }
}
