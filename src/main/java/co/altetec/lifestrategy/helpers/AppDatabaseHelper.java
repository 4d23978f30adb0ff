/*
 * Creates and versions the app's SQLite database, and seeds its lookup tables. The constructor
 * fixes the file name and the schema version. SQLiteOpenHelper calls onCreate when no file exists,
 * and onCreate builds every table and fills the lookup tables with default rows. It calls
 * onUpgrade when the stored version is lower than 19, and onUpgrade hands that work to
 * DatabaseUpgrader. The seeded names are string-resource keys rather than display text;
 * DataHelper.readItem turns them into localized strings when it reads them back.
 */
package co.altetec.lifestrategy.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept from the constructor so onUpgrade can pass it to DatabaseUpgrader, since the
     * SQLiteDatabase callbacks receive no Context of their own.
     */
    Context context;

    public AppDatabaseHelper(Context mainContext) {
        // The file is named rivervida and the schema version is 19. Raising this number is what
        // makes SQLiteOpenHelper call onUpgrade on existing files, so a fresh install and an
        // upgraded one end up alike only if onCreate and DatabaseUpgrader agree.
        super(mainContext, "rivervida", null, 19);
        context = mainContext;
    }

    /**
     * SQLiteOpenHelper already runs this inside a transaction and sets the version to 19 only
     * after it returns normally. An exception in any statement therefore leaves the database to be
     * built again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        db.execSQL("CREATE TABLE selfknowledge (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT NOT NULL," +
                "description TEXT," +
                "category INTEGER NOT NULL," +
                "highlight INTEGER NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        // Lookup for selfknowledge rows; unlike the other category tables it also stores a
        // singular form, which DataHelper.listItems reads as a third column when asked to.
        db.execSQL("CREATE TABLE selfknowledge_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "category TEXT NOT NULL," +
                "singular TEXT NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER," +
                "position INTEGER)");
        // Both category and deadline are required integers, while project may stay null.
        db.execSQL("CREATE TABLE goals (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "goal TEXT NOT NULL," +
                "details TEXT," +
                "category INTEGER NOT NULL," +
                "deadline INTEGER NOT NULL," +
                "highlight INTEGER NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER," +
                "project INTEGER)");
        db.execSQL("CREATE TABLE goal_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "category TEXT NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER," +
                "position INTEGER)");
        // Seeded below with eight fixed deadline keys; this table has no position column.
        db.execSQL("CREATE TABLE goal_deadlines (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "deadline TEXT NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        // list and highlight are required; complete, position, date and alarm may be left out of
        // an insert and then stay null.
        db.execSQL("CREATE TABLE actions (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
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
        db.execSQL("CREATE TABLE action_lists (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "list TEXT NOT NULL," +
                "position INTEGER," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        // type and highlight are required; time_start, time_end, alarm and custom_days may be
        // null.
        db.execSQL("CREATE TABLE habits (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "habit TEXT NOT NULL," +
                "details TEXT," +
                "type INTEGER NOT NULL," +
                "time_start INTEGER," +
                "time_end INTEGER," +
                "highlight INTEGER NOT NULL," +
                "alarm INTEGER," +
                "created_time INTEGER," +
                "updated_time INTEGER," +
                "custom_days INTEGER)");
        db.execSQL("CREATE TABLE habit_types (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        db.execSQL("CREATE TABLE lessons (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lesson TEXT NOT NULL," +
                "source TEXT," +
                "category INTEGER NOT NULL," +
                "highlight INTEGER NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        db.execSQL("CREATE TABLE lesson_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "category TEXT NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER," +
                "position INTEGER)");
        // Log of removed rows that DataHelper writes on each delete: the row's table name and id,
        // plus its created_time copied into created.
        db.execSQL("CREATE TABLE deleted_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "row_id INTEGER NOT NULL," +
                "table_name TEXT NOT NULL," +
                "created INTEGER NOT NULL)");
        // One row per tracked date of a habit, linked to habits through habit_id.
        db.execSQL("CREATE TABLE habit_tracking (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "habit_id INTEGER NOT NULL," +
                "date INTEGER NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        // goal_core_values, goal_habits and goal_actions each pair a goal_id with one other row's
        // id; DataHelper.deleteByKey removes link rows by one such column and logs each one in
        // deleted_rows.
        db.execSQL("CREATE TABLE goal_core_values (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "goal_id INTEGER NOT NULL," +
                "core_value_id NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        db.execSQL("CREATE TABLE goal_habits (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "goal_id INTEGER NOT NULL," +
                "habit_id NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");
        db.execSQL("CREATE TABLE goal_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "goal_id INTEGER NOT NULL," +
                "action_id NOT NULL," +
                "created_time INTEGER," +
                "updated_time INTEGER)");

        // create defaults
        db.beginTransaction();
        // Rows go into empty AUTOINCREMENT tables in this order, so each default's _id follows its
        // position: core_values gets 1, strengths 2 and skills 6. The stored text is a resource
        // key that DataHelper.translate looks up when the rows are listed.
        db.execSQL("INSERT INTO selfknowledge_categories (category, singular) VALUES ('core_values', 'core_value')");
        db.execSQL("INSERT INTO selfknowledge_categories (category, singular) VALUES ('strengths', 'strength')");
        db.execSQL("INSERT INTO selfknowledge_categories (category, singular) VALUES ('weaknesses', 'weakness')");
        db.execSQL("INSERT INTO selfknowledge_categories (category, singular) VALUES ('opportunities', 'opportunity')");
        db.execSQL("INSERT INTO selfknowledge_categories (category, singular) VALUES ('obstacles', 'obstacle')");
        db.execSQL("INSERT INTO selfknowledge_categories (category, singular) VALUES ('skills', 'skill')");

        // Nine goal categories with ids 1 to 9 in this order; position stays null for all of them.
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('environment')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('finances')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('family')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('personal_growth')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('recreation')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('romance')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('social_life')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('work')");
        db.execSQL("INSERT INTO goal_categories (category) VALUES ('health')");

        // Eight deadline keys with ids 1 to 8, completed last.
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('this_year')");
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('next_year')");
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('in_three_years')");
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('in_five_years')");
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('in_ten_years')");
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('lifelong')");
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('maybe_someday')");
        db.execSQL("INSERT INTO goal_deadlines (deadline) VALUES ('completed')");

        // Two default action lists, with ids 1 and 2.
        db.execSQL("INSERT INTO action_lists (list) VALUES ('things_to_do')");
        db.execSQL("INSERT INTO action_lists (list) VALUES ('errands')");

        // Five habit types, with ids 1 to 5.
        db.execSQL("INSERT INTO habit_types (type) VALUES ('daily')");
        db.execSQL("INSERT INTO habit_types (type) VALUES ('weekly')");
        db.execSQL("INSERT INTO habit_types (type) VALUES ('monthly')");
        db.execSQL("INSERT INTO habit_types (type) VALUES ('yearly')");
        db.execSQL("INSERT INTO habit_types (type) VALUES ('bad_habits')");

        // Seven lesson categories, with ids 1 to 7.
        db.execSQL("INSERT INTO lesson_categories (category) VALUES ('on_money')");
        db.execSQL("INSERT INTO lesson_categories (category) VALUES ('on_health')");
        db.execSQL("INSERT INTO lesson_categories (category) VALUES ('on_love')");
        db.execSQL("INSERT INTO lesson_categories (category) VALUES ('on_people')");
        db.execSQL("INSERT INTO lesson_categories (category) VALUES ('on_success')");
        db.execSQL("INSERT INTO lesson_categories (category) VALUES ('on_happiness')");
        db.execSQL("INSERT INTO lesson_categories (category) VALUES ('on_time')");

        // use current time for first rows
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // timestamp items for main items
        db.execSQL("UPDATE selfknowledge SET created_time = " + currentTime);
        db.execSQL("UPDATE selfknowledge SET updated_time = " + currentTime);
        // Seeded lookup rows get 0 for both timestamps rather than currentTime, so every default
        // row carries a time that no clock-stamped row has.
        db.execSQL("UPDATE selfknowledge_categories SET created_time = 0");
        db.execSQL("UPDATE selfknowledge_categories SET updated_time = 0");

        db.execSQL("UPDATE goals SET created_time = " + currentTime);
        db.execSQL("UPDATE goals SET updated_time = " + currentTime);
        db.execSQL("UPDATE goal_categories SET created_time = 0");
        db.execSQL("UPDATE goal_categories SET updated_time = 0");
        db.execSQL("UPDATE goal_deadlines SET created_time = 0");
        db.execSQL("UPDATE goal_deadlines SET updated_time = 0");

        db.execSQL("UPDATE actions SET created_time = " + currentTime);
        db.execSQL("UPDATE actions SET updated_time = " + currentTime);
        db.execSQL("UPDATE action_lists SET created_time = 0");
        db.execSQL("UPDATE action_lists SET updated_time = 0");

        db.execSQL("UPDATE habits SET created_time = " + currentTime);
        db.execSQL("UPDATE habits SET updated_time = " + currentTime);
        db.execSQL("UPDATE habit_types SET created_time = 0");
        db.execSQL("UPDATE habit_types SET updated_time = 0");

        db.execSQL("UPDATE lessons SET created_time = " + currentTime);
        db.execSQL("UPDATE lessons SET updated_time = " + currentTime);
        db.execSQL("UPDATE lesson_categories SET created_time = 0");
        db.execSQL("UPDATE lesson_categories SET updated_time = 0");
        // Marks the seed batch as successful. The endTransaction on the next line then commits it;
        // if a statement threw and this line was never reached, that batch is rolled back instead.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Called by SQLiteOpenHelper when the stored version is lower than 19. DatabaseUpgrader
     * receives both versions and the Context kept from the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != 19) {
            // Logs the step under the UpgradeDb tag as the old and new versions joined by " to ".
            Log.d("UpgradeDb", oldVersion + " to " + newVersion);
            DatabaseUpgrader.upgrade(context, db, oldVersion, newVersion);
        }
    }
}
