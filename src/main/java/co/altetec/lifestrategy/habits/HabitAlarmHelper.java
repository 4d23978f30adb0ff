package co.altetec.lifestrategy.habits;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Schedules, cancels and encodes habit alarms; the habit id is the PendingIntent request code, so
 * one alarm exists per habit.
 */
public class HabitAlarmHelper {

	public static void setAlarm(Context context, int habitType, int encodedDays, String habit, int id, long timeStart, long timeEnd) {

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		//Create alarm intent, and pass parameters needed for notification message
		Intent intent = new Intent(context, HabitAlarm.class);
		intent.putExtra("title", habit);
		intent.putExtra("id", id);
		intent.putExtra("type", habitType);
		intent.putExtra("customDays", encodedDays);

		Calendar c = Calendar.getInstance();
		int era = c.get(Calendar.ERA);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(timeStart);
		String startTime = df.format(temp.getTime());

		long alarmTime;
		String details;

		int dayOfMonth = temp.get(Calendar.DAY_OF_MONTH);
		intent.putExtra("dayOfMonth", dayOfMonth);

		switch (habitType) {
		case 1:
			// Keeps the hour and minute of timeStart but moves the date to today before comparing
			// with now.
			temp.set(year, month, day);
			temp.set(Calendar.ERA, era);

			//If time is before current time, add a day onto the alarm
			if (temp.compareTo(c) == -1) {
				// Start time already passed today, so the alarm fires tomorrow at the same time.
				alarmTime = temp.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
			} else {
				alarmTime = temp.getTimeInMillis();
			}

			//Set details so that the repeat times are displayed for user information
			temp.setTimeInMillis(timeEnd);
			details = startTime + " - " + df.format(temp.getTime());
			break;
			
		case 2:
			//Set the alarm for the current date
			temp.set(year, month, day);
			temp.set(Calendar.ERA, era);

			//Set the next day on which we should alarm based on the current day and selected days
			int today = c.get(Calendar.DAY_OF_WEEK);
			int nextAlarmDay;
			// Only a single-day code maps to a weekday; any product of several primes falls
			// through to today.
			if (encodedDays == 2) {
				nextAlarmDay = Calendar.MONDAY;
			} else if (encodedDays == 3) {
				nextAlarmDay = Calendar.TUESDAY;
			} else if (encodedDays == 5) {
				nextAlarmDay = Calendar.WEDNESDAY;
			} else if (encodedDays == 7) {
				nextAlarmDay = Calendar.THURSDAY;
			} else if (encodedDays == 11) {
				nextAlarmDay = Calendar.FRIDAY;
			} else if (encodedDays == 13) {
				nextAlarmDay = Calendar.SATURDAY;
			} else if (encodedDays == 17) {
				nextAlarmDay = Calendar.SUNDAY;
			} else {
				nextAlarmDay = today;
			}

			//Calculate the number of days until the next alarm can go off, and schedule the alarm for that day of the week
			int daysToAlarm;
			if (nextAlarmDay == today) {
				daysToAlarm = 0;
			} else if (nextAlarmDay < today) {
				// Wraps across the week end. Example: today Friday (6), alarm Monday (2) gives 2 +
				// (7 - 6) = 3 days.
				daysToAlarm = nextAlarmDay + (7 - today);
			} else if (nextAlarmDay > today) {
				daysToAlarm = nextAlarmDay - today;
			} else {
				daysToAlarm = 0;
			}
			temp.add(Calendar.DAY_OF_MONTH, daysToAlarm);

			// Today's slot already passed, so push one full week ahead.
			if (temp.compareTo(c) == -1) {
				temp.add(Calendar.DAY_OF_MONTH, 7);
				alarmTime = temp.getTimeInMillis();
			} else {
				alarmTime = temp.getTimeInMillis();
			}

			//Set details so that the repeat times are displayed for user information
			temp.setTimeInMillis(timeEnd);
			details = startTime + " - " + df.format(temp.getTime());
			break;

		case 3:
			temp.set(Calendar.ERA, era);
			temp.set(Calendar.YEAR, year);

			// Holds a far-future value so alarmTime stays assigned when none of the month branches
			// below sets it.
			alarmTime = 7289586000000L;

			// The habit day may not exist in January or February, so the date is clamped to the
			// 28th.
			if (dayOfMonth > 28 && (month == Calendar.JANUARY || month == Calendar.FEBRUARY)) {

				if (month == Calendar.JANUARY) {	    //Set the month back to January, if it isn't already
					temp.set(Calendar.MONTH, month);
					if (temp.compareTo(c) == -1) {	    //If alarm is before current time, roll over one month and set date to Feb 28
						temp.set(Calendar.DAY_OF_MONTH, 28);
						temp.add(Calendar.MONTH, 1);
						alarmTime = temp.getTimeInMillis();
					} else {							//Set the date to original date
						alarmTime = temp.getTimeInMillis();
					}
				} else if (month == Calendar.FEBRUARY) {
					temp.set(Calendar.DAY_OF_MONTH, 28);
					temp.set(Calendar.MONTH, month);
					if (temp.compareTo(c) == -1) {	    //If alarm is before current time, roll over one month and set date to orig.
						temp.add(Calendar.MONTH, 1);
						temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						alarmTime = temp.getTimeInMillis();
					} else {							//Set the date to original date
						alarmTime = temp.getTimeInMillis();
					}
				}

			} else if (dayOfMonth == 31 && month != Calendar.JULY && month != Calendar.DECEMBER) {
				if (month == Calendar.APRIL || month == Calendar.JUNE || month == Calendar.SEPTEMBER || month == Calendar.NOVEMBER) {	//Current month has only 30 days
					temp.set(Calendar.DAY_OF_MONTH, 30);
					temp.set(Calendar.MONTH, month);
					if (temp.compareTo(c) == -1) {	    //If alarm is before current time, roll over one month and set date to orig.
						temp.add(Calendar.MONTH, 1);
						temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						alarmTime = temp.getTimeInMillis();
					} else {							//Set the date to original date
						alarmTime = temp.getTimeInMillis();
					}
				} else if (month == Calendar.MARCH || month == Calendar.MAY || month == Calendar.AUGUST || month == Calendar.OCTOBER) {
					temp.set(Calendar.MONTH, month);
					if (temp.compareTo(c) == -1) {	    //If alarm is before current time, roll over one month and set date to 30
						temp.set(Calendar.DAY_OF_MONTH, 30);
						temp.add(Calendar.MONTH, 1);
						alarmTime = temp.getTimeInMillis();
					} else {							//Set the date to original date
						alarmTime = temp.getTimeInMillis();
					}
				}

			} else {
				temp.set(Calendar.MONTH, month);
				if (temp.compareTo(c) == -1) {	    //If alarm is before current time, roll over one month
					temp.add(Calendar.MONTH, 1);
					alarmTime = temp.getTimeInMillis();
				} else {							//Set the date to original date
					alarmTime = temp.getTimeInMillis();
				}
			}

			//Set details so that the repeat times are displayed for user information
			String date = DateFormat.getDateFormat(context).format(temp.getTime());
			String time = DateFormat.getTimeFormat(context).format(temp.getTime());
			details = date + " " + time;
			break;

		case 4:
			temp.set(Calendar.ERA, era);
			temp.set(Calendar.YEAR, year);

			//Roll over this alarm to next year, if alarm is currently in the past
			if (temp.compareTo(c) == -1) {
				temp.add(Calendar.YEAR, 1);
				alarmTime = temp.getTimeInMillis();
			} else {
				alarmTime = temp.getTimeInMillis();
			}

			//Set details so that the repeat times are displayed for user information
			String date2 = DateFormat.getDateFormat(context).format(temp.getTime());
			String time2 = DateFormat.getTimeFormat(context).format(temp.getTime());
			details = date2 + " " + time2;
			break;

		default:
			// Unknown types are pushed to the year 2200 so they never fire in practice.
			temp.set(2200, month, day);
			temp.set(Calendar.ERA, era);
			alarmTime = temp.getTimeInMillis();

			details = "Wow...2200"; 

			break;
		}

		Log.d("type and id", habitType+"-"+id);
		intent.putExtra("details", details);
		intent.putExtra("alarmTime", alarmTime);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing alarm with the same id instead of
		// adding a second alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setExact exists only from API 19; before that set is already exact.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, sender);
		}
	}

	public static void cancelAlarm(Context context, int id) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, HabitAlarm.class);

		// Matches setAlarm's PendingIntent by class and request code; extras are not compared, so
		// none are needed to cancel.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(sender);
	}

	/**
	 * Encodes seven day flags as a product of primes, index 0 to 6 mapping to 2, 3, 5, 7, 11, 13,
	 * 17. Example: days 0 and 2 set gives 2 * 5 = 10; no days gives 1; all days gives 510510.
	 */
	public static int encodeDays(boolean[] days) {
		int result = 1;

		if (days[0]) {
			result *= 2;
		}
		if (days[1]) {
			result *= 3;
		}
		if (days[2]) {
			result *= 5;
		}
		if (days[3]) {
			result *= 7;
		}
		if (days[4]) {
			result *= 11;
		}
		if (days[5]) {
			result *= 13;
		}
		if (days[6]) {
			result *= 17;
		}

		return result;
	}

	/**
	 * Inverse of encodeDays by divisibility. An input of 0 is divisible by every prime, so it
	 * decodes as all seven days.
	 */
	public static boolean[] decodeDays(int customDays) {
		boolean[] decodedDays = new boolean[] {false, false, false, false, false, false, false};

		if (customDays % 2 == 0) {
			decodedDays[0] = true;
		}
		if (customDays % 3 == 0) {
			decodedDays[1] = true;
		}
		if (customDays % 5 == 0) {
			decodedDays[2] = true;
		}
		if (customDays % 7 == 0) {
			decodedDays[3] = true;
		}
		if (customDays % 11 == 0) {
			decodedDays[4] = true;
		}
		if (customDays % 13 == 0) {
			decodedDays[5] = true;
		}
		if (customDays % 17 == 0) {
			decodedDays[6] = true;
		}

		return decodedDays;
	}
}
