/*
 * Checks under Robolectric that launching AppActivity sets up the reminder channel. It also checks
 * that Scheduler posts notifications when their time comes, whether that time is given as a delay,
 * as an absolute time in epoch seconds or as a daily time of day. Each test schedules through a
 * fresh Scheduler, advances the main looper with idleFor and counts what the shadow notification
 * manager has posted.
 */
package com.fentalix.mboss.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.fentalix.mboss.AppActivity;
import com.fentalix.mboss.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    /**
     * The real manager serves channel lookups and cancelAll, while its shadow lists what has been
     * posted.
     */
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private Scheduler scheduler;

    @Before
    public void launch()
    {
        Robolectric.buildActivity(AppActivity.class).setup();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        scheduler = new Scheduler();
    }

    /**
     * Advancing the main looper's clock is what lets delayed scheduled work run in these tests.
     */
    private static void idleFor(Duration duration)
    {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void schedulerCreatesTheChannel()
    {
        // The lookup relies on launch() having already run, so the channel exists before anything
        // is scheduled in this test.
        NotificationChannel channel = manager.getNotificationChannel("com.fentalix.mboss.NotificationChannel");

        assertEquals("Reminders", channel.getName().toString());
        assertEquals("android.resource://com.fentalix.mboss/2131820545", channel.getSound().toString());
    }

    @Test
    public void workerPostsTheScheduledNotification()
    {
        // A delay of 60.9 seconds is not yet due after 59 seconds but is due after 61. The keys
        // passed as title and details reach the notification as the texts checked below.
        scheduler.scheduleAfter(7, "notification_title", "notification_details", 60.9);
        idleFor(Duration.ofSeconds(59));
        assertEquals(0, notifications.size());
        idleFor(Duration.ofSeconds(2));

        Notification notification = notifications.getNotification(7);
        assertEquals(Scheduler.getChannelID(), notification.getChannelId());
        assertEquals("Your character is waiting", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and keep playing.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notifications_icon, notification.getSmallIcon().getResId());
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void scheduleAtWaitsUntilItsTime()
    {
        // scheduleAt takes epoch seconds, so this targets 120 seconds from now: nothing is posted
        // after 110 seconds and one notification after 130.
        scheduler.scheduleAt(3, "notification_title", "notification_details", System.currentTimeMillis() / 1000 + 120);
        idleFor(Duration.ofSeconds(110));
        assertEquals(0, notifications.size());
        idleFor(Duration.ofSeconds(20));
        assertEquals(1, notifications.size());
    }

    @Test
    public void scheduleEveryDayRepeatsAtItsTimeOfDayUntilResetAll()
    {
        Calendar now = Calendar.getInstance();
        // Computes the seconds since midnight one hour from now, wrapped past midnight. For
        // example, at 23:30:00 this gives 84600 + 3600 = 88200, and 88200 modulo 86400 = 1800,
        // which is 00:30.
        int inAnHour = (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) + 3600) % (24 * 3600);
        scheduler.scheduleEveryDay(5, "notification_title", "notification_details", inAnHour);
        idleFor(Duration.ofMinutes(59));
        assertEquals(0, notifications.size());
        idleFor(Duration.ofMinutes(2));
        assertEquals(1, notifications.size());

        // Clearing what is shown and then waiting a full day brings the notification back, which
        // shows that the daily schedule repeats.
        manager.cancelAll();
        idleFor(Duration.ofDays(1));
        assertEquals(1, notifications.size());

        manager.cancelAll();
        scheduler.scheduleAfter(6, "notification_title", "notification_details", 10);
        // resetAll drops both the daily schedule and the pending one-off, so two days pass with
        // nothing posted.
        scheduler.resetAll();
        idleFor(Duration.ofDays(2));
        assertEquals(0, notifications.size());
    }
}
