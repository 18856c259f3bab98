package com.ralririx.bit.audio;

/**
 * Plain holder for one track. New instances start selected and not favourite, with theme "def".
 */
public class TrackInfo {
    public String trackTitle;
    public long timestamp;
    public String path;
    public String artist;
    public boolean isSelected = true;
    public boolean isFavorite = false;
    public String genre = "";
    public float rating = 0.0f;
    public long durationMs;
    public long sizeBytes;
    public String theme = "def";

    public long getTimestamp() {
        return timestamp;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

}
