/*
 * Robolectric tests that start MainActivity and then run the reminder worker, either through the
 * WorkManager test driver or by calling it directly. The tests share state through the real
 * "usage_stats" preferences file and a faked list of running processes. The helpers rewrite both
 * before the worker runs, so each case controls when the last open was and whether the app looks
 * foregrounded. open() must set up the test WorkManager before the activity starts.
 */
package com.lanmelix.android;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("usage_stats", 0);

    @Test
    public void openingTheAppRecordsTheOpenAndSchedulesTheReminder() throws Exception {
        long before = System.currentTimeMillis();
        open();
        long lastOpen = prefs.getLong("last_open_ts", 0);
        // The stored time must fall between the moment before the open and now.
        assertTrue(lastOpen >= before && lastOpen <= System.currentTimeMillis());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled().getState());
    }

    @Test
    public void theScheduledWorkRemindsAfterTwelveHoursInTheBackground() throws Exception {
        open();
        // A cached importance makes the app look like it is in the background to the worker's
        // process check.
        setAppProcess(IMPORTANCE_CACHED);
        openedHoursAgo(12);
        // Marking the period as met runs the work now instead of a day later, so the notification
        // exists by the next line.
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(scheduled().getId());

        // The worker's notification is looked up by its id, 1001.
        Notification notification = shadowOf(notifications()).getNotification(1001);
        assertEquals("daily_usage_channel", notification.getChannelId());
        assertEquals("Don't forget your Reward Chest!", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification must launch MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theWorkerSkipsARecentOpenAndTheForeground() {
        setAppProcess(IMPORTANCE_CACHED);
        // At 11 hours the worker skips the reminder, while 12 hours (previous test) posts it.
        openedHoursAgo(11);
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // At 13 hours the open is old enough, but a foreground process still suppresses the
        // reminder.
        setAppProcess(IMPORTANCE_FOREGROUND);
        openedHoursAgo(13);
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // Both skipped runs report success yet post nothing.
        assertNull(shadowOf(notifications()).getNotification(1001));
    }

    private void open() {
        // This has to run before setup because onStart calls WorkManager.getInstance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private WorkInfo scheduled() throws Exception {
        // The unique name together with KEEP leaves a single entry, so index 0 is the scheduled
        // request.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("daily_reward_chest").get().get(0);
    }

    private ListenableWorker.Result runWorker() {
        // Calling doWork with an executor that runs on the calling thread bypasses scheduling
        // entirely, so these cases need no open().
        return TestWorkerBuilder.from(app, RewardChestNotificationManager.DailyNotificationWorker.class, Runnable::run)
                .build().doWork();
    }

    private void openedHoursAgo(long hours) {
        // The write is committed synchronously so the worker sees it when it runs right after.
        prefs.edit().putLong("last_open_ts", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours)).commit();
    }

    private void setAppProcess(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The process entry is matched to the app by package name.
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }
}
