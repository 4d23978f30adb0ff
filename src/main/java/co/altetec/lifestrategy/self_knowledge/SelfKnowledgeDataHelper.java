package co.altetec.lifestrategy.self_knowledge;

import android.content.Context;
import android.database.Cursor;

import co.altetec.lifestrategy.helpers.AppDatabaseHelper;
import co.altetec.lifestrategy.helpers.DataHelper;

import java.util.ArrayList;

/**
 * Binds the generic DataHelper to the self-knowledge tables. Rows are ordered by position and then
 * _id, so a tie in position still gives a fixed order.
 */
public class SelfKnowledgeDataHelper extends DataHelper {

    // Constructor
    public SelfKnowledgeDataHelper(Context context) {
        itemTable = "selfknowledge";
        categoryTable = "selfknowledge_categories";
        categoryColumn = "category";
        orderColumn = "position, _id";
        linkTable = "goal_core_values";
        linkColumn = "core_value_id";
        dbHelper = new AppDatabaseHelper(context);
    }

    // Function for listing the entries of a category
    public ArrayList<SelfKnowledgeEntry> loadEntriesByCategory(long categoryId) {
        ArrayList<SelfKnowledgeEntry> entries = new ArrayList<>();

        // Get the entries of the category, ordered by name
        String[] columns = {"_id", "name", "description"};
        // The id is a long and is inserted into the SQL text directly.
        String selection = categoryColumn + " = " + categoryId;
        Cursor entryCursor = database.query(itemTable, columns, selection, null, null, null, "name");

        // On an empty cursor isAfterLast is already true, so the method returns an empty list.
        entryCursor.moveToFirst();
        while (!entryCursor.isAfterLast()) {
            SelfKnowledgeEntry entry = readEntry(entryCursor);

            // Add the entry to our list...
            entries.add(entry);
            //And go to the next one in the cursor
            entryCursor.moveToNext();
        }

        entryCursor.close();

        return entries;
    }

    // Function to read the entry
    private SelfKnowledgeEntry readEntry(Cursor cursor) {
        // The category is not read here, so entries from the list keep category 0.
        SelfKnowledgeEntry entry = new SelfKnowledgeEntry();
        entry.setId(cursor.getLong(0));
        entry.setName(cursor.getString(1));
        entry.setDescription(cursor.getString(2));
        return entry;
    }

    public SelfKnowledgeEntry getEntry(long entryId) {
        SelfKnowledgeEntry entry = new SelfKnowledgeEntry();
        String[] columns = {"_id", "name", "description", "category"};
        String selection = "_id = " + entryId;
        Cursor entryCursor = database.query(itemTable, columns, selection, null, null, null, null);
        // Expects the row to exist; with no matching row the getters fail on an empty cursor.
        entryCursor.moveToFirst();
        entry.setId(entryCursor.getLong(0));
        entry.setName(entryCursor.getString(1));
        entry.setDescription(entryCursor.getString(2));
        entry.setCategory(entryCursor.getInt(3));
        entryCursor.close();
        return entry;
    }
}
