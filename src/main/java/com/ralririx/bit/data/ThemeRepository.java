/*
 * Fetches theme categories, the themes of one category and a video episode list as JSON through
 * ThemeApiClient, and maps each array entry to Config or MediaRecord objects. Local file paths are
 * built by joining a download folder from AppFiles with the last segment of a URL or with the
 * sound name. After its entries parse, each fetch saves the raw JSON through OfflineJsonStore. A
 * parse error ends the loop and returns the entries already added, without that save. It also
 * builds the OkHttpClient used for downloads, enabling TLS 1.2 on older Android versions, and
 * checks for an active network.
 */
package com.ralririx.bit.data;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import com.root.bridge.ApiUrls;
import com.ralririx.bit.download2.Config;
import com.ralririx.bit.download2.MediaRecord;
import com.ralririx.bit.download2.TabList;
import com.ralririx.bit.support.AppFiles;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.OfflineJsonStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeRepository {

    /**
     * Returns a new client on every call, with 20-second connect, read and write timeouts, so a
     * read stalled longer than that throws SocketTimeoutException in the caller. The null cache
     * turns off response caching.
     */
    public OkHttpClient createHttpClient() {
        return enableTls12(new OkHttpClient.Builder()
                .followRedirects(true).followSslRedirects(true).retryOnConnectionFailure(true)
                .cache((okhttp3.Cache) null)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)).build();
    }


    /**
     * cat_Id selects the category in the request, and cat_name only names the offline copy. A
     * missing or mistyped key in any entry throws JSONException. That ends the loop, skips the
     * offline save and returns the themes parsed so far. A null response gives an empty list.
     */
    public ArrayList<Config> fetchSingleCategoryThemes(int cat_Id,String cat_name) {
        DebugLog.logDebug("PREE", "fillSingleCatJsonData() called");
        String json_theame_file;
        AppFiles appFiles = new AppFiles();
        ArrayList<Config> mOnlineThemeDatas = new ArrayList<>();
        {
            ThemeApiClient jsonParser = new ThemeApiClient();
            json_theame_file = ApiUrls.themeFileUrl;
            DebugLog.logDebug("JSON", "json_theame_file = " + json_theame_file);

            String json = jsonParser.fetchCategoryJson(json_theame_file, cat_Id);
            File folder = new File(appFiles.getTheamSongDirectory());
            String folderPath = folder.getAbsolutePath();
            DebugLog.logInfo("JSON", "Response from url: "+json);
            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("data");

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);

                        Config theamDatas = new Config();

                        theamDatas.setThemeId(c.getInt("Id"));
                        theamDatas.setOrigin(c.getString("Is_Preimum"));
                        theamDatas.setBigThumbnail(c.getString("Thumnail_Big"));
                        theamDatas.setSmallThumbnail(c.getString("Thumnail_Small"));
                        theamDatas.setThemeName(c.getString("Theme_Name"));
                        theamDatas.setGameObjectName(c.getString("GameobjectName"));
                        theamDatas.setBundleUrl(c.getString("Theme_Bundle"));

                        theamDatas.setImageCount(c.getString("NoOfImages"));
                        theamDatas.setHeight(c.getString("Height"));
                        theamDatas.setWidth(c.getString("Width"));
                        theamDatas.setVideoOrCard(c.getString("VideoOrCard"));
                        theamDatas.setCounter(c.getString("Theme_Counter"));

                        theamDatas.setSoundUrl(c.getString("SoundFile"));
                        // The .mp3 suffix is added to SoundName both here and in the local sound
                        // path below.
                        theamDatas.setSoundFileName(c.getString("SoundName")+".mp3");
                        theamDatas.setSoundSize(c.getInt("sound_size"));
                        theamDatas.setBundleSize(c.getInt("bundle_size"));
                        theamDatas.setBundleDownloadUrl(c.getString("Theme_Bundle"));

                        theamDatas.setMinAppVersion(c.getString("App_Version"));

                        String soundPath = folderPath+File.separator+c.getString("SoundName")+".mp3";
                        // An entry whose sound name would resolve outside the theme folder, for
                        // example one containing "../", is skipped. The result can therefore hold
                        // fewer themes than the data array.
                        if (!isInsideFolder(folder, soundPath)) {
                            DebugLog.logError("JSON", "Sound path outside theme folder: " + soundPath);
                            continue;
                        }
                        theamDatas.setSoundPath(soundPath);

                        String bundlePathFromJson = c.getString("Theme_Bundle");
                        // When there is no slash, lastIndexOf gives -1, so the whole value becomes
                        // the name. For example, "a/b/t1" gives "t1".
                        String bundle_name = bundlePathFromJson.substring(bundlePathFromJson.lastIndexOf("/")+1);
                        theamDatas.setBundleName(bundle_name);
                        theamDatas.setBundlePath(folderPath+File.separator+bundle_name);

                        mOnlineThemeDatas.add(theamDatas);
                    }
                    // Reached only if every entry parsed; entries skipped for their sound path do
                    // not prevent the save.
                    OfflineJsonStore.saveAssetJson(json, cat_name);
                } catch (final JSONException e) {
                    DebugLog.logError("JSON", "Json parsing error: " + e.getMessage());
                }
            } else {
                DebugLog.logError("JSON", "Couldn't get json from server.");
            }
        }

        DebugLog.logDebug("PREE", "fillSingleCatJsonData() called End");
        return mOnlineThemeDatas;
    }

    /**
     * Wraps fetchSingleCategoryThemes, whose parameter order is the reverse: id first, then name.
     */
    public ArrayList<Config> getOnlineSingleThemeCatData(Context mContext, String categoryName, int categoryId) {
        DebugLog.logDebug("PREE", "getOnlineSingleTheamCatData() called");

        ArrayList<Config> mOnlineThemeDatas = new ArrayList<>();
        mOnlineThemeDatas.addAll(fetchSingleCategoryThemes(categoryId, categoryName));
        DebugLog.logDebug("PREE", "OnlineThemeDatas.size() = " + mOnlineThemeDatas.size());

        DebugLog.logDebug("PREE", "getOnlineSingleTheamCatData() End");
        return mOnlineThemeDatas;
    }

    /**
     * Gives the same answer as isNetworkAvailable. When isShowMessage is true and no network is
     * active, it also shows a toast, so it must then run on a thread that can show one.
     */
    public boolean checkConnectivity(Context mContext, boolean isShowMessage) {

        DebugLog.logDebug("PREE", "checkConnectivity() start");
        boolean isConnectionAvialable = false;
        if (isNetworkAvailable(mContext)) {
            isConnectionAvialable = true;
        } else {
            isConnectionAvialable = false;
            if (isShowMessage) {
                Toast.makeText(mContext, "No Internet connecation", Toast.LENGTH_SHORT).show();
            }
        }
        DebugLog.logDebug("PREE", "checkConnectivity() End " + isConnectionAvialable);
        return isConnectionAvialable;
    }




    /**
     * Fills ids and names in parallel, so index i in each list refers to the same category, then
     * builds trendingThemes from the newTheme array. A null response leaves the lists empty and
     * status unset. A JSONException in the trending part comes after the tab JSON is saved, so the
     * categories are kept.
     */
    public TabList fetchCategoryData() {
        DebugLog.logDebug("PREE", "jsonCatData() called");

        TabList jsonObj = new TabList();
        jsonObj.names = new ArrayList<>();

        {
            ThemeApiClient jsonParser = new ThemeApiClient();
            String json_theame_cat = ApiUrls.themeCategoryUrl;
            DebugLog.logDebug("JSON", "json_theame_cat = " + json_theame_cat);

            String json = jsonParser.fetchCategoryJson(json_theame_cat, -1);
            DebugLog.logInfo("JSON", "Response from url: "+json);

            if (json != null) {
                // The client returns this marker string instead of JSON on timeout, so it must be
                // filtered before parsing; it is passed on in status.
                if (!json.equals("#TIME_OUT#")) {
                    try {
                        JSONObject jsonObj1 = new JSONObject(json);

                        // Getting JSON Array node
                        JSONArray contacts = jsonObj1.getJSONArray("data");

                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            String Id = c.getString("Id");
                            // ids is not created here and must already exist in TabList,
                            // unlike names.
                            jsonObj.ids.add(Id);
                            String Name = c.getString("Cat_Name");
                            jsonObj.names.add(Name);
                        }

                        OfflineJsonStore.saveTabJsonFile(json);


                        //Now fill New Theme as a new Trending category Tab
                        {
                            // Assigned only when the category part parsed; after an earlier error
                            // it keeps whatever TabList holds by default.
                            jsonObj.trendingThemes = new ArrayList<>();
                            {
                                JSONArray trendingArray = jsonObj1.getJSONArray("newTheme");
                                DebugLog.logDebug("EEE", "MMMSSSVVV = " + trendingArray.toString());

                                for (int i = 0; i < trendingArray.length(); i++) {
                                    JSONObject c = trendingArray.getJSONObject(i);
                                    Config theamDatas = new Config();

                                    theamDatas.setThemeId(c.getInt("Id"));
                                    theamDatas.setOrigin(c.getString("Is_Preimum"));
                                    theamDatas.setBigThumbnail(c.getString("Thumnail_Big"));
                                    theamDatas.setSmallThumbnail(c.getString("Thumnail_Small"));
                                    theamDatas.setThemeName(c.getString("Theme_Name"));
                                    theamDatas.setGameObjectName(c.getString("GameobjectName"));
                                    theamDatas.setBundleUrl(c.getString("Theme_Bundle"));

                                    theamDatas.setImageCount(c.getString("NoOfImages"));
                                    theamDatas.setHeight(c.getString("Height"));
                                    theamDatas.setWidth(c.getString("Width"));
                                    theamDatas.setVideoOrCard(c.getString("VideoOrCard"));
                                    theamDatas.setCounter(c.getString("Theme_Counter"));

                                    theamDatas.setSoundUrl(c.getString("SoundFile"));
                                    theamDatas.setSoundFileName(c.getString("SoundName")+".mp3");
                                    // Unlike fetchSingleCategoryThemes, these entries get no
                                    // sizes, no sound path and no bundle path.
                                    theamDatas.setBundleDownloadUrl(c.getString("Theme_Bundle"));

                                    jsonObj.trendingThemes.add(theamDatas);
                                    DebugLog.logDebug("EEE", "Json = " + jsonObj.trendingThemes.size());
                                }

                                // Wraps the array in an object under a Trending key. The key is
                                // written unquoted, which the org.json parser accepts.
                                OfflineJsonStore.saveNewThemeCatJson("{Trending: "+trendingArray.toString()+"}", "Trending");

                            }
                        }


                    } catch (final JSONException e) {
                        DebugLog.logError("JSON", "Json parsing error: " + e.getMessage());
                    }
                } else {
                    jsonObj.status = json;
                }
            } else {
                DebugLog.logError("JSON", "Couldn't get json from server.");
            }
        }

        DebugLog.logDebug("PREE", "jsonCatData() called End");
        return jsonObj;
    }

    // Devices from API 16 up to API 21 need TLS 1.2 enabled explicitly
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
        // JELLY_BEAN is API 16 and LOLLIPOP_MR1 is API 22, so only API 16 through 21 are changed.
        // On every other version the builder is returned untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source select the platform
                // defaults.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                // The TLS 1.2 MODERN_TLS spec comes first, COMPATIBLE_TLS after it, and CLEARTEXT
                // keeps plain http URLs usable once the list is replaced.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                DebugLog.logError("OkHttpTLSCompat", "Error while setting TLS 1.2" + exc);
            }
        }

        return client;
    }

    /**
     * videoSize and noOfLikes arrive as strings and are parsed here. A non-numeric value throws
     * NumberFormatException, which has the same effect as a JSONException: the loop ends, the
     * partial list is returned and the JSON is not saved.
     */
    public ArrayList<MediaRecord> fetchEpisodeList() {
        DebugLog.logDebug("PREE", "fillSingleCatJsonData() called");
        String json_theame_file;
        ArrayList<MediaRecord> mOnlineThemeDatas = new ArrayList<>();
        ThemeApiClient jsonParser = new ThemeApiClient();
        json_theame_file = ApiUrls.videoListUrl;
        DebugLog.logDebug("JSON", "json_theame_file = " + json_theame_file);

        String json = jsonParser.fetchJson(json_theame_file);

        AppFiles appFiles = new AppFiles();

        File folder = new File(appFiles.getVideoCommunityDir());
        String folderPath = folder.getAbsolutePath();

        DebugLog.logInfo("JSON", "Response from url: "+json);
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                // Getting JSON Array node
                JSONArray contacts = jsonObj.getJSONArray("data");

                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);

                    MediaRecord ongoingMediaDatas = new MediaRecord();

                    ongoingMediaDatas.setVideoId(c.getInt("video_id"));
                    ongoingMediaDatas.setTitle(c.getString("episodeName"));
                    ongoingMediaDatas.setVideoUrl(c.getString("videoUrl"));
                    ongoingMediaDatas.setVideoSize(Long.parseLong(c.getString("videoSize")));
                    ongoingMediaDatas.setThumbnailUrl(c.getString("thumbUrl"));
                    ongoingMediaDatas.setLikeCount(Integer.parseInt(c.getString("noOfLikes")));

                    String video_url = c.getString("videoUrl");
                    // The local path is the video folder plus the URL's last segment; setPath
                    // stores just that segment.
                    String episode_file_name = video_url.substring(video_url.lastIndexOf("/")+1);
                    String filePath = folderPath+ File.separator+episode_file_name;
                    ongoingMediaDatas.setFilePath(filePath);
                    ongoingMediaDatas.setPath(episode_file_name);
                    mOnlineThemeDatas.add(ongoingMediaDatas);
                }
                OfflineJsonStore.saveVideoJson(json);
            } catch (final JSONException | NumberFormatException e) {
                DebugLog.logError("JSON", "Json parsing error: " + e.getMessage());
            }
        } else {
            DebugLog.logError("JSON", "Couldn't get json from server.");
        }

        DebugLog.logDebug("PREE", "fillSingleCatJsonData() called End");
        return mOnlineThemeDatas;
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Reports only whether an active network exists, not whether it reaches the server.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The added separator
     * stops a sibling such as "themes2" from matching a base of "themes", and the folder itself
     * does not count as inside. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, String path) {
        try {
            String base = folder.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
