package com.ralririx.bit.download2;

/**
 * Metadata for one media item; duration is a long, so it holds values beyond int range.
 */
public class MediaRecord {
    private String uri;
    private String title;
    private String artist;
    private String album;
    private long duration;
    private int trackNumber;
    private boolean favorite;
    private boolean downloaded;
    private String path;
    /**
     * The loaded flag has no accessor and stays false.
     */
    private boolean loaded = false;
    /**
     * Offsets are stored as given, including negative values.
     */
    private int offsetX;
    private int offsetY;

    public String getPath() {
        return path;
    }

    public void setOffsetY(int i) {
        this.offsetY=i;
    }

    public void setDuration(long l) {
        this.duration=l;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setFavorite(boolean b) {
        this.favorite=b;
    }

    public void setOffsetX(int i) {
        this.offsetX = i;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setTrackNumber(int i) {
        this.trackNumber=i;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getAlbum() {
        return album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public String getUri() {
        return uri;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

}
