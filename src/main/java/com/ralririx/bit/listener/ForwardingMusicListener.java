package com.ralririx.bit.listener;

/**
 * Adapts MusicListener calls onto an optional Listener; with no delegate set, every call is
 * dropped.
 */
public class ForwardingMusicListener
        implements MusicListener
{
    Listener delegate;

    @Override
    public void onProgressFloat(int paramInt, String paramString, float paramFloat)
    {
        // Reads the field once so a concurrent setDelegate(null) cannot cause a null call between
        // check and use.
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onProgressFloat(paramInt, paramString, paramFloat);
            return;
        }
    }


    @Override
    public void onProgressText(int paramInt, String paramString1, String paramString2)
    {
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onProgressText(paramInt, paramString1, paramString2);
            return;
        }
    }

    public void setDelegate( Listener paramListener)
    {
        this.delegate = paramListener;
    }

    @Override
    public void onSuccess(String paramString)
    {
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onSuccess(paramString);
            return;
        }
    }

    @Override
    public void onError(String paramString)
    {
        Listener delegate=this.delegate;
        if (delegate!= null)
        {
            delegate.onError(paramString);
            return;
        }
    }
    /**
     * Same callbacks as MusicListener, kept separate so a delegate need not implement that
     * interface.
     */
    public static abstract interface Listener
    {
        public abstract void onError( String paramString);
        public abstract void onProgressFloat(int what , String paramString, float paramFloat);
        public abstract void onProgressText(int what, String paramString, String message);
        public abstract void onSuccess(String paramString);
    }
}
