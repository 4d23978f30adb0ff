/*
 * Migrates the app's SQLite database from an older schema version to the current one, then
 * re-registers habit alarms when the migrated data changed how they are scheduled. upgrade runs a
 * chain of version-gated blocks inside one transaction. Each block fires when oldVersion is at or
 * below its number, so a database several versions behind passes through every later block in
 * ascending order, and each block can rely on the tables and columns that earlier blocks created.
 * After the commit, upgrade calls getAlarmHabits, which turns cursor rows into HabitData objects
 * through readHabit, and hands each one to HabitAlarmHelper.
 */
package co.altetec.lifestrategy.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.altetec.lifestrategy.habits.HabitAlarmHelper;
import co.altetec.lifestrategy.habits.HabitData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Database upgrade helper class
 * This class provides all the database upgrades to be made
 */
public class DatabaseUpgrader {
    /**
     * Database upgrade helper method
     *
     * @param context The context which calls the method
     * @param db The database to be updated
     * @param oldVersion The old version of the database
     * @param newVersion The new version of the database
     */
    public static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        // All schema and data steps from here to the last version block share this transaction.
        // They are committed together by the setTransactionSuccessful and endTransaction pair that
        // follows the version 18 block.
        db.beginTransaction();

        // The checks are independent ifs, not else-if. A database at version 1 runs this block and
        // every block after it, while one at version 18 runs only the last block.
        if (oldVersion <= 1) {
            // Only the category row named things_to_get is deleted. Goal rows that still hold its
            // id in their category column are not touched here.
            db.execSQL("DELETE FROM goal_categories " +
                    "WHERE category = 'things_to_get'");
        }

        if (oldVersion <= 2) {
            // ALTER TABLE ADD COLUMN leaves existing rows NULL in the new columns, so the UPDATE
            // below gives every current action complete = 0 and position = 0.
            db.execSQL("ALTER TABLE actions ADD COLUMN complete INTEGER");
            db.execSQL("ALTER TABLE actions ADD COLUMN position INTEGER");
            db.execSQL("UPDATE actions SET complete = 0, position = 0");
        }

        if (oldVersion <= 3) {
            db.execSQL("CREATE TABLE lessons (_id INTEGER PRIMARY KEY," +
                    "lesson TEXT NOT NULL," +
                    "source TEXT," +
                    "category INTEGER NOT NULL," +
                    "highlight INTEGER NOT NULL)");

            db.execSQL("CREATE TABLE lesson_categories " +
                    "(_id INTEGER PRIMARY KEY," +
                    "category TEXT NOT NULL)");

            // These seeded names are renamed by the version 4 block. A database coming from
            // version 3 or below therefore ends with the on_ prefixed names.
            db.execSQL("INSERT INTO lesson_categories (category) VALUES ('money')");
            db.execSQL("INSERT INTO lesson_categories (category) VALUES ('health')");
            db.execSQL("INSERT INTO lesson_categories (category) VALUES ('love')");
            db.execSQL("INSERT INTO lesson_categories (category) VALUES ('people')");
            db.execSQL("INSERT INTO lesson_categories (category) VALUES ('success')");
            db.execSQL("INSERT INTO lesson_categories (category) VALUES ('happiness')");
            db.execSQL("INSERT INTO lesson_categories (category) VALUES ('time')");
        }

        // Each rename matches the exact old name, so it affects only rows still holding the
        // unprefixed names from the version 3 seed and leaves already-prefixed rows unchanged.
        if (oldVersion <= 4) {
            db.execSQL("UPDATE lesson_categories SET category = 'on_money' " +
                    "WHERE category = 'money'");
            db.execSQL("UPDATE lesson_categories SET category = 'on_health' " +
                    "WHERE category = 'health'");
            db.execSQL("UPDATE lesson_categories SET category = 'on_love' " +
                    "WHERE category = 'love'");
            db.execSQL("UPDATE lesson_categories SET category = 'on_people' " +
                    "WHERE category = 'people'");
            db.execSQL("UPDATE lesson_categories SET category = 'on_success' " +
                    "WHERE category = 'success'");
            db.execSQL("UPDATE lesson_categories SET category = 'on_happiness' " +
                    "WHERE category = 'happiness'");
            db.execSQL("UPDATE lesson_categories SET category = 'on_time' " +
                    "WHERE category = 'time'");
        }

