package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right in rows that wrap, each a bordered label. A tap on a tag tells the
 * OnTagClickListener which TagItem it was.
 */
public class mTagView extends ViewGroup {

    /** Told which tag was tapped. */
    public interface OnTagClickListener {
        void onTagClick(TagItem tag);
    }

    private final List<TagItem> tags = new ArrayList<TagItem>();
    private OnTagClickListener onTagClickListener;
    private final int spacing;

    public mTagView(Context context) {
        this(context, null);
    }

    public mTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public List<TagItem> getTags() {
        return tags;
    }

    /** Replaces the tags; with append true the new ones go after those already shown. */
    public void setTags(List<TagItem> items, boolean append) {
        if (!append) {
            tags.clear();
            removeAllViews();
        }
        for (TagItem item : items) {
            addTag(item);
        }
    }

    public void addTag(TagItem item) {
        tags.add(item);
        addView(createTagView(item));
    }

    TextView createTagView(final TagItem item) {
        TextView view = new TextView(getContext());
        view.setText(item.text);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setPadding(dp(10), dp(4), dp(10), dp(4));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked(item, (TextView) v);
            }
        });
        styleTag(view, item);
        return view;
    }

    void styleTag(TextView view, TagItem item) {
        view.setTextColor(item.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dp(3));
        border.setStroke(Math.max(1, dp(0.5f)), item.borderColor);
        border.setColor(0x00000000);
        view.setBackgroundDrawable(border);
    }

    void onTagClicked(TagItem item, TextView view) {
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(bounded ? available : 0,
                    bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (bounded && x > 0 && x + w > available) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth
                : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
