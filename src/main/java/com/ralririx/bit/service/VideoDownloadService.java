/*
 * Runs queued video downloads from a foreground service: onStartCommand posts the notification and
 * starts the worker once, and the worker reads and advances SharedState.videoTasks and
 * SharedState.clipItemIndex, static state shared with the rest of the app, without locking. An
 * empty list makes the worker reset the index and call stopDownload, which interrupts the worker
 * and stops the service; onDestroy also calls stopDownload, so the worker ends with the service.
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
import com.ralririx.bit.data.SongDownloadTask;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.SharedState;

/**
 * Same polling scheme, walking SharedState.videoTasks with clipItemIndex and executing each
 * SongDownloadTask once, one per second.
 */
public class VideoDownloadService extends Service {

    Context context;
    /**
     * Read at the top of every pass; set false by stopDownload and by the error path.
     */
    boolean running = true;
    VideoDownloadThread worker = new VideoDownloadThread();

    /**
     * Interrupting while the worker sleeps raises InterruptedException there, whose handler
     * returns from run; clearing running also ends the loop at its next check. The pending intent
     * with request code 1 is then cancelled at the AlarmManager, and the service stops itself.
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

    class VideoDownloadThread extends Thread {
        @Override
        public void run() {
            while (running) {
                DebugLog.logDebug("SER", "Running...");
                try {
                    sleep(1000);
                    if (SharedState.videoTasks != null) {
                        DebugLog.logDebug("MMM", "mAsynkListVideo.size() = "
                                + SharedState.videoTasks.size());
                        DebugLog.logDebug("MMM", "Utils.TaskCountVideo = "
                                + SharedState.clipItemIndex);

                        // Clamping means an index of, say, -1 resumes dispatch at the first task.
                        if (SharedState.clipItemIndex < 0)
                            SharedState.clipItemIndex = 0;

                        if (SharedState.videoTasks.size() > SharedState.clipItemIndex
                                && SharedState.clipItemIndex > -1) {
                            // Each pass starts at most one task: with 2 tasks and index 0, task 0
                            // runs and the index becomes 1, task 1 runs one second later, and from
                            // then on 2 > 2 fails and the loop waits.
                            SongDownloadTask asyntask = SharedState.videoTasks
                                    .get(SharedState.clipItemIndex);
                            SharedState.clipItemIndex++;
                            asyntask.execute();
                        } else if (SharedState.videoTasks.size() == 0) {
                            // Only an empty list stops the service; tasks that were all started
                            // but are still in the list keep the worker polling.
                            SharedState.clipItemIndex = 0;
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
        // Routing destruction through stopDownload ends the worker's loop, so a service recreated
        // later runs its own worker alone.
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

        // A thread that has ended cannot be started again, so this instance runs its worker at
        // most once.
        if (worker.getState() == Thread.State.NEW) {
            worker.start();
        }
        // START_STICKY asks the system to recreate a killed service and call onStartCommand again.
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DebugLog.logDebug("gg11", "onTaskRemoved");

        // Nothing beyond logging happens when the task is removed.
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
