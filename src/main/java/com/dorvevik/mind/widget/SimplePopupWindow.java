/*
 * A popup built from one layout with a title and up to two buttons. It animates a panel and the
 * whole view in when shown, and animates them out before really closing. The first constructor
 * shows a single button; the second shows two with default labels and, when a global
 * AccountManager flag is set, relabels itself with photo options. Every close path (buttons,
 * tapping the panel or above it, the Back key) goes through the overridden dismiss(), which starts
 * the exit animations once and calls PopupWindow.dismiss() only after the panel animation ends.
 * showAtLocation resets that state so the same popup can be shown again.
 */
package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;
import com.dorvevik.mind.util.AppUtils;

public class SimplePopupWindow extends PopupWindow {
    /**
     * The panel inside rootView that slides in and out; a touch released above its top edge closes
     * the popup.
     */
    private View popupLayout;
    /**
     * Inflated content view, faded in and out as a whole; its alpha is forced back to 1 on each
     * show.
     */
    private View rootView;
    /**
     * Loaded once per instance and reused on every dismiss; its listener pins rootView's alpha to
     * 1 at start and 0 at end, so the view stays invisible after the fade until the window is
     * removed.
     */
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private Context context;
    /**
     * Set by the first dismiss() and cleared when the popup is shown again, so each showing plays
     * its exit animation and closes only once.
     */
    private boolean dismissing = false;
    /**
     * primaryClickListener is called from tvSecondary's click and secondaryClickListener from
     * tvPrimary's; each runs before dismiss().
     */
    private View.OnClickListener primaryClickListener, secondaryClickListener,photoClickListener;

