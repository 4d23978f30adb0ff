/*
 * When its broadcast arrives, reads every action with an alarm code. For each one not yet due it
 * schedules an exact wake-up alarm, moved earlier by that code, which delivers to TaskAlarm with
 * the action's name and formatted due time. Each PendingIntent uses the action id as request code,
 * so a reschedule replaces the earlier alarm and ActionFragment.deleteAction can cancel it.
 */
package co.altetec.lifestrategy.actions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TaskAlarmSetter extends BroadcastReceiver {

    ActionDao actionDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        actionDao = new ActionDao(context);
        actionDao.openDatabase();

        ArrayList<ActionItem> actionItems = actionDao.getAlarmedActions();
        // The database is closed straight after reading, since only the returned list is used from
        // here on.
        actionDao.closeDatabase();

        if(actionItems.size() != 0) {
            for (int i = 0; i < actionItems.size(); i++) {
                long date = actionItems.get(i).getDate();

                Calendar currentDate = Calendar.getInstance();
                Calendar alarmDate = Calendar.getInstance();

                alarmDate.setTimeInMillis(date);
                // Seconds are zeroed so the alarm fires at the start of its minute, and
                // milliseconds are kept: 10:30:45.200 becomes 10:30:00.200.
                alarmDate.set(Calendar.SECOND, 0);

                // Skips only due dates before now. If the due date is ahead but the offset time
                // has passed, the alarm is still set, and AlarmManager fires a past trigger time
                // right away.
                if (alarmDate.compareTo(currentDate) != -1) {
                    int id = (int) actionItems.get(i).getId();
                    long alarmTime;
                    int alarm = (int) actionItems.get(i).getAlarm();
                    // Code 1 fires at the due time, 2 fires 300000 ms (five minutes) early, 3
                    // fires 3600000 ms (one hour) early, and 4 fires 86400000 ms (one day) early.
                    // Any other code fires at the due time. Each product fits in an int.
                    switch (alarm) {
                        case 1:
                            alarmTime = alarmDate.getTimeInMillis();
                            break;
                        case 2:
                            alarmTime = alarmDate.getTimeInMillis() - (1000 * 60 * 5);
                            break;
                        case 3:
                            alarmTime = alarmDate.getTimeInMillis() - (1000 * 60 * 60);
                            break;
                        case 4:
                            alarmTime = alarmDate.getTimeInMillis() - (1000 * 60 * 60 * 24);
                            break;
                        default:
                            alarmTime = alarmDate.getTimeInMillis();
                    }

                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(context, TaskAlarm.class);
                    alarmIntent.putExtra("title", actionItems.get(i).getName());

                    // These formats follow the device's locale and its 12 or 24 hour setting.
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

                    String dateText = dateFormat.format(alarmDate.getTime());
                    String timeText = timeFormat.format(alarmDate.getTime());

                    String details = dateText + " " + timeText;

                    alarmIntent.putExtra("details", details);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same action id, so the title and time stay current.
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // setExact exists only from KitKat on. Before that, set was already exact.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
                    } else {
                        am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
                    }
                }
            }
        }
    }
}
