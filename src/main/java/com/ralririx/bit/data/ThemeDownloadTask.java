package com.ralririx.bit.data;

import okhttp3.Request;
import okhttp3.ResponseBody;

import android.content.Context;

import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.download2.DownloadRequest;
import com.ralririx.bit.listener.MusicNotifier;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.SharedState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one theme: the sound (sourceUrl to soundFile, soundSize bytes) and then the bundle
 * (backupUrl to bundleFile, bundleSize bytes), resuming partial files; events go through
 * MusicNotifier to UnityPlayerActivity.themeBridge, keyed by the bundle file name.
 */
public class ThemeDownloadTask extends AsyncDownloadTask {

    public int pageIndex;
    DownloadRequest request;
    String key;
    long totalBytes;
    long doneBytes;
    int lastPercent = -1;
    boolean downloadSucceeded = false;
    Context context = UnityPlayerActivity.appContext;
    MusicNotifier notifier;

    public ThemeDownloadTask(Context context) {
        notifier = new MusicNotifier();
        notifier.setListener(((UnityPlayerActivity) this.context).themeBridge);
    }

    public void setRequest(DownloadRequest req, String key) {
        this.request = req;
        this.key = key;
    }

    @Override
    protected void onPreExecute2() {
        // Runs on the service's worker thread, so the start event is posted to the UI thread.
        ((UnityPlayerActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifier.onSuccess(key);
            }
        });
    }

    @Override
    protected Object doInBackground2(Object[] params) {
        totalBytes = request.soundSize + request.bundleSize;
        downloadSucceeded = downloadFile(request.sourceUrl, request.soundFile, request.soundSize)
                && downloadFile(request.backupUrl, request.bundleFile, request.bundleSize);
        return null;
    }

    /**
     * A file already at full size is kept; a shorter one is continued with a Range request, any
     * other is written from the start. Succeeds when the file ends at the expected size.
     */
    boolean downloadFile(URL url, File file, long size) {
        long localSize = file.length();
        if (localSize == size) {
            doneBytes += size;
            return true;
        }
        boolean isResume = localSize > 0 && localSize < size;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            if (isResume) {
                requestBuilder.addHeader("Range", "bytes=" + localSize + "-");
                doneBytes += localSize;
            }
            ResponseBody response = new ThemeRepository().createHttpClient()
                    .newCall(requestBuilder.url(url).build()).execute().body();
            InputStream input = new BufferedInputStream(response.byteStream());
            OutputStream output = new FileOutputStream(file, isResume);
            byte[] data = new byte[8192];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                doneBytes += count;
                int percent = (int) (100 * doneBytes / totalBytes);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress2((float) percent);
                }
            }
            output.close();
            input.close();
        } catch (Exception e) {
            DebugLog.logError("ERR", "ERR = " + e.getMessage());
            return false;
        }
        return file.length() == size;
    }

    @Override
    protected void onProgressUpdate2(Object[] values) {
        notifier.onProgressFloat(pageIndex, key, (Float) values[0]);
    }

    @Override
    protected void onPostExecute2(Object result) {
        // The theme's download is over either way.
        MyApplication.isInitialized = false;
        if (downloadSucceeded) {
            for (int q = 0; q < SharedState.themeProgress.size(); q++) {
                if (SharedState.themeProgress.get(q).name.equals(key)) {
                    SharedState.themeProgress.remove(q);
                    break;
                }
            }
            SharedState.themeItems.remove(this);
            SharedState.themeIndex--;
            notifier.onProgressText(pageIndex, key, request.bundleFile.getAbsolutePath());
        } else {
            // The receivers reset the queued themes and clear both queues.
            notifier.onError(key);
        }
    }
}
