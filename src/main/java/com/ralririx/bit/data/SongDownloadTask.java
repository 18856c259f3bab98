/*
 * Downloads one song file for a DownloadTask and mirrors its progress and outcome into the shared
 * clip list and queue. The base class calls doInBackground2, which calls runDownload. runDownload
 * skips the network when the file already has the expected size; otherwise it calls downloadSong,
 * which streams the HTTP body to disk and publishes whole-number percentages through
 * publishProgress2. Start, progress, completion and failure go to a DownloadDispatcher whose
 * listener is the activity's videoBridge. SharedState.clipItems, SharedState.videoTasks and
 * SharedState.clipItemIndex are changed in the progress and finish hooks. setSong must be called
 * before the task runs, because the background work and every hook read song or songKey.
 */
package com.ralririx.bit.data;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralririx.bit.activity.UnityPlayerActivity;
import com.ralririx.bit.audio.MusicLoader;
import com.ralririx.bit.download.DownloadDispatcher;
import com.ralririx.bit.download2.DownloadTask;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.SharedState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URLConnection;

public class SongDownloadTask extends AsyncDownloadTask {

    /**
     * Supplies the source URL, the target file, the file name and the expected byte size; it is
     * set by setSong.
     */
    public DownloadTask song;
    /**
     * Expected size is taken from song, not from the HTTP response. The resume choice, the
     * progress percentage and the final success check all compare against it.
     */
    public long onlineSize = 0;
    /**
     * Length of the target file. It is read before the request to choose between resume and a
     * fresh copy, and read again after the copy to judge success.
     */
    public long localSize = 0;
    /**
     * Set by any exception in downloadSong, not only by socket timeouts. When it is set,
     * downloadSong returns before the size check, and showTimeoutMessage shows the toast.
     */
    boolean timedOut = false;
    /**
     * onDownloadFinished reads this to decide whether the clip items and queue entry are removed
     * or a failure is dispatched.
     */
    boolean downloadSucceeded = false;
    /**
     * Becomes true as soon as downloadSong starts, so runDownload can tell a real download from a
     * file that was already complete.
     */
    boolean downloading = false;
    /**
     * Scale for published progress: with 100, reading 512 of 2048 expected bytes publishes "25".
     */
    public int progressMax = 100;
    /**
     * Passed unchanged to dispatchProgress and dispatchComplete; this class itself never assigns
     * it beyond the default of -1.
     */
    public int queueIndex = -1;
    /**
     * Replaced on each scanFile call; the scanner client reads this field to scan and to
     * disconnect.
     */
    public MediaScannerConnection mediaScanner = null;
    /**
     * Taken from the activity's static appContext rather than from the constructor argument. The
     * constructor and onPreExecute2 cast it to UnityPlayerActivity, so it must hold that activity.
     */
    Context context = UnityPlayerActivity.appContext;

    /**
     * Name used to match entries in SharedState.clipItems and SharedState.videoTasks and to
     * identify the song to the dispatcher.
     */
    String songKey;
    DownloadDispatcher notifier;

    public SongDownloadTask(Context context) {

        notifier = new DownloadDispatcher();
        // The dispatcher reports to the videoBridge of the activity held in the context field, not
        // to the context passed in.
        notifier.setListener(((UnityPlayerActivity) this.context).videoBridge);
    }

    /**
     * A file whose length equals the expected size counts as done with no network call. A file of
     * any other length is deleted first, so downloadSong then sees length 0 and requests the whole
     * file unless the delete did not succeed. The method always returns an empty string.
     */
    protected String runDownload(Void... NoResult) {
        DebugLog.logDebug("DODO", "doInBackground() called");

        File f = song.getFile();
        if (f.exists()) {
            if (f.length() == song.getExpectedSize()) {
                //Already Downloaded
                DebugLog.logDebug("DODO", "Yes Song Available");
                downloadSucceeded = true;

            } else {
                deleteExistingFile(f.getAbsolutePath());
                //Start Downloading
                downloadSong();
            }
        } else {
            //Start Downloading
            downloadSong();

        }
        DebugLog.logDebug("DODO", "VideoDownloadRunning = " + downloading);
        // downloading is false only on the already-complete path, which is why the else branch
        // sets success. After a real download the outcome stays as downloadSong set it, and the
        // toast appears only if timedOut was set.
        if (downloading) {
            //Check is Time Out
            showTimeoutMessage(timedOut, downloadSucceeded);
        } else {
            downloadSucceeded = true;
        }



        return "";
    }

    @Override
    protected void onPreExecute2() {
        super.onPreExecute2();
        DebugLog.logDebug("DODO", "onPreExecute() called");


        ((UnityPlayerActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifier.dispatchStart(songKey);
            }
        });

