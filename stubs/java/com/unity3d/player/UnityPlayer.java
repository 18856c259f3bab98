// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain black
// view with a caption; UnitySendMessage logs and records each message the Java side sends to the
// engine's scene objects, so runs and tests can read what the engine received.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every message sent to the engine, in order, as "object|method|message". */
    public static final List<String> sentMessages =
            Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        TextView caption = new TextView(context);
        caption.setText("Unity player (stand-in)");
        caption.setTextColor(Color.WHITE);
        caption.setGravity(Gravity.CENTER);
        addView(caption, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
        sentMessages.add(obj + "|" + method + "|" + msg);
    }

    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
