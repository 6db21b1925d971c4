/*
 * Button that draws its text in a typeface loaded from a font file in the app's assets when
 * inflated.
 */
package com.dorvevik.mind.widget.FontsManager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomFontButton extends Button {
 
    public CustomFontButton(Context context, AttributeSet attrs)  {
        super(context, attrs);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "FZY1JW.ttf");
        setTypeface(tf);
    }
}
