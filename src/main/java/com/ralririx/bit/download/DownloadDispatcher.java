/*
 * Relays download events to at most one DownloadListener, held in a package-visible field. Every
 * dispatch method checks for null first, so events sent before setListener, or after it is given
 * null, are silently dropped.
 */
package com.ralririx.bit.download;

public class DownloadDispatcher {

    DownloadListener listener;

    public void dispatchStart(String uri) {
        if (listener != null) {
            listener.onStart(uri);
        }
    }

    public void dispatchProgress(int idx, String uri, float progress) {
        if (listener != null) {
            listener.onProgress(idx, uri, progress);
        }
    }

    public void dispatchComplete(int idx, String uri, String filepath) {
        if (listener != null) {
            listener.onComplete(idx, uri, filepath);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void dispatchFailure(String url) {
        if (listener != null) {
            listener.onFailure(url);
        }
    }
}
