/*
 * Runs when a habit alarm fires: posts a notification that opens HabitsActivity, then schedules
 * the same broadcast for the next occurrence. The incoming intent carries title, details, type,
 * customDays, dayOfMonth, id and alarmTime. All of them are copied into the next intent, with
 * details rewritten for monthly alarms and alarmTime advanced according to the repeat type. Each
 * firing schedules the next one, so repetition comes from this chain rather than from a repeating
 * alarm.
 */
package co.altetec.lifestrategy.habits;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateFormat;

import co.altetec.lifestrategy.HabitsActivity;
import co.altetec.lifestrategy.R;

import java.util.Calendar;

public class HabitAlarm extends BroadcastReceiver {

    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted before deciding whether to show the new
        // one.
        notificationManager.cancelAll();

        String title = intent.getStringExtra("title");
        String details = intent.getStringExtra("details");
        // Missing extras default to 1, so an intent without a type is handled as type 1.
        int type = intent.getIntExtra("type", 1);
        int customDays = intent.getIntExtra("customDays", 1);
        int dayOfMonth = intent.getIntExtra("dayOfMonth", 1);

        Intent intention = new Intent(context, HabitsActivity.class);
        intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The back stack is built from HabitsActivity's declared parents, so pressing back from
        // the opened screen follows the app hierarchy.
        stackBuilder.addParentStack(HabitsActivity.class);
        stackBuilder.addNextIntent(intention);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose contents are refreshed each time.
        PendingIntent alarmIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = context.getResources().getColor(R.color.primary_color);

        // Built once and posted at most once below, always under notification id 1, so each new
        // alarm replaces the last one shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setContentText(details)
                .setAutoCancel(true)
                .setTicker(title)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSound(notificationSound)
                .setColor(color)
                .setContentIntent(alarmIntent);

        //Don't show the alarm if the specific day is not selected
        switch (type) {
            // Only type 1 is filtered by the weekdays in customDays; every other type always
            // notifies.
            case 1:
                // As the cases below read it, index 0 is Monday through index 6 Sunday, while
                // Calendar numbers Sunday as 1; e.g. on a Wednesday only dayOfWeek[2] decides.
                boolean dayOfWeek[] = HabitAlarmHelper.decodeDays(customDays);
                Calendar calendar = Calendar.getInstance();
                switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY: //Sunday
                        if (dayOfWeek[6]) {
                            notificationManager.notify(1, mBuilder.build());
                        }
                        break;
                    case Calendar.MONDAY: //Monday
                        if (dayOfWeek[0]) {
                            notificationManager.notify(1, mBuilder.build());
                        }
                        break;
                    case Calendar.TUESDAY: //Tuesday
                        if (dayOfWeek[1]) {
                            notificationManager.notify(1, mBuilder.build());
                        }
                        break;
                    case Calendar.WEDNESDAY: //Wednesday
                        if (dayOfWeek[2]) {
                            notificationManager.notify(1, mBuilder.build());
                        }
                        break;
                    case Calendar.THURSDAY: //Thursday
                        if (dayOfWeek[3]) {
                            notificationManager.notify(1, mBuilder.build());
                        }
                        break;
                    case Calendar.FRIDAY: //Friday
                        if (dayOfWeek[4]) {
                            notificationManager.notify(1, mBuilder.build());
                        }
                        break;
                    case Calendar.SATURDAY: //Saturday
                        if (dayOfWeek[5]) {
                            notificationManager.notify(1, mBuilder.build());
                        }
                        break;
                }
                break;
            default:
                notificationManager.notify(1, mBuilder.build());
                break;
        }

        int id = intent.getIntExtra("id", 0);
        long alarmTime = intent.getLongExtra("alarmTime", 0);

        //Cycle the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A fresh intent for this receiver; every extra is copied because the next firing reads
        // them all again.
        Intent myIntent = new Intent(context, HabitAlarm.class);

        myIntent.putExtra("title", title);
        myIntent.putExtra("id", id);
        myIntent.putExtra("type", type);
        myIntent.putExtra("customDays", customDays);
        myIntent.putExtra("dayOfMonth", dayOfMonth);

        long newAlarmTime;

        Calendar myCalendar = Calendar.getInstance();
        // The next time is computed from the scheduled time rather than the present moment, so the
        // alarm keeps its clock time even when delivery was late.
        myCalendar.setTimeInMillis(alarmTime);

        switch (type) {
            case 1: //Every day
                // Daily repeat; weekday filtering happens when the alarm fires, not here.
                myCalendar.add(Calendar.DATE, 1);
                newAlarmTime = myCalendar.getTimeInMillis();
                break;
            case 2: //Every week
                myCalendar.add(Calendar.DATE, 7);
                newAlarmTime = myCalendar.getTimeInMillis();
                break;
            case 3: //Every month
                int month = myCalendar.get(Calendar.MONTH);
                // Traces: dayOfMonth 30 in January is set to the 28th, then moved a month to 28
                // February; dayOfMonth 31 in March becomes the 30th and then 30 April.
                if (dayOfMonth > 28 && month == Calendar.JANUARY) { //If the day of month is after the 28th and the next month is February, set to the 28th
                    myCalendar.set(Calendar.DAY_OF_MONTH, 28);
                    myCalendar.add(Calendar.MONTH, 1);
                    newAlarmTime = myCalendar.getTimeInMillis();
                } else if (dayOfMonth == 31 && (month == Calendar.MARCH || month == Calendar.MAY || month == Calendar.AUGUST || month == Calendar.OCTOBER)) { //If the day of month is 31 and the next month only has 30 days, set to the 30th day of month
                    myCalendar.set(Calendar.DAY_OF_MONTH, 30);
                    myCalendar.add(Calendar.MONTH, 1);
                    newAlarmTime = myCalendar.getTimeInMillis();
                } else {
                    // Otherwise the month advances first and the stored day is applied, e.g. 28
                    // February with dayOfMonth 31 moves to 28 March and then to 31 March.
                    myCalendar.add(Calendar.MONTH, 1);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    newAlarmTime = myCalendar.getTimeInMillis();
                }
                // For monthly alarms the next notification's text becomes the next date and time
                // in the user's formats; other types pass on the details they arrived with.
                java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
                details = dateFormat.format(myCalendar.getTime()) + " " + timeFormat.format(myCalendar.getTime());
                break;
            case 4: //Every year
                myCalendar.add(Calendar.YEAR, 1);
                newAlarmTime = myCalendar.getTimeInMillis();
                break;
            default: //One time
                // A one-time alarm is rescheduled 200 years ahead.
                myCalendar.add(Calendar.YEAR, 200);
                newAlarmTime = myCalendar.getTimeInMillis();
                break;
        }

        myIntent.putExtra("alarmTime", newAlarmTime);
        myIntent.putExtra("details", details);

        // The habit id is the request code, so with FLAG_UPDATE_CURRENT each habit keeps one
        // pending alarm whose extras are replaced on every reschedule.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From KitKat on, set() may be deferred by the system, so setExact is used to fire at the
        // computed time; RTC_WAKEUP wakes the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, newAlarmTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, newAlarmTime, pendingIntent);
        }

    }
}
