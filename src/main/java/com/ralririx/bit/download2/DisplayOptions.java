package com.ralririx.bit.download2;

/**
 * A video download's entry, shaped like PlaybackOptions: flags false and progress zero by default.
 */
public class DisplayOptions {
    public  String name;
    public boolean downloading = false;
    public boolean downloaded = false;
    public float progress = 0.0f;
}
