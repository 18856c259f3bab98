package com.ralririx.bit.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.ralririx.bit.activity.OnlineMusicActivity;
import com.ralririx.bit.audio.MusicEntry;
import com.ralririx.bit.audio.UrlPreferences;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.SharedState;

/**
 * Foreground service that drains SharedState.clipInfos one entry per second, handing each entry's
 * fields to its source task; START_STICKY asks the system to recreate it after it is killed.
 */
public class FileDownloadService extends Service {

    Context context;
    boolean running = true;
    FileDownloadThread worker = new FileDownloadThread();
    UrlPreferences downloadManager;

    public void stopDownload() {
        worker.interrupt();
        running = false;
        // The same service intent as the restart alarm's in onTaskRemoved, so this cancels it.
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setPackage(getPackageName());
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        pintent.cancel();

        AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pintent);
        stopSelf();
    }

    class FileDownloadThread extends Thread {
        @Override
        public void run() {
            // running is written by stopDownload on the service thread and read here without
            // volatile, so this loop is not guaranteed to see the change; the interrupt is what
            // reliably wakes the sleep.
            while (running) {
                DebugLog.logDebug("SER", "Running...");
                try {
                    sleep(1000);

                    if (SharedState.clipInfos != null) {
                        DebugLog.logDebug("MMM", "mAsynkList.size() = "
                                + SharedState.clipInfos.size());
                        // clipIndex counts the entries started, so each entry is started at most
                        // once; a finished download removes its entry and decrements clipIndex.
                        if (SharedState.clipInfos.size() > SharedState.clipIndex) {
                            MusicEntry entry = SharedState.clipInfos
                                    .get(SharedState.clipIndex);
                            SharedState.clipIndex++;
                            // Arguments go as strings in the order soundUrl, displayName, position,
                            // fileSize; fileSize is turned into text by concatenation,
                            // e.g. 42 becomes "42".
                            entry.source.execute(new String[]{entry.soundUrl, entry.displayName, entry.position, "" + entry.fileSize});
                        } else if (SharedState.clipInfos.size() == 0) {
                            SharedState.clipIndex = 0;
                            stopDownload();
                        }
                    }
                    // Every successful pass loops back here, so the code below runs only when
                    // something was thrown.
                    continue;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExceptionInInitializerError e) {
                    e.printStackTrace();
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only after an error or an interrupt: stop the loop and the service; the
                // rest of the app goes on, and entries still queued wait for the next start.
                running = false;
                stopSelf();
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
        downloadManager = new UrlPreferences(context);
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug("gg11", "onDestroy");
        super.onDestroy();
        // The worker ends with the service, so a recreated service's worker is the only one.
        worker.interrupt();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug("gg11", "onStartCommand");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(getApplicationContext(), OnlineMusicActivity.class), 0);

        // From Android 8 a foreground notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "downloads")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true).setContentTitle("Title")
                .setContentText("Text").setContentIntent(contentIntent).build();

        // A non-zero id posts the notification and keeps the service in the foreground.
        startForeground(1, notification);

        // A Thread can be started only once; repeated start commands reuse the running worker
        // instead of throwing IllegalThreadStateException.
        if (worker.getState() == Thread.State.NEW) {
            worker.start();
        }
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DebugLog.logDebug("gg11", "onTaskRemoved");
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setPackage(getPackageName());
        // onTaskRemoved schedules a one-shot alarm that starts this service again about one second
        // after the task is swiped away.
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, intent,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent service) {
        return super.stopService(service);
    }
}
