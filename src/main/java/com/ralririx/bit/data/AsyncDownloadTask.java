package com.ralririx.bit.data;

import android.os.AsyncTask;

/**
 * AsyncTask base of the download tasks: the framework callbacks are forwarded to the *2 hooks.
 */
public abstract class AsyncDownloadTask extends AsyncTask<Void, Object, Object> {

    protected void onPreExecute2() {
    }

    protected abstract Object doInBackground2(Object[] params);

    protected void onProgressUpdate2(Object[] values) {
    }

    protected void onPostExecute2(Object result) {
    }

    @Override
    protected final void onPreExecute() {
        onPreExecute2();
    }

    @Override
    protected final Object doInBackground(Void... params) {
        return doInBackground2(params);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        onProgressUpdate2(values);
    }

    @Override
    protected final void onPostExecute(Object result) {
        onPostExecute2(result);
    }

    protected final void publishProgress2(Object... v) {
        publishProgress(v);
    }

    public final boolean cancel2(boolean mayInterruptIfRunning) {
        return cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled2() {
        return isCancelled();
    }

    /**
     * Runs on the thread pool, so a long download does not hold the serial queue; onPreExecute2
     * runs on the calling thread.
     */
    public final AsyncTask<Void, Object, Object> execute() {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
