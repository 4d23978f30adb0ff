/*
 * Checks that databases left in older schema shapes are upgraded when the app's screens open them.
 * Each test first writes a database file with plain SQLiteDatabase calls and stamps it with an old
 * version number. It then launches section screens through Screens.launch, so the app's own helper
 * opens and upgrades the file. Finally it compares the pager's tab titles, the rows a list page
 * shows, and raw rows read back read-only. Every oldDatabase call deletes the file first, so each
 * database starts empty and a later call replaces an earlier one.
 */
package co.altetec.lifestrategy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Databases in the shapes older versions left, opened through the app's own helper (version 19). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /**
     * Opens a column list with the _id primary key; each CREATE statement supplies its own columns
     * after it.
     */
    private static final String ID = "(_id INTEGER PRIMARY KEY, ";
    /**
     * Closes a column list with the two time columns; version-12 tables end with it instead of a
     * bare parenthesis, while version 1's tables have no time columns.
     */
    private static final String TIMES = ", created_time INTEGER, updated_time INTEGER)";

    /** The tables as version 1 made them (the columns the upgrader's later steps add are absent), with rows. */
    private static final List<String> VERSION_1_TABLES = asList(
            "CREATE TABLE selfknowledge " + ID + "name TEXT NOT NULL, description TEXT, category INTEGER NOT NULL, highlight INTEGER NOT NULL)",
            "CREATE TABLE selfknowledge_categories " + ID + "category TEXT NOT NULL, singular TEXT NOT NULL)",
            "CREATE TABLE goals " + ID + "goal TEXT NOT NULL, details TEXT, category INTEGER NOT NULL, deadline INTEGER NOT NULL, highlight INTEGER NOT NULL)",
            "CREATE TABLE goal_categories " + ID + "category TEXT NOT NULL)",
            "CREATE TABLE goal_deadlines " + ID + "deadline TEXT NOT NULL)",
            "CREATE TABLE actions " + ID + "action TEXT NOT NULL, details TEXT, list INTEGER NOT NULL, highlight INTEGER NOT NULL)",
            "CREATE TABLE action_lists " + ID + "list TEXT NOT NULL)",
            "CREATE TABLE habits " + ID + "habit TEXT NOT NULL, details TEXT, type INTEGER NOT NULL, time_start INTEGER, time_end INTEGER, highlight INTEGER NOT NULL)",
            "CREATE TABLE habit_types " + ID + "type TEXT NOT NULL)",
            "INSERT INTO selfknowledge_categories (category, singular) VALUES ('core_values', 'core_value')",
            "INSERT INTO goal_categories (category) VALUES ('things_to_get'), ('health')",
            "INSERT INTO goal_deadlines (deadline) VALUES ('this_year'), ('next_year')",
            "INSERT INTO action_lists (list) VALUES ('things_to_do')",
            "INSERT INTO habit_types (type) VALUES ('daily_habits'), ('general_habits'), ('bad_habits')",
            "INSERT INTO selfknowledge (name, description, category, highlight) VALUES ('Honesty', '', 1, 0)",
            "INSERT INTO goals (goal, details, category, deadline, highlight) VALUES ('Run a marathon', '', 2, 2, 0)",
            "INSERT INTO actions (action, details, list, highlight) VALUES ('Buy shoes', '', 1, 0)",
            "INSERT INTO habits (habit, details, type, highlight) VALUES ('Read', '', 1, 0), ('Walk', '', 2, 0)");

    /** Version 4: version 1's tables, actions with complete and position, and lessons under the first category names. */
    private static final List<String> VERSION_4_ADDS = asList(
            "DELETE FROM goal_categories WHERE category = 'things_to_get'",
            "ALTER TABLE actions ADD COLUMN complete INTEGER",
            "ALTER TABLE actions ADD COLUMN position INTEGER",
            "CREATE TABLE lessons " + ID + "lesson TEXT NOT NULL, source TEXT, category INTEGER NOT NULL, highlight INTEGER NOT NULL)",
            "CREATE TABLE lesson_categories " + ID + "category TEXT NOT NULL)",
            "INSERT INTO lesson_categories (category) VALUES ('money'), ('health'), ('love'), ('people'), ('success'), ('happiness'), ('time')",
            "INSERT INTO lessons (lesson, source, category, highlight) VALUES ('Pay yourself first', 'A book', 1, 0)");

    /** Version 12: the tables rebuilt with times (version 10), deleted_rows, category positions, habit alarms. */
    private static final List<String> VERSION_12 = asList(
            "CREATE TABLE selfknowledge " + ID + "name TEXT NOT NULL, description TEXT, category INTEGER NOT NULL, highlight INTEGER NOT NULL" + TIMES,
            "CREATE TABLE selfknowledge_categories " + ID + "category TEXT NOT NULL, singular TEXT NOT NULL" + TIMES,
            "CREATE TABLE goals " + ID + "goal TEXT NOT NULL, details TEXT, category INTEGER NOT NULL, deadline INTEGER NOT NULL, highlight INTEGER NOT NULL" + TIMES,
            "CREATE TABLE goal_categories " + ID + "category TEXT NOT NULL" + TIMES,
            "CREATE TABLE goal_deadlines " + ID + "deadline TEXT NOT NULL" + TIMES,
            "CREATE TABLE actions " + ID + "action TEXT NOT NULL, details TEXT, list INTEGER NOT NULL, highlight INTEGER NOT NULL, complete INTEGER, position INTEGER, date INTEGER, alarm INTEGER" + TIMES,
            "CREATE TABLE action_lists " + ID + "list TEXT NOT NULL, position INTEGER" + TIMES,
            "CREATE TABLE habits " + ID + "habit TEXT NOT NULL, details TEXT, type INTEGER NOT NULL, time_start INTEGER, time_end INTEGER, highlight INTEGER NOT NULL, alarm INTEGER" + TIMES,
            "CREATE TABLE habit_types " + ID + "type TEXT NOT NULL" + TIMES,
            "CREATE TABLE lessons " + ID + "lesson TEXT NOT NULL, source TEXT, category INTEGER NOT NULL, highlight INTEGER NOT NULL" + TIMES,
            "CREATE TABLE lesson_categories " + ID + "category TEXT NOT NULL" + TIMES,
            "CREATE TABLE deleted_rows " + ID + "row_id INTEGER NOT NULL, table_name TEXT NOT NULL, created INTEGER NOT NULL)",
            "ALTER TABLE selfknowledge_categories ADD COLUMN position INTEGER",
            "ALTER TABLE goal_categories ADD COLUMN position INTEGER",
            "ALTER TABLE lesson_categories ADD COLUMN position INTEGER",
            "INSERT INTO habit_types (type, created_time) VALUES ('daily_habits', 0), ('general_habits', 0), ('bad_habits', 0)",
            "INSERT INTO habits (habit, details, type, time_start, time_end, highlight, alarm) VALUES "
                    + "('Read', '', 1, 0, 0, 0, 1), ('Walk', '', 2, 0, 0, 0, 0), ('Smoke', '', 3, 0, 0, 0, 1)");

    /**
     * Written without the app's helper, so no create or upgrade step runs here; setVersion stores
     * the old version that the helper then upgrades from.
     */
    private static void oldDatabase(int version, List<String> sql) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Removes any file an earlier call or test left, so only the given statements shape the
        // database.
        ctx.deleteDatabase("rivervida");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("rivervida"), null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        db.setVersion(version);
        db.close();
    }

    /** The database's version, then query's rows: " | " between rows, spaces between columns. */
    private static String rows(String query) {
        // Opened read-only after a screen has already upgraded the file, so this reads what the
        // upgrade wrote and changes nothing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // For two rows of two columns the result is "v19: a b | c d". A query with no rows gives
        // just "v19", and a NULL column shows as "null" because appending a null String writes
        // that word.
        StringBuilder out = new StringBuilder("v" + db.getVersion());
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            out.append(cursor.getPosition() == 0 ? ": " : " | ");
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                out.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
        }
        cursor.close();
        db.close();
        return out.toString();
    }

    private static List<String> tabs(Activity section) {
        // Titles come from the pager's adapter, one per page; String.valueOf turns a null title
        // into "null".
        ViewPager pager = section.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    private static List<String> shown(Activity section, int page) {
        ViewPager pager = section.findViewById(R.id.pager);
        // Selects the page without animation, then takes that position's fragment from
        // instantiateItem, which must be a ListFragment; rows are compared as the toString text of
        // each list item.
        pager.setCurrentItem(page, false);
        ListAdapter adapter = ((ListFragment) pager.getAdapter().instantiateItem(pager, page)).getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void oldestAndMiddleVersionsOpenAtVersion19WithTheirRowsListed() {
        oldDatabase(1, VERSION_1_TABLES);
        // Opening this screen makes the app's helper upgrade the version-1 file.
        Activity habits = Screens.launch("4");
        assertEquals(asList("Today", "Daily", "Weekly", "Monthly", "Yearly", "Bad habits"), tabs(habits));
        // Version 1 holds two habits, of types 1 and 2, and both must appear on page 1, the Daily
        // tab.
        assertEquals(asList("Read", "Walk"), shown(habits, 1));
        // Each table holds one row, so the cross join yields a line only if all three WHERE checks
        // pass: created_time and date filled with positive values, and deadline moved above 8.
        // Otherwise the result is just "v19". The middle 0 shows that complete, position and alarm
        // are non-null and sum to 0, since a NULL would print the sum as null; the last 0 is the
        // project column.
        assertEquals("v19: Honesty Buy shoes 0 Run a marathon 0", rows("SELECT s.name, a.action, a.complete + a.position"
                + " + a.alarm, g.goal, g.project FROM selfknowledge s, actions a, goals g"
                + " WHERE s.created_time > 0 AND a.date > 0 AND g.deadline > 8"));
        assertEquals(asList("All areas", "Health"), tabs(Screens.launch("2")));

        // Version 4's file replays version 1's statements and then its additions, which drop
        // things_to_get and add the lesson tables.
        List<String> version4 = new ArrayList<>(VERSION_1_TABLES);
        version4.addAll(VERSION_4_ADDS);
        oldDatabase(4, version4);
        Activity lessons = Screens.launch("5");
        // Seven tabs for the seven lesson_categories rows, in the order they were inserted.
        assertEquals(asList("On money", "On health", "On love", "On people", "On success", "On happiness", "On time"), tabs(lessons));
        assertEquals(asList("Pay yourself first"), shown(lessons, 0));
        // Lesson 1's stored category text must now be on_money, not version 4's money, while the
        // tab above shows On money; the lesson must also have gained a positive created_time.
        assertEquals("v19: on_money Pay yourself first A book", rows("SELECT c.category, lesson, source"
                + " FROM lessons JOIN lesson_categories c ON c._id = lessons.category WHERE lessons.created_time > 0"));
    }

    @Test
    public void version12HabitTypesAreRenamedAndAlarmsSetAgain() {
        oldDatabase(12, VERSION_12);
        Activity habits = Screens.launch("4");
        assertEquals(asList("Today", "Daily", "Weekly", "Monthly", "Yearly", "Bad habits"), tabs(habits));
        // general habits (2) join the daily ones (1); bad habits (3) go, as type 3 becomes 'monthly'
        assertEquals(asList("Read", "Walk"), shown(habits, 1));
        // All five types with ids 1 to 5, one row per type with its _id and name.
        assertEquals("v19: 1 daily | 2 weekly | 3 monthly | 4 yearly | 5 bad_habits",
                rows("SELECT _id, type FROM habit_types"));
        AlarmManager alarms = (AlarmManager) habits.getSystemService(Context.ALARM_SERVICE);
        // Version 12 set alarm to 1 for both Read and Smoke, yet exactly one alarm must be
        // scheduled after opening, and its intent's title extra must be Read.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("Read", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra("title"));
    }
}
