/*
 * Serializable record of one gallery image: its path, folder name, selection count, date-added
 * value and a tag. The adapters read and change the public fields directly.
 */
package com.ralririx.bit.customgallery;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageData implements Serializable {

    public String imagePath;
    public int imageCount = 0;

    public String folderName;

    /**
     * -1 marks a date that has not been set.
     */
    public long dateAdded = -1;
    public String tag = "";

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        // TextUtils.isEmpty is true for both null and "", and in that case the default Object
        // string is returned instead.
        if (!TextUtils.isEmpty(imagePath))
            return "ImageData { imagePath=" + imagePath + ",folderName=" + folderName + ",imageCount=" + imageCount + " }";
        else
            return super.toString();
    }
}