        if (oldVersion <= 5) {
            db.execSQL("ALTER TABLE habits ADD COLUMN alarm INTEGER");
            // As with the other added columns, existing habits would otherwise hold NULL, so all
            // of them start with alarm = 0.
            db.execSQL("UPDATE habits SET alarm = 0");
        }

        if (oldVersion <= 6) {
            db.execSQL("ALTER TABLE actions ADD COLUMN date INTEGER");
            // Every existing action gets the moment of the upgrade, in epoch milliseconds, as its
            // date.
            db.execSQL("UPDATE actions SET date = " + Calendar.getInstance().getTimeInMillis());
        }

        if (oldVersion <= 7) {
            db.execSQL("ALTER TABLE actions ADD COLUMN alarm INTEGER");
            db.execSQL("UPDATE actions SET alarm = 0");
        }

        if (oldVersion <= 8) {
            db.execSQL("ALTER TABLE action_lists ADD COLUMN position INTEGER");
            db.execSQL("UPDATE action_lists SET position = 0");
        }

        // Rebuilds every content and lookup table through a _temp copy so each gets an
        // AUTOINCREMENT primary key plus created_time and updated_time columns. The steps run in
        // order: create the copies, copy the rows, drop the originals, then rename the copies into
        // place.
        if (oldVersion <= 9) {
            db.execSQL("CREATE TABLE selfknowledge_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT NOT NULL," +
                    "description TEXT," +
                    "category INTEGER NOT NULL," +
                    "highlight INTEGER NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE selfknowledge_categories_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "category TEXT NOT NULL," +
                    "singular TEXT NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE goals_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "goal TEXT NOT NULL," +
                    "details TEXT," +
                    "category INTEGER NOT NULL," +
                    "deadline INTEGER NOT NULL," +
                    "highlight INTEGER NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE goal_categories_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "category TEXT NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE goal_deadlines_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deadline TEXT NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE actions_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "action TEXT NOT NULL," +
                    "details TEXT," +
                    "list INTEGER NOT NULL," +
                    "highlight INTEGER NOT NULL," +
                    "complete INTEGER ," +
                    "position INTEGER, " +
                    "date INTEGER," +
                    "alarm INTEGER," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE action_lists_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "list TEXT NOT NULL," +
                    "position INTEGER," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE habits_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "habit TEXT NOT NULL," +
                    "details TEXT," +
                    "type INTEGER NOT NULL," +
                    "time_start INTEGER," +
                    "time_end INTEGER," +
                    "highlight INTEGER NOT NULL," +
                    "alarm INTEGER," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE habit_types_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type TEXT NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE lessons_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "lesson TEXT NOT NULL," +
                    "source TEXT," +
                    "category INTEGER NOT NULL," +
                    "highlight INTEGER NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
            db.execSQL("CREATE TABLE lesson_categories_temp" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "category TEXT NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");

            // Each copy pairs SELECT * with an explicit column list, so the old table must have
            // exactly those columns in that order. For actions and habits that includes the
            // columns added by the version 2, 5, 6 and 7 blocks. Copying _id keeps the ids that
            // other tables store in their category, list and type columns.
            db.execSQL("INSERT INTO selfknowledge_temp" +
                    "(_id, name, description, category, highlight) " +
                    "SELECT * FROM selfknowledge");
            db.execSQL("INSERT INTO selfknowledge_categories_temp" +
                    "(_id, category, singular) " +
                    "SELECT * FROM selfknowledge_categories");
            db.execSQL("INSERT INTO goals_temp" +
                    "(_id, goal, details, category, deadline, highlight) " +
                    "SELECT * FROM goals");
            db.execSQL("INSERT INTO goal_categories_temp(_id, category) " +
                    "SELECT * FROM goal_categories");
            db.execSQL("INSERT INTO goal_deadlines_temp(_id, deadline) " +
                    "SELECT * FROM goal_deadlines");
            db.execSQL("INSERT INTO actions_temp" +
                    "(_id, action, details, list, highlight, complete, position, date, alarm) " +
                    "SELECT * FROM actions");
            db.execSQL("INSERT INTO action_lists_temp(_id, list, position) " +
                    "SELECT * FROM action_lists");
            db.execSQL("INSERT INTO habits_temp" +
                    "(_id, habit, details, type, time_start, time_end, highlight, alarm) " +
                    "SELECT * FROM habits");
            db.execSQL("INSERT INTO habit_types_temp(_id, type) " +
                    "SELECT * FROM habit_types");
            db.execSQL("INSERT INTO lessons_temp(_id, lesson, source, category, highlight) " +
                    "SELECT * FROM lessons");
            db.execSQL("INSERT INTO lesson_categories_temp(_id, category) " +
                    "SELECT * FROM lesson_categories");

            // The originals are dropped only after every copy has been filled. The renames must
            // come after the drops, because the target names stay taken until then.
            db.execSQL("DROP TABLE selfknowledge");
            db.execSQL("DROP TABLE selfknowledge_categories");
            db.execSQL("DROP TABLE goals");
            db.execSQL("DROP TABLE goal_categories");
            db.execSQL("DROP TABLE goal_deadlines");
            db.execSQL("DROP TABLE actions");
            db.execSQL("DROP TABLE action_lists");
            db.execSQL("DROP TABLE habits");
            db.execSQL("DROP TABLE habit_types");
            db.execSQL("DROP TABLE lessons");
            db.execSQL("DROP TABLE lesson_categories");

            db.execSQL("ALTER TABLE selfknowledge_temp RENAME TO selfknowledge");
            db.execSQL("ALTER TABLE selfknowledge_categories_temp " +
                    "RENAME TO selfknowledge_categories");
            db.execSQL("ALTER TABLE goals_temp RENAME TO goals");
            db.execSQL("ALTER TABLE goal_categories_temp RENAME TO goal_categories");
            db.execSQL("ALTER TABLE goal_deadlines_temp RENAME TO goal_deadlines");
            db.execSQL("ALTER TABLE actions_temp RENAME TO actions");
            db.execSQL("ALTER TABLE action_lists_temp RENAME TO action_lists");
            db.execSQL("ALTER TABLE habits_temp RENAME TO habits");
            db.execSQL("ALTER TABLE habit_types_temp RENAME TO habit_types");
            db.execSQL("ALTER TABLE lessons_temp RENAME TO lessons");
            db.execSQL("ALTER TABLE lesson_categories_temp RENAME TO lesson_categories");

            // A single timestamp is taken so that every migrated content row shares the same
            // created and updated time.
            long currentTimeL = Calendar.getInstance().getTimeInMillis();

            db.execSQL("UPDATE selfknowledge SET created_time = " + currentTimeL);
            db.execSQL("UPDATE selfknowledge SET updated_time = " + currentTimeL);

            // Lookup tables (categories, deadlines, action lists, habit types) get 0 for both
            // times. Content rows such as goals, actions, habits and lessons get currentTimeL.
            db.execSQL("UPDATE selfknowledge_categories SET created_time = 0");
            db.execSQL("UPDATE selfknowledge_categories SET updated_time = 0");

            db.execSQL("UPDATE goals SET created_time = " + currentTimeL);
            db.execSQL("UPDATE goals SET updated_time = " + currentTimeL);

            db.execSQL("UPDATE goal_categories SET created_time = 0");
            db.execSQL("UPDATE goal_categories SET updated_time = 0");

            db.execSQL("UPDATE goal_deadlines SET created_time = 0");
            db.execSQL("UPDATE goal_deadlines SET updated_time = 0");

            db.execSQL("UPDATE actions SET created_time = " + currentTimeL);
            db.execSQL("UPDATE actions SET updated_time = " + currentTimeL);

            db.execSQL("UPDATE action_lists SET created_time = 0");
            db.execSQL("UPDATE action_lists SET updated_time = 0");

            db.execSQL("UPDATE habits SET created_time = " + currentTimeL);
            db.execSQL("UPDATE habits SET updated_time = " + currentTimeL);

            db.execSQL("UPDATE habit_types SET created_time = 0");
            db.execSQL("UPDATE habit_types SET updated_time = 0");

            db.execSQL("UPDATE lessons SET created_time = " + currentTimeL);
            db.execSQL("UPDATE lessons SET updated_time = " + currentTimeL);

            db.execSQL("UPDATE lesson_categories SET created_time = 0");
            db.execSQL("UPDATE lesson_categories SET updated_time = 0");
        }

        if (oldVersion <= 10) {
            // New empty table whose rows pair a row_id with the table_name it belongs to and a
            // required created value.
            db.execSQL("CREATE TABLE deleted_rows" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "row_id INTEGER NOT NULL," +
                    "table_name TEXT NOT NULL," +
                    "created INTEGER NOT NULL)");
        }

        if (oldVersion <= 11) {
            // Every existing category in the three category tables starts at position 0, filling
            // the NULLs the new column would otherwise hold.
            db.execSQL("ALTER TABLE selfknowledge_categories ADD COLUMN position INTEGER");
            db.execSQL("UPDATE selfknowledge_categories SET position = 0");
            db.execSQL("ALTER TABLE goal_categories ADD COLUMN position INTEGER");
            db.execSQL("UPDATE goal_categories SET position = 0");
            db.execSQL("ALTER TABLE lesson_categories ADD COLUMN position INTEGER");
            db.execSQL("UPDATE lesson_categories SET position = 0");
        }

        if (oldVersion <= 12) {
            // Taken before the habit changes so that the updated_time UPDATE below marks every
            // surviving habit as changed at the upgrade moment.
            long currentTimeL = Calendar.getInstance().getTimeInMillis();

            db.execSQL("ALTER TABLE habits ADD COLUMN custom_days INTEGER");
            // Every existing habit gets the same custom_days value. The alarm pass after the
            // commit reads it back through getAlarmHabits.
            db.execSQL("UPDATE habits SET custom_days = 510510");

            // Habits of type 3 are removed outright, whereas type 2 habits are kept and moved to
            // type 1 on the next line.
            db.execSQL("DELETE FROM habits WHERE type = 3");

            db.execSQL("UPDATE habits SET type = 1 WHERE type = 2");

            db.execSQL("UPDATE habits SET updated_time = " + currentTimeL);

            // The habit_types rows are renamed in place so their ids stay the same, and yearly is
            // added as a new row. The name bad_habits is freed here and inserted again as a
            // separate row by the version 16 block.
            db.execSQL("UPDATE habit_types SET type = 'daily' WHERE type = 'daily_habits'");
            db.execSQL("UPDATE habit_types SET type = 'weekly' WHERE type = 'general_habits'");
            db.execSQL("UPDATE habit_types SET type = 'monthly' WHERE type = 'bad_habits'");
            db.execSQL("INSERT INTO habit_types (type) VALUES ('yearly')");
        }

        if (oldVersion <= 14) {
            // Builds December 31 of the current year, keeping the current time of day. Its epoch
            // milliseconds replace the small deadline codes, and later calendar.add calls push the
            // same date forward so that each code maps to a year offset.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.DAY_OF_MONTH, 31);
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);

            // Goals with deadline code 1 get the end of the current year.
            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 1");

            // Highlight is derived from codes 6, 7 and 8 before those rows are rewritten. Done
            // after the deadline updates, the WHERE deadline = 6, 7 and 8 tests would match
            // nothing, because those rows would then hold a timestamp.
            db.execSQL("UPDATE goals SET highlight = 1 " +
                    "WHERE deadline = 6");
            db.execSQL("UPDATE goals SET highlight = 2 " +
                    "WHERE deadline = 7");
            db.execSQL("UPDATE goals SET highlight = 3 " +
                    "WHERE deadline = 8");

            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 6");

            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 7");

            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 8");

            // Traced for an upgrade in year Y: code 2 gets December 31 of Y+1. After the following
            // adds, code 3 gets Y+2, code 4 gets Y+4 and code 5 gets Y+9, because each add builds
            // on the previous one.
            calendar.add(Calendar.YEAR, 1);

            // Timestamps written by the earlier updates are far larger than any code from 1 to 8,
            // so the WHERE tests here cannot match rows that were already converted.
            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 2");

            calendar.add(Calendar.YEAR, 1);

            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 3");

            calendar.add(Calendar.YEAR, 2);

            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 4");

            calendar.add(Calendar.YEAR, 5);

            db.execSQL("UPDATE goals SET deadline = " + calendar.getTimeInMillis() +
                    " WHERE deadline = 5");
        }

