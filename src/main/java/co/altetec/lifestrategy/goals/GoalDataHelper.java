/*
 * Reads and writes goals and their links to core values and habits, using the database handle and
 * table fields inherited from DataHelper. The constructor names the goal tables, and the database
 * must be opened through DataHelper before any query, as GoalListFragment does in onCreate and
 * onResume. The link table and foreign-key column are chosen by a linkType of "core_values" or
 * "habits". Removing links deletes the link rows and records each one in deleted_rows with its
 * table name, row id and original created time.
 */
package co.altetec.lifestrategy.goals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import co.altetec.lifestrategy.helpers.AppDatabaseHelper;
import co.altetec.lifestrategy.helpers.DataHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class GoalDataHelper extends DataHelper {

    public GoalDataHelper(Context context) {
        // Initialise the table and column names for goals
        itemTable = "goals";
        categoryTable = "goal_categories";
        categoryColumn = "category";
        // Used as an ORDER BY list: position first, then category name.
        orderColumn = "position, category";

        // Initialise database access
        dbHelper = new AppDatabaseHelper(context);
    }

    // Get all goals from a category
    public ArrayList<GoalItem> getGoalsByCategory(long category_id) {
        ArrayList<GoalItem> goals = new ArrayList<>();
        Cursor goalCursor;

        String[] allColumns = { BaseColumns._ID,
                "goal",
                "deadline",
                "details",
                "highlight"};

        // Category 0 is the "all areas" page, so no filter is applied. Results are sorted
        // ascending by highlight, then deadline, then name, so goals set to highlight 3 by
        // markHighlighted come after goals with lower highlight values.
        if (category_id == 0) {
            goalCursor = database.query(itemTable,
                    allColumns, null, null, null, null, "highlight, deadline, goal");
        } else {
            goalCursor = database.query(itemTable,
                    allColumns, categoryColumn + " = " + category_id, null, null, null, "highlight, deadline, goal");
        }

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        goalCursor.moveToFirst();
        while (!goalCursor.isAfterLast()) {
            GoalItem goal = readGoal(goalCursor);
            goals.add(goal);
            goalCursor.moveToNext();
        }
        // Close the cursor
        goalCursor.close();
        return goals;
    }

    // Parse a goal from the cursor
    private GoalItem readGoal(Cursor cursor) {
        GoalItem goal = new GoalItem();
        goal.setId(cursor.getLong(0));
        goal.setName((cursor.getString(1)));
        goal.setDeadline((cursor.getLong(2)));
        goal.setDetails((cursor.getString(3)));
        goal.setHighlight((cursor.getInt(4)));
        return goal;
    }

    // Get a single goal
    public GoalItem getGoal(long id) {
        GoalItem goal = new GoalItem();
        // This projection has a different order from getGoalsByCategory, and the getters below
        // read by these indexes. The id is expected to match an existing goal, since the first row
        // is read directly.
        String[] allColumns = { BaseColumns._ID,
                "goal",
                "details",
                "category",
                "deadline",
                "highlight",
                "project"};

        Cursor goalCursor = database.query(itemTable,
                allColumns, BaseColumns._ID + " = " + id, null, null, null, null);

        goalCursor.moveToFirst();
        goal.setId(goalCursor.getLong(0));
        goal.setName((goalCursor.getString(1)));
        goal.setDetails((goalCursor.getString(2)));
        goal.setCategoryId((goalCursor.getInt(3)));
        goal.setDeadline((goalCursor.getLong(4)));
        goal.setHighlight((goalCursor.getInt(5)));
        goal.setProject((goalCursor.getInt(6)));
        return goal;
    }

    // Mark a goal as highlighted
    public void markHighlighted(Long id) {
        ContentValues values = new ContentValues();
        values.put("updated_time", Calendar.getInstance().getTimeInMillis());
        // Value 3 is what GoalListFragment's complete action writes for a completed goal;
        // updated_time is stamped along with it.
        values.put("highlight", 3);

        // Determine which rows we're updating
        String where = BaseColumns._ID + "=" + id;
        database.update(itemTable, values, where, null);
    }

    // Get all the core values
    public ArrayList<OptionItem> getCoreValues() {
        ArrayList<OptionItem> coreValues = new ArrayList<>();
        Cursor itemCursor;

        String[] allColumns = { BaseColumns._ID,
                "name" };

        // Core values are the selfknowledge rows with category 1.
        itemCursor = database.query("selfknowledge",
                allColumns, "category = 1", null, null, null, null);

        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()) {
            OptionItem coreValue = readOption(itemCursor);
            coreValues.add(coreValue);
            itemCursor.moveToNext();
        }
        itemCursor.close();

        return coreValues;
    }

    // Get all the habits
    public ArrayList<OptionItem> getHabits() {
        ArrayList<OptionItem> habits = new ArrayList<>();
        Cursor itemCursor;

        String[] allColumns = { BaseColumns._ID,
                "habit" };

        itemCursor = database.query("habits",
                allColumns, null, null, null, null, "habit");

        itemCursor.moveToFirst();
        while (!itemCursor.isAfterLast()) {
            OptionItem habit = readOption(itemCursor);
            habits.add(habit);
            itemCursor.moveToNext();
        }
        itemCursor.close();

        return habits;
    }

    // Get linked options for a specific goalId and link type
    public ArrayList<OptionItem> getLinkedItems(Long goalId, String linkType) {
        String itemName = "";
        String linkTable = "";
        // This local shadows the inherited itemTable field, so the item queries below go to the
        // linked item table rather than goals.
        String itemTable = "";
        String foreignKey = "";

        // Maps linkType to the item's name column, the link table, the item table and the link's
        // foreign-key column.
        if (linkType.equals("core_values")) {
            itemName = "name";
            linkTable = "goal_core_values";
            itemTable = "selfknowledge";
            foreignKey = "core_value_id";
        } else if (linkType.equals("habits")) {
            itemName = "habit";
            linkTable = "goal_habits";
            itemTable = "habits";
            foreignKey = "habit_id";
        }

        ArrayList<OptionItem> options = new ArrayList<>();
        Cursor linkCursor;
        linkCursor = database.query(linkTable,
                new String[] {foreignKey}, "goal_id = " + goalId, null, null, null, null);

        linkCursor.moveToFirst();
        while (!linkCursor.isAfterLast()) {
            Cursor itemCursor;

            String[] allColumns = { BaseColumns._ID,
                    itemName };

            // One query per link row. A link whose item row no longer exists finds no row and is
            // skipped.
            itemCursor = database.query(itemTable,
                    allColumns, BaseColumns._ID + " = " + linkCursor.getLong(0), null, null, null, null);

            itemCursor.moveToFirst();
            if (!itemCursor.isAfterLast()) {
                OptionItem option = readOption(itemCursor);
                options.add(option);
            }
            itemCursor.close();
            linkCursor.moveToNext();
        }

        // Close the cursor
        linkCursor.close();

        return options;
    }

    // Add a linked entry
    public long addGoalLink(Long goalId, Long linkItemId, String linkType) {
        // Set up variables
        String linkTable = "";
        // One timestamp is used for both created_time and updated_time, so a new link starts with
        // equal values.
        long timestamp = Calendar.getInstance().getTimeInMillis();

        // Place initial values
        ContentValues rowValues = new ContentValues();
        rowValues.put("goal_id", goalId);
        rowValues.put("created_time", timestamp);
        rowValues.put("updated_time", timestamp);

        // Adjust values to account for different database tables
        if (linkType.equals("core_values")) {
            linkTable = "goal_core_values";
            rowValues.put("core_value_id", linkItemId);
        } else if (linkType.equals("habits")) {
            linkTable = "goal_habits";
            rowValues.put("habit_id", linkItemId);
        }

        // Add the link
        return database.insert(linkTable, null, rowValues);
    }

    // Remove a linked entry... move to deleted_rows
    public void removeGoalLink(Long goalId, Long linkItemId, String linkType) {
        String linkTable = "";
        String whereClause = "";

        // Adjust values to account for different database tables
        if (linkType.equals("core_values")) {
            linkTable = "goal_core_values";
            whereClause = "goal_id = " + goalId + " AND core_value_id = " + linkItemId;
        } else if (linkType.equals("habits")) {
            linkTable = "goal_habits";
            whereClause = "goal_id = " + goalId + " AND habit_id = " + linkItemId;
        }

        // Several link rows can match the same goal and item. Only the one the cursor returns last
        // is removed, so each duplicate takes a separate call.
        Cursor deleteCursor = database.query(linkTable, new String[]{BaseColumns._ID, "created_time"}, whereClause, null, null, null, null);

        // Move cursor to end to grab newest value created
        deleteCursor.moveToLast();

        long _id = deleteCursor.getLong(0);
        long rowCreated = deleteCursor.getLong(1);

        deleteCursor.close();

        // Delete the old link
        String where = BaseColumns._ID + "=" + _id;
        database.delete(linkTable, where, null);

        // Place the deleted link in deleted_rows
        ContentValues rowValues = new ContentValues();
        rowValues.put("table_name", linkTable);
        rowValues.put("row_id", _id);
        // The deleted row's original created time is kept in deleted_rows.
        rowValues.put("created", rowCreated);
        database.insert("deleted_rows", null, rowValues);
    }

    // Remove all links for a goal
    public void deleteGoalLinks(Long goalId) {
        // Find the links to record as deleted rows
        String where = "goal_id = " + goalId;
        // The same id and created_time projection is used for both link tables, so both loops
        // below read column 0 as id and column 1 as created time.
        String[] projection = { BaseColumns._ID, "created_time" };
        // The rows are read before deleting (a cursor runs its query on the first move) so their
        // ids can still be logged afterwards.
        Cursor coreValues = database.query("goal_core_values", projection, where, null, null, null, null);
        Cursor habits = database.query("goal_habits", projection, where, null, null, null, null);
        coreValues.moveToFirst();
        habits.moveToFirst();

        // Delete the rows
        database.beginTransaction();
        // The deletes and the deleted_rows inserts run in one transaction, so they commit together
        // at endTransaction.
        database.delete("goal_core_values", where, null);
        database.delete("goal_habits", where, null);

        // Add the core value links to deleted rows
        while (!coreValues.isAfterLast()) {
            ContentValues values = new ContentValues();
            values.put("table_name", "goal_core_values");
            values.put("row_id", coreValues.getLong(0));
            values.put("created", coreValues.getLong(1));
            database.insert("deleted_rows", null, values);
            coreValues.moveToNext();
        }

        coreValues.close();

        // Add the habit links to deleted rows
        while (!habits.isAfterLast()) {
            ContentValues values = new ContentValues();
            values.put("table_name", "goal_habits");
            values.put("row_id", habits.getLong(0));
            values.put("created", habits.getLong(1));
            database.insert("deleted_rows", null, values);
            habits.moveToNext();
        }

        habits.close();

        // Without this call, endTransaction would roll back every delete and insert made since
        // beginTransaction.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    // Parse an option from the cursor
    public OptionItem readOption(Cursor cursor) {
        OptionItem option = new OptionItem();
        option.setId(cursor.getLong(0));
        option.setName((cursor.getString(1)));
        return option;
    }
}
