package com.ralririx.bit.audio;

/**
 * A sound download's state; volume starts at 0.
 */
public class PlaybackState {

    public String soundUrl;
    public boolean isDownloading = false;
    public boolean isDownloaded = false;
    public float volume = 0.0f;
    public long fileSize = 0;

}
