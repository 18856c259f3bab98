package com.ralririx.bit.audio;

/**
 * Plain holder for one track. New instances start downloaded and not downloading, with theme "def".
 */
public class TrackInfo {
    public String localPath;
    public long fileSize;
    public String path;
    public String fileName;
    public boolean isDownloaded = true;
    public boolean isDownloading = false;
    public String downloadUrl = "";
    public float progress = 0.0f;
    public long durationMs;
    public long mediaId;
    public String theme = "def";

    public long getFileSize() {
        return fileSize;
    }

    public String getLocalPath() {
        return localPath;
    }

}
