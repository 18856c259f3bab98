/*
 * Forwards progress values and messages to one OnlineMusicLoader.ProgressListener. Calls made
 * before setListener, or after the listener is set to null, are ignored.
 */
package com.ralririx.bit.audio;

public class ListenerProxy {

    OnlineMusicLoader.ProgressListener listener;

    public void notifyProgress(int category, String tag, float progress) {
        if (listener != null) {
            listener.onProgressFloat(category, tag, progress);
        }
    }

    public void notifyMessage(int category, String tag, String message) {
        if (listener != null) {
            listener.onProgressText(category, tag, message);
        }
    }

    public void setListener(OnlineMusicLoader.ProgressListener listener) {
        this.listener = listener;
    }

}
