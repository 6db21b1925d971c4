package com.dorvevik.mind.util;

import android.content.res.Resources;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Picasso transformation that rounds a picture's corners: radius and margin in dp.
 */
public class CornerTransform extends RoundedCornersTransformation {

    public CornerTransform(int radiusDp, int marginDp) {
        super(dpToPx(radiusDp), dpToPx(marginDp));
    }

    private static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
