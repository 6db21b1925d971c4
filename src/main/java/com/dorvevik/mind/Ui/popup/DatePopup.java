/*
 * Slide-up date picker that lets the user pick a date on either a calendar wheel or a lunar wheel,
 * optionally without the year, and hands the result to a DateSubmitListener. The constructor
 * inflates the layout and wires every handler. setDate seeds both wheels and chooses which one is
 * visible, and setAfterToday sets which side of today is accepted. showAtLocation or showAtCenter
 * then slide the panel in. On confirm, the visible wheel's date is read and tagged type 1
 * (calendar) or 2 (lunar) before it is submitted. The entry and exit animations share the
 * animating flag, and dismiss closes the window only after the exit animation ends.
 */
package com.dorvevik.mind.Ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.WheelView.DateSelectorWheelView;
import com.dorvevik.mind.widget.WheelView.LunarDateSelectorWheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 時間選擇彈窗
 */

public class DatePopup extends PopupWindow {

    /**
     * When true, confirm accepts only dates after today; when false, only today or earlier.
     */
    private boolean afterToday = false;
    private DateSubmitListener listener;
    private Context context;

    private View contentView;
    private View layout;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Shared by the in and out animations; while it is true, neither dismiss nor showAtLocation
     * starts another animation.
     */
    private boolean animating = false;

    private RadioButton calendarRadio;
    private RadioButton lunarRadio;
    private DateSelectorWheelView calendarWheel;
    private LunarDateSelectorWheelView lunarWheel;
    private TextView confirmButton;
    private TextView hideYearButton;

    private View mainView;

