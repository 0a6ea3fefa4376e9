/*
 * Runs when a Scheduler request fires. It reads the ID and the two string-resource names from the
 * input Data and resolves them to text in the device's current locale. It then posts a
 * notification on Scheduler's channel that opens AppActivity when tapped. It returns success on
 * every run, so a daily request keeps repeating.
 */
package com.fentalix.mboss.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.fentalix.mboss.AppActivity;
import com.fentalix.mboss.R;

public class Worker extends androidx.work.Worker
{
    public Worker(Context context, WorkerParameters params)
    {
        super(context, params);
    }

    @Override
    public Result doWork()
    {
        Context context = this.getApplicationContext();

        Data inputData = this.getInputData();

        int id = inputData.getInt(Scheduler.DataIDKey, 0);

        String titleKey = inputData.getString(Scheduler.DataTitleKey);
        // Title and details arrive as resource names, not text, so each must name an existing
        // string resource: getIdentifier returns 0 for an unknown name, and getString(0) then
        // throws.
        int titleLocalizationKey = this.getApplicationContext().getResources().getIdentifier(titleKey, "string", context.getPackageName());

        String detailsKey =  inputData.getString(Scheduler.DataDetailsKey);
        int detailsLocalizationKey = this.getApplicationContext().getResources().getIdentifier(detailsKey, "string", context.getPackageName());

        Intent resultIntent = new Intent(this.getApplicationContext(), AppActivity.class);

        // Using the notification ID as the request code keeps one PendingIntent per ID;
        // FLAG_UPDATE_CURRENT refreshes an existing one instead of creating a second.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        );

        Notification notification = new NotificationCompat.Builder(context, Scheduler.getChannelID())
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentTitle(context.getString(titleLocalizationKey))
                .setContentText(context.getString(detailsLocalizationKey))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSound(Scheduler.getNotificationSoundUri())
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Posting with an ID that is already on screen replaces that notification.
        notificationManager.notify(id, notification);

        return Result.success();
    }
}
