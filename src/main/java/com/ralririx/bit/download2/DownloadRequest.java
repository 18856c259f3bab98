package com.ralririx.bit.download2;

import android.content.Context;

import java.io.File;
import java.net.URL;

/**
 * Describes one theme download, a sound file and a bundle file with their URLs and sizes; every
 * field is also public.
 */
public class DownloadRequest {
    /**
     * Holding a Context here keeps it reachable for as long as the request lives.
     */
    public Context context;
    public int soundSize;
    public File soundFile;
    public File bundleFile;
    public String title;
    public String description;
    public URL sourceUrl;
    public URL backupUrl;
    /**
     * The bundle file's expected size in bytes; the task adds soundSize to it for the total.
     */
    public int bundleSize;

    public URL getSourceUrl() {
        return sourceUrl;
    }

    public void setSoundSize(int i) {
        this.soundSize = i;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSoundFile(File outputFile) {
        this.soundFile = outputFile;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceUrl(URL sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public URL getBackupUrl() {
        return backupUrl;
    }

    public void setBundleSize(int i) {
        this.bundleSize = i;
    }

    public void setBundleFile(File bundleFile) {
        this.bundleFile = bundleFile;
    }

    public void setDescription(String description) {
        this.description = description;

    }

    public void setBackupUrl(URL backupUrl) {
        this.backupUrl = backupUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public File getSoundFile() {
        return soundFile;
    }

    public File getBundleFile() {
        return bundleFile;
    }

    public int getSoundSize() {
        return soundSize;
    }

    public int getBundleSize() {
        return bundleSize;
    }
}
