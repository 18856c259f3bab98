package com.ralririx.bit.audio;

/**
 * A queued sound download and the DownloadConfig task that runs it.
 */
public class MusicEntry {

    public String soundUrl;
    public String displayName;
    public String position;
    public DownloadConfig source;
    public long fileSize;
}
