/*
 * Item decoration for a RecyclerView that leaves a 5dp gap after each item and paints a drawable
 * into that gap. The gap sits below the item when orientation is 1 and to its right otherwise.
 * getItemOffsets and onDraw branch on the same field, so the space that is reserved and the band
 * that is painted line up.
 */
package com.dorvevik.mind.Ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvevik.mind.util.AppUtils;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = { android.R.attr.listDivider };
    // 水平布局   垂直布局
    private int orientation;
    /**
     * Both sizes are filled in by the constructor from 5dp, so their pixel value depends on screen
     * density.
     */
    private int dividerHeight = 0;
    private int dividerWidth = 0;
    private Drawable divider = new ColorDrawable(0x00ffffff);

    public ListDividerDecoration(Context context, int orientation){
        this.dividerHeight = AppUtils.dpToPx(5,context);
        this.dividerWidth = AppUtils.dpToPx(5,context);
    }

    //设置Item之间间隔样式

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        //如果是垂直布局（1），则在下面留出 dividerHeight 的间隔
        if (orientation == 1) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            //如果是水平布局，则在右边留出 dividerWidth 的间隔
            outRect.set(0,0,dividerWidth,0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    //绘制竖直方向的分割线条
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The line spans the parent's width inside its padding.
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            //获取child在竖直方向上要顶出去的距离
            final int top = child.getBottom() + params.bottomMargin;
            //获取在竖直方向上要顶多长 分割线才会有
            final int bottom = top + dividerHeight;
            // One shared drawable is reused, so its bounds are reset before each child is painted.
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    //绘制水平方向的分割线条
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        // A vertical band spans the parent's height inside its padding.
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            //在Child的右面
            final int left = child.getRight() + params.rightMargin;
            // The width comes from dividerHeight, which is set to the same 5dp as dividerWidth, so
            // the band matches the right-hand offset.
            final int right = left + dividerHeight;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


}
