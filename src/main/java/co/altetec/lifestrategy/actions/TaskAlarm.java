/*
 * Receives the broadcasts that TaskAlarmSetter schedules and posts a notification. The title is
 * the action name and the text is the formatted due date and time. Tapping the notification opens
 * ActionsActivity, with its parent activities built under it as a back stack.
 */
package co.altetec.lifestrategy.actions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import co.altetec.lifestrategy.ActionsActivity;
import co.altetec.lifestrategy.R;

public class TaskAlarm extends BroadcastReceiver {

    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes this app's existing notifications before posting the new one.
        notificationManager.cancelAll();

        String title = intent.getStringExtra("title");
        String details = intent.getStringExtra("details");

        Log.d("alarmtask", title);

        Intent mainActivityIntent = new Intent(context, ActionsActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Adding the parent stack makes Back from the opened activity go to its declared parent
        // instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ActionsActivity.class);
        stackBuilder.addNextIntent(mainActivityIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, updated in place.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int notificationColor = context.getResources().getColor(R.color.primary_color);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "life_strategy")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setContentText(details)
                .setAutoCancel(true)
                .setTicker(title)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSound(alarmSound)
                .setColor(notificationColor)
                .setContentIntent(pendingIntent);

        // The fixed id 2 means each new alarm notification replaces the previous one.
        notificationManager.notify(2, builder.build());
    }
}
