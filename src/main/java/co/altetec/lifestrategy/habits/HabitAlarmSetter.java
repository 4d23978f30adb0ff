/*
 * Reads every habit returned by getAlarmHabits and passes its type, custom days, title, id and
 * start and end times to HabitAlarmHelper.setAlarm. The database is closed before any alarm is
 * set.
 */
package co.altetec.lifestrategy.habits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class HabitAlarmSetter extends BroadcastReceiver {

    HabitRepository database;

    @Override
    public void onReceive(Context context, Intent intent) {
        database = new HabitRepository(context);
        database.openDatabase();

        ArrayList<HabitData> habits = database.getAlarmHabits();
        database.closeDatabase();

        if (habits.size() != 0) {
            for (int i = 0; i < habits.size(); i++) {
                String title = habits.get(i).getHabit();
                // Type and id are cast to int because setAlarm takes them as int.
                HabitAlarmHelper.setAlarm(context, (int) habits.get(i).getType(), habits.get(i).getCustomDays(), title, (int) habits.get(i).getId(), habits.get(i).getTimeStart(), habits.get(i).getTimeEnd());
            }
        }

    }
}
