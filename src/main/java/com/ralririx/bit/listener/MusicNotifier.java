/*
 * Holds at most one MusicListener and relays progress, success and error calls to it, dropping
 * them while none is set. Each method reads the field into a local once, so the null check and the
 * call see the same listener.
 */
package com.ralririx.bit.listener;

public class MusicNotifier
{
    MusicListener listener;

    public void onProgressFloat(int what, String requestTag, float progress)
    {
        MusicListener listener=this.listener;

        if (listener != null)
        {
            listener.onProgressFloat(what, requestTag, progress);
            return;
        }
    }
    public void onProgressText(int what, String requestTag, String text)
    {
        MusicListener listener=this.listener;
        if (listener != null)
        {
            listener.onProgressText(what, requestTag, text);
            return;
        }
    }

    /**
     * Replaces any earlier listener; null turns relaying off.
     */
    public void setListener(MusicListener listener)
    {
        this.listener = listener;
    }

    public void onSuccess(String requestTag)
    {
        MusicListener listener=this.listener;
        if (listener!= null)
        {
            listener.onSuccess(requestTag);
            return;
        }
    }
    public void onError(String requestTag)
    {
        MusicListener listener=this.listener;
        if (listener!= null)
        {
            listener.onError(requestTag);
            return;
        }
    }

}
