package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorvevik.mind.entity.CartItem3;

/**
 * The service options of a unit (its value-added choices, "餐具,蜡烛,..." comma-separated), of
 * which one must be picked; the pick replaces the choices in the unit. Absent when the unit
 * offers none.
 */
public class OptionItemView extends CartItemView {

    private String[] options;
    private String chosen;

    public OptionItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        if (TextUtils.isEmpty(item.getVasSelection())) {
            return null;
        }
        options = item.getVasSelection().split("[,，]");
        if (options.length == 1) {
            chosen = options[0];
        }
        LinearLayout row = newRow("服务");
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < options.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(options[i]);
            button.setChecked(options[i].equals(chosen));
            group.addView(button);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                if (checkedId >= 1 && checkedId <= options.length) {
                    chosen = options[checkedId - 1];
                    item.setVasSelection(chosen);
                    notifyChanged();
                }
            }
        });
        row.addView(group);
        return row;
    }

    @Override
    public boolean isValid() {
        if (options != null && chosen == null) {
            Toast.makeText(context, "请选择" + item.getName() + "的服务", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