        if (oldVersion <= 15) {
            // New empty table in which each row ties a habit_id to a date.
            db.execSQL("CREATE TABLE habit_tracking" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "habit_id INTEGER NOT NULL," +
                    "date INTEGER NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
        }

        if (oldVersion <= 16) {
            // Adds bad_habits as a fresh habit_types row with a new id, distinct from the row that
            // the version 12 block renamed to monthly.
            db.execSQL("INSERT INTO habit_types (type) VALUES ('bad_habits')");
        }

        if (oldVersion <= 17) {
            // Three new link tables that join a goal_id to a core value, a habit and an action
            // respectively. All of them start empty.
            db.execSQL("CREATE TABLE goal_core_values" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "goal_id INTEGER NOT NULL," +
                    "core_value_id NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");

            db.execSQL("CREATE TABLE goal_habits" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "goal_id INTEGER NOT NULL," +
                    "habit_id NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");

            db.execSQL("CREATE TABLE goal_actions" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "goal_id INTEGER NOT NULL," +
                    "action_id NOT NULL," +
                    "created_time INTEGER," +
                    "updated_time INTEGER)");
        }

        if (oldVersion <= 18) {
            // Existing goals get project = 0 rather than NULL.
            db.execSQL("ALTER TABLE goals ADD COLUMN project INTEGER");
            db.execSQL("UPDATE goals SET project = 0");
        }

        // Marking the transaction successful makes endTransaction commit all the version blocks
        // instead of rolling them back.
        db.setTransactionSuccessful();
        db.endTransaction();

        // Runs after the commit, and only for databases that went through the version 12 block,
        // whose type and custom_days changes affect how habit alarms are set. getAlarmHabits then
        // reads the committed values.
        if (oldVersion <= 12) {
            ArrayList<HabitData> habitList = getAlarmHabits(db);
            if (habitList.size() != 0) {
                for (int i = 0; i < habitList.size(); i++) {
                    String habitTitle = habitList.get(i).getHabit();
                    // The stored type and id come back from HabitData as long and are narrowed to
                    // int for the HabitAlarmHelper calls.
                    int habitType = (int) habitList.get(i).getType();
                    int habitCustomDays = habitList.get(i).getCustomDays();
                    int habitId = (int) habitList.get(i).getId();
                    long habitTimeStart = habitList.get(i).getTimeStart();
                    long habitTimeEnd = habitList.get(i).getTimeEnd();
                    // cancelAlarm is called with the habit id before setAlarm. setAlarm receives
                    // the migrated type and custom days together with the stored title, id and
                    // start and end times.
                    HabitAlarmHelper.cancelAlarm(context, habitId);
                    HabitAlarmHelper.setAlarm(context, habitType, habitCustomDays, habitTitle,
                            habitId, habitTimeStart, habitTimeEnd);
                }
            }
        }
    }