    /**
     * One-button variant: the primary view is hidden and the secondary view shows a fixed label.
     */
    public SimplePopupWindow(Context context, String text) {
        super(context);
        this.context = context;
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_in);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (rootView != null) {
                    ViewCompat.setAlpha(rootView, 1);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rootView != null) {
                    ViewCompat.setAlpha(rootView, 0);
                    rootView.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Inflated with a null parent, so the root's layout params from XML are not applied; the
        // width and height set on the PopupWindow below decide the size.
        rootView = (LayoutInflater.from(context)).inflate(R.layout.layout_simple_popupwindow, null);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_pop_title);
        TextView tvPrimary = (TextView) rootView.findViewById(R.id.tv_pop_address_comfirm);
        TextView tvSecondary = (TextView) rootView.findViewById(R.id.tv_pop_address_cancel);
        tvPrimary.setVisibility(View.GONE);
        tvSecondary.setText("知道了");
        popupLayout = rootView.findViewById(R.id.popup_layout);
        View space = rootView.findViewById(R.id.popup_space_view);
        // Decided once at construction, so a later change in AppUtils' answer does not affect an
        // existing popup.
        if (AppUtils.needsPopupSpace())
            space.setVisibility(View.VISIBLE);
        else
            space.setVisibility(View.GONE);
        // A null or empty text keeps whatever title the layout already has.
        if (!TextUtils.isEmpty(text)) {
            tvTitle.setText(text);
        }
        // The listener runs first and dismiss() after, so the callback sees the popup still open.
        tvSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primaryClickListener != null) {
                    primaryClickListener.onClick(v);
                }
                dismiss();

            }
        });
        tvPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryClickListener != null) {
                    secondaryClickListener.onClick(v);
                }
                dismiss();
            }
        });
        // A click on the panel background closes the popup without calling any listener.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // All touches on rootView are consumed. A release whose y (relative to rootView) is above
        // popupLayout.getTop() counts as an outside tap: with the panel top at 400, releasing at
        // y=120 closes the popup and at y=450 does not.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = popupLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        this.setContentView(rootView);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);


        // Focusable so the popup window receives key events, which the Back handler below depends
        // on.
        this.setFocusable(true);

        // Fully transparent (alpha 0), so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);


        // Back on key-down starts the animated dismiss and consumes the event; key-up and other
        // keys pass through.
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    result = true;
                }

                return result;
            }
        });
    }

    /**
     * Two-button variant: null or empty button texts fall back to fixed default labels. The
     * remaining setup is the same as in the first constructor.
     */
    public SimplePopupWindow(Context context, String text, String primaryText, String secondaryText) {
        super(context);
        this.context = context;
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_in);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (rootView != null) {
                    ViewCompat.setAlpha(rootView, 1);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rootView != null) {
                    ViewCompat.setAlpha(rootView, 0);
                    rootView.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView = (LayoutInflater.from(context)).inflate(R.layout.layout_simple_popupwindow, null);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_pop_title);
        TextView tvPrimary = (TextView) rootView.findViewById(R.id.tv_pop_address_comfirm);
        TextView tvSecondary = (TextView) rootView.findViewById(R.id.tv_pop_address_cancel);
        popupLayout = rootView.findViewById(R.id.popup_layout);
        View space = rootView.findViewById(R.id.popup_space_view);
        if (AppUtils.needsPopupSpace())
            space.setVisibility(View.VISIBLE);
        else
            space.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(text)) {
            tvTitle.setText(text);
        }
        if (!TextUtils.isEmpty(primaryText)) {
            tvPrimary.setText(primaryText);
        } else {
            tvPrimary.setText("确定");
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            tvSecondary.setText(secondaryText);
        } else {
            tvSecondary.setText("取消");
        }
        // While AccountManager.ACTION_REFERSH_HEADER is true, the title and primary texts set just
        // above are overridden and restyled, and the title becomes clickable, calling
        // photoClickListener and then dismissing.
        if (AccountManager.ACTION_REFERSH_HEADER) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitle.setTextColor(context.getResources().getColor(R.color.c1));
            tvTitle.setText("拍照");
            tvPrimary.setTextColor(context.getResources().getColor(R.color.c1));
            tvPrimary.setText("我的相册");
            tvSecondary.setTextColor(context.getResources().getColor(R.color.black));
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoClickListener != null) {
                        photoClickListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
        // Same crossed routing as the first constructor: tvSecondary calls primaryClickListener.
        tvSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primaryClickListener != null) {
                    primaryClickListener.onClick(v);
                }
                dismiss();

            }
        });
        tvPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryClickListener != null) {
                    secondaryClickListener.onClick(v);
                }
                dismiss();
            }
        });
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = popupLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        this.setContentView(rootView);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);


        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);


        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    result = true;
                }

                return result;
            }
        });
    }

    /**
     * Null is ignored, so a listener once set cannot be cleared through this setter.
     */
    public void setPrimaryClickListener(View.OnClickListener primaryClickListener) {
        if (primaryClickListener != null) {
            this.primaryClickListener = primaryClickListener;
        }
    }

    /**
     * Goes through the overridden showAtLocation, so the entry animations and state reset also run
     * here.
     */
    public void showAtCenter(View rootview) {
        showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Ignores null, like the other two setters.
     */
    public void setSecondaryClickListener(View.OnClickListener secondaryClickListener) {
        if (secondaryClickListener != null) {
            this.secondaryClickListener = secondaryClickListener;
        }
    }
    public void setPhotoClickListener(View.OnClickListener photoClickListener){
        if(photoClickListener!=null){
            this.photoClickListener=photoClickListener;
        }
    }

    /**
     * Replaces the immediate close with an animated one. On the first call after a show, it slides
     * the panel out and fades rootView, and PopupWindow.dismiss() runs only after the panel
     * animation ends. Later calls during that showing build an animation but start nothing.
     */
    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.out_topbottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation returns the panel to its resting place, so it is hidden
                // to keep it from reappearing before the window closes.
                popupLayout.clearAnimation();
                popupLayout.setVisibility(View.GONE);
                // Posted rather than called directly, so the window is removed after this
                // animation callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        SimplePopupWindow.super.dismiss();
                    }
                });
            }
        });

        // Repeated button clicks, Back presses or outside taps while closing do not restart the
        // exit animation.
        if (!dismissing) {
            popupLayout.startAnimation(animation);
            if (rootView != null && fadeOutAnimation != null) {
                rootView.startAnimation(fadeOutAnimation);
            }
            dismissing = true;
        }
    }

    /**
     * After the real show, this resets the dismissing flag, the alpha left at 0 by the last
     * fade-out and the panel visibility hidden by the last dismiss, then starts the entry slide
     * and fade.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        dismissing = false;
        ViewCompat.setAlpha(rootView, 1);
        popupLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.in_bottomtop);
        popupLayout.startAnimation(animation);
        rootView.startAnimation(fadeInAnimation);
    }

}
