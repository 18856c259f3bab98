package com.ralririx.bit.download2;

/**
 * Option flags default to false and scale to zero until the caller sets them.
 */
public class PlaybackOptions {
    public String name;
    public boolean enabled = false;
    public boolean hidden = false;
    public float scale = 0.0f;
}
