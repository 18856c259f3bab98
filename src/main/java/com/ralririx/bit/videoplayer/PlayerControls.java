package com.ralririx.bit.videoplayer;

/**
 * Receives the gestures PlayerGestureListener detects; Listener is the player it controls.
 */
public interface PlayerControls {

    void onHorizontalScroll(boolean forward);

    void onVerticalScroll(float percent, int side);

    void onSingleTap();

    interface Listener {
        int getBufferPercentage();

        void seekTo(int millis);

        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        boolean isCompleted();

        void pause();

        void start();
    }
}
