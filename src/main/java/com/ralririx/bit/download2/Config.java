/*
 * Holds one theme's metadata and its download state: names, bundle and sound URLs, file names,
 * local paths, sizes, thumbnails and display settings. Each setter writes only its own field, so
 * callers must keep the state flags and paths consistent themselves. Height, width, image count
 * and counter are kept as strings, and any parsing is left to the callers.
 */
package com.ralririx.bit.download2;

/**
 * One theme, with public getters and setters; strings default to null, ints to zero, booleans to
 * false.
 */
public class Config {
    private String themeName;
    private String gameObjectName;
    private boolean downloading;
    private boolean downloaded;
    /**
     * Kept apart from bundleDownloadUrl; setting one never changes the other.
     */
    private String bundleUrl;
    /**
     * Stored as strings, so a value such as "720" must be parsed by whoever reads it.
     */
    private String height;
    private String width;
    private String videoOrCard;
    private String bigThumbnail;
    private String imageCount;
    private String soundUrl;
    private String soundFileName;
    private String origin;
    private String counter;
    private String bundleName;
    private String bundleDownloadUrl;
    private String smallThumbnail;
    /**
     * Local file locations, set separately from the URLs they came from; nothing here checks that
     * the files exist.
     */
    private String bundlePath;
    private String soundPath;
    /**
     * Kept as a string; this class never compares it with any version.
     */
    private String minAppVersion;
    /**
     * No member sets this field, so isReady returns false for every instance.
     */
    private boolean ready = false;
    /**
     * Stored as given; zero is both the default and a storable id, so an unset id cannot be told
     * apart from an id of zero.
     */
    private int themeId;
    /**
     * Sizes are ints capped at 2,147,483,647, so a larger size cannot be stored.
     */
    private int soundSize;
    private int bundleSize;
    /**
     * Progress has a setter but no getter.
     */
    private int progress;


    /**
     * Width, height and the other string settings pass through unchanged, including null or
     * empty values.
     */
    public String getSmallThumbnail() {
        return smallThumbnail;
    }

    /**
     * No range check is made, so 150 or -1 is stored as is.
     */
    public void setProgress(int i) {
    this.progress=i;
    }

    public void setSmallThumbnail(String smallThumbnail) {
        this.smallThumbnail = smallThumbnail;
    }

    /**
     * Only updates this flag and leaves downloaded as it was, so both flags can be true at once.
     */
    public void setDownloading(boolean b) {
        this.downloading=b;
    }

    public void setSoundSize(int i) {
        this.soundSize=i;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    /**
     * Does not clear downloading; callers must set that flag separately.
     */
    public void setDownloaded(boolean b) {
        this.downloaded=b;
    }

    public boolean isReady() {
        return ready;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public void setBundleSize(int i) {
        this.bundleSize = i;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setThemeId(int i) {
        this.themeId=i;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public void setBundleDownloadUrl(String bundleDownloadUrl) {
        this.bundleDownloadUrl = bundleDownloadUrl;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath=soundPath;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getBundleDownloadUrl() {
        return bundleDownloadUrl;
    }

    public void setSoundFileName(String soundFileName) {
        this.soundFileName=soundFileName;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getSoundSize() {
        return soundSize;
    }

    public void setCounter(String counter) {
        this.counter=counter;
    }

    public int getBundleSize() {
        return bundleSize;
    }

    public void setHeight(String height) {
        this.height=height;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setWidth(String width) {
        this.width=width;
    }

    public String getSoundFileName() {
        return soundFileName;
    }

    public void setVideoOrCard(String videoOrCard) {
        this.videoOrCard = videoOrCard;
    }

    public String getOrigin() {
        return origin;
    }

    public void setImageCount(String imageCount) {
        this.imageCount = imageCount;
    }

    public String getCounter() {
        return counter;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getHeight() {
        return height;
    }

    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    public String getWidth() {
        return width;
    }

    public void setBigThumbnail(String bigThumbnail) {
        this.bigThumbnail = bigThumbnail;
    }

    public String getVideoOrCard() {
        return videoOrCard;
    }

    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    public String getImageCount() {
        return imageCount;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    public String getBigThumbnail() {
        return bigThumbnail;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }
}
