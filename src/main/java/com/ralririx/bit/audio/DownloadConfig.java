package com.ralririx.bit.audio;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.SharedState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one sound of an online category into ffpaudio/<category>/ and relays its progress and
 * result through the Unity host's music bridge to OnlineMusicActivity. FileDownloadService runs it
 * from its worker thread with {fileUrl, displayName, position, sizeBytes}, so nothing here runs
 * before doInBackground that touches views.
 */
public class DownloadConfig extends AsyncTask<String, Float, String> {

    /**
     * Page index of the category the sound belongs to; the relay finds the page by it.
     */
    public int pendingIndex = -1;
    public String currentCategory = "";
    Context context;
    ListenerProxy notifier;
    String fileUrl;
    String musicDir;

    public DownloadConfig(Context context) {
        this.context = context;
        // Made here on the main thread: OnlineMusicLoader makes a Handler, which needs a Looper.
        musicDir = new OnlineMusicLoader().getMusicDir();
        notifier = new ListenerProxy();
        notifier.setListener(((UnityPlayerActivity) UnityPlayerActivity.appContext).soundBridge);
    }

    @Override
    protected String doInBackground(String... params) {
        fileUrl = params[0];
        // The same path getSoundItems checks for a downloaded sound.
        String localPath = musicDir + currentCategory + File.separator + params[1];
        long totalSize = Long.parseLong(params[3]);
        InputStream input = null;
        OutputStream output = null;
        try {
            URLConnection connection = new URL(fileUrl).openConnection();
            connection.connect();
            if (connection.getContentLength() > 0) {
                totalSize = connection.getContentLength();
            }
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(localPath);
            byte[] data = new byte[1024];
            long total = 0;
            int lastPercent = -1;
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                // Published only when the whole percent changes, e.g. 512000 of 1024000 bytes
                // gives 50.
                int percent = totalSize > 0 ? (int) (100 * total / totalSize) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress((float) percent);
                }
            }
            output.flush();
            output.close();
            input.close();
            return localPath;
        } catch (Exception e) {
            DebugLog.logError("ERR", "ERR = " + e.getMessage());
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
            new File(localPath).delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Float... progress) {
        notifier.notifyProgress(pendingIndex, fileUrl, progress[0]);
    }

    @Override
    protected void onPostExecute(String localPath) {
        // A finished sound is marked downloaded in clipSources (read back by getSoundItems); a
        // failed one loses its entry, so its row can be downloaded again.
        for (int q = 0; q < SharedState.clipSources.size(); q++) {
            if (SharedState.clipSources.get(q).soundUrl.equals(fileUrl)) {
                if (localPath != null) {
                    SharedState.clipSources.get(q).isDownloading = false;
                    SharedState.clipSources.get(q).isDownloaded = true;
                } else {
                    SharedState.clipSources.remove(q);
                }
                break;
            }
        }
        // FileDownloadService stops once clipInfos is empty; clipIndex counts the entries it has
        // started, so it goes down with the removal of this started one.
        if (SharedState.clipInfos.remove(findEntry())) {
            SharedState.clipIndex--;
        }
        if (localPath != null) {
            // The category pages list their sounds from MediaStore.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{localPath}, null, null);
            notifier.notifyMessage(pendingIndex, fileUrl, localPath);
        }
    }

    MusicEntry findEntry() {
        for (MusicEntry entry : SharedState.clipInfos) {
            if (entry.source == this) {
                return entry;
            }
        }
        return null;
    }
}
