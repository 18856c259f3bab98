/*
 * Holds one video's title, thumbnail and video URLs, local locations, size, like count, id and
 * download state. Each setter writes only its own field. The id, the progress and the loaded flag
 * cannot be read back through any method here.
 */
package com.ralririx.bit.download2;

/**
 * Metadata for one media item; videoSize is a long, so it holds values beyond int range.
 */
public class MediaRecord {
    private String thumbnailUrl;
    private String title;
    private String videoUrl;
    /**
     * filePath and path are separate fields; setting one leaves the other unchanged.
     */
    private String filePath;
    private long videoSize;
    private int likeCount;
    private boolean downloading;
    private boolean downloaded;
    private String path;
    /**
     * Has no accessor, so it keeps its initial false.
     */
    private boolean loaded = false;
    /**
     * The id and progress are stored as given, including negative values.
     */
    private int videoId;
    private int progress;

    public String getPath() {
        return path;
    }

    public void setProgress(int i) {
        this.progress=i;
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

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Only sets this flag and leaves downloaded unchanged, so both can be true at once.
     */
    public void setDownloading(boolean b) {
        this.downloading=b;
    }

    public void setVideoId(int i) {
        this.videoId = i;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Stored as given, with no check for negative counts.
     */
    public void setLikeCount(int i) {
        this.likeCount=i;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

}
