package com.ralririx.bit.download2;

/**
 * Holds a title, a count and a progress value; setters accept any value without range checks.
 */
public class TaskState {
    String title;
    int count;
    int progress;

    public TaskState() {
    }

    /**
     * Arguments are stored as given, so the caller keeps progress consistent with count.
     */
    public TaskState(String title, int count, int progress) {
        this.title = title;
        this.count = count;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
