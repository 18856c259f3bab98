/*
 * Reports a launch code to the launch URL on a background thread, but only when the device has a
 * connection. launch stores the context statically and then starts a task that checks connectivity
 * twice: once before running, where it cancels if offline, and again in the background just before
 * sending.
 */
package com.ralririx.bit.download2;

import android.content.Context;
import android.os.AsyncTask;

import com.root.bridge.ApiUrls;
import com.ralririx.bit.data.ThemeApiClient;
import com.ralririx.bit.data.ThemeRepository;

public class AppLauncher {

    /**
     * Shared by every call; each launch overwrites it, and a running task reads whichever context
     * was stored last.
     */
    private static Context context;

    public static void launch(final int code, Context context) {
        AppLauncher.context = context;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (new ThemeRepository().checkConnectivity(AppLauncher.context, false)) {
                    sendLaunchCode(code, ApiUrls.LAUNCH_URL);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                ThemeRepository repository = new ThemeRepository();
                boolean isConnected = repository.checkConnectivity(AppLauncher.context, true);
                if (!isConnected) {
                    cancel(true);
                }
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();


    }

    /**
     * Sends the code to the given URL through ThemeApiClient with 0 as the third argument.
     */
    public static void sendLaunchCode(int code, String url) {

        ThemeApiClient client = new ThemeApiClient();
        client.send(url, code, 0);
    }
}