        progressMax = 100;
    }

    public void setSong(DownloadTask song, String songKey) {
        this.song = song;
        this.songKey = songKey;
    }

    @Override
    protected void onPostExecute2(Object result) {

        // runDownload always returns an empty string, so the outcome is carried by
        // downloadSucceeded, not by this value.
        onDownloadFinished((String) result);
    }

    protected void onDownloadFinished(String result) {
        DebugLog.logDebug("DODO", "onPostExecute() called");

        // Success removes every matching clip item; the loop index steps back after a removal, so
        // adjacent duplicates with the same key are removed too.
        if (downloadSucceeded) {
            for (int q = 0; q < SharedState.clipItems.size(); q++) {
                if (SharedState.clipItems.get(q).name.equals(songKey)) {
                    SharedState.clipItems.remove(q--);
                } else {
                    DebugLog.logDebug("DEL", "URI =" + songKey);
                }
            }

            // Completion is dispatched after the matching clip items are gone. removeFromQueue
            // then drops the video task and decrements clipItemIndex.
            notifier.dispatchComplete(queueIndex, songKey, "");
            removeFromQueue(songKey);

        }


        // On failure the clip items are kept. One failure is dispatched if any item still has this
        // key, and nothing is dispatched when none does.
        if (!downloadSucceeded) {
            for (int q = 0; q < SharedState.clipItems.size(); q++) {
                if (SharedState.clipItems.get(q).name.equals(songKey)) {
                    notifier.dispatchFailure(songKey);
                    return;
                }
            }
        }


    }

    public void addToMediaStore(String path, String musicName) {
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
        scanFile(path);
    }

    /**
     * The toast is skipped when no activity instance exists. It is posted to the UI thread because
     * Toast needs a thread with a Looper.
     */
    public void showTimeoutMessage(boolean doesTimeOut, boolean successful) {
        DebugLog.logDebug("DODO", "Song DoesTimeOut = " + doesTimeOut);
        if (doesTimeOut) {
            if (UnityPlayerActivity.instance == null) return;

            UnityPlayerActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Slow intetnet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onProgressUpdate2(Object[] progress) {
        reportProgress((String[]) progress);
    }

    /**
     * progress[0] is the percentage string from downloadSong, for example "25", parsed to 25.0. It
     * is stored on the first matching clip item only and then dispatched. If
     * SharedState.videoTasks is empty at that point, the task cancels itself, and the read loop in
     * downloadSong stops at its next isCancelled2 check.
     */
    protected void reportProgress(String... progress) {
        for (int q = 0; q < SharedState.clipItems.size(); q++) {
            if (SharedState.clipItems.get(q).name.equals(songKey)) {
                SharedState.clipItems.get(q).progress = Float.parseFloat(progress[0]);
                notifier.dispatchProgress(queueIndex, songKey, SharedState.clipItems.get(q).progress);
                break;
            }
        }


        DebugLog.logDebug("MMM", "Video onProgressUpdate() called" + Float.parseFloat(progress[0]));
        if (SharedState.videoTasks.size() == 0) {

            cancel2(true);
        }
    }

    @Override
    protected Object doInBackground2(Object[] params) {
        return runDownload((Void[]) params);
    }

    /**
     * Reads the expected size from song, not from the response. It appends to a partial file with
     * a Range request, or overwrites from the start. After the copy, the final file length decides
     * success and whether the file is handed to the media scanner.
     */
    public void downloadSong() {
        downloading = true;
        InputStream input = null;
        OutputStream output = null;
        DebugLog.logDebug("DODO", "*******************");
        DebugLog.logDebug("DODO", "SongAddr = " + song.getSource());
        DebugLog.logDebug("DODO", "SongDisplayName = " + song.getFileName());
        DebugLog.logDebug("DODO", "*******************");

        try {
            // If this connect throws, the catch below marks the task as timed out before any
            // OkHttp request is made.
            URLConnection conection = song.getSource().openConnection();
            conection.connect();
            DebugLog.logDebug("DODO", "After connection");
            onlineSize = song.getExpectedSize();
            DebugLog.logDebug("DODO", "online_size = " + onlineSize);

            DebugLog.logDebug("DODO", "MusicOutFile = " + song.getFile());
            localSize = song.getFile().length();
            DebugLog.logDebug("REE", "online_video_size = " + onlineSize);
            DebugLog.logDebug("REE", "downloaded_video_size = " + localSize);
            boolean isResume;


            // a partial file is continued with a Range request
            if (localSize > 0 && localSize < onlineSize) {
                isResume = true;
            } else {
                isResume = false;
            }

            Request.Builder requestBuilder = new Request.Builder();
            if (isResume) {
                requestBuilder.addHeader("Range", "bytes=" + String.valueOf(localSize) + "-");
            }
            Request request = requestBuilder
                    .url(song.getSource())
                    .build();

            // Uses the client settings from ThemeRepository: 20-second timeouts, no cache,
            // redirects followed, and TLS 1.2 forced on API 16 to 21.
            ThemeRepository themeRepository = new ThemeRepository();
            OkHttpClient client = themeRepository.createHttpClient();
            ResponseBody response = client.newCall(request).execute().body();
            response.contentLength();

            File outputFile = song.getFile();


            // input stream to read file - with 8k buffer
            input = new BufferedInputStream(response.byteStream());


            DebugLog.logDebug("REE", "isResume = " + isResume);
            // Append mode must match the Range choice. A resumed response holds only the remaining
            // bytes, so overwriting would lose the bytes already on disk; for example, with 300 of
            // 1000 bytes present, "bytes=300-" is sent and the result is appended.
            if (isResume) {
                output = new FileOutputStream(outputFile, true);
            } else {
                output = new FileOutputStream(outputFile, false);
            }

            long total = 0;
            long totalSize = onlineSize;

            byte[] data = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {
                // Checked before the write, so after a cancel the chunk just read is dropped. The
                // shorter file then fails the size check below.
                if (isCancelled2()) {
                    break;
                }
                total += count;
                // progressMax times total is computed as a long before the cast. For example, 250
                // of 1000 bytes gives 25000 / 1000 = 25.
                int progress = (int) (progressMax * total / totalSize);
                // publishing the progress....

                publishProgress2(new String[]{String.valueOf(progress)});

                output.write(data, 0, count);
            }


            output.flush();

            output.close();
            input.close();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            timedOut = true;
            DebugLog.logError("ERR", "[T Out] ERR = " + e.getMessage());
        } catch (Exception e) {
            timedOut = true;
            DebugLog.logError("ERR", "ERR = " + e.getMessage());
        } finally {
            // Closed on the error paths too; closing the input also closes the response body.
            MusicLoader.closeOutputQuietly(output);
            MusicLoader.closeInputQuietly(input);
        }
        // downloadSucceeded stays false and the media scan is skipped.
        if (timedOut) {
            return;
        }
        localSize = song.getFile().length();
        // Success needs the file to reach the expected size; an empty file is a failure.
        if (localSize == 0 || localSize < onlineSize) {
            downloadSucceeded = false;
        } else {
            // A file longer than expected also counts as success.
            downloadSucceeded = true;


            String path = song.getFile().getAbsolutePath();
            String title = song.getFileName();
            long size = song.getFile().length();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.SIZE, size);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Audio.Media.ARTIST, "ffmpegGame");
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            addToMediaStore(path, title);
        }


    }

    /**
     * Does nothing when no file exists at the path.
     */
    public void deleteExistingFile(String FilePath) {
        File localVideoFile = new File(FilePath);

        if (localVideoFile.exists()) {
            localVideoFile.delete();
        }
    }

    /**
     * Removes the first video task with this name and always decrements clipItemIndex, even when
     * no item matched.
     */
    void removeFromQueue(String songName) {
        if (SharedState.videoTasks != null) {
            for (int q = 0; q < SharedState.videoTasks.size(); q++) {
                if (SharedState.videoTasks.get(q).songKey.equals(songName)) {
                    SharedState.videoTasks.remove(q);
                    break;
                }
            }
        }
        SharedState.clipItemIndex--;
    }

    /**
     * Each call builds a new connection and stores it in mediaScanner before connecting, because
     * the callbacks reach the scanner through that field. The client scans the path once connected
     * and disconnects when that same path finishes scanning. Errors thrown by scanFile are only
     * logged.
     */
    public synchronized void scanFile(final String vidFilePath) {
        mediaScanner = new MediaScannerConnection(this.context,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        try {
                            // A null MIME type lets the scanner infer the type from the file
                            // extension.
                            mediaScanner.scanFile(vidFilePath, null);
                        } catch (IllegalStateException e) {
                            DebugLog.logError("ERR", "ISe Msg = " + e.getMessage());
                            DebugLog.logError("ERR", "ISe Cause = " + e.getCause());
                        } catch (Exception e) {
                            DebugLog.logError("ERR", "Msg = " + e.getMessage());
                            DebugLog.logError("ERR", "Cause = " + e.getCause());
                        }
                    }

                    @Override
                    public void onScanCompleted(String filePath, Uri uri) {
                        // Only the completion for this task's own path disconnects the scanner.
                        if (filePath.equals(vidFilePath)) {
                            mediaScanner.disconnect();

                        }
                    }
                });

        this.mediaScanner.connect();
    }
}
