package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter tags that toggle. setTags takes the titles, their values and the list of chosen values;
 * tapping a tag adds its value to that same list or takes it out, so whoever owns the list sees
 * the choice.
 */
public class TagView extends mTagView {

    private static final int SELECTED_COLOR = Color.rgb(180, 42, 42);
    private static final int NORMAL_COLOR = Color.parseColor("#666666");
    private List<String> selectedValues = new ArrayList<String>();

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<String> titles, List<String> values, List<String> selected) {
        this.selectedValues = selected != null ? selected : new ArrayList<String>();
        ArrayList<TagItem> items = new ArrayList<TagItem>();
        for (int i = 0; i < titles.size(); i++) {
            TagItem item = new TagItem(titles.get(i));
            item.value = values != null && i < values.size() ? values.get(i) : titles.get(i);
            item.selected = selectedValues.contains(item.value);
            item.textSize = 12f;
            applyColors(item);
            items.add(item);
        }
        setTags(items, false);
    }

    public List<String> getSelectedValues() {
        return selectedValues;
    }

    private void applyColors(TagItem item) {
        item.textColor = item.selected ? SELECTED_COLOR : NORMAL_COLOR;
        item.borderColor = item.selected ? SELECTED_COLOR : Color.parseColor("#b8b8b8");
    }

    @Override
    void onTagClicked(TagItem item, TextView view) {
        item.selected = !item.selected;
        if (item.selected) {
            if (!selectedValues.contains(item.value)) {
                selectedValues.add(item.value);
            }
        } else {
            selectedValues.remove(item.value);
        }
        applyColors(item);
        styleTag(view, item);
        super.onTagClicked(item, view);
    }
}
