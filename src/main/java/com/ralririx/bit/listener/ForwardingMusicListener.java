/*
 * Implements MusicListener by passing each of its four callbacks to an optional nested Listener
 * delegate, dropping the call when none is set. Each method copies the field to a local once, so
 * the null check and the call use the same reference even if setDelegate runs in between.
 */
package com.ralririx.bit.listener;

public class ForwardingMusicListener
        implements MusicListener
{
    Listener delegate;

    @Override
    public void onProgressFloat(int what, String requestTag, float progress)
    {
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onProgressFloat(what, requestTag, progress);
            return;
        }
    }


    @Override
    public void onProgressText(int what, String requestTag, String text)
    {
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onProgressText(what, requestTag, text);
            return;
        }
    }

    /**
     * Replaces any earlier delegate; null stops forwarding.
     */
    public void setDelegate(Listener delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(String requestTag)
    {
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onSuccess(requestTag);
            return;
        }
    }

    @Override
    public void onError(String requestTag)
    {
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onError(requestTag);
            return;
        }
    }
    /**
     * Declares the same four callbacks as MusicListener but is a separate type, so a MusicListener
     * can be passed to setDelegate only if it also implements this.
     */
    public static abstract interface Listener
    {
        public abstract void onError(String requestTag);
        public abstract void onProgressFloat(int what, String requestTag, float progress);
        public abstract void onProgressText(int what, String requestTag, String text);
        public abstract void onSuccess(String requestTag);
    }
}
