package com.dorvevik.mind.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * Name field of a birthday row. After init() it tells its NameEditListener every change of the
 * name, and offers the names typed before in this field as completions.
 */
public class AutoCompleteNameEdit extends AutoCompleteTextView {

    /** Told the name each time it changes. */
    public interface NameEditListener {
        void onNameChanged(String name);
    }

    private NameEditListener nameEditListener;
    private final ArrayList<String> usedNames = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private boolean initialized;

    public AutoCompleteNameEdit(Context context) {
        super(context);
    }

    public AutoCompleteNameEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteNameEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        setSingleLine(true);
        setThreshold(1);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(usedNames));
        setAdapter(adapter);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameEditListener != null) {
                    nameEditListener.onNameChanged(s.toString().trim());
                }
            }
        });
    }

    public void setNameEditListener(NameEditListener listener) {
        this.nameEditListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A name is remembered for completion when the field is left.
        String name = getText().toString().trim();
        if (!focused && adapter != null && name.length() > 0 && !usedNames.contains(name)) {
            usedNames.add(name);
            adapter.add(name);
        }
    }
}
