package com.ralririx.bit.data;

import com.root.bridge.ApiUrls;
import com.ralririx.bit.support.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Plain HttpURLConnection requests to the content server; bodies are returned with line breaks
 * removed.
 */
public class ThemeApiClient {

    /**
     * categoryId -1 posts the app tag and id; any other value posts it as the request category.
     * Returns the body on HTTP 200, "#TIME_OUT#" on a socket timeout and null on any other failure.
     */
    public String fetchCategoryJson(String url, int categoryId) {
        String param;
        if (categoryId == -1)
            param = ApiUrls.APP_TAG + "=" + ApiUrls.APP_ID;
        else
            param = ApiUrls.REQ_CAT + "=" + categoryId;
        try {
            return request(url, param);
        } catch (SocketTimeoutException e) {
            DebugLog.logError("JSON", "[T Out] ERR = " + e.getMessage());
            return "#TIME_OUT#";
        } catch (Exception e) {
            DebugLog.logError("JSON", "ERR = " + e);
            return null;
        }
    }

    /**
     * GET; the body on HTTP 200, else null.
     */
    public String fetchJson(String url) {
        try {
            return request(url, null);
        } catch (Exception e) {
            DebugLog.logError("JSON", "ERR = " + e);
            return null;
        }
    }

    /**
     * Posts the theme id as the request category; the reply is not used.
     */
    public void send(String url, int themeId, int unused) {
        try {
            request(url, ApiUrls.REQ_CAT + "=" + themeId);
        } catch (Exception e) {
            DebugLog.logError("JSON", "ERR = " + e);
        }
    }

    /**
     * A null param sends a GET, any other a form POST; 20 s connect and read timeouts.
     */
    private String request(String urlString, String param) throws IOException {
        HttpURLConnection httpcon = (HttpURLConnection) new URL(urlString).openConnection();
        httpcon.setConnectTimeout(20000);
        httpcon.setReadTimeout(20000);
        if (param != null) {
            httpcon.setRequestMethod("POST");
            httpcon.setDoOutput(true);
            httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = httpcon.getOutputStream();
            os.write(param.getBytes());
            os.close();
        }
        if (httpcon.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(httpcon.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString();
    }
}
