package com.ralririx.bit.audio;

/**
 * Plain holder for a music item and the config it was loaded from.
 */
public class MusicEntry {

    public String title;
    public String url;
    public String localPath;
    public DownloadConfig source;
    public long lastModified;
}
