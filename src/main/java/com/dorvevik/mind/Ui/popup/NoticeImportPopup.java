/*
 * Centered popup that offers two preset reminder entries and an import action, and reports choices
 * through NoticeImportListener. The constructor inflates the layout, gives the card a white
 * background with rounded corners, and routes clicks on the close button, both preset images and
 * the import button to onClick. Touches on the full-screen area around the card dismiss the popup,
 * while the card swallows its own touches. setDadDisabled and setMomDisabled make a preset's click
 * do nothing, so the popup stays open.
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
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.util.AppUtils;

/**
 * 导入礼物提醒弹窗
 */

public class NoticeImportPopup extends PopupWindow implements View.OnClickListener {

    private Context context;

    private View contentView;
    private View layout;
    private ImageButton closeButton;
    private ImageView dadImage;
    private ImageView momImage;
    private TextView importButton;

    private NoticeImportListener listener;
    /**
     * Read on every click, so changing them takes effect even while the popup is showing.
     */
    private boolean dadDisabled = false;
    private boolean momDisabled = false;

    public NoticeImportPopup(Context context) {
        super(context);

        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice_import, null);
        AppUtils.applyTypeface(context, (ViewGroup) contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);

        closeButton = (ImageButton) contentView.findViewById(R.id.pop_notice_import_close);
        dadImage = (ImageView) contentView.findViewById(R.id.pop_notice_import_dad);
        momImage = (ImageView) contentView.findViewById(R.id.pop_notice_import_mom);
        importButton = (TextView) contentView.findViewById(R.id.pop_notice_import_button);
        layout = contentView.findViewById(R.id.pop_notice_import_layout);

        closeButton.setOnClickListener(this);
        dadImage.setOnClickListener(this);
        momImage.setOnClickListener(this);
        importButton.setOnClickListener(this);

        // The 5 dp corner radius is converted to pixels for the current screen density.
        GradientDrawable layoutDrawable = new GradientDrawable();
        layoutDrawable.setCornerRadius(AppUtils.dpToPx(5, context));
        layoutDrawable.setColor(0xffffffff);
        layout.setBackgroundDrawable(layoutDrawable);

        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isShowing() && KeyEvent.KEYCODE_BACK == keyCode) {
                    dismiss();
                }
                return false;
            }
        });

        // A touch anywhere on the full-screen content view closes the popup; the card consumes its
        // own touches, so those never reach this handler.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; //防止事件穿透
            }
        });
    }

    public void showAtCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setListener(NoticeImportListener listener) {
        this.listener = listener;
    }

    public void setMomDisabled(boolean disabled) {
        this.momDisabled = disabled;
    }

    public void setDadDisabled(boolean disabled) {
        this.dadDisabled = disabled;
    }

    /**
     * Each preset click builds a new GiftNoticeModel: gender and relation are 1 for the first
     * preset and 2 for the second, scene is 1, the name is fixed, and periods at indices 0 and 3
     * are enabled. If no listener is set, an enabled preset still closes the popup without
     * reporting anything. The import button closes the popup after asking the listener to start an
     * import.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_notice_import_close:
                dismiss();
                break;

            case R.id.pop_notice_import_dad:
                if (!dadDisabled) {
                    if (listener != null) {
                        GiftNoticeModel model = new GiftNoticeModel();
                        model.setGender(1);
                        model.setRelation(1);
                        model.setScene(1);
                        model.setName("爸爸");
                        model.setPeriodWithIndex(true, 0);
                        model.setPeriodWithIndex(true, 3);
                        listener.onModelImported(model);
                    }
                    dismiss();
                }
                break;

            case R.id.pop_notice_import_mom:
                if (!momDisabled) {
                    if (listener != null) {
                        GiftNoticeModel model = new GiftNoticeModel();
                        model.setGender(2);
                        model.setRelation(2);
                        model.setScene(1);
                        model.setName("妈妈");
                        model.setPeriodWithIndex(true, 0);
                        model.setPeriodWithIndex(true, 3);
                        listener.onModelImported(model);
                    }
                    dismiss();
                }
                break;

            case R.id.pop_notice_import_button:
                if (listener != null) {
                    listener.onImportRequested();
                }
                dismiss();
                break;
        }
    }

    /**
     * onModelImported receives a ready-made preset model; onImportRequested asks the caller to run
     * its own import flow.
     */
    public interface NoticeImportListener {
        void onModelImported(GiftNoticeModel model);
        void onImportRequested();
    }
}
