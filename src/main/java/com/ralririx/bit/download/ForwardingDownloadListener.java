/*
 * Implements DownloadListener by passing each callback, with its arguments unchanged, to an
 * optional ForwardTarget; while no target is set, events are dropped.
 */
package com.ralririx.bit.download;

public class ForwardingDownloadListener implements DownloadListener {

    ForwardTarget target;

    @Override
    public void onStart(String url) {
        if (target != null) {
            target.onStart(url);
        }
    }

    @Override
    public void onProgress(int index, String url, float progress) {
        if (target != null) {
            target.onProgress(index, url, progress);
        }
    }

    @Override
    public void onComplete(int cat_idx, String url, String path) {
        if (target != null) {
            target.onComplete(cat_idx, url, path);
        }
    }

    @Override
    public void onFailure(String url) {
        if (target != null) {
            target.onFailure(url);
        }
    }

    /**
     * Despite its name this takes the ForwardTarget; passing null stops forwarding.
     */
    public void setListener(ForwardTarget target) {
        this.target = target;
    }

    /**
     * Mirrors DownloadListener's four callbacks, so a receiver can get forwarded events without
     * implementing DownloadListener.
     */
    public interface ForwardTarget {

        void onStart(String url);

        void onProgress(int index, String url, float progress);

        void onComplete(int index, String url, String path);

        void onFailure(String url);
    }
}
