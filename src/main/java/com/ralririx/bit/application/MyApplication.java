/*
 * Holds process-wide state in static fields: processing flags, the app folder paths, the selected
 * and cropped images, and references to open activities. It also builds an index of the device's
 * gallery images grouped by MediaStore bucket id. onCreate resets the processing flags, registers
 * the Glide view tag, creates the two category maps and loads the gallery when storage access is
 * granted. loadGalleryImages fills imagesByBucket and bucketIds together, and reloadGalleryImages
 * clears the selection before rebuilding them. selectedImages and cropPathMap are kept aligned by
 * position, so removing an entry from one also removes the entry at the same index from the other.
 */
package com.ralririx.bit.application;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.ralririx.bit.activity.AnyCategoryActivity;
import com.ralririx.bit.activity.MainActivity;
import com.ralririx.bit.activity.OnlineMusicActivity;
import com.ralririx.bit.activity.SampleCropActivity;
import com.ralririx.bit.activity.VideoCommunityActivity;
import com.ralririx.bit.customgallery.GalleryImageSelectionActivity;
import com.ralririx.bit.customgallery.ImageData;
import com.ralririx.bit.customgallery.PermissionHelper;
import com.ralririx.bit.download2.StringPair;
import com.ralririx.bit.settings.AppSettings;
import com.ralririx.bit.support.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {

    public static boolean isVideoProcessing;
    public static boolean isAudioProcessing;
    public static boolean isCropping;
    public static boolean isMerging;
    public static String currentFilePath;
    /**
     * Evaluated once when the class loads, so appFolder and appFolderPath below name the same
     * folder as a File and as a String.
     */
    public static File externalStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    public static String appFolderName = "God Magic Bit";
    public static HashMap<String, String> cachedSongCategories;
    public static HashMap<String, String> requestedThemeCategories;
    public static final String favoritesSuffix = File.separator + "favorites";
    public static File appFolder = new File(externalStorageDir, appFolderName);
    public static String appFolderPath = Environment.getExternalStorageDirectory() + File.separator + appFolderName;
    public static boolean isInitialized;
    public static ArrayList<Integer> bucketIds;
    public static boolean isFirstLaunchApp = true;
    public static boolean isFirstSongTabLoad = true;
    public static boolean isFirstVideoListLoad = true;
    public static boolean isPaused = false;
    public static AppSettings appSettings;
    public static int selectedIndex = 0;
    public static MainActivity mainActivity;
    public static AnyCategoryActivity anyCategoryActivity;
    public static VideoCommunityActivity videoCommunityActivity;
    public static SampleCropActivity sampleCropActivity;
    public static String placeholder = "?";
    public static int defaultQuality = 50;
    public static OnlineMusicActivity onlineMusicActivity;
    public static boolean isSelectionMode = false;
    public static String lastImagePath = null;
    public static String lastVideoPath = null;
    public static String lastAudioPath = null;
    public static boolean trueByDefault = true;
    public static boolean isRefreshing;
    public static int selectedFolderPosition = 0;
    public static int selectedPosition = -1;
    public static int outputWidth = 720;
    public static int outputHeight = 480;
    /**
     * Static, so every caller of the instance methods addSelectedImage, removeSelectedImage and
     * getSelectedImages shares this one list.
     */
    public static ArrayList<ImageData> selectedImages = new ArrayList<>();
    public static ArrayList<ImageData> recentImages = new ArrayList<>();
    public static ArrayList<ImageData> folderImages = new ArrayList<>();
    public static boolean isPickerOpen = false;
    public static GalleryImageSelectionActivity galleryImageSelectionActivity;
    public static boolean isFilterApplied = false;
    public static boolean isStartRemoved = false;
    public static boolean isEndRemoved = false;
    public static boolean isStoryAdded = false;
    public static boolean isExporting = false;

    public static ArrayList<Object> pendingItems = new ArrayList<>();

    private static MyApplication instance;
    private int selectedBucketId = 0;
    /**
     * Null until loadGalleryImages runs, and set back to null by reloadGalleryImages, so
     * getImagesByBucket can return null.
     */
    public HashMap<Integer, ArrayList<ImageData>> imagesByBucket;
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<StringPair> cropPathMap = new ArrayList<>();

    public boolean isLoaded = false;
    /**
     * Starts unbounded; callers may lower it to cap how many images can be selected.
     */
    public int maxSelection = Integer.MAX_VALUE;
    int counter = 0;
    ImageData placeholderItem = new ImageData();

    @Override
    public void onCreate() {

        super.onCreate();
        isVideoProcessing = false;
        isAudioProcessing = false;
        isCropping = false;
        isMerging = false;
        currentFilePath = "";
        isInitialized = false;
        // Set before init so that getInstance already returns this object while the gallery loads.
        instance = this;
        // Makes Glide store its request on views under this id, which leaves each view's plain
        // setTag free for other use.
        ViewTarget.setTagId(R.id.glide_tag);
        cachedSongCategories = new HashMap<>();
        requestedThemeCategories = new HashMap<>();
        // init and loadImagesIfPermitted can each run loadGalleryImages; each run builds new maps,
        // so a later run replaces the result of an earlier one.
        init();
        loadImagesIfPermitted();
        DebugLog.logDebug("TAG", "Crop Folder Path:- CropTempImg");
        DebugLog.logDebug("TAG", "Favorites Folder Path:- " + favoritesSuffix);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void init() {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        // needsStoragePermission is true while the permission is still missing, so the gallery load
        // happens here only when storage is granted.
        if (!permissionHelper.needsStoragePermission()) {
            loadGalleryImages();
        }
        // The AppInitializer is only created when debug logging is off.
        if (!DebugLog.enabled) {
            new AppInitializer(this);
        }
    }

    /**
     * Deletes only the top-level files in the app folder whose names start with "game_capturing";
     * subfolders are not searched. listFiles returns null when the folder is missing or
     * unreadable, and then nothing is deleted.
     */
    public static void deleteCaptureFiles() {

        String path = MyApplication.appFolderPath + File.separator;
        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().startsWith("game_capturing")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * On API 21 and up, makes the status bar transparent and lets the window draw behind it, so
     * the statusbar_bg_color drawable set as the window background shows through; older versions
     * are left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarStyle(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            Drawable background = act.getResources().getDrawable(R.color.statusbar_bg_color);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(act.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Deletes depth-first: the children go before their directory, because File.delete fails on a
     * directory that still has entries.
     */
    public void deleteRecursive(File file) {

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // found before any of them is loaded.
        MultiDex.install(this);
    }


    /**
     * Needs loadGalleryImages to have run, since the map is null before that. An unknown bucket
     * gets a new empty list that is not stored, so adding to that list does not change the index.
     */
    public ArrayList<ImageData> getImagesForBucket(int bucketId) {

        ArrayList<ImageData> bucketImages = getImagesByBucket().get(bucketId);
        if (bucketImages == null) {
            bucketImages = new ArrayList<>();
        }
        return bucketImages;
    }


    public void loadImagesIfPermitted() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadGalleryImages();
        }

    }

    public void setSelectedBucketId(int bucketId) {

        this.selectedBucketId = bucketId;
    }

    public int getSelectedBucketId() {
        return selectedBucketId;
    }


    /**
     * Each list is checked against its own size. The removed ImageData's imageCount goes down by
     * one, which undoes addSelectedImage. For example, an item added twice has a count of 2 and
     * drops to 1 after one removal.
     */
    public void removeSelectedImage(int index) {
        if (selectedImages != null && index < selectedImages.size()) {
            selectedImages.remove(index).imageCount--;
            DebugLog.logError("@@_@@", "Size of Og : " + MyApplication.selectedImages.size());
        }
        if (cropPathMap != null && cropPathMap.size() > 0 && index < cropPathMap.size()) {
            cropPathMap.remove(index);
            DebugLog.logError("@@_@@", "Size of mCropPathMap : " + MyApplication.cropPathMap.size());
        }
    }

    /**
     * Duplicates are allowed; imageCount records how many times this same object is currently in
     * the selection.
     */
    public void addSelectedImage(ImageData item) {
        selectedImages.add(item);
        item.imageCount++;

    }

    public HashMap<Integer, ArrayList<ImageData>> getImagesByBucket() {
        return imagesByBucket;
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Queries every external image sorted by path in descending order. Each row's bucket id goes
     * into bucketIds once, in first-seen order, and every non-GIF image is appended to its
     * bucket's list. For example, rows /a/x.gif and /a/y.jpg in bucket 5 give bucketIds [5] and
     * {5: [y.jpg]}, so a bucket can appear in bucketIds with no entry in the map.
     */
    public void loadGalleryImages() {
        bucketIds = new ArrayList<Integer>();
        imagesByBucket = new HashMap<>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};
        String order = MediaStore.Images.Media.DATA + " DESC";
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = this.getContentResolver().query(images, projection, null, null, order);
        // When the query returns no rows, both collections stay empty but are not null.
        if (cur.moveToFirst()) {
            int columnName = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int columnID = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            // Stores the cursor column index of BUCKET_ID, not a bucket id.
            setSelectedBucketId(columnID);
            imagesByBucket.clear();
            do {
                ImageData vo = new ImageData();
                vo.imagePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                int bucketId = cur.getInt(columnID);
                ArrayList<ImageData> list = imagesByBucket.get(bucketId);
                vo.folderName = cur.getString(columnName);
                if (!bucketIds.contains(bucketId))
                    bucketIds.add(bucketId);
                if (!vo.imagePath.endsWith(".gif")) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(vo);
                    // The put stores a list that was just created; for a bucket that already has a
                    // list it puts back the same reference.
                    imagesByBucket.put(bucketId, list);
                }
            } while (cur.moveToNext());
        }
        cur.close();
    }

    /**
     * The order matters: the selection and its crop paths are cleared before the reload so they
     * cannot point at ImageData objects from the previous load. Without storage permission the
     * images stay unloaded (null) until it is granted.
     */
    public void reloadGalleryImages() {
        selectedPaths.clear();
        imagesByBucket = null;
        getSelectedImages().clear();
        cropPathMap.clear();
        // Only a hint to the VM; loadImagesIfPermitted runs whether or not any memory is
        // reclaimed.
        System.gc();
        loadImagesIfPermitted();
    }

}
