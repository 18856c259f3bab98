/*
 * Tracks one transfer: its source URL, target file and name, expected size, context and a cancel
 * flag. Each is a public field, and most can also be reached through accessors.
 */
package com.ralririx.bit.download2;

import android.content.Context;

import java.io.File;
import java.net.URL;

/**
 * Tracks one transfer; expectedSize starts at zero and file starts null until setFile is
 * called.
 */
public class DownloadTask {
    public Context context;
    public String fileName;
    public long expectedSize;
    public File file = null;
    public URL source;
    /**
     * Read and written only through the public field; nothing here resets it to false.
     */
    public boolean cancelled = false;

    public DownloadTask() {
        expectedSize = 0;
    }

    public URL getSource() {
        return source;
    }

    /**
     * Accepts any long, including zero or negative values.
     */
    public void setExpectedSize(long l) {
        this.expectedSize=l;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFile(File newFile) {
        this.file = newFile;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSource(URL source) {
        this.source = source;
    }

    public String getFileName() {
        return fileName;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public File getFile() {
        return file;
    }

}
