package com.dorvevik.mind.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Version A's dialogs. The parameters follow one order: context, optional title, message (or a
 * view), then each button's text followed by its listener, and last a listener told when the
 * dialog goes away. A null or empty text leaves that button out; a null listener just closes.
 */
public class DialogUtils {

    static final String OK = "确定";
    static final String CANCEL = "取消";

    private static boolean canShow(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /** The common dialog: title and message or view, up to two buttons. */
    static AlertDialog show(Context context, String title, String message, View view,
                            String positive, DialogInterface.OnClickListener positiveListener,
                            String negative, DialogInterface.OnClickListener negativeListener,
                            DialogInterface.OnDismissListener dismissListener) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            builder.setView(view);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        AlertDialog dialog = builder.create();
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        return dialog;
    }

    // ---- progress ----

    public static Dialog createLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, String message) {
        return createLoadingDialog(context, message);
    }

    // ---- messages ----

    public static void showMessage(Context context, String message) {
        show(context, null, message, null, OK, null, null, null, null);
    }

    public static void showMessageDialog(Context context, String message, String positive,
                                         DialogInterface.OnClickListener listener) {
        show(context, null, message, null, positive, listener, null, null, null);
    }

    public static void showMessageDialog(Context context, String message, String positive,
                                         DialogInterface.OnClickListener positiveListener, String negative,
                                         DialogInterface.OnClickListener negativeListener) {
        show(context, null, message, null, positive, positiveListener, negative, negativeListener, null);
    }

    public static void showActionDialog(Context context, String message, String positive,
                                        DialogInterface.OnClickListener listener) {
        show(context, null, message, null, positive, listener, CANCEL, null, null);
    }

    public static void showTipDialog(Context context, String message, String positive,
                                     DialogInterface.OnClickListener listener,
                                     DialogInterface.OnDismissListener dismissListener) {
        show(context, null, message, null, positive, listener, null, null, dismissListener);
    }

    // ---- confirmations ----

    /** Message with 确定 (runs listener) and 取消. */
    public static void showConfirmDialog(Context context, String message,
                                         DialogInterface.OnClickListener listener) {
        show(context, null, message, null, OK, listener, CANCEL, null, null);
    }

    public static void showConfirmDialog(Context context, String message, String positive,
                                         DialogInterface.OnClickListener listener) {
        show(context, null, message, null, positive, listener, CANCEL, null, null);
    }

    public static void showConfirmDialog(Context context, String message, String positive,
                                         DialogInterface.OnClickListener positiveListener, String negative,
                                         DialogInterface.OnClickListener negativeListener) {
        show(context, null, message, null, positive, positiveListener, negative, negativeListener, null);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive,
                                         DialogInterface.OnClickListener positiveListener, String negative,
                                         DialogInterface.OnClickListener negativeListener) {
        show(context, title, message, null, positive, positiveListener, negative, negativeListener, null);
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive,
                                         DialogInterface.OnClickListener positiveListener, String negative,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnDismissListener dismissListener) {
        show(context, title, message, null, positive, positiveListener, negative, negativeListener,
                dismissListener);
    }

    public static void showConfirmDialogWithTitle(Context context, String title, String message,
                                                  String positive, DialogInterface.OnClickListener positiveListener,
                                                  String negative, DialogInterface.OnClickListener negativeListener) {
        show(context, title, message, null, positive, positiveListener, negative, negativeListener, null);
    }

    public static void showConfirm(Context context, String message, DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, message, listener);
    }

    public static void showConfirm(Context context, String message, String positive,
                                   DialogInterface.OnClickListener positiveListener, String negative,
                                   DialogInterface.OnClickListener negativeListener) {
        showConfirmDialog(context, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showConfirmWithLabel(Context context, String message, String positive,
                                            DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, message, positive, listener);
    }

    public static void showCustomConfirmDialog(Context context, String message, String positive,
                                               DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, message, positive, listener);
    }

    public static void showChoiceDialog(Context context, String message, String positive,
                                        DialogInterface.OnClickListener positiveListener, String negative,
                                        DialogInterface.OnClickListener negativeListener) {
        showConfirmDialog(context, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showChoiceDialog(Context context, String title, String message, String first,
                                        DialogInterface.OnClickListener firstListener, String second,
                                        DialogInterface.OnClickListener secondListener,
                                        DialogInterface.OnDismissListener dismissListener) {
        show(context, title, message, null, first, firstListener, second, secondListener, dismissListener);
    }

    /** Two stacked choices whose listeners get the pressed button; the dialog closes first. */
    public static void showChoiceDialog(Context context, String title, String message, String first,
                                        final View.OnClickListener firstListener, String second,
                                        final View.OnClickListener secondListener) {
        showChoices(context, title, message, first, firstListener, second, secondListener, CANCEL);
    }

    private static void showChoices(Context context, String title, String message, String first,
                                    final View.OnClickListener firstListener, String second,
                                    final View.OnClickListener secondListener, String cancel) {
        if (!canShow(context)) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, pad / 2, 0, pad / 2);
            layout.addView(text);
        }
        final Dialog[] holder = new Dialog[1];
        addChoice(context, layout, first, firstListener, holder);
        addChoice(context, layout, second, secondListener, holder);
        holder[0] = show(context, title, null, layout, null, null, cancel, null, null);
    }

    private static void addChoice(Context context, LinearLayout layout, String text,
                                  final View.OnClickListener listener, final Dialog[] holder) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder[0] != null) {
                    holder[0].dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        layout.addView(button);
    }

    /** Two buttons whose listeners get the pressed button (the dialog closes first). */
    public static void showConfirmDialog(Context context, String message, String first, String second,
                                         View.OnClickListener firstListener, View.OnClickListener secondListener) {
        showChoices(context, null, message, first, firstListener, second, secondListener, null);
    }

    // ---- general dialogs ----

    public static void showDialog(Context context, String title, String message, String positive) {
        show(context, title, message, null, positive, null, null, null, null);
    }

    public static void showDialog(Context context, String message, String positive,
                                  DialogInterface.OnClickListener listener) {
        show(context, null, message, null, positive, listener, CANCEL, null, null);
    }

    public static void showDialog(Context context, String title, String message, String positive,
                                  DialogInterface.OnClickListener listener) {
        show(context, title, message, null, positive, listener, null, null, null);
    }

    public static void showDialog(Context context, String message, String positive,
                                  DialogInterface.OnClickListener positiveListener, String negative,
                                  DialogInterface.OnClickListener negativeListener) {
        show(context, null, message, null, positive, positiveListener, negative, negativeListener, null);
    }

    public static void showDialog(Context context, String title, String message, String positive,
                                  DialogInterface.OnClickListener positiveListener, String negative,
                                  DialogInterface.OnClickListener negativeListener) {
        show(context, title, message, null, positive, positiveListener, negative, negativeListener, null);
    }

    public static void showDialog(Context context, String title, String message, String positive,
                                  DialogInterface.OnClickListener positiveListener, String negative,
                                  DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnDismissListener dismissListener) {
        show(context, title, message, null, positive, positiveListener, negative, negativeListener,
                dismissListener);
    }

    public static void showDialog(Context context, String title, View view, String positive,
                                  DialogInterface.OnClickListener positiveListener, String negative,
                                  DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnDismissListener dismissListener) {
        show(context, title, null, view, positive, positiveListener, negative, negativeListener,
                dismissListener);
    }

    public static void showAlert(Context context, String title, String message, String positive,
                                 DialogInterface.OnClickListener positiveListener, String negative,
                                 DialogInterface.OnClickListener negativeListener) {
        showDialog(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showTitledDialog(Context context, String title, String message, String positive,
                                        DialogInterface.OnClickListener positiveListener, String negative,
                                        DialogInterface.OnClickListener negativeListener) {
        showDialog(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showTitledDialog(Context context, String title, String message, String positive,
                                        DialogInterface.OnClickListener positiveListener, String negative,
                                        DialogInterface.OnClickListener negativeListener,
                                        DialogInterface.OnDismissListener dismissListener) {
        showDialog(context, title, message, positive, positiveListener, negative, negativeListener,
                dismissListener);
    }

    public static void showTwoButtonDialog(Context context, String title, String message, String positive,
                                           DialogInterface.OnClickListener positiveListener, String negative,
                                           DialogInterface.OnClickListener negativeListener) {
        showDialog(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    // ---- dialogs around a view ----

    public static void showViewDialog(Context context, String title, View view, String positive,
                                      DialogInterface.OnClickListener listener) {
        show(context, title, null, view, positive, listener, CANCEL, null, null);
    }

    public static void showViewDialog(Context context, String title, View view, String positive,
                                      DialogInterface.OnClickListener positiveListener, String negative,
                                      DialogInterface.OnClickListener negativeListener,
                                      DialogInterface.OnDismissListener dismissListener) {
        show(context, title, null, view, positive, positiveListener, negative, negativeListener,
                dismissListener);
    }

    public static void showEditDialog(Context context, String title, View view, String positive,
                                      DialogInterface.OnClickListener listener) {
        showViewDialog(context, title, view, positive, listener);
    }

    public static void showEditDialog(Context context, String title, View view, String positive,
                                      DialogInterface.OnClickListener positiveListener, String negative,
                                      DialogInterface.OnClickListener negativeListener,
                                      DialogInterface.OnDismissListener dismissListener) {
        showViewDialog(context, title, view, positive, positiveListener, negative, negativeListener,
                dismissListener);
    }

    public static void showCustomDialog(Context context, String title, View view, String positive,
                                        DialogInterface.OnClickListener listener) {
        showViewDialog(context, title, view, positive, listener);
    }

    // ---- lists ----

    /** A list of choices; the listener gets the index of the chosen one. */
    public static void showListDialog(Context context, String title, String[] items,
                                      DialogInterface.OnClickListener listener) {
        showColoredListDialog(context, title, items, null, listener);
    }

    public static void showListDialog(Context context, String title, String[] items, int[] colors,
                                      DialogInterface.OnClickListener listener) {
        showColoredListDialog(context, title, items, colors, listener);
    }

    /**
     * A list whose entries take their text colour from colors (an entry without a colour, or with
     * -1 or -2 as "the usual colour", keeps the theme's).
     */
    public static void showColoredListDialog(Context context, String title, final String[] items,
                                             final int[] colors, DialogInterface.OnClickListener listener) {
        if (!canShow(context)) {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView && convertView == null) {
                    view.setTag(((TextView) view).getTextColors());
                }
                if (view instanceof TextView && colors != null && position < colors.length
                        && colors[position] != -1 && colors[position] != -2) {
                    ((TextView) view).setTextColor(colors[position]);
                } else if (view instanceof TextView && view.getTag() instanceof ColorStateList) {
                    ((TextView) view).setTextColor((ColorStateList) view.getTag());
                }
                return view;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setAdapter(adapter, listener);
        builder.create().show();
    }

    // ---- web pages ----

    /** Asks the user whether the page at origin may have the device location; no, cancel or a closed screen refuse. */
    public static void askLocation(Activity activity, final String origin,
                                   final GeolocationPermissions.Callback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    /** Hands the file picked for a page's file input on Android 5 or later, which takes an array, or null. */
    public static ValueCallback<Uri> forFileInput(final ValueCallback<Uri[]> callback) {
        return new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                callback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        };
    }
}
