package com.dorvevik.mind.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Small view animations of the shop and calendar screens: arrows turning, panels sliding and
 * fading.
 */
public class ArrowAnimator {

    static final long DURATION = 300;

    private static void rotate(View view, float to, final ArrowAnimatorListener listener) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), to);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEvent();
                }
            });
        }
        animator.start();
    }

    /** Turns the arrow half round (pointing up). */
    public static void rotateForward(View view, ArrowAnimatorListener listener) {
        rotate(view, 180f, listener);
    }

    /** Turns the arrow back (pointing down). */
    public static void rotateBack(View view, ArrowAnimatorListener listener) {
        rotate(view, 0f, listener);
    }

    public static void rotateOpen(View view, ArrowAnimatorListener listener) {
        rotateForward(view, listener);
    }

    public static void rotateClose(View view, ArrowAnimatorListener listener) {
        rotateBack(view, listener);
    }

    /** Points the arrow up when open is true, down otherwise. */
    public static void rotateArrow(View view, Boolean open) {
        rotate(view, open != null && open ? 180f : 0f, null);
    }

    public static void fadeIn(View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(DURATION).start();
    }

    public static void fadeOut(final View view) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        animator.start();
    }

    private static void slide(final View view, float from, float to, final boolean hideAtEnd) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                    view.setTranslationY(0f);
                }
            }
        });
        animator.start();
    }

    private static float height(View view) {
        int h = view.getHeight();
        if (h == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            h = view.getMeasuredHeight();
        }
        return h;
    }

    /** Lets the panel rise from below into view. */
    public static void slideUp(View view) {
        if (view != null) {
            slide(view, height(view), 0f, false);
        }
    }

    /** Lets the panel sink out of view. */
    public static void slideDown(View view) {
        if (view != null) {
            slide(view, 0f, height(view), true);
        }
    }

    /** Lets the panel come down from above into view. */
    public static void slideIn(View view) {
        if (view != null) {
            slide(view, -height(view), 0f, false);
        }
    }

    /** Lets the panel go up out of view. */
    public static void slideOut(View view) {
        if (view != null) {
            slide(view, 0f, -height(view), true);
        }
    }

    public static void showPanel(View view) {
        slideUp(view);
    }

    public static void hidePanel(View view) {
        slideDown(view);
    }

    /** Fades the view in; the listener hears the animation. */
    public static void showView(final View view, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** Fades the view out and hides it; the listener hears the animation. */
    public static void hideView(final View view, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Shows the input (its caller hid it) and lets the arrows bob towards it until it gets the
     * focus, then hides them.
     */
    public static void pointArrowsAt(final ArrayList arrows, EditText input) {
        if (arrows == null) {
            return;
        }
        final ArrayList<ObjectAnimator> running = new ArrayList<>();
        for (Object o : arrows) {
            if (o instanceof View) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(o, "translationY", 0f, 20f);
                animator.setDuration(600);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.start();
                running.add(animator);
            }
        }
        if (input != null) {
            input.setVisibility(View.VISIBLE);
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        return;
                    }
                    for (ObjectAnimator animator : running) {
                        animator.cancel();
                    }
                    for (Object o : arrows) {
                        if (o instanceof View) {
                            ((View) o).setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}
