/*
 * Each of the three constructors sets the same asset font after its super call, so this face
 * replaces any typeface that came from XML attributes or a style.
 */
package com.commit451.scriminsetslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralririx.bit.support.font.FontHelper;

/**
 * TextView in the regular Roboto font.
 */
public class TextViewCustomRegular extends TextView {

    public TextViewCustomRegular(Context context) {
        super(context);
        setTypeface(FontHelper.loadFont(context, "roboto_regular.ttf"));
    }

    public TextViewCustomRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontHelper.loadFont(context, "roboto_regular.ttf"));
    }

    /**
     * This form keeps the layout's style attribute, but the typeface it brings is still
     * overwritten on the next line.
     */
    public TextViewCustomRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontHelper.loadFont(context, "roboto_regular.ttf"));
    }
}
