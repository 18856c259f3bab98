package com.ralririx.bit.download2;

/**
 * A theme download's entry: flags default to false and progress to zero until the caller sets them.
 */
public class PlaybackOptions {
    public String name;
    public boolean downloading = false;
    public boolean downloaded = false;
    public float progress = 0.0f;
}