    /**
     * Used by isDateAfterToday to parse the selected date string.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DatePopup(Context context) {
        super(context);

        this.context = context;
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_bottomtop);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_topbottom);

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_date, null);
        AppUtils.applyTypeface(context, (ViewGroup) contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen window: the visible panel is layout, and the part of mainView above it acts
        // as the outside area that closes the popup.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);

        layout = contentView.findViewById(R.id.pop_date_layout);
        calendarRadio = (RadioButton) contentView.findViewById(R.id.pop_date_calendar_radio);
        lunarRadio = (RadioButton) contentView.findViewById(R.id.pop_date_lunar_radio);
        calendarWheel = (DateSelectorWheelView) contentView.findViewById(R.id.pop_date_calendar_wheel);
        lunarWheel = (LunarDateSelectorWheelView) contentView.findViewById(R.id.pop_date_lunar_wheel);
        confirmButton = (TextView) contentView.findViewById(R.id.pop_date_confrim);
        hideYearButton = (TextView) contentView.findViewById(R.id.pop_date_hide_year);

        // The content view must be focusable in touch mode to get the back key through this
        // listener; returning false leaves the event to other handlers.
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

        mainView = contentView.findViewById(R.id.pop_date_main);
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press that starts above the panel's top edge closes the popup; returning
                // false lets views below still receive the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (layout.getTop() > event.getY()) {
                        dismiss();
                    }
                }
                return false;
            }
        });

        calendarRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Switching wheels copies the date across only when the newly shown wheel has none
                // yet, so a date already chosen on it is kept; the lunar date is converted to
                // solar before it seeds the calendar wheel.
                if (checked) {
                    lunarWheel.setVisibility(View.GONE);
                    calendarWheel.setVisibility(View.VISIBLE);
                    if (!calendarWheel.hasDate()) {
                        calendarWheel.setDate(lunarWheel.getSelectedDateInSolar());
                    }
                } else {
                    lunarWheel.setVisibility(View.VISIBLE);
                    calendarWheel.setVisibility(View.GONE);
                    if (!lunarWheel.hasDate()) {
                        lunarWheel.setDate(calendarWheel.getSelectedDate());
                    }
                }
            }
        });

        hideYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own label is the toggle state: each click flips it between the two
                // texts and turns the year column off or on for both wheels together; any other
                // label changes nothing.
                if ("隐藏年份".equals(hideYearButton.getText().toString())) {
                    hideYearButton.setText("显示年份");
                    lunarWheel.setYearEnable(false);
                    calendarWheel.setYearEnable(false);
                } else if ("显示年份".equals(hideYearButton.getText().toString())) {
                    hideYearButton.setText("隐藏年份");
                    lunarWheel.setYearEnable(true);
                    calendarWheel.setYearEnable(true);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, confirm just closes the popup.
                if (listener != null) {
                    String date = "";
                    int type = 0;
                    if (lunarWheel.getVisibility() == View.VISIBLE) {
                        date = lunarWheel.getSelectedDateInSolar();
                        type = 2;
                    } else {
                        date = calendarWheel.getSelectedDate();
                        type = 1;
                    }
                    // An empty date does nothing and the popup stays open. A date beginning with
                    // 1600 skips the today check; any other must fall on the side of today that
                    // afterToday requires, or a toast is shown. The popup closes only when the
                    // listener returns true.
                    if (!TextUtils.isEmpty(date)) {
                        if (date.startsWith("1600") || afterToday == isDateAfterToday(date)) {
                            if (listener.submit(date, type)) {
                                dismiss();
                            }
                        } else {
                            AppUtils.showToast("所选时间应该" + (afterToday ? "大于" : "小于") + "今天");
                        }
                    }
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Parses time as yyyy-MM-dd at midnight and compares it with today at 23:59:59, so today
     * itself counts as not after today and tomorrow counts as after; an unparsable string also
     * gives false.
     */
    private boolean isDateAfterToday(String time) {
        boolean result = false;
        try {
            Date inputDate = dateFormat.parse(time);
            Date nowDate = new Date();
            nowDate.setHours(23);
            nowDate.setMinutes(59);
            nowDate.setSeconds(59);
            result = inputDate.after(nowDate);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public void showAtCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setOnDateSubmitListener(DateSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Empty input is ignored. A time starting with 1600 turns the year columns off and sets the
     * button to the show label; any other turns them on. Both wheels get the same time and type.
     * Type 1 shows the calendar wheel and type 2 the lunar one; any other type leaves visibility
     * and radios as they were. Changing calendarRadio here also fires its change listener.
     */
    public void setDate(String time, int type) {
        if (TextUtils.isEmpty(time)) {
            return;
        }

        if (!TextUtils.isEmpty(time) && time.startsWith("1600")) {
            hideYearButton.setText("显示年份");
            lunarWheel.setYearEnable(false);
            calendarWheel.setYearEnable(false);
        } else {
            hideYearButton.setText("隐藏年份");
            lunarWheel.setYearEnable(true);
            calendarWheel.setYearEnable(true);
        }

        calendarWheel.setDateWithType(time, type);
        lunarWheel.setDateWithType(time, type);

        if (type == 1) {
            lunarWheel.setVisibility(View.GONE);
            calendarWheel.setVisibility(View.VISIBLE);
            calendarRadio.setChecked(true);
            lunarRadio.setChecked(false);
        } else if (type == 2) {
            lunarWheel.setVisibility(View.VISIBLE);
            calendarWheel.setVisibility(View.GONE);
            calendarRadio.setChecked(false);
            lunarRadio.setChecked(true);
        }
    }

    public void setHideYearVisible(boolean visible) {
        if (visible) {
            hideYearButton.setVisibility(View.VISIBLE);
        } else {
            hideYearButton.setVisibility(View.GONE);
        }
    }

    public void setAfterToday(boolean afterToday) {
        this.afterToday = afterToday;
    }

    /**
     * The exit listener is reattached on each call. Calls made while animating are ignored, so
     * repeated back presses start only one exit animation. After the animation ends, the real
     * dismissal is posted to the main looper so it runs once the callback has returned, and the
     * animation is cleared first.
     */
    @Override
    public void dismiss() {
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        layout.clearAnimation();
                        DatePopup.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!animating) {
            layout.startAnimation(outAnimation);
        }
    }

    /**
     * The window is shown first so the panel is attached before the slide-in starts; if an
     * animation is still running, the panel appears without one.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                layout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!animating) {
            layout.startAnimation(inAnimation);
        }
    }

    /**
     * submit returns whether the popup may close. date is the visible wheel's value, with a lunar
     * pick converted to solar; type is 1 for the calendar wheel and 2 for the lunar wheel.
     */
    public interface DateSubmitListener {
        boolean submit(String date, int type);
    }
}
