/*
 * Turns touch gestures on the player into calls on PlayerControls. A horizontal drag longer than
 * 60 pixels seeks forward or back. A vertical drag reports its distance as a fraction of the
 * screen height, along with the half of the screen it started in. A tap is passed on as
 * onSingleTap.
 */
package com.ralririx.bit.videoplayer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    //Handles horizontal swipes, vertical swipes on the left and right side
    //of the screen, and single taps.
    private PlayerControls controls;
    private Context context;
    
    public PlayerGestureListener(Context context, PlayerControls controls){
        this.context = context;
        this.controls = controls;
    }
    
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Deltas run from the first touch of the gesture to the current point, so they grow over
        // one drag, and the controls are called again on each scroll event once the drag is past
        // 60 pixels.
        float deltaX = e1.getRawX()-e2.getRawX();
        float deltaY = e1.getRawY()-e2.getRawY();
        
        if(Math.abs(deltaX) > Math.abs(deltaY)){//Horizontal Scroll
            if(Math.abs(deltaX) > 60){
                 // A negative deltaX means the finger moved right, which counts as forward.
                 boolean forward = deltaX<0;
                 controls.onHorizontalScroll(forward); //If go forward
            }
        } else{//Vertical scroll
            if(Math.abs(deltaY)>60){
                // Half the screen width splits the left side (1) from the right side (2); a start
                // exactly on the midpoint matches neither.
                if(e1.getX() < getScreenWidth(context)*2.5/5){
                    // Upward drags give positive values; for example, 300 pixels up on a
                    // 1920-pixel-high screen passes about 0.156 with side 1.
                    controls.onVerticalScroll(deltaY/getScreenHeight(context), 1); //Left side
                }else if(e1.getX() > getScreenWidth(context)*2.5/5){
                    controls.onVerticalScroll(deltaY/getScreenHeight(context), 2); //Right side
                }   
            }
        }
        return true;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        controls.onSingleTap();
        return true;
    }

 
}
