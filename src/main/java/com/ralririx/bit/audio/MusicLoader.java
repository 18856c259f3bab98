/*
 * Static helpers work in the app's internal files directory: they copy an asset there, check it
 * for top-level .mp3 files and create the local_music subfolder inside it. An instance owns a
 * Handler and a MusicLoadingThread that uses that handler to show or dismiss a blocking progress
 * dialog on the handler's thread. The no-argument Handler binds to the Looper of the thread that
 * constructs MusicLoader, so it must be created on a thread with a Looper, normally the main
 * thread.
 */
package com.ralririx.bit.audio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralririx.bit.support.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MusicLoader {
    public static String defaultMusicDir = "default_music";

    public static String localMusicDir = "local_music";
    public MusicLoadingThread loadingThread;
    public OnlineMusicLoader downloader = new OnlineMusicLoader();
    public Handler handler = new Handler();

    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Copies an asset into getFilesDir() under fname in 4 KB chunks. Returns false on any
     * IOException; the streams are closed on every path.
     */
    public static boolean copyAssetToFiles(Context context, String assetSrcPath, String fname) {
        boolean res = true;

        File outputFilePath = getFilesDirectory(context);
        InputStream is = null;
        FileOutputStream fos = null;

        try {

            is = context.getAssets().open(assetSrcPath);

            // FileOutputStream truncates an existing file with this name, so a repeated copy
            // overwrites it.
            fos = new FileOutputStream(new File(outputFilePath, fname));

            final byte buf[] = new byte[1024 * 4];
            int nBytesRead = 0;

            do {
                nBytesRead = is.read(buf);
                // read returns -1 only at the end of the asset stream, which ends the loop; a 0 is
                // still written and the loop goes on.
                if (-1 == nBytesRead)
                    break;
                fos.write(buf, 0, nBytesRead);

            } while (true);

        } catch (IOException resig) {
            DebugLog.logError("ERR", "issue in coping binary from assets to data. " + resig);
            res = false;
        } finally {
            closeOutputQuietly(fos);
            closeInputQuietly(is);
        }
        return res;
    }

    public static void closeInputQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Accepts null, and flushes before closing; an IOException from either call is swallowed and
     * not reported.
     */
    public static void closeOutputQuietly(final OutputStream output) {
        if (output != null) {
            try {
                output.flush();
                output.close();
            } catch (final IOException e) {
            }
        }
    }


    /**
     * run() only shows or dismisses the dialog, on the main thread: posted to the handler it runs
     * there, and started as a thread it posts itself there. The dialog was built with a Context in
     * the constructor, and isShowing must be set before start().
     */
    public class MusicLoadingThread extends Thread {
        ProgressDialog dialog;
        boolean isShowing = false;

        public MusicLoadingThread(Context context) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Please wait");
            dialog.setMessage("Loading music...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        public void dismissDialog() {
            dialog.dismiss();
        }

        public void setShowing(boolean showing) {
            isShowing = showing;
        }

        @Override
        public void run() {
            super.run();
            // When started as its own thread, this check fails and the thread posts itself. The
            // posted run executes again on the handler's thread, passes the check and only then
            // touches the dialog.
            if (Looper.myLooper() != handler.getLooper()) {
                handler.post(this);
                return;
            }

            if (isShowing) {
                dialog.show();
            } else {
                dialog.dismiss();
                dismissDialog();
            }
        }
    }

    /**
     * Looks only at the names directly inside filesDir, not inside local_music, and returns true
     * at the first name that ends in ".mp3".
     */
    public static boolean hasMp3Files(Context context) {
        boolean hasMp3 = false;
        File dirFile = getFilesDirectory(context);
        String assetsPath = dirFile.getAbsolutePath();
        File assetsDir = new File(assetsPath);
        String[] files = assetsDir.list();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".mp3")) {
                    hasMp3 = true;
                    break;
                }
            }
        }
        return hasMp3;
    }

    /**
     * mkdir creates only the last path level, which is enough because filesDir already exists. The
     * absolute path is returned whether the folder was already there or was just created.
     */
    public static String getLocalMusicDir(Context context) {
        File folder = MusicLoader.getFilesDirectory(context);
        String folderPath = folder.getAbsolutePath();
        folder = new File(folderPath + File.separator + MusicLoader.localMusicDir);

        //create folder if not exist yet
        if (!folder.exists()) {
            folder.mkdir();
        }

        return folder.getAbsolutePath();
    }

}
