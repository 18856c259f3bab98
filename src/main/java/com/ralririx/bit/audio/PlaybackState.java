package com.ralririx.bit.audio;

/**
 * Plain playback state; volume starts at 0.
 */
public class PlaybackState {

    public String songPath;
    public boolean isPlaying = false;
    public boolean isPaused = false;
    public float volume = 0.0f;
    public long position = 0;

}