    /**
     * Database habits with alarm getter
     *
     * @param db The database where retrieve the habits
     * @return A list with all the habits which have the alarm enabled
     */
    public static ArrayList<HabitData> getAlarmHabits(SQLiteDatabase db) {
        // Only rows with alarm = 1 are selected. The order of this projection fixes the column
        // indexes that readHabit uses, so the two must change together.
        ArrayList<HabitData> habitList = new ArrayList<>();
        Cursor cursor = db.query("habits", new String[]{"_id", "habit", "time_start", "time_end",
                "type", "custom_days"}, "alarm = 1", null, null, null, null);
        // On an empty result, moveToFirst leaves the cursor past the end. The loop body then never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HabitData newHabit = readHabit(cursor);
            habitList.add(newHabit);
            cursor.moveToNext();
        }
        // The cursor is closed once all rows have been copied into HabitData objects, so the
        // returned list no longer depends on it.
        cursor.close();
        return habitList;
    }

    /**
     * Method that return a HabitData object filled by the information from
     * a cursor that contains the raw data for a Habit.
     *
     * @param cursor The cursor with the habit info
     * @return HabitData object containing the created Habit.
     */
    private static HabitData readHabit(Cursor cursor) {
        // Reads by position: indexes 0 to 5 match _id, habit, time_start, time_end, type and
        // custom_days as listed in the getAlarmHabits query. Only those six fields of the new
        // HabitData are set.
        HabitData habit = new HabitData();

        habit.setId(cursor.getLong(0));
        habit.setHabit(cursor.getString(1));
        habit.setTimeStart(cursor.getLong(2));
        habit.setTimeEnd(cursor.getLong(3));
        // The type column is read as a long and custom_days as an int, matching the setters that
        // upgrade later reads back through getType and getCustomDays.
        habit.setType(cursor.getLong(4));
        habit.setCustomDays(cursor.getInt(5));

        return habit;
    }
}
