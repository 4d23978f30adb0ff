/*
 * Reads and writes the habits and habit_tracking tables through the database field of DataHelper,
 * whose shared methods use the table and column names the constructor sets. Each query builds
 * HabitData or HabitTracking objects from a cursor with a mapper that matches that query's column
 * order. Types 1 and 2 are daily and weekly habits whose days are kept as a product of primes, the
 * way HabitAlarmHelper.encodeDays builds them. Type 3 is matched by day of month and type 4 by day
 * and month. Deleting trackings also records each removed row in deleted_rows.
 */
package co.altetec.lifestrategy.habits;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import co.altetec.lifestrategy.helpers.AppDatabaseHelper;
import co.altetec.lifestrategy.helpers.DataHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class HabitRepository extends DataHelper {

	/**
	 * Names the tables and columns that DataHelper's shared methods work on for habits.
	 */
	public HabitRepository(Context context) {
		itemTable = "habits";
		categoryTable = "habit_types";
		categoryColumn = "type";
		orderColumn = "";						//Not used in this repository
		linkTable = "goal_habits";
		linkColumn = "habit_id";

		dbHelper = new AppDatabaseHelper(context);
	}

	public ArrayList<HabitData> getHabitsByType(long type) {
		ArrayList<HabitData> habits = new ArrayList<HabitData>();

		String[] allColumns = {BaseColumns._ID, "habit", "type", "time_start", "time_end", "highlight", "alarm", "custom_days", "details"};
		String where = categoryColumn + " = " + type;

		//Decide how list should be sorted and run the query
		boolean dateIrrelevant = (type == 3) | (type == 1);
		boolean rowIrrelevant = type == 4;
		String sortOrder = "";
		if (dateIrrelevant | rowIrrelevant) {
			sortOrder = "highlight, time_start";
		} else {
			sortOrder = "highlight, custom_days, time_start";
		}

		Cursor cursor = database.query(itemTable, allColumns, where, null, null, null, sortOrder);

		//For each habit saved to database, create a new object with its data and add it to an ArrayList
		cursor.moveToFirst();
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop never
		// runs and an empty list is returned.
		while (!cursor.isAfterLast()) {
			HabitData habit = cursorToHabit(cursor);
			habits.add(habit);
			cursor.moveToNext();
		}

		cursor.close();

		return habits;
	}

	public ArrayList<HabitData> getActiveHabits(long fromDate) {
		ArrayList<HabitData> habits = new ArrayList<HabitData>();

		String[] columns = {BaseColumns._ID, "habit", "custom_days"};
		// Only daily and weekly habits created on or before fromDate, ordered by name; each object
		// gets only id, name and custom days.
		String where = "(type = 1 OR type = 2) AND (created_time <= "+fromDate+")";

		Cursor cursor = database.query(itemTable, columns, where, null, null, null, "habit");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HabitData habit = new HabitData();
			habit.setId(cursor.getLong(0));
			habit.setHabit(cursor.getString(1));
			habit.setCustomDays(cursor.getInt(2));

			habits.add(habit);
			cursor.moveToNext();
		}
		cursor.close();

		return habits;
	}

	/**
	 * The column indexes follow the allColumns order in getHabitsByType, so reordering that array
	 * means changing these reads too.
	 */
	private HabitData cursorToHabit(Cursor cursor) {
		HabitData habit = new HabitData();

		habit.setId(cursor.getLong(0));						//_id
		habit.setHabit(cursor.getString(1));				//habit
		habit.setType(cursor.getLong(2));					//type
		habit.setTimeStart(cursor.getLong(3));				//time_start
		habit.setTimeEnd(cursor.getLong(4));				//time_end
		habit.setHighlight(cursor.getLong(5));				//highlight
		habit.setAlarm(cursor.getLong(6));					//alarm
		habit.setCustomDays(cursor.getInt(7));				//custom_days
		habit.setDetails(cursor.getString(8));				//details

		return habit;
	}


	/**
	 * Reads every habit and filters in Java by type. Example: custom_days 10 (2 × 5) on a
	 * Wednesday gives 10 % 5 == 0, so the habit is due; on a Tuesday 10 % 3 is 1, so it is not.
	 * Monthly habits are due when today's day of month equals that of time_start, yearly ones when
	 * the month matches too, and any other type is never added.
	 */
	public ArrayList<HabitData> getHabitsDueOn(long date) {
		ArrayList<HabitData> dueHabits = new ArrayList<HabitData>();

		String[] columns = {BaseColumns._ID, "habit", "type", "time_start", "custom_days"} ;

		Cursor cursor = database.query(itemTable, columns, null, null, null, null, "habit");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Calendar todaysDate = Calendar.getInstance();
			todaysDate.setTimeInMillis(date);

			Calendar habitDate = Calendar.getInstance();

			boolean isWeeklyOrDaily = (cursor.getLong(2) == 1) | cursor.getLong(2) == 2;
			if (isWeeklyOrDaily) {
				int customDays = cursor.getInt(4);
				// All seven days are set, so the weekday is not checked.
				if (customDays == 510510) {
					dueHabits.add(cursorToDueHabit(cursor));
				} else {
					int dayOfWeek = todaysDate.get(Calendar.DAY_OF_WEEK);
					if (dayOfWeek == Calendar.MONDAY) {								//Monday = 2, product of all days = 510510
						if (customDays % 2 == 0) {
							dueHabits.add(cursorToDueHabit(cursor));
						}
					} else if (dayOfWeek == Calendar.TUESDAY) {						//Tuesday = 3, product of all days = 510510
						if (customDays % 3 == 0) {
							dueHabits.add(cursorToDueHabit(cursor));
						}
					} else if (dayOfWeek == Calendar.WEDNESDAY) {					//Wednesday = 5, product of all days = 510510
						if (customDays % 5 == 0) {
							dueHabits.add(cursorToDueHabit(cursor));
						}
					} else if (dayOfWeek == Calendar.THURSDAY) {					//Thursday = 7, product of all days = 510510
						if (customDays % 7 == 0) {
							dueHabits.add(cursorToDueHabit(cursor));
						}
					} else if (dayOfWeek == Calendar.FRIDAY) {						//Friday = 11, product of all days = 510510
						if (customDays % 11 == 0) {
							dueHabits.add(cursorToDueHabit(cursor));
						}
					} else if (dayOfWeek == Calendar.SATURDAY) {					//Saturday = 13, product of all days = 510510
						if (customDays % 13 == 0) {
							dueHabits.add(cursorToDueHabit(cursor));
						}
					} else if (dayOfWeek == Calendar.SUNDAY) {						//Sunday = 17, product of all days = 510510
						if (customDays % 17 == 0) {
							dueHabits.add(cursorToDueHabit(cursor));
						}
					}
				}
			} else if (cursor.getLong(2) == 3) {		    //monthly
				habitDate.setTimeInMillis(cursor.getLong(3));
				if (todaysDate.get(Calendar.DAY_OF_MONTH) == habitDate.get(Calendar.DAY_OF_MONTH)) {
					dueHabits.add(cursorToDueHabit(cursor));
				}
			} else if (cursor.getLong(2) == 4) {		    //yearly
				habitDate.setTimeInMillis(cursor.getLong(3));
				if (todaysDate.get(Calendar.DAY_OF_MONTH) == habitDate.get(Calendar.DAY_OF_MONTH) && todaysDate.get(Calendar.MONTH) == habitDate.get(Calendar.MONTH)) {
					dueHabits.add(cursorToDueHabit(cursor));
				}
			}

			cursor.moveToNext();
		}

		cursor.close();

		return dueHabits;
	}

	/**
	 * Reads the five columns getHabitsDueOn selects, in that order; time_end, highlight, alarm and
	 * details stay unset.
	 */
	private HabitData cursorToDueHabit(Cursor cursor) {
		HabitData habit = new HabitData();

		habit.setId(cursor.getLong(0));
		habit.setHabit(cursor.getString(1));
		habit.setType(cursor.getLong(2));
		habit.setTimeStart(cursor.getLong(3));
		habit.setCustomDays(cursor.getInt(4));

		return habit;
	}

	/**
	 * The id must exist: with no matching row, moveToFirst finds nothing and the first getLong
	 * throws. The column order here differs from cursorToHabit, with details third, so this method
	 * reads the columns itself.
	 */
	public HabitData getHabit(long id) {
		HabitData result = new HabitData();

		String[] columns = new String[] {BaseColumns._ID, "habit", "details", "type", "time_start", "time_end", "highlight", "alarm", "custom_days" };
		String where = "_id" + " = " + id;

		Cursor cursor = database.query(itemTable, columns, where, null, null, null, null);

		cursor.moveToFirst();
		result.setId(cursor.getLong(0));
		result.setHabit(cursor.getString(1));
		result.setDetails(cursor.getString(2));
		result.setType(cursor.getInt(3));
		result.setTimeStart(cursor.getLong(4));
		result.setTimeEnd(cursor.getLong(5));
		result.setHighlight(cursor.getLong(6));
		result.setAlarm(cursor.getLong(7));
		result.setCustomDays(cursor.getInt(8));
		cursor.close();

		return result;
	}

	/**
	 * Returns the habits whose alarm flag is 1, the value toggleAlarm writes when it switches an
	 * alarm on, with the fields HabitAlarmHelper.setAlarm takes.
	 */
	public ArrayList<HabitData> getAlarmHabits() {
		ArrayList<HabitData> alarmHabits = new ArrayList<HabitData>();

		String[] columns = {BaseColumns._ID, "habit", "time_start", "time_end", "type", "custom_days"};
		String where = "alarm = 1";

		Cursor cursor = database.query(itemTable, columns, where, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HabitData habit = cursorToAlarmHabit(cursor);
			alarmHabits.add(habit);

			cursor.moveToNext();
		}

		cursor.close();

		return alarmHabits;
	}

	private HabitData cursorToAlarmHabit(Cursor cursor) {
		HabitData habit = new HabitData();

		habit.setId(cursor.getLong(0));
		habit.setHabit(cursor.getString(1));
		habit.setTimeStart(cursor.getLong(2));
		habit.setTimeEnd(cursor.getLong(3));
		habit.setType(cursor.getLong(4));
		habit.setCustomDays(cursor.getInt(5));

		return habit;
	}

	/**
	 * The date is compared directly with habit_tracking.date; HabitListFragment passes an
	 * eight-digit year-month-day number. Ids come once per tracking row, sorted, so a habit
	 * tracked twice that day appears twice.
	 */
	public ArrayList<Long> getTrackedHabitIds(long date) {
		ArrayList<Long> result = new ArrayList<Long>();

		String[] allColumns = {"habit_id"};
		String where = "date = " + date;
		String sortOrder = "habit_id";

		Cursor cursor = database.query("habit_tracking", allColumns, where, null, null, null, sortOrder);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result.add(cursor.getLong(0));
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	public long getFirstTrackedDate() {
		String[] columns = {"date"};
		String sortOrder = "date";

		// Ascending order with a limit of "1" returns the earliest tracked date; an empty table
		// gives 0.
		Cursor cursor = database.query("habit_tracking", columns, null, null, null, null, sortOrder, "1");
		cursor.moveToFirst();
		long firstDate;
		if (!cursor.isAfterLast()) {
			firstDate = cursor.getLong(0);
		} else {
			firstDate = 0;
		}
		cursor.close();

		return firstDate;
	}

	public ArrayList<HabitTracking> getTrackings(long habitId, long date) {
		ArrayList<HabitTracking> results = new ArrayList<HabitTracking>();

		String[] columns = {BaseColumns._ID, "habit_id", "date"};
		// An empty result means the habit has no tracking row for that date.
		String where = "habit_id = " + habitId + " AND date =" + date;
		String sortOrder = null;

		Cursor cursor = database.query("habit_tracking", columns, where, null, null, null, sortOrder);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HabitTracking item = cursorToTracking(cursor);
			results.add(item);

			cursor.moveToNext();
		}

		cursor.close();

		return results;

	}

	private HabitTracking cursorToTracking(Cursor cursor) {
		HabitTracking tracking = new HabitTracking();

		tracking.setId(cursor.getLong(0));
		tracking.setHabitId(cursor.getLong(1));
		tracking.setDate(cursor.getLong(2));

		return tracking;
	}

	public void insertTracking(long habitId, long date, long createdTime) {
		ContentValues values = new ContentValues();
		values.put("habit_id", habitId);
		values.put("date", date);
		values.put("created_time", createdTime);
		// updated_time starts out equal to created_time.
		values.put("updated_time", createdTime);

		database.insert("habit_tracking", null, values);

	}

	public void deleteTrackingsForHabit(long habitId) {
		String where = "habit_id = "+habitId;
		String[] columns = {BaseColumns._ID, "created_time"};

		Cursor cursor = database.query("habit_tracking", columns, where, null, null, null, null);

		// The delete and the deleted_rows inserts share one transaction and commit together at
		// endTransaction, after setTransactionSuccessful marks it successful.
		database.beginTransaction();
		// The cursor's rows are read before this delete (a cursor runs its query on the first
		// move), then they fill deleted_rows.
		cursor.moveToFirst();
		database.delete("habit_tracking", where, null);

		while (!cursor.isAfterLast()) {
			ContentValues values = new ContentValues();
			values.put("table_name", "habit_tracking");
			values.put("row_id", cursor.getLong(0));
			values.put("created", cursor.getLong(1));

			database.insert("deleted_rows", null, values);
			cursor.moveToNext();
		}

		cursor.close();

		database.setTransactionSuccessful();
		database.endTransaction();
	}
}
