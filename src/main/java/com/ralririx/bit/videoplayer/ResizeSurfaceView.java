package com.ralririx.bit.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * This class extends SurfaceView to be resizeable.
 */
public class ResizeSurfaceView extends SurfaceView{
    
    
    /**
     * Last computed surface size; it stays null until resize runs.
     */
    Dimensions size;
    private boolean ready = false;
    private int minWidth =-1, minHeight=-1;
    private int maxWidth=-1, maxHeight=-1; 
    private int zoomPercentage=-1;
    ViewGroup.LayoutParams layoutParams;
    
    private int layoutWidth=-1,layoutHeight=-1;
    

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    // Computes the dimensions of the surface, whether we need to stretch it
    // or we need to keep aspect ratio. The "100%" mode is applied at the end.
    private Dimensions computeSize(float containerWidth, float containerHeight,
            int videoWidth, int videoHeight, String orientation,
            boolean video_stretch) {
        Dimensions dims = new Dimensions();
        String zoomMode = null;
        // The orientation strings are compared by reference, so only the same interned literals
        // match. "100%" is laid out as "Fit Screen" first and then shrunk below.
        if(orientation == "100%"){ //If zoom mode is selected, 100% mean Fit Screen and keep width.
            orientation = "Fit Screen";
            zoomMode = "100%";
        }

        // A zero or negative video size returns a Dimensions of 0 by 0.
        if (videoWidth > 0 && videoHeight > 0) {
            int width = videoWidth;
            int height = videoHeight;
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int displayWidth = metrics.widthPixels;
            int displayHeight = metrics.heightPixels;
            // Multiplying by zero means no status bar height is ever subtracted.
            int statusBarHeight = (int) (getContext().getResources().getDisplayMetrics().density * 0);
            // In portrait ar is width/height and in landscape it is height/width, so the branches
            // below multiply or divide by it to match.
            float ar = computeScale(videoWidth, videoHeight);
            
            if(orientation == "Stretch") { //Hard Stretch. Change all size and ignore ratio.
                dims.height = displayHeight;
                dims.width = displayWidth;
                if(video_stretch) {
                    if(width > height) {
                        dims.width = (int) (dims.height/ar); //Stretched width.
                    } else {
                        dims.height = (int) (dims.width*ar); //Stretched height
                    }
                } 
            } else {
                if(displayWidth<displayHeight) {//If screen is in Portrait mode
                   if(videoWidth>videoHeight){
                       if(orientation == "Fit Screen"){//If displaying in portrait but video is in Landscape
                           // Fit the container width first and fall back to the container height
                           // when the height overflows, e.g. 1080 wide with ar 16/9 gives 607
                           // high.
                           float fitHeight = containerWidth/ar;
                           if(fitHeight>containerHeight){
                               dims.height = (int) (containerHeight);
                               dims.width = (int) (containerHeight*ar);
                           }else{
                               dims.height = (int) fitHeight;
                               dims.width = (int) containerWidth;
                           } 
                       }else{
                           dims.height = displayHeight;
                           dims.width = (int) (displayHeight*ar);
                       }
                   }else if(videoWidth<=videoHeight){//Video is portrait only
                       if(orientation == "Fit Screen"){
                           // Fit the container height first and fall back to the container width
                           // when the width overflows.
                           float fitWidth = containerHeight*ar;
                           if(fitWidth>containerWidth){
                               dims.height = (int) (containerWidth/ar); 
                               dims.width = (int) (containerWidth);
                           }else{
                               dims.height = (int) containerHeight;
                               dims.width = (int) fitWidth;
                           } 
                       }else{
                           dims.height = displayHeight;
                           dims.width = (int) (displayHeight*ar);
                       }
                   }
                }else if(displayWidth>displayHeight){//If the screen is in landscape mode
                    if(videoWidth>videoHeight){ //Video is also in landscape move
                        width = (int) (displayWidth*ar);
                        int deltaWidth = displayHeight-width;
                        if(orientation == "Fit Screen"){
                            if(displayWidth*ar>videoHeight){//if screen is <video, simulate stretch
                                if(width>=displayHeight){//if scaled video does not fit the display height
                                    dims.width = displayWidth+deltaWidth;
                                    dims.height = (int) (width + 1.5*deltaWidth);
                                }else{
                                    dims.height = (int) (width);
                                    dims.width = (int) (displayWidth);
                                }
                            }else{//Normal display without stretch
                                dims.height = displayHeight-statusBarHeight;
                                dims.width = (int) (dims.height/ar);
                            }
                        }else{   
                            // Applies the height difference with its sign forced positive, so the
                            // height always grows by 1.5 times its magnitude.
                            dims.height = (int) (width + (deltaWidth < 0 ? -1 : 1) * 1.5 * deltaWidth);
                            dims.width = (int) (dims.height/ar);
                        }
                        
                    }else if(videoWidth>=videoHeight){//Video is square
                        dims.height = displayHeight-statusBarHeight;
                        dims.width = dims.height;
                    }else { //Video is in portrait mode
                        if(orientation == "Fit Screen"){ //if fit screen is selected
                            dims.height = displayHeight-statusBarHeight;
                            dims.width = (int) (dims.height/ar);
                        }else{
                            dims.height = (int) (displayWidth*ar);
                            dims.width = (int) (displayWidth);
                        }
                    }
                }
            }
            
            // Zoom shrinks the fitted size: it halves it in landscape, and in portrait it uses two
            // thirds of the container, e.g. 1080/1.5 = 720.
            if(zoomMode=="100%"){ 
                if(videoWidth>videoHeight){ //If zoom selected and the video is in Landscape mode
                    if(displayWidth>displayHeight){
                        dims.width = dims.width/2; //Half the computed width
                        dims.height = (int) (dims.width*ar);
                    }else{ //if height is on width
                        dims.width = (int) (containerWidth/1.5);
                        dims.height = (int) (dims.width/ar);
                    }
                }else{ //Video mode is in Portrait
                    if(displayWidth>displayHeight){
                        dims.height = dims.height/2; //Half the computed height
                        dims.width = (int) (dims.height/ar);
                    }else{ //Keep ratio
                        dims.height = (int) (containerHeight/1.5);
                        dims.width = (int) (dims.height*ar);
                    }
                }
            }
        }
        return dims;
    }

