package com.dorvevik.mind.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvevik.mind.entity.Person;

/**
 * Dialog for a birthday reminder: which days to remind on (the day itself, 1, 3 and 7 days
 * before) and, when asked for, at what hour. It opens on the person's remind flags and hour; on
 * confirm it writes them back into the person (the days also as its remind days, which the
 * reminder service reads) and tells the listener.
 */
public class AlarmDialog {

    /** Told the person with its new remind flags and days (and hour) once the user confirms. */
    public interface OnAlarmSetListener {
        void onAlarmSet(Person person);
    }

    /**
     * Remind flag bits, a bit for each day before as the remind days keep them (bit 0 the day
     * itself): on the day, and 1, 3, 7 days before.
     */
    public static final int FLAG_ON_DAY = 1;
    public static final int FLAG_ONE_DAY = 1 << 1;
    public static final int FLAG_THREE_DAYS = 1 << 3;
    public static final int FLAG_SEVEN_DAYS = 1 << 7;

    private static final int[] FLAGS = {FLAG_ON_DAY, FLAG_ONE_DAY, FLAG_THREE_DAYS, FLAG_SEVEN_DAYS};
    private static final String[] LABELS = {"当天", "提前1天", "提前3天", "提前7天"};

    private final Context context;
    private final Person person;
    private final boolean showHour;

    public AlarmDialog(Context context, Person person, boolean showHour) {
        this.context = context;
        this.person = person;
        this.showHour = showHour;
    }

    public void show(final OnAlarmSetListener listener) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad / 2, pad, 0);
        final CheckBox[] boxes = new CheckBox[FLAGS.length];
        for (int i = 0; i < FLAGS.length; i++) {
            CheckBox box = new CheckBox(context);
            box.setText(LABELS[i]);
            box.setChecked((person.getRemindFlags() & FLAGS[i]) != 0);
            boxes[i] = box;
            root.addView(box);
        }
        final NumberPicker hourWheel = new NumberPicker(context);
        if (showHour) {
            TextView label = new TextView(context);
            label.setText("提醒时间（点）");
            root.addView(label);
            hourWheel.setMinValue(0);
            hourWheel.setMaxValue(23);
            hourWheel.setValue(Math.max(0, Math.min(23, person.getHour())));
            root.addView(hourWheel);
        }
        new AlertDialog.Builder(context)
                .setTitle("生日提醒")
                .setView(root)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int flags = 0;
                        for (int i = 0; i < FLAGS.length; i++) {
                            if (boxes[i].isChecked()) {
                                flags |= FLAGS[i];
                            }
                        }
                        person.setRemindFlags(flags);
                        person.setRemindDays(flags);
                        if (showHour) {
                            person.setHour(hourWheel.getValue());
                        }
                        if (listener != null) {
                            listener.onAlarmSet(person);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
