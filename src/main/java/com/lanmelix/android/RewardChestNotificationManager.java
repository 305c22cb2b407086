/*
 * Posts a reminder notification that brings the user back into the app, from a WorkManager worker
 * that decides whether to post it. The worker skips the reminder when a process named after the
 * package is in the foreground. Otherwise it reads a last-open timestamp from the "usage_stats"
 * preferences and notifies only when at least twelve hours have passed. Nothing here writes that
 * timestamp or schedules the worker.
 */
package com.lanmelix.android;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

public final class RewardChestNotificationManager {

    public static void showRewardChestNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String channelId = "daily_usage_channel";

        // Notification channels exist only from Android 8.0. Creating an existing channel again
        // with the same id is harmless, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Reward Chest", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is required when targeting Android 12 and later. FLAG_UPDATE_CURRENT
        // refreshes any earlier PendingIntent that has request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle("Rucoy Online");
        builder.setContentText("Don't forget your Reward Chest!");
        // Auto-cancel the notification when tapped
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        // Because the id is fixed, each new posting replaces the earlier one instead of stacking.
        notificationManager.notify(1001, builder.build());
    }

    public static class DailyNotificationWorker extends Worker {
        public DailyNotificationWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        /**
         * Every path returns success, so WorkManager never retries a skipped run.
         */
        @Override
        public final ListenableWorker.Result doWork() {
            Context context = getApplicationContext();
            
            // 1. Check if the App is in the Foreground (Active)
            if (isAppRunning(context)) {
                return Result.success();
            }

            // 2. Check whether the app was opened within the last 12 hours
            SharedPreferences prefs = context.getSharedPreferences("usage_stats", Context.MODE_PRIVATE);
            // If no open was ever recorded, the default 0 makes the elapsed time huge, so the
            // reminder is posted.
            long lastOpenTs = prefs.getLong("last_open_ts", 0);

            long currentTs = System.currentTimeMillis();
            long twelveHoursMillis = java.util.concurrent.TimeUnit.HOURS.toMillis(12); // 12 Hours gap
            
            // For example, if the last open was at 08:00 and the run is at 18:00, 10 hours have
            // passed, which is less than 12, so nothing is posted.
            if (currentTs - lastOpenTs < twelveHoursMillis) {
                // Haven't been away for 12 hours, skip notification
                return Result.success();
            }

            // Triggered if the app has not been opened for >= 12 hours
            showRewardChestNotification(context);
            
            return Result.success();
        }

        private boolean isAppRunning(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                final String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Only the main process counts, because its name equals the package name. A
                    // visible but not foreground state does not match.
                    if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
