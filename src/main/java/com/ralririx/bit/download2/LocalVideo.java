package com.ralririx.bit.download2;

/**
 * One video file found in the MediaStore: its path, MediaStore id and display name.
 */
public class LocalVideo {
    public String path;
    public String name;
    private long id;

    public LocalVideo(String path, long id, String name) {
        this.path = path;
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
