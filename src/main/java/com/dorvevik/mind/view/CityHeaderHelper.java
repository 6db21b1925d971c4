package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.utils.PrefUtils;

/**
 * Top line of the city list's header: the city the app uses now ("当前城市"). When the choice is
 * not saved (saveSelection false) it says that the choice is for this time only.
 */
public class CityHeaderHelper {

    private final TextView currentCityView;

    public CityHeaderHelper(Context context, boolean saveSelection, View headerView) {
        currentCityView = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        currentCityView.setPadding(pad, pad, pad, pad);
        currentCityView.setTextColor(Color.parseColor("#666666"));
        City city = PrefUtils.getCity(context);
        StringBuilder text = new StringBuilder("当前城市：");
        text.append(city != null && city.getName() != null ? city.getName() : "未选择");
        if (!saveSelection) {
            text.append("（本次选择不会保存）");
        }
        currentCityView.setText(text);
        if (headerView instanceof ViewGroup) {
            ((ViewGroup) headerView).addView(currentCityView, 0);
        }
    }

    public TextView getCurrentCityView() {
        return currentCityView;
    }
}
