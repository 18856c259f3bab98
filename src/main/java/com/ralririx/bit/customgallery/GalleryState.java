/*
 * Keeps app-wide gallery state in static fields: path lists, bitmap lists, a shared Toast, mode
 * numbers and flags. The fields live for the whole process and are read and written directly by
 * other classes, with no locking in the code shown.
 */
package com.ralririx.bit.customgallery;

import android.graphics.Bitmap;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GalleryState {

    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    public static ArrayList<String> pendingPaths = new ArrayList<String>();
    public static ArrayList<String> deletedPaths = new ArrayList<String>();
    public static List<String> allPaths = new ArrayList<>();
    /**
     * Shared by the adapters, which show a new message only when there is no previous toast or its
     * window is no longer visible, so rapid taps do not queue up toasts.
     */
    public static Toast toast = null;
    /**
     * The mode numbers are plain mutable ints rather than final constants.
     */
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;
    public static int MODE_CROP = 3;
    public static int MODE_VIDEO = 4;
    public static boolean flagSet = false;
    public static boolean nullSongSelected;
    public static int THUMB_SIZE = 120;
    public static ArrayList<Bitmap> selectedBitmaps = new ArrayList<Bitmap>();
    public static ArrayList<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();
    private static boolean flagHidden = false;
}
