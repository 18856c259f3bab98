/*
 * Builds sound lists for a category from the server's JSON or its offline copy, and merges them
 * with files already on external storage and with shared download state. loadSoundsFromServer and
 * loadSoundsFromCache fill three parallel lists; getSoundItems calls one of them and then walks
 * those lists against the disk, SharedState.clipSources and saved URLs. loadCategories fills the
 * static category lists and reports a status string. The folder helpers create directories under
 * external storage when asked for a path. LoadSoundsThread copies a chosen file to a temp path on
 * a worker thread, while ProgressThread shows and hides a dialog through the shared main handler.
 */
package com.ralririx.bit.audio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.root.bridge.ApiUrls;
import com.ralririx.bit.activity.OnlineMusicActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.OfflineJsonStore;
import com.ralririx.bit.support.SharedState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMusicLoader
{

    /**
     * Folder name under external storage that getRootDir builds every path on; read once, when the
     * class is initialised.
     */
    private static final String appFolderName = MyApplication.appFolderName;
    /**
     * Static; each call to loadCategories replaces both lists, so ids and names stay aligned by
     * index.
     */
    public static ArrayList<String> categoryIds = new ArrayList<>();
    public static ArrayList<String> categoryNames;
    /**
     * Parallel lists: index i of soundFileNames, soundSizes and soundUrls describes the same
     * sound, and each loadSounds call replaces all three.
     */
    public ArrayList<String> soundFileNames;
    public ArrayList<Long> soundSizes;
    public ArrayList<String> soundUrls;
    /**
     * Created anew on every getSoundItems call; its saved URL list is consulted only when
     * SharedState.clipSources is empty.
     */
    UrlPreferences localScanner;
    String spaceEncoding = "%20";
    /**
     * Appended to each Sound_Name to form the file name looked up on disk.
     */
    String mp3Suffix = ".mp3";
    String currentCategory = "";
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this loader, and construction throws on a thread without one; ProgressThread
     * compares against this Looper to decide where to run.
     */
    Handler mainHandler = new Handler();
    /**
     * Shared by LoadSoundsThread and ProgressThread; each new LoadSoundsThread replaces it with a
     * fresh dialog runnable.
     */
    ProgressThread progressThread;

    /**
     * Multiplies dp by screen density and adds 0.5 without truncating, so 10 dp at density 2.0
     * gives 20.5 rather than a whole pixel count.
     */
    public static float dpToPx(Resources paramResources, float paramFloat)
    {
        float density = paramResources.getDisplayMetrics().density;
        return (float) (0.5f + paramFloat * density);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count read each time;
     * neither stream is closed here, which is left to the caller.
     */
    private void copyStream(InputStream paramInputStream, OutputStream paramOutputStream)
            throws IOException
    {
        byte[] arrayOfByte = new byte[1024];
        while (true)
        {
            int i = paramInputStream.read(arrayOfByte);
            if (i == -1)
                return;
            paramOutputStream.write(arrayOfByte, 0, i);
        }
    }

    /**
     * Scales by scaledDensity, which follows the user's font size setting, and unlike dpToPx adds
     * no 0.5 offset.
     */
    public static float spToPx(Resources paramResources, float paramFloat)
    {
        float scaledDensity = paramResources.getDisplayMetrics().scaledDensity;
        return paramFloat * scaledDensity;
    }

    /**
     * False for null or empty input; the suffix check is case-sensitive, so a name ending in .MP3
     * is rejected.
     */
    private boolean isMp3File(String paramString)
    {
        boolean bool = false;
        if (!TextUtils.isEmpty(paramString))
            bool = paramString.endsWith(".mp3");
        return bool;
    }

    /**
     * Posts the category id to the category-sounds URL and returns the size of the data array; -1
     * means no response or a body that fails to parse, while 0 means a parsed but empty list.
     * Nothing is stored or cached.
     */
    public int countSoundsOnServer(int catId)
    {
        String response = new SongRequester().sendPostRequest(ApiUrls.categorySoundsUrl, catId);
        int count = -1;
        if (response != null)
        {
            try
            {
                JSONObject root = new JSONObject(response);
                JSONArray dataArray = root.getJSONArray("data");
                count = 0;
                for (int i = 0; i < dataArray.length(); i++)
                {
                    JSONObject obj = dataArray.getJSONObject(i);
                    count++;
                }
                return count;
            } catch (JSONException e)
            {
                return -1;
            }
        }
        return count;
    }

    /**
     * paramInt is the category id sent to the server and paramString the category name used as the
     * cache key. The response is saved to the offline store only after every entry parses, so a
     * JSONException midway keeps the entries read so far, skips the save and still returns their
     * count. A non-numeric Sound_Size raises NumberFormatException, which is not caught here.
     */
    public int loadSoundsFromServer(int paramInt, String paramString)
    {
        // Fresh lists on every call, so a null response leaves all three empty and the method
        // returns 0.
        this.soundUrls = new ArrayList();
        this.soundFileNames = new ArrayList();
        this.soundSizes = new ArrayList();
        String response = new SongRequester().sendPostRequest(ApiUrls.categorySoundsUrl, paramInt);
        if (response != null)
        {
            try
            {
                JSONObject root = new JSONObject(response);
                JSONArray dataArray = root.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++)
                {
                    JSONObject obj = dataArray.getJSONObject(i);
                    String str1 = obj.getString("Sound_full_url");
                    String str2 = obj.getString("Sound_Name") + this.mp3Suffix;
                    this.soundSizes.add(Long.parseLong(obj.getString("Sound_Size")));
                    this.soundUrls.add(str1);
                    this.soundFileNames.add(str2);
                }
                OfflineJsonStore.saveSingleCatSongJson(response, paramString);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return this.soundUrls.size();
    }

    /**
     * Same parsing as loadSoundsFromServer, but from the JSON stored under the category name; a
     * missing cache entry gives empty lists and a return of 0, and nothing is written back.
     */
    public int loadSoundsFromCache(String paramString)
    {
        this.soundUrls = new ArrayList();
        this.soundFileNames = new ArrayList();
        this.soundSizes = new ArrayList();
        String response = OfflineJsonStore.loadSingleCatSongJson(paramString);
        if (response != null)
        {
            try
            {
                JSONObject root = new JSONObject(response);
                JSONArray dataArray = root.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++)
                {
                    JSONObject obj = dataArray.getJSONObject(i);
                    String str1 = obj.getString("Sound_full_url");
                    String str2 = obj.getString("Sound_Name") + this.mp3Suffix;
                    this.soundSizes.add(Long.parseLong(obj.getString("Sound_Size")));
                    this.soundUrls.add(str1);
                    this.soundFileNames.add(str2);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return this.soundUrls.size();
    }

    /**
     * Copies the file at paramString to temp.mp3 in the temp folder, overwriting the previous
     * copy, and returns its absolute path; the context is not used. When the source cannot be
     * opened, file is still null and the result is an empty string, while an IOException after
     * file is assigned still returns the temp path.
     */
    public String copyToTempFile(String paramString, Context context) {
        File file = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(paramString);
            File tempDir = new File(getTempDir());
            file = new File(tempDir, "temp.mp3");
            os = new FileOutputStream(file);
            copyStream(is, os);
        } catch (IOException ignored) {
        } finally {
            MusicLoader.closeInputQuietly(is);
            MusicLoader.closeOutputQuietly(os);
        }
        if (file == null) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Loads the category's list (paramInt is the server id, paramString the name used as cache key
     * and sub-folder), then builds TrackInfo entries. A sound with no file on disk becomes a
     * not-downloaded entry carrying URL and size. A sound whose file exists takes its state from
     * the first clipSources record with the same URL; if clipSources is empty it is added once for
     * each equal URL in the saved list, and if neither source matches it is left out.
     */
    public ArrayList<TrackInfo> getSoundItems(Context paramContext, String paramString, int paramInt)
    {
        int i;
        localScanner = new UrlPreferences(paramContext);
        ArrayList localArrayList = new ArrayList();

        // A category present in cachedSongCategories is read from cache without a network check;
        // otherwise the server is used when online and the cache when offline.
        if (MyApplication.cachedSongCategories.containsKey(paramString))
        {
            loadSoundsFromCache(paramString);
        }else if (hasNetworkOrToast(paramContext, false))
        {
            loadSoundsFromServer(paramInt, paramString);
        }else
        {
            loadSoundsFromCache(paramString);
        }
        // str2 is the category's sub-folder inside the music folder, ending in a separator, e.g.
        // .../ffpaudio/Drums/ for category Drums, so a file name can be appended directly.
        String str1 = getMusicDir();
        String str2 = str1+ paramString + File.separator;

        i = 0;
        while (i < this.soundUrls.size())
        {
            String str3 = str2 + (String)this.soundFileNames.get(i);
            if (new File(str3).exists())
            {
                int j = 0;

                while (j < SharedState.clipSources.size())
                {
                    // break stops at the first matching download record, so at most one entry is
                    // added per sound from clipSources even if several records share the URL.
                    if (SharedState.clipSources.get(j).soundUrl.equals(this.soundUrls.get(i)))
                    {
                        TrackInfo trackInfo= new TrackInfo();
                        trackInfo.localPath = str3;
                        trackInfo.fileName = this.soundFileNames.get(i);
                        trackInfo.isDownloaded = SharedState.clipSources.get(j).isDownloaded;
                        trackInfo.isDownloading = SharedState.clipSources.get(j).isDownloading;
                        trackInfo.downloadUrl = SharedState.clipSources.get(j).soundUrl;
                        trackInfo.fileSize = SharedState.clipSources.get(j).fileSize;
                        localArrayList.add(trackInfo);
                        break;
                    }
                    j++;
                }
                // The saved URL list is the fallback only when there are no download records at
                // all; a non-empty clipSources with no match adds nothing for this existing file.
                if (SharedState.clipSources.size() == 0)
                {
                    ArrayList localArrayList2 = this.localScanner.getUrlList();
                    if ((localArrayList2 != null) && (localArrayList2.size() > 0))
                    {
                        int m = 0;
                        while (m < localArrayList2.size())
                        {
                            if (((String) localArrayList2.get(m)).equals(this.soundUrls.get(i)))
                            {
                                TrackInfo trackInfo2 = new TrackInfo();
                                trackInfo2.localPath = str3;
                                trackInfo2.fileName = this.soundFileNames.get(i);
                                // Here URL and size come from the parsed server lists rather than
                                // a download record, and both flags are set to false.
                                trackInfo2.isDownloaded = false;
                                trackInfo2.isDownloading = false;
                                trackInfo2.downloadUrl = this.soundUrls.get(i);
                                trackInfo2.fileSize = this.soundSizes.get(i);
                                localArrayList.add(trackInfo2);
                            }
                            m++;
                        }
                    }
                }
            } else
            {
                // No local file: localPath stays unset and isDownloading keeps the TrackInfo
                // default.
                TrackInfo trackInfo = new TrackInfo();
                trackInfo.fileName = this.soundFileNames.get(i);
                trackInfo.isDownloaded = false;
                trackInfo.downloadUrl = this.soundUrls.get(i);
                trackInfo.fileSize = this.soundSizes.get(i);
                localArrayList.add(trackInfo);
            }
            i++;
        }
        return localArrayList;
    }

    /**
     * Queries MediaStore for music sorted by title and keeps only paths ending in .mp3. With
     * paramBoolean1 the match is limited to files under the category folder paramString inside the
     * music folder, through a LIKE pattern on _data; otherwise paramString is ignored. With
     * paramBoolean2 the loop stops after the first .mp3, so the list holds at most one entry.
     */
    public ArrayList<TrackInfo> queryMediaFiles(String paramString, boolean paramBoolean1, Context paramContext, boolean paramBoolean2)
    {
        DebugLog.logDebug("DSDS", "getMusicFiles() called");
        ArrayList localArrayList = new ArrayList();
        String[] arrayOfString = { "_id", "title", "_data", "_display_name", "duration" };
        Cursor cursor;
        if (paramBoolean1)
        {
            String categoryDir = getMusicDir() + paramString;
            // The pattern is the category folder plus "/%", so files in nested sub-folders match
            // as well.
            cursor = paramContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOfString, "is_music!= ? AND _data like ? ", new String[]{"0", categoryDir + "/%"}, "title ASC");
        }
        else
        {
            cursor = paramContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOfString, "is_music != 0", null, "title ASC");
        }
        // No MediaStore answer lists no files.
        if (cursor == null)
        {
            return localArrayList;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int titleColumn = cursor.getColumnIndex("title");
        int displayNameColumn = cursor.getColumnIndex("_display_name");
        int dataColumn = cursor.getColumnIndex("_data");
        int durationColumnIndex = cursor.getColumnIndex("duration");

        // The cursor is closed before each return.
        while (cursor.moveToNext())
        {
            // Rows whose path is null, empty or not .mp3 are skipped before any TrackInfo is
            // built.
            String path = cursor.getString(dataColumn);
            if (!isMp3File(path))
            {
                continue;
            }
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.mediaId = cursor.getLong(idColumn);
            trackInfo.localPath = path;
            // localPath and path both hold the MediaStore path.
            trackInfo.path = path;
            trackInfo.durationMs = cursor.getLong(durationColumnIndex);
            trackInfo.fileName = cursor.getString(displayNameColumn);

            localArrayList.add(trackInfo);

            if (paramBoolean2)
            {
                cursor.close();
                return localArrayList;
            }
        }
        cursor.close();
        return localArrayList;
    }

    /**
     * Counts the network as available whenever getActiveNetworkInfo returns non-null; its
     * connected state is not checked.
     */
    public boolean isNetworkAvailable(Context paramContext)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean networkAvailable = info != null;
        return networkAvailable;
    }

    /**
     * paramBoolean only controls whether a short toast is shown when offline; the result is the
     * same either way.
     */
    public boolean hasNetworkOrToast(Context paramContext, boolean paramBoolean)
    {
        boolean networkAvailable = isNetworkAvailable(paramContext);
        if (networkAvailable)
        {
            return true;
        }else
        {
            if (paramBoolean)
            {
                Toast.makeText(paramContext, "Data/Wifi Not Available", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Reads only the offline copy stored under the category name and returns the length of its
     * data array; -1 covers both a missing copy and unparseable JSON, while an empty cached list
     * gives 0.
     */
    public int countCachedSounds(String categoryName) {
        DebugLog.logDebug("QWW", "cat_name = " + categoryName);
        String response = OfflineJsonStore.loadSingleCatSongJson(categoryName);

        if (response != null) {
            try {
                JSONObject root = new JSONObject(response);
                JSONArray dataArray = root.getJSONArray("data");
                return dataArray.length();
            } catch (JSONException e) {
                return -1;
            }
        }
        return -1;
    }

    public final String getAppFolder()
    {
        return appFolderName;
    }

    /**
     * Joins external storage, the app folder and a trailing separator, creating the folder if
     * missing; the path is returned whether or not mkdirs succeeds.
     */
    public final String getRootDir()
    {
        String str1 = Environment.getExternalStorageDirectory().toString() + File.separator + getAppFolder() + File.separator;
        File mRootDir = new File(str1);
        if (!mRootDir.exists())
        {
            mRootDir.mkdirs();
        }
        return str1;
    }

    /**
     * Each call goes through getRootDir, so the root folder is created too when absent; the
     * trailing separator lets callers append a category name directly.
     */
    public final String getMusicDir()
    {
        String str1 = getRootDir() + "ffpaudio" + File.separator;
        File mMusicDir = new File(str1);
        if (!mMusicDir.exists())
        {
            mMusicDir.mkdirs();
        }
        return str1;
    }

    /**
     * Same pattern as getMusicDir, for the folder that copyToTempFile writes temp.mp3 into.
     */
    public final String getTempDir()
    {
        String str1 = getRootDir() + "ffpTempAud" + File.separator;
        File mTempDir = new File(str1);
        if (!mTempDir.exists())
        {
            mTempDir.mkdirs();
        }
        return str1;
    }

    /**
     * Requests the category list with -1 as the id and returns a status instead of data: normal on
     * success, #TIME_OUT# for that marker or an empty body, #PARSING_ERR# when the JSON fails,
     * #NO_RESPONSE# for null. Both lists are replaced before the request, so a failure leaves them
     * empty, or partly filled after a parse error midway.
     */
    public String loadCategories() {
        DebugLog.logDebug("PREE", "jsonCatData() called");
        categoryIds = new ArrayList<>();
        categoryNames = new ArrayList<>();
        String response = new SongRequester().sendPostRequest(ApiUrls.categoryListUrl, -1);
        String errorCode = "normal";
        DebugLog.logInfo("JSON", "Response from url: " + response);
        if (response != null) {
            if (response.equals("#TIME_OUT#") || response.equals("")) {
                errorCode = "#TIME_OUT#";
            } else {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONArray dataArray = root.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        categoryIds.add(obj.getString("Sound_Category_Id"));
                        categoryNames.add(obj.getString("Category_Name"));
                    }
                    // The raw response is cached only after every category has parsed.
                    OfflineJsonStore.saveSongTabJson(response);
                } catch (JSONException e) {
                    DebugLog.logError("JSON", "Json parsing error: " + e.getMessage());
                    errorCode = "#PARSING_ERR#";
                }
            }
        } else {
            DebugLog.logError("JSON", "Couldn't get json from server.");
            errorCode = "#NO_RESPONSE#";
        }
        DebugLog.logDebug("PREE", "jsonCatData() called End");
        return errorCode;
    }

    /**
     * Progress callbacks carrying a numeric code and a tag, with either a float value or a text
     * message.
     */
    public interface ProgressListener {
        void onProgressFloat(int category, String tag, float percent);

        void onProgressText(int category, String tag, String message);
    }

    /**
     * Worker that copies the file whose path is passed as category to the temp file and hands the
     * result to the activity, with the dialog shown around the copy. Its constructor replaces the
     * loader's shared progressThread with a new dialog for this context.
     */
    public class LoadSoundsThread extends Thread {
        Context context;
        String category;

        public LoadSoundsThread(Context context, String category) {
            this.context = context;
            progressThread = new ProgressThread(context);
            this.category = category;
        }

        @Override
        public void run() {
            super.run();
            // The same runnable is posted for show and later for dismiss; each run reads showing
            // at the moment it executes on the main thread.
            progressThread.setShowing(true);
            mainHandler.post(progressThread);

            // context must be an OnlineMusicActivity or the cast throws; sendSelectionAndFinish is
            // called on this worker thread, not the main thread.
            String tempFile = copyToTempFile(category, context);
            ((OnlineMusicActivity) context).sendSelectionAndFinish(tempFile);

            progressThread.setShowing(false);
            mainHandler.post(progressThread);
        }
    }

    public class ProgressThread extends Thread {
        ProgressDialog progressDialog;
        boolean showing = false;

        /**
         * Runnable posted to the main handler (started as a thread, it posts itself there);
         * showing picks show or dismiss on each run, so set it before posting.
         */
        public ProgressThread(Context context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Loading music...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        public void dismissDialog() {
            progressDialog.dismiss();
        }

        public void setShowing(boolean state) {
            showing = state;
        }

        /**
         * When run off the handler's Looper it reposts itself there and returns, so the dialog is
         * only shown or dismissed on that thread, and starting it as a thread also works.
         */
        @Override
        public void run() {
            super.run();
            if (Looper.myLooper() != mainHandler.getLooper()) {
                mainHandler.post(this);
                return;
            }
            if (showing) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
                dismissDialog();
            }
        }
    }

}
