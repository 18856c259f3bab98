package com.ralririx.bit.download2;

/**
 * Same shape as PlaybackOptions: flags false and scale zero by default.
 */
public class DisplayOptions {
    public  String name;
    public boolean enabled = false;
    public boolean hidden = false;
    public float scale = 0.0f;
}
