package com.dorvevik.mind.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.Person;

import java.util.Calendar;

/**
 * Bottom dialog for picking a birthday: year, month and day wheels, a lunar switch and (where
 * allowed) an "ignore year" switch that gives year 0. It opens on the person's or given date when
 * asked to, else on the default date. On confirm the date goes into the person (if one was
 * given) and to the listener.
 */
public class BirthDatePicker extends Dialog {

    /**
     * Told the chosen date on confirm. Callers override either method; the picker calls both.
     */
    public interface IBirthDateChooseListener {
        default void onBirthDateChoose() {
        }

        default void onBirthDateChoose(Birthday birthday) {
        }
    }

    private static final int MIN_YEAR = 1900;

    private final Person person;
    private Birthday date;
    private Birthday defaultDate;
    private IBirthDateChooseListener listener;

    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;
    private CheckBox lunarBox;
    private CheckBox ignoreYearBox;

    public BirthDatePicker(Context context) {
        this(context, (Person) null);
    }

    public BirthDatePicker(Context context, Person person) {
        super(context);
        this.person = person;
        if (person != null && person.getBirthday() != null) {
            this.date = person.getBirthday();
        }
        buildViews(context);
    }

    public BirthDatePicker(Context context, Birthday birthday) {
        super(context);
        this.person = null;
        this.date = birthday;
        buildViews(context);
    }

    public static BirthDatePicker create(Context context, Birthday birthday) {
        return new BirthDatePicker(context, birthday);
    }

    /** The date the wheels show next time they open with the stored date. */
    public void setDate(Birthday birthday) {
        this.date = birthday;
    }

    /** The date the wheels show when there is no stored date to open on. */
    public void setDefaultDate(Birthday birthday) {
        this.defaultDate = birthday;
    }

    public void setListener(IBirthDateChooseListener listener) {
        this.listener = listener;
    }

    /** Opens on the stored date if useStoredDate (else on the default), year may be ignored. */
    public void show(boolean useStoredDate, IBirthDateChooseListener listener) {
        show(useStoredDate, true, listener);
    }

    /**
     * Opens the picker. useStoredDate: start on the stored date rather than the default one;
     * canIgnoreYear: offer the "ignore year" switch.
     */
    public void show(boolean useStoredDate, boolean canIgnoreYear, IBirthDateChooseListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        Birthday start = useStoredDate && date != null ? date : (defaultDate != null ? defaultDate : date);
        if (start == null) {
            Calendar now = Calendar.getInstance();
            start = new Birthday(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH));
        }
        ignoreYearBox.setVisibility(canIgnoreYear ? View.VISIBLE : View.GONE);
        ignoreYearBox.setChecked(canIgnoreYear && start.getYear() <= 0);
        lunarBox.setChecked(start.isLunar());
        yearWheel.setValue(start.getYear() > 0 ? start.getYear() : 1990);
        monthWheel.setValue(Math.max(1, Math.min(12, start.getMonth())));
        updateDayRange();
        dayWheel.setValue(Math.max(1, Math.min(dayWheel.getMaxValue(), start.getDay())));
        yearWheel.setEnabled(!ignoreYearBox.isChecked());
        show();
    }

    private void buildViews(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        lunarBox = new CheckBox(context);
        lunarBox.setText("农历");
        bar.addView(lunarBox);
        ignoreYearBox = new CheckBox(context);
        ignoreYearBox.setText("忽略年份");
        bar.addView(ignoreYearBox, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(context);
        confirm.setText("确定");
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearWheel = newWheel(context, MIN_YEAR, thisYear);
        monthWheel = newWheel(context, 1, 12);
        dayWheel = newWheel(context, 1, 31);
        wheels.addView(yearWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(monthWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(dayWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearWheel.setOnValueChangedListener(rangeUpdater);
        monthWheel.setOnValueChangedListener(rangeUpdater);
        lunarBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDayRange();
            }
        });
        ignoreYearBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearWheel.setEnabled(!ignoreYearBox.isChecked());
                updateDayRange();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static NumberPicker newWheel(Context context, int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        return wheel;
    }

    /**
     * Lunar months have at most 30 days; a solar month has its calendar length (29 for February
     * when the year is ignored, so a leap-day birthday stays possible).
     */
    private void updateDayRange() {
        int max;
        if (lunarBox.isChecked()) {
            max = 30;
        } else {
            Calendar c = Calendar.getInstance();
            int year = ignoreYearBox.isChecked() ? 2000 : yearWheel.getValue();
            c.clear();
            c.set(year, monthWheel.getValue() - 1, 1);
            max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        dayWheel.setMaxValue(max);
    }

    /** The date the wheels show now. */
    public Birthday getSelectedDate() {
        int year = ignoreYearBox.isChecked() ? 0 : yearWheel.getValue();
        return new Birthday(year, monthWheel.getValue(), dayWheel.getValue(), lunarBox.isChecked());
    }

    private void confirm() {
        Birthday chosen = getSelectedDate();
        date = chosen;
        if (person != null) {
            person.setBirthday(chosen);
        }
        dismiss();
        if (listener != null) {
            listener.onBirthDateChoose(chosen);
            listener.onBirthDateChoose();
        }
    }
}
