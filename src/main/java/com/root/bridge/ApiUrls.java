package com.root.bridge;

/**
 * Addresses of the content server and the form keys its POST requests use. Every URL is built
 * from BASE_URL, which points at the stand-in server on this machine
 * (stubs/server/ContentServer.java); setBaseUrl re-points them all, e.g. at another port.
 */
public class ApiUrls {
    public static String BASE_URL = "http://127.0.0.1:8080/";

    public static String themeCategoryUrl;
    public static String themeFileUrl;
    public static String videoListUrl;
    public static String LAUNCH_URL;
    public static String categoryListUrl;
    public static String categorySoundsUrl;

    public static String APP_TAG = "APP_TAG";
    public static String APP_ID = "1";
    public static String REQ_CAT = "REQ_CAT";

    static {
        setBaseUrl(BASE_URL);
    }

    /** Sets BASE_URL (a trailing "/" is added when missing) and re-derives every URL from it. */
    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String api = BASE_URL + "master/api/v1/";
        themeCategoryUrl = api + "getAllCategoryOfFullScreenTheme";
        themeFileUrl = api + "GetAllFullScreenTheme";
        videoListUrl = api + "videoList";
        LAUNCH_URL = api + "themeLaunch";
        categoryListUrl = api + "soundCategories";
        categorySoundsUrl = api + "sounds";
    }
}
