/*
 * Runs a foreground service whose worker thread, once a second, takes the entry at
 * SharedState.themeIndex from the static SharedState.themeItems list, advances the index and
 * executes that ThemeDownloadTask. The list and index are static shared state, read and written
 * here without locking, and work is queued by growing that list. onStartCommand posts the
 * notification and starts the worker; an empty list makes the worker call stopDownload, which ends
 * the thread and the service.
 */
package com.ralririx.bit.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralririx.bit.activity.MainActivity;
import com.ralririx.bit.data.ThemeDownloadTask;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.SharedState;

public class TheameDownloadService extends Service {

    Context context;
    /**
     * Loop flag checked by the worker before each pass; cleared by stopDownload and on the error
     * path.
     */
    boolean running = true;
    TheameDownloadThread worker = new TheameDownloadThread();

    /**
     * The interrupt wakes the worker from its one-second sleep, and the InterruptedException then
     * makes run return; the request-code-1 pending intent is cancelled, also at the AlarmManager,
     * before the service stops itself.
     */
    public void stopDownload() {
        worker.interrupt();
        running = false;
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        pintent.cancel();

        AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pintent);
        stopSelf();
    }

    class TheameDownloadThread extends Thread {
        @Override
        public void run() {
            while (running) {
                DebugLog.logDebug("SER", "Running...");
                try {
                    sleep(1000);
                    if (SharedState.themeItems != null) {
                        DebugLog.logDebug("MMM", "mAsynkListTheame.size() = "
                                + SharedState.themeItems.size());
                        DebugLog.logDebug("MMM", "Utils.TaskCountTheame = "
                                + SharedState.themeIndex);
                        // A negative index is pulled up to 0, e.g. -3 becomes 0, so dispatch
                        // starts again at the first item.
                        if (SharedState.themeIndex < 0)
                            SharedState.themeIndex = 0;

                        if (SharedState.themeItems.size() > SharedState.themeIndex
                                && SharedState.themeIndex > -1) {
                            // Trace with 3 items and index 1: item 1 runs and the index becomes 2,
                            // the next second item 2 runs and it becomes 3; then 3 > 3 fails and
                            // the list is not empty, so the loop idles until items are added or
                            // the list empties.
                            ThemeDownloadTask asyntask = SharedState.themeItems
                                    .get(SharedState.themeIndex);
                            SharedState.themeIndex++;
                            asyntask.execute();
                        } else if (SharedState.themeItems.size() == 0) {
                            // Resetting to 0 lets the next batch start from its first item.
                            SharedState.themeIndex = 0;
                            stopDownload();
                        }
                    }
                    continue;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // stopDownload interrupted the wait: only this loop ends
                    return;
                } catch (ExceptionInInitializerError e) {
                    e.printStackTrace();
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only after an error: stop the loop and end the process
                running = false;
                System.exit(0);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.logDebug("ddlj", "SERVICE");
        DebugLog.logDebug("gg11", "onCreate");
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug("gg11", "onDestroy");
        super.onDestroy();
        stopDownload();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug("gg11", "onStartCommand");

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(getApplicationContext(), MainActivity.class), 0);

        Notification notification = new Notification.Builder(getApplicationContext())
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true).setContentTitle("Title")
                .setContentText("Text").setContentIntent(contentIntent).build();

        startForeground(0, notification);

        // There is one Thread object per service instance, so only the first start command starts
        // it; a second start call would throw IllegalThreadStateException.
        if (worker.getState() == Thread.State.NEW) {
            worker.start();
        }

        // START_STICKY asks the system to recreate the service after killing it; the new instance
        // builds its own worker.
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DebugLog.logDebug("gg11", "onTaskRemoved");

        // Removing the task is only logged; nothing is stopped or scheduled here.
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
