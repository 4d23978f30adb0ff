/*
 * Reads action rows for three uses: the action list screen, the single-action editor, and alarm
 * scheduling. Each cursor row becomes an ActionItem. The constructor fills the inherited table,
 * category and order settings and creates the database helper. Queries go through the inherited
 * database, so callers run openDatabase first, as ActionFragment and TaskAlarmSetter do.
 * getActionsForList joins several separately sorted queries into one ordered list, and
 * getAlarmedActions supplies the rows that TaskAlarmSetter schedules.
 */
package co.altetec.lifestrategy.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.preference.PreferenceManager;

import co.altetec.lifestrategy.helpers.AppDatabaseHelper;
import co.altetec.lifestrategy.helpers.DataHelper;

import java.util.ArrayList;

public class ActionDao extends DataHelper {

        /**
         * Kept so getActionsForList can read the default shared preferences at query time.
         */
        public Context context;

        public ActionDao(Context context){
            itemTable = "actions";
            categoryTable = "action_lists";
            categoryColumn = "list";
            // Rows with equal position are ordered by _id wherever the inherited helper sorts by
            // this column.
            orderColumn = "position, _id";

            dbHelper = new AppDatabaseHelper(context);
            this.context = context;
        }

        public ArrayList<ActionItem> getActionsForList(long category){
            ArrayList<ActionItem> items = new ArrayList<ActionItem>();

            String[] columns = {"_id", "action", "complete", "position", "highlight", "date", "alarm", "details" };

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // When the preference has never been set, completed actions are hidden.
            boolean showCompleted = prefs.getBoolean("show_completed_tasks", false);

            String whereClause;
            // Category 0 means every list, so no list filter is added and each clause starts at
            // "complete". For category 7 the first clause becomes "list = 7 AND complete = 0 AND
            // highlight = 0".
            if (category == 0) {
                whereClause = "";
            } else {
                whereClause = categoryColumn + " = " + category + " AND ";
            }

            Cursor cursors;

            // MergeCursor concatenates cursors in array order, and that order is the display
            // order. Open, unhighlighted rows come first by position, then open, highlighted rows
            // by date. When completed rows are shown, they follow in the same two groups.
            if(showCompleted) {
                Cursor cursor1 = database.query(itemTable, columns, whereClause+"complete = 0 AND highlight = 0", null, null, null, "position");
                Cursor cursor2 = database.query(itemTable, columns, whereClause+"complete = 0 AND highlight = 1", null, null, null, "date");
                Cursor cursor3 = database.query(itemTable, columns, whereClause+"complete = 1 AND highlight = 0", null, null, null, "position");
                Cursor cursor4 = database.query(itemTable, columns, whereClause+"complete = 1 AND highlight = 1", null, null, null, "date");

                Cursor[] cursorArray = { cursor1, cursor2, cursor3, cursor4 };
                cursors = new MergeCursor(cursorArray);
            } else {
                Cursor cursor1 = database.query(itemTable, columns, whereClause+"complete = 0 AND highlight = 0", null, null, null, "position");
                Cursor cursor2 = database.query(itemTable, columns, whereClause+"complete = 0 AND highlight = 1", null, null, null, "date");

                Cursor[] cursorArray = { cursor1, cursor2 };
                cursors = new MergeCursor(cursorArray);
            }

            // If no query returns a row, moveToFirst leaves the cursor after the last row, the
            // loop is skipped, and an empty list is returned.
            cursors.moveToFirst();
            while (!cursors.isAfterLast()) {
                ActionItem item = cursorToItem(cursors);
                items.add(item);
                cursors.moveToNext();
            }
            // make sure to close the cursor
            cursors.close();

            return items;
        }

        /**
         * The indexes match the columns array in getActionsForList. Reordering that array means
         * changing every index here.
         */
        private ActionItem cursorToItem(Cursor cursor) {
            ActionItem item = new ActionItem();
            item.setId(cursor.getLong(0));
            item.setName(cursor.getString(1));
            item.setComplete(cursor.getInt(2));
            item.setPosition(cursor.getInt(3));
            item.setHighlight(cursor.getLong(4));
            item.setDate(cursor.getLong(5));
            item.setAlarm(cursor.getLong(6));
            item.setDetails(cursor.getString(7));
            return item;
        }

        /**
         * Selects a different column order from getActionsForList, so it maps columns itself.
         * Complete and position are not read and stay 0 on the returned item.
         */
        public ActionItem getAction(long id) {
            ActionItem item = new ActionItem();

            String[] columns = {"_id", "action", "details", "list", "highlight", "date", "alarm" };
            String whereClause = "_id = " + id;

            Cursor cursor = database.query(itemTable, columns, whereClause, null, null, null, null);

            // Assumes the id exists. Otherwise moveToFirst fails and the reads below throw.
            cursor.moveToFirst();

            item.setId(cursor.getLong(0));
            item.setName(cursor.getString(1));
            item.setDetails(cursor.getString(2));
            item.setListId(cursor.getInt(3));
            item.setHighlight(cursor.getLong(4));
            item.setDate(cursor.getLong(5));
            item.setAlarm(cursor.getLong(6));
            cursor.close();

            return item;
        }

        public ArrayList<ActionItem> getAlarmedActions(){
            ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();

            String[] columns = {"_id", "action", "date", "alarm"};
            // Rows with alarm 0 are skipped. TaskAlarmSetter reads the alarm values 1 to 4 as
            // reminder offsets.
            String whereClause = "alarm >= 1";

            Cursor cursor = database.query(itemTable, columns, whereClause, null, null, null, null);

            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                ActionItem item = alarmCursorToItem(cursor);
                actionItems.add(item);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();

            return actionItems;
        }

        private ActionItem alarmCursorToItem(Cursor cursor) {
            ActionItem item = new ActionItem();
            item.setId(cursor.getLong(0));
            item.setName(cursor.getString(1));
            item.setDate(cursor.getLong(2));
            item.setAlarm(cursor.getLong(3));
            return item;
        }

}
