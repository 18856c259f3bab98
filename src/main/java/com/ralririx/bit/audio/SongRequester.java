/*
 * Sends one form-style POST body to a URL. It returns the whole response body as one string, or an
 * empty string on a status other than 200 or on any exception.
 */
package com.ralririx.bit.audio;

import com.root.bridge.ApiUrls;
import com.ralririx.bit.support.DebugLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SongRequester {

    private static final String TAG = "e";

    public String sendPostRequest(String urlString, int reqCat) {
        DebugLog.logDebug("Song", "Url : " + urlString + " reqCat : " + reqCat);
        DebugLog.logDebug("Song", "APP_TAG : " + ApiUrls.APP_TAG + " APP_ID : " + ApiUrls.APP_ID);
        HttpURLConnection httpcon = null;
        try {
            String param;

            // A reqCat of -1 selects the app identification pair; any other value asks for that
            // category. For example, 3 gives REQ_CAT + "=3".
            if (reqCat == -1)
                param = ApiUrls.APP_TAG + "=" + ApiUrls.APP_ID;
            else
                param = ApiUrls.REQ_CAT + "=" + reqCat;
            URL url = new URL(urlString);
            httpcon = (HttpURLConnection) url.openConnection();
            httpcon.setRequestMethod("POST");
            httpcon.setDoOutput(true);
            // For POST only - START
            OutputStream os = httpcon.getOutputStream();
            // getBytes uses the platform default charset to encode the form body.
            os.write(param.getBytes());
            os.flush();
            os.close();
            // For POST only - END
            int responseCode = httpcon.getResponseCode();
            System.out.println("POST Response Code :: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpcon.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no separator;
                    // a multi-line body comes back as one line.
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                return response.toString();
            } else {
                System.out.println("POST request not worked");
            }
            return "";
        } catch (Exception ex) {
            System.out.println("ERR = " + ex);
            return "";
        } finally {
            // Also closes the response stream when reading it failed.
            if (httpcon != null)
                httpcon.disconnect();
        }
    }
}
