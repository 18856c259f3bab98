package com.ralririx.bit.listener;

/**
 * Callback set for progress, success and error of music operations.
 */
public interface MusicListener
{
    void onError(String paramString);

    void onProgressFloat(int paramInt, String paramString, float paramFloat);

    void onProgressText(int paramInt, String paramString1, String paramString2);

    void onSuccess(String paramString);
}
