/*
 * Receiver that sets up automatic sync from the "automatic_sync" preference, read in seconds.
 * Before Lollipop it sets a repeating wall-clock alarm that broadcasts to SyncAlarm. From Lollipop
 * on it schedules periodic job 1 on SyncJobService, which needs any network. A zero interval
 * schedules nothing.
 */
package co.altetec.lifestrategy.helpers.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class SyncAlarmSetter extends BroadcastReceiver {
    public SyncAlarmSetter() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Stored as a string; Long.valueOf throws NumberFormatException for a non-numeric value.
        String syncInterval = sharedPreferences.getString("automatic_sync", "0");

        // Seconds to milliseconds: "3600" becomes 3,600,000 ms, an hourly sync.
        Long automaticSyncInterval = Long.valueOf(syncInterval)*1000;

        if (automaticSyncInterval != 0) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

                Intent myIntent = new Intent(context, SyncAlarm.class);

                Calendar calendar = Calendar.getInstance();
                // Only the hour is set to 9, so minutes and seconds stay as they are now. At 14:20
                // the first time is 09:20 today; at 07:30 it moves back a day, giving 09:30
                // yesterday. Either way the start is at or before the current time.
                if (calendar.get(Calendar.HOUR_OF_DAY) < 9) {
                    calendar.setTimeInMillis(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000);
                }

                calendar.set(Calendar.HOUR_OF_DAY, 9);

                long first = calendar.getTimeInMillis();

                // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
                // so setting the alarm again replaces the earlier repeating alarm instead of
                // adding one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC does not wake the device; a trigger that falls while it sleeps is delivered
                // at the next wake.
                alarmManager.setRepeating(AlarmManager.RTC, first, automaticSyncInterval, pendingIntent);

            } else {
                ComponentName serviceName = new ComponentName(context, SyncJobService.class);
                // Id 1 keeps this periodic job separate from SyncAlarm's one-off job 0; running
                // this again replaces the periodic job.
                JobInfo.Builder builder = new JobInfo.Builder(1, serviceName);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setPeriodic(automaticSyncInterval);
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(builder.build());

            }
        }
    }
}
