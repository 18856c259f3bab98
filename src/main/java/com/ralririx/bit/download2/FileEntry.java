/*
 * Serializable record of one downloaded file: URL, title, modified time, size, and paused,
 * finished and expanded flags.
 */
package com.ralririx.bit.download2;

import java.io.Serializable;

public class FileEntry implements Serializable{
    public String url;
    public String title;
    public long modified;
    public long size;
    public boolean paused = false;
    public boolean finished = false;
    public boolean expanded;

    public String getTitle() {
        return title;
    }
}
