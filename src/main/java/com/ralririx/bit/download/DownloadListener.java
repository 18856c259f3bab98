/*
 * Callbacks for a download that starts, makes progress, completes with a saved file path, or
 * fails.
 */
package com.ralririx.bit.download;

public interface DownloadListener {

    void onStart(String url);

    void onProgress(int index, String url, float progress);

    void onComplete(int index, String url, String file_path);

    void onFailure(String url);
}
