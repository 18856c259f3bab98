/*
 * Callbacks tied to a request tag: numeric or text progress, success and error.
 */
package com.ralririx.bit.listener;

public interface MusicListener
{
    void onError(String requestTag);

    void onProgressFloat(int what, String requestTag, float progress);

    void onProgressText(int what, String requestTag, String text);

    void onSuccess(String requestTag);
}
