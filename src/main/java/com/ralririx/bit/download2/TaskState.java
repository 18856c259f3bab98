package com.ralririx.bit.download2;

/**
 * Holds a category title and its image and selected image drawable ids; setters accept any value.
 */
public class TaskState {
    String title;
    int imageId;
    int selectedImageId;

    public TaskState() {
    }

    /**
     * Arguments are stored as given; the caller passes the same drawable for both images.
     */
    public TaskState(String title, int imageId, int selectedImageId) {
        this.title = title;
        this.imageId = imageId;
        this.selectedImageId = selectedImageId;
    }

    public int getSelectedImageId() {
        return selectedImageId;
    }

    public void setSelectedImageId(int selectedImageId) {
        this.selectedImageId = selectedImageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }

}
