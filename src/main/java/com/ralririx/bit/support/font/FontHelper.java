/*
 * Loads font files from the assets "fonts/" folder and applies them to text views, either one view
 * at a time or through a layout inflater factory that an activity installs. loadFont keeps each
 * Typeface in a static map keyed by file name, so the regular font used by applyFont and by the
 * factory is read from assets once per process.
 */
package com.ralririx.bit.support.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontHelper {

    /**
     * Shared by all callers for the life of the process; entries are only added, never removed.
     */
    private static Map<String, Typeface> sCachedFonts;

    static {
        sCachedFonts = new HashMap<String, Typeface>();
    }

    public static Typeface loadFont(Context context, String fonName) {
        Typeface font = sCachedFonts.get(fonName);
        if (font == null) {
            String fontPath = "fonts/" + fonName;
            font = Typeface.createFromAsset(context.getAssets(), fontPath);
            sCachedFonts.put(fonName, font);
        }
        return font;
    }

    public static View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        try {
            // With a null prefix the name must be fully qualified, so custom views succeed here
            // while bare names such as "Button" throw and fall through to the retry under
            // android.widget.
            view = inflater.createView(name, null, attrs);
        } catch (Exception e) {
            try {
                view = inflater.createView("android.widget." + name, null, attrs);
            } catch (Exception e2) {
            }
        }
        return view;
    }

    public static void applyFontFactory(final Activity activity) {
        activity.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Button extends TextView, so buttons get the regular font too; a null result is
                // returned as is, and the inflater then builds the view itself.
                View view = createView(name, context, attrs);
                if (view instanceof TextView) {
                    applyFont((TextView) view, activity);
                }
                return view;
            }
        });
    }

    public static void applyMediumFont(Context context, Button button) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        button.setTypeface(tf);
    }

    public static void applyRegularFont(Context context, TextView text) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        text.setTypeface(tf);
    }

    public static void applyFont(TextView textView, Context context) {
        textView.setTypeface(loadFont(context, "roboto_regular.ttf"));
    }
}