    // Computes the scale for stretching.
    private float computeScale(int videoWidth, int videoHeight) {
        float ar;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        ar = width < height ? (float)videoWidth/(float)videoHeight : 
            (float)videoHeight/(float)videoWidth;
        return ar;
    }

    /**
     * The layout size follows the computed dimensions while the buffer stays at the native video
     * size, so the system scales the frames.
     */
    public void resize(float containerWidth, float containerHeight,
            int videoWidth, int videoHeight, String orientation) {
        size = computeSize(containerWidth, containerHeight, videoWidth, videoHeight, orientation, false);
        

        // Needs the view to be attached to a parent already; otherwise getLayoutParams returns
        // null.
        layoutParams = getLayoutParams();
        layoutParams.height = size.height;
        layoutParams.width = size.width;
        layoutWidth = size.width;
        layoutHeight = size.height;
        setLayoutParams(layoutParams);
        getHolder().setFixedSize(videoWidth, videoHeight);
        setVisibility(VISIBLE);

    }
    
    /**
     * Sets the pinch-zoom bounds, e.g. a 1920 wide video on a 1920 wide landscape display gives
     * widths from 640 to 5760.
     */
    public void updateLimits(int videoWidth,int videoHeight) { // Updates the min and max surface sizes
        int width = videoWidth;
        int height = videoHeight;
        //Get dimension of the display
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        float ar = computeScale(videoWidth, videoHeight);

        if(width>height) { //Video is in Landscape mode
            if(displayWidth>displayHeight) { //Display is in landscape
                maxWidth = displayWidth*3; //Max is 3 times displayWidth
                minWidth = videoWidth/3; //Min is a third of the video width
                minHeight = (int) (minWidth*ar);
                maxHeight = (int) (maxWidth*ar);
            }else{ //Display is in portrait while video is landscape
                maxHeight = displayHeight*4; //Max is 4 times displayHeight
                minHeight = videoHeight/3; //Min is a third of the video height
                minWidth = (int) (minHeight*ar);
                maxWidth = (int) (maxHeight*ar);
            }
        }else{//Video is portrait
            if(displayWidth>displayHeight) {
                maxHeight = displayHeight*4; //Max is 4 times displayHeight
                minHeight = videoHeight/3; //Min is a third of the video height
                minWidth = (int) (minHeight/ar);
                maxWidth = (int) (maxHeight/ar);
            }else{
                maxWidth = displayWidth*3; //Max is 3 times displayWidth
                minWidth = videoWidth/3; //Min is a third of the video width
                minHeight = (int) (minWidth/ar);
                maxHeight = (int) (maxWidth/ar);
            }   
        }
    }
    

    public int getZoomPercentage() {
        return zoomPercentage;
    }
    
    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

}
