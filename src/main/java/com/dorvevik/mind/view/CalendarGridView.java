/*
 * Lays out a seven-column grid, built only in code, that fills its LinearLayout parent with no
 * spacing between cells and a selector drawn on top.
 */
package com.dorvevik.mind.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dorvevik.mind.R;


public class CalendarGridView extends GridView {
    private Context context;

    public CalendarGridView(Context context) {
        super(context);
        this.context = context;
        setupGrid();
        // The selector is a transparent colour resource, so pressing a cell shows no highlight.
        setSelector(R.color.transparent_bg);
    }



    private void setupGrid() {
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        setNumColumns(7);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalSpacing(0);
        setHorizontalSpacing(0);
        setDrawSelectorOnTop(true);

    }


}
