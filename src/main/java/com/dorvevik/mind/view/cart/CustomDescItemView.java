package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvevik.mind.entity.CartItem3;

/** Free text for the unit (for example the words on a cake), kept as the unit's remark. */
public class CustomDescItemView extends CartItemView {

    public CustomDescItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        LinearLayout row = newRow("定制语");
        EditText edit = new EditText(context);
        edit.setHint("选填");
        edit.setText(item.getRemark());
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setRemark(s.toString());
                notifyChanged();
            }
        });
        row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
