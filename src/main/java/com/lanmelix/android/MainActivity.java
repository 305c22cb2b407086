/*
 * Each onStart stamps the current time into private preferences and enqueues a once-a-day worker
 * under a unique name. The KEEP policy makes later starts leave an already-scheduled request in
 * place instead of restarting its period.
 */
package com.lanmelix.android;

import android.app.Activity;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/** The launcher: records each open and schedules the daily reward-chest reminder. */
public class MainActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        // The worker reads this timestamp to judge how long ago the app was opened.
        getSharedPreferences("usage_stats", MODE_PRIVATE).edit()
                .putLong("last_open_ts", System.currentTimeMillis()).apply();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("daily_reward_chest",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(RewardChestNotificationManager.DailyNotificationWorker.class,
                        1, TimeUnit.DAYS).build());
    }
}
