package com.dorvevik.mind.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.api.ContactKind;
import com.dorvevik.mind.entity.ChangeFlag;
import com.dorvevik.mind.entity.Person;

import java.util.ArrayList;

/**
 * Contacts to import: a check box, the name and the birthday (or the phone). A tap selects or
 * unselects a contact; contacts already saved (EXISTING) or not importable (UNSELECTABLE) cannot
 * be chosen. The list's "select all" box follows the selection: the adapter sets the shared
 * ChangeFlag before it ticks the box itself, so the box's listener knows not to select everyone.
 */
public class ImportContactAdapter extends BaseAdapter {

    private final ArrayList contacts;
    private final Context context;
    private final CheckBox selectAll;
    private final ChangeFlag selectionState;

    public ImportContactAdapter(ArrayList contacts, Context context, CheckBox selectAll, ChangeFlag selectionState) {
        this.contacts = contacts == null ? new ArrayList() : contacts;
        this.context = context;
        this.selectAll = selectAll;
        this.selectionState = selectionState;
        updateSelectAll();
    }

    static boolean selectable(Person p) {
        return p.getKind() != ContactKind.EXISTING && p.getKind() != ContactKind.UNSELECTABLE;
    }

    /** Ticks the "select all" box when every selectable contact is selected. */
    void updateSelectAll() {
        if (selectAll == null) {
            return;
        }
        boolean all = false;
        for (Object o : contacts) {
            Person p = (Person) o;
            if (selectable(p)) {
                if (!p.isSelected()) {
                    all = false;
                    break;
                }
                all = true;
            }
        }
        if (selectAll.isChecked() != all) {
            selectionState.setChanged(true);
            selectAll.setChecked(all);
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(12);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            CheckBox box = new CheckBox(context);
            box.setClickable(false);
            box.setFocusable(false);
            row.addView(box);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(name);
            texts.addView(new TextView(context));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final Person person = (Person) contacts.get(position);
        CheckBox box = (CheckBox) row.getChildAt(0);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(person.getName());
        TextView detail = (TextView) texts.getChildAt(1);
        if (person.getKind() == ContactKind.EXISTING) {
            detail.setText("已添加");
        } else if (person.getContactBirthday() != null && person.getContactBirthday().length() > 0) {
            detail.setText("生日：" + person.getContactBirthday());
        } else {
            detail.setText(person.getPhone() == null ? "" : person.getPhone());
        }
        box.setEnabled(selectable(person));
        box.setChecked(selectable(person) && person.isSelected());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectable(person)) {
                    return;
                }
                person.setSelected(!person.isSelected());
                notifyDataSetChanged();
                updateSelectAll();
            }
        });
        return row;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
