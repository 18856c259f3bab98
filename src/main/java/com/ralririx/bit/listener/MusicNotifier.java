package com.ralririx.bit.listener;

/**
 * Relays events to a single MusicListener; events sent while none is set are discarded.
 */
public class MusicNotifier
{
    MusicListener listener;

    public void onProgressFloat(int paramInt, String paramString, float paramFloat)
    {
        // Copies the field to a local so the null check and the call see the same listener.
        MusicListener listener=this.listener;

        if (listener != null)
        {
            listener.onProgressFloat(paramInt, paramString, paramFloat);
            return;
        }
    }
    public void onProgressText(int paramInt, String paramString1, String paramString2)
    {
        MusicListener listener=this.listener;
        if (listener != null)
        {
            listener.onProgressText(paramInt, paramString1, paramString2);
            return;
        }
    }

    public void setListener(MusicListener paramMusicListener)
    {
        this.listener = paramMusicListener;
    }

    public void onSuccess(String paramString)
    {
        MusicListener listener=this.listener;
        if (listener!= null)
        {
            listener.onSuccess(paramString);
            return;
        }
    }
    public void onError(String paramString)
    {
        MusicListener listener=this.listener;
        if (listener!= null)
        {
            listener.onError(paramString);
            return;
        }
    }

}
