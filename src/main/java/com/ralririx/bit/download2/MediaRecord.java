package com.ralririx.bit.download2;

/**
 * Metadata for one media item; videoSize is a long, so it holds values beyond int range.
 */
public class MediaRecord {
    private String uri;
    private String title;
    private String videoUrl;
    private String album;
    private long videoSize;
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

    public void setVideoSize(long l) {
        this.videoSize=l;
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

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getUri() {
        return uri;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

}
