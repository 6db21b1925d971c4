/*
 * TextView that draws its text in a typeface loaded from a font file in the app's assets when
 * inflated.
 */
package com.dorvevik.mind.widget.FontsManager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {
 
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "FZY1JW.TTF");
        setTypeface(tf);
    }
}
