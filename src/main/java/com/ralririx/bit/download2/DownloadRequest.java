package com.ralririx.bit.download2;

import android.content.Context;

import java.io.File;
import java.net.URL;

/**
 * Describes one download with a temporary file, a target file and primary and backup URLs; every
 * field is also public.
 */
public class DownloadRequest {
    /**
     * Holding a Context here keeps it reachable for as long as the request lives.
     */
    public Context context;
    public int progress;
    public File tempFile;
    public File targetFile;
    public String title;
    public String description;
    public URL sourceUrl;
    public URL backupUrl;
    /**
     * Attempts is never incremented here; the caller owns the retry count.
     */
    public int attempts;

    public URL getSourceUrl() {
        return sourceUrl;
    }

    public void setProgress(int i) {
        this.progress = i;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTempFile(File outputFile) {
        this.tempFile = outputFile;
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

    public void setAttempts(int i) {
        this.attempts = i;
    }

    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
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

    public File getTempFile() {
        return tempFile;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public int getProgress() {
        return progress;
    }

    public int getAttempts() {
        return attempts;
    }
}
