/*
 * Schedules local notifications through WorkManager: each request carries an ID, a title key and a
 * details key as input Data, and runs Worker, which builds and posts the notification. The
 * constructor registers the notification channel on API 26 and later, then obtains the
 * WorkManager. If WorkManager is not yet initialized, the IllegalStateException is swallowed and
 * the manager stays null. Every scheduling or reset call then returns without doing anything. All
 * requests are tagged with the channel ID, which lets resetAll cancel them together.
 */
package com.fentalix.mboss.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.fentalix.lib.system.ApplicationInfo;
import com.fentalix.mboss.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Scheduler
{
    /**
     * Input Data keys that Worker reads through these same constants; renaming a value changes
     * both sides at once.
     */
    public static final String DataIDKey = "id";
    public static final String DataTitleKey = "title";
    public static final String DataDetailsKey = "details";

    private WorkManager _manager;

    public Scheduler()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Activity activity = Cocos2dxHelper.getActivity();

            NotificationChannel channel = new NotificationChannel(getChannelID(), activity.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes audioAttr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            // The sound is set on the channel because on API 26 and later the channel's settings
            // decide the sound; Worker sets the same URI on the notification for older versions.
            channel.setSound(getNotificationSoundUri(), audioAttr);

            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

            try {
                this._manager = WorkManager.getInstance();
            }
            catch (IllegalStateException ex) {}
    }

    private Data createData(int id, String title, String details)
    {
        return new Data.Builder().putInt(DataIDKey, id).putString(DataTitleKey, title).putString(DataDetailsKey, details).build();
    }

    public static String getChannelID()
    {
        return ApplicationInfo.getName() + ".NotificationChannel";
    }

    public static Uri getNotificationSoundUri()
    {
        // Built from the raw resource's integer ID and shared by the channel and by Worker, so
        // both point at the same sound file.
        return Uri.parse("android.resource://" + ApplicationInfo.getName() + "/" + R.raw.notification_sound);
    }

    /**
     * Cancels every request this class has enqueued, one-time and daily alike, since all carry
     * this tag; notifications already posted are not removed.
     */
    public void resetAll()
    {
        if (this._manager != null)
            this._manager.cancelAllWorkByTag(this.getChannelID());
    }

    public void scheduleAfter(int id, String title, String details, double secondsFromNow)
    {
        if (this._manager == null)
            return;

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(Worker.class)
                .setInitialDelay((long) secondsFromNow, TimeUnit.SECONDS)
                .setInputData(this.createData(id, title, details))
                .addTag(this.getChannelID())
                .build();

        this._manager.enqueue(request);
    }

    public void scheduleAt(int id, String title, String details, double secondsUnixTime)
    {
        if (this._manager == null)
            return;

        final long now = System.currentTimeMillis() / 1000;

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(Worker.class)
                .setInitialDelay((long)secondsUnixTime - now, TimeUnit.SECONDS)
                .setInputData(this.createData(id, title, details))
                .addTag(this.getChannelID())
                .build();

        this._manager.enqueue(request);
    }

    public void scheduleEveryDay(int id, String title, String details, double secondsFromDayStart)
    {
        if (this._manager == null)
            return;

        // First runs at secondsFromDayStart past local midnight, today or tomorrow, then repeats once
        // a day with a 300,000 ms (5 minute) flex window at the end of each period.
        Calendar now = Calendar.getInstance();
        long secondsOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // In Java the inner remainder can be negative, so adding 86400 and taking the remainder
        // again keeps the delay in 0..86399. For example, at 20:00 (72000 s) with a 09:00 target
        // (32400 s), -39600 % 86400 is -39600, adding 86400 gives 46800, and that is 13 hours.
        long delay = (((long) secondsFromDayStart - secondsOfDay) % 86400 + 86400) % 86400;

        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(Worker.class,
                    1, TimeUnit.DAYS, 300 * 1000, TimeUnit.MILLISECONDS)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setInputData(this.createData(id, title, details))
                .addTag(this.getChannelID())
                .build();

        this._manager.enqueue(request);
    }
}
