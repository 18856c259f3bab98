/*
 * Keeps server JSON responses as files on the device so lists can be shown offline, and turns that
 * JSON into model objects. Tab, theme-category and asset JSON lives in a subfolder of the app data
 * directory that getAssetRootPath creates on demand; song tab and per-category song JSON lives in
 * the local music directory; video JSON lives in the local theme directory. Each save method
 * overwrites one file, and the matching load method reads that whole file back as a string,
 * returning null when it cannot be read, so a load only yields data after its save has run. The
 * parse methods build Config, TabList, SoundCategories or MediaRecord values, and return null for
 * null input or for JSON that lacks an expected key or type.
 */
package com.ralririx.bit.support;

import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.audio.MusicLoader;
import com.ralririx.bit.download2.Config;
import com.ralririx.bit.download2.MediaRecord;
import com.ralririx.bit.download2.TabList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineJsonStore {

    public static String themeOfflineJsonFile = "all_theme_offline_json.json";
    /**
     * Cache file names: tabJsonFile sits in the asset folder, songTabJsonFile in the music
     * directory and videoJsonFile in the theme directory.
     */
    public static String songTabJsonFile = "all_song_tab.json";
    /**
     * Name of the subfolder inside the app's private data directory that holds tab and category
     * JSON.
     */
    public static String assetFolder = "asset_theam";
    public static String tabJsonFile = "all_tab_offline_json.json";
    public static String videoJsonFile = "all_video_offline_json.json";

    /**
     * Returns the absolute path of dataDir/asset_theam, creating the folder when absent; mkdir
     * creates only that one level below dataDir.
     */
    public static String getAssetRootPath() {
        String mRecentThemeFolder = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
        File sdcardRecentTheamDir = new File(mRecentThemeFolder);
        if (!sdcardRecentTheamDir.exists()) {
            sdcardRecentTheamDir.mkdir();
        }
        DebugLog.logDebug("WWW", "AssetRootPath = " + mRecentThemeFolder);
        return sdcardRecentTheamDir.getAbsolutePath();
    }

    /**
     * Builds one Config per element of the array stored under key jsonVal, so one parser serves
     * any response whose array uses these theme field names. Each field is read with getInt or
     * getString, which throw on a missing key, so a single bad element discards the whole list and
     * null is returned rather than a partial one.
     */
    public static ArrayList<Config> parseThemeList(String jsonResult, String jsonVal) {
        ArrayList<Config> items = new ArrayList<>();
        AppFiles app = new AppFiles();
        // Local folder for theme sounds and bundles; the sound and bundle paths set below point
        // inside it, though nothing is downloaded here.
        File localTheamSongDir = new File(app.getTheamSongDirectory());
        String localTheamSongPath = localTheamSongDir.getAbsolutePath();
        if (jsonResult != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonResult);
                JSONArray jsonArray = jsonObj.getJSONArray(jsonVal);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempobj = jsonArray.getJSONObject(i);

                    Config theamCat = new Config();

                    theamCat.setThemeId(tempobj.getInt("Id"));
                    theamCat.setOrigin(tempobj.getString("Is_Preimum"));
                    theamCat.setBigThumbnail(tempobj.getString("Thumnail_Big"));
                    theamCat.setSmallThumbnail(tempobj.getString("Thumnail_Small"));

                    theamCat.setThemeName(tempobj.getString("Theme_Name"));
                    theamCat.setGameObjectName(tempobj.getString("GameobjectName"));
                    theamCat.setBundleUrl(tempobj.getString("Theme_Bundle"));
                    theamCat.setImageCount(tempobj.getString("NoOfImages"));

                    theamCat.setHeight(tempobj.getString("Height"));
                    theamCat.setWidth(tempobj.getString("Width"));
                    theamCat.setVideoOrCard(tempobj.getString("VideoOrCard"));
                    theamCat.setCounter(tempobj.getString("Theme_Counter"));

                    theamCat.setSoundUrl(tempobj.getString("SoundFile"));
                    // The stored file name appends .mp3 to SoundName, and the sound path set below
                    // uses the same name, so name and path stay in step.
                    theamCat.setSoundFileName(tempobj.getString("SoundName") + ".mp3");
                    theamCat.setSoundSize(tempobj.getInt("sound_size"));
                    theamCat.setBundleSize(tempobj.getInt("bundle_size"));
                    theamCat.setBundleDownloadUrl(tempobj.getString("Theme_Bundle"));
                    theamCat.setMinAppVersion(tempobj.getString("App_Version"));

                    theamCat.setSoundPath(localTheamSongPath + File.separator + tempobj.getString("SoundName") + ".mp3");

                    String themeZipImgPath = tempobj.getString("Theme_Bundle");
                    // Takes the text after the last slash as the bundle file name, e.g. a
                    // Theme_Bundle ending in /themes/neon.zip gives neon.zip; with no slash
                    // lastIndexOf is -1 and the whole string is kept.
                    String themeZipFilName = themeZipImgPath.substring(themeZipImgPath.lastIndexOf("/") + 1);

                    theamCat.setBundleName(themeZipFilName);
                    String themeJsonImgPath = localTheamSongPath + File.separator + themeZipFilName;
                    theamCat.setBundlePath(themeJsonImgPath);
                    items.add(theamCat);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return items;
    }

    /**
     * Overwrites the tab list cache in the asset folder; a failed write is only printed, so
     * callers cannot tell whether the write succeeded.
     */
    public static void saveTabJsonFile(String jsonData) {
        try (FileWriter fw = new FileWriter(getAssetRootPath() + "/" + tabJsonFile)) {
            fw.write(jsonData);
            fw.flush();
            DebugLog.logDebug("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each element of the data array to the ids and names lists of a new TabList, so index
     * i in both lists describes the same tab.
     */
    public static TabList parseTabs(String jsonResult) {
        TabList items = new TabList();

        if (jsonResult != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonResult);
                JSONArray jsonTrendArray = jsonObj.getJSONArray("data");
                for (int j = 0; j < jsonTrendArray.length(); j++) {
                    JSONObject tempobj = jsonTrendArray.getJSONObject(j);
                    items.ids.add(tempobj.getString("Id"));
                    items.names.add(tempobj.getString("Cat_Name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return items;
    }

    /**
     * Reads the file saveTabJsonFile writes, but builds the path directly instead of through
     * getAssetRootPath, so it never creates the folder; a missing file throws, is printed, and
     * yields null.
     */
    public static String loadTabJson() {
        try {
            String mRecentThemeFolder = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
            File f = new File(mRecentThemeFolder + "/" + tabJsonFile);
            FileInputStream fis = new FileInputStream(f);
            // Sizes the buffer from available() and fills it with one read call; the bytes are
            // decoded with the platform default charset.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes RootJson to <cat>.json in the asset folder, the file loadCatJson reads, using the
     * category name as the file name unchanged; the full response is also logged.
     */
    public static void saveNewThemeCatJson(String RootJson, String cat) {
        try {
            String path = getAssetRootPath();
            DebugLog.logDebug("RPRP", "mCreateAndSaveNewTheamCatJsonFile() called");
            DebugLog.logDebug("RPRP", "CatName = " + cat);
            DebugLog.logDebug("RPRP", "mJsonResponse = " + RootJson);
            DebugLog.logDebug("RPRP", "NewTheme Path = " + path + "/" + cat + ".json");
            try (FileWriter fw = new FileWriter(path + "/" + cat + ".json")) {
                fw.write(RootJson);
                fw.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the same <cat>.json file as saveNewThemeCatJson, so whichever of the two runs later
     * for a category decides the cached content.
     */
    public static void saveAssetJson(String RootJson, String cat) {
        try {
            FileWriter fw = new FileWriter(getAssetRootPath() + "/" + cat + ".json");
            fw.write(RootJson);
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads <cat>.json from the asset folder; a null cat throws a NullPointerException that lands
     * in the same catch and also yields null.
     */
    public static String loadCatJson(String cat) {
        try {
            if (cat.equals("Trending")) {
                cat = "Trending";
            }
            String mRecentThemeFolder = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetFolder;
            File f = new File(mRecentThemeFolder + "/" + cat + ".json");
            FileInputStream fis = new FileInputStream(f);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks for the song tab file first, so a missing file logs its absolute path and returns
     * null without a stack trace.
     */
    public static String loadSongTabJson() {
        try {
            File f = new File(MusicLoader.getLocalMusicDir(UnityPlayerActivity.appContext) + "/" + songTabJsonFile);
            if (!f.exists()) {
                DebugLog.logError("ERR", "FileNotFoundException = " + f.getAbsolutePath());
            } else {
                FileInputStream fis = new FileInputStream(f);
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fis.close();
                return new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears MyApplication.isFirstSongTabLoad only after the write and close succeed; any
     * exception skips that line and leaves the flag as it was.
     */
    public static void saveSongTabJson(String RootJson) {
        try {
            FileWriter fw = new FileWriter(MusicLoader.getLocalMusicDir(UnityPlayerActivity.appContext) + "/" + songTabJsonFile);
            fw.write(RootJson);
            fw.flush();
            fw.close();
            MyApplication.isFirstSongTabLoad = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the video cache from the local theme directory; returns null when the file is absent
     * or unreadable.
     */
    public static String loadVideoJson() {
        try {
            File f = new File(AppFiles.getLocalThemeDir(UnityPlayerActivity.appContext) + "/" + videoJsonFile);
            FileInputStream fis = new FileInputStream(f);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like saveSongTabJson, clears isFirstVideoListLoad only when the write completes without an
     * exception.
     */
    public static void saveVideoJson(String RootJson) {
        try {
            FileWriter fw = new FileWriter(AppFiles.getLocalThemeDir(UnityPlayerActivity.appContext) + "/" + videoJsonFile);
            fw.write(RootJson);
            fw.flush();
            fw.close();
            MyApplication.isFirstVideoListLoad = false;
            DebugLog.logDebug("QWW", "saveVideoJsonFile( " + videoJsonFile + " ) Done");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Per-category song JSON shares the music directory with the song tab file, one <cat>.json
     * file per category.
     */
    public static String loadSingleCatSongJson(String cat) {
        try {
            File f = new File(MusicLoader.getLocalMusicDir(UnityPlayerActivity.appContext) + "/" + cat + ".json");
            FileInputStream fis = new FileInputStream(f);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveSingleCatSongJson(String RootJson, String cat) {
        // try-with-resources closes the writer whether the write succeeds or throws.
        try (FileWriter fw = new FileWriter(MusicLoader.getLocalMusicDir(UnityPlayerActivity.appContext) + "/" + cat + ".json")) {
            fw.write(RootJson);
            fw.flush();
            // Marks this category "false" in cachedSongCategories only after its file is written.
            MyApplication.cachedSongCategories.put(cat, "false");
            DebugLog.logDebug("QWW", "saveSingleCatSongJsonFile( " + cat + " ) Done");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parallel lists, so ids.get(i) and names.get(i) describe the same sound category; both stay
     * null until parseSoundCategories fills them.
     */
    public static class SoundCategories {
        public ArrayList<String> ids;
        public ArrayList<String> names;
    }

    /**
     * Creates the lists only after the data array is found; a JSONException falls through to the
     * trailing return, so null input and bad JSON both give null.
     */
    public static SoundCategories parseSoundCategories(String jsonResult) {
        SoundCategories items = new SoundCategories();

        if (jsonResult != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonResult);
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                items.ids = new ArrayList<>();
                items.names = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempobj = jsonArray.getJSONObject(i);
                    items.ids.add(tempobj.getString("Sound_Category_Id"));
                    items.names.add(tempobj.getString("Category_Name"));
                }
                return items;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Builds one MediaRecord per element of the array under jsonVal, with local file paths placed
     * in the video community folder.
     */
    public static ArrayList<MediaRecord> parseVideos(String jsonResult, String jsonVal) {
        ArrayList<MediaRecord> itemList = new ArrayList<>();
        AppFiles app = new AppFiles();
        File localTheamSongDir = new File(app.getTheamSongDirectory());
        if (jsonResult != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonResult);
                JSONArray jsonArray = jsonObj.getJSONArray(jsonVal);
                File videoDir = new File(app.getVideoCommunityDir());
                String pathString = videoDir.getAbsolutePath();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject tempobj = jsonArray.getJSONObject(i);

                    MediaRecord item = new MediaRecord();
                    item.setVideoId(tempobj.getInt("video_id"));
                    item.setTitle(tempobj.getString("episodeName"));
                    item.setVideoUrl(tempobj.getString("videoUrl"));
                    // videoSize and noOfLikes are stored as strings and parsed here; a non-numeric
                    // value throws NumberFormatException, which returns null like a JSONException.
                    item.setVideoSize(Long.parseLong(tempobj.getString("videoSize")));
                    item.setThumbnailUrl(tempobj.getString("thumbUrl"));
                    item.setLikeCount(Integer.parseInt(tempobj.getString("noOfLikes")));

                    String themeVideoPath = tempobj.getString("videoUrl");
                    // The file name is the part of videoUrl after the last slash, e.g. a URL
                    // ending in /v/clip7.mp4 gives clip7.mp4; FilePath joins it to the video
                    // folder and Path keeps the bare name.
                    String theamFilName = themeVideoPath.substring(themeVideoPath.lastIndexOf("/") + 1);
                    String imgPath = pathString + File.separator + theamFilName;
                    item.setFilePath(imgPath);
                    item.setPath(theamFilName);
                    itemList.add(item);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return itemList;
    }
}
