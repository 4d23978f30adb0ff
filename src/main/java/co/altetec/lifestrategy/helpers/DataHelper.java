/*
 * Gives data classes a shared layer over the app database. It holds a static Application Context
 * for string-resource lookups, an open/close pair around AppDatabaseHelper, and generic insert,
 * update and delete calls that pick their table from protected name fields. Each delete first
 * reads the row's created_time, then removes the row, then writes the table name, id and that time
 * into deleted_rows. deleteCascade does this for a category and all its items, deleteByKey does it
 * for link rows, and listItems returns a category table as NamedRow objects with translated names.
 * dbHelper and the name fields must be set, and openDatabase called, before these methods run.
 */
package co.altetec.lifestrategy.helpers;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataHelper extends Application {

    /**
     * Static and set in onCreate when Android creates the Application; translate reads it, so
     * translate needs onCreate to have run first.
     */
    private static Context appContext;

    /**
     * Null until openDatabase runs; every query and write below goes through it.
     */
    public SQLiteDatabase database;
    protected AppDatabaseHelper dbHelper;

    // table and column names
    protected String itemTable;
    /**
     * The boolean passed to insertRow, updateRow and deleteRow picks categoryTable when true and
     * itemTable otherwise. categoryColumn serves twice: it is the item column that holds a
     * category id in deleteCascade, and the name column read in listItems.
     */
    protected String categoryTable;
    protected String categoryColumn;
    /**
     * Passed as the ORDER BY of listItems; when it is null the query has no ordering.
     */
    protected String orderColumn;
    /**
     * The link table and the key column that deleteByKey matches against.
     */
    protected String linkTable;
    protected String linkColumn;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    /**
     * Looks the key up as a string resource of this package. getIdentifier returns 0 for an
     * unknown key and getString(0) then throws Resources.NotFoundException, which is caught. A key
     * with no resource therefore yields the empty string, which readItem takes as "no
     * translation".
     */
    public static String translate(String key) {
        String translation = "";
        try {
            translation = appContext.getString(appContext.getResources().getIdentifier(key, "string", appContext.getPackageName()));
        } catch (Resources.NotFoundException e) {}
        return translation;
    }

    // db ////////////////////////////////////////

    public void openDatabase() {
        // Creates or upgrades the file through AppDatabaseHelper on first use; dbHelper must
        // already be set.
        database = dbHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    // insert/update/delete ////////////////////////////////////////

    public long insertRow(boolean category, ContentValues cv) {
        // Returns the new _id from SQLiteDatabase.insert, or -1 if the insert failed.
        String table = (category) ? categoryTable : itemTable;
        return database.insert(table, null, cv);
    }

    public void updateRow(boolean category, ContentValues cv, String where) {
        String table = (category) ? categoryTable : itemTable;
        // where is raw SQL with no bound arguments, so any value in it must already be written as
        // a literal.
        database.update(table, cv, where, null);
    }

    /**
     * created_time has to be read before the delete, because afterwards the row is gone; it is
     * then copied to deleted_rows together with the table name and id. _id is the primary key, so
     * the query matches at most one row and moveToLast lands on it.
     */
    public void deleteRow(boolean category, long id) {
        String table = (category) ? categoryTable : itemTable;
        long rowCreated;

        // get the time the row was created
        String columns[] = new String[] { "created_time" };
        String where = "_id = " + id;
        Cursor cursor = database.query(table, columns, where, null, null, null, "_id");
        cursor.moveToLast();
        rowCreated = cursor.getLong(0);

        // close cursor
        cursor.close();

        // delete value from table
        where = "_id=" + id;
        database.delete(table, where, null);

        // record deleted row
        ContentValues cv = new ContentValues();
        cv.put("table_name", table);
        cv.put("row_id", id);
        cv.put("created", rowCreated);
        database.insert("deleted_rows", null, cv);
    }

    /**
     * Same steps as deleteRow, but the caller names the table instead of choosing between
     * categoryTable and itemTable.
     */
    public void deleteRowFromTable(String table, long id) {
        long rowCreated;

        // get the time the row was created
        String columns[] = new String[] { "created_time" };
        String where = "_id = " + id;
        Cursor cursor = database.query(table, columns, where, null, null, null, "_id");
        cursor.moveToLast();
        rowCreated = cursor.getLong(0);

        // close cursor
        cursor.close();

        // delete value from table
        where = "_id=" + id;
        database.delete(table, where, null);

        // record deleted row
        ContentValues cv = new ContentValues();
        cv.put("table_name", table);
        cv.put("row_id", id);
        cv.put("created", rowCreated);
        database.insert("deleted_rows", null, cv);
    }

    // delete from link table ////////////////////////////////////////

    public void deleteByKey(Long key) {
        // The query runs before the delete so that each link row's _id and created_time can still
        // be logged. The delete and all of the deleted_rows inserts commit together in one
        // transaction.
        String where = linkColumn + " = " + key;
        String columns[] = new String[] { "_id", "created_time" };

        // get link rows and the times they were created
        Cursor cursor = database.query(linkTable, columns, where, null, null, null, null);

        // start transaction
        database.beginTransaction();

        // read the rows before they are deleted
        cursor.moveToFirst();

        // delete rows
        database.delete(linkTable, where, null);

        // add deleted item to db
        while (!cursor.isAfterLast()) {
            ContentValues cv = new ContentValues();
            cv.put("table_name", linkTable);
            cv.put("row_id", cursor.getLong(0));
            cv.put("created", cursor.getLong(1));
            database.insert("deleted_rows", null, cv);
            cursor.moveToNext();
        }

        // close cursor
        cursor.close();

        // end transaction
        database.setTransactionSuccessful();
        database.endTransaction();
    }


    // cascading deletes ////////////////////////////////////////

    public void deleteCascade(long id) {
        // Example: deleting category 3 reads its created_time and collects the _id and
        // created_time of every item with categoryColumn = 3. In one transaction it then deletes
        // those items and the category, and writes one deleted_rows entry for the category plus
        // one per item.
        String where;
        long rowCreated;

        // get the time the category row was created
        String columns[] = new String[] { "created_time"};
        where = "_id = " + id;
        Cursor cursor = database.query(categoryTable, columns, where, null, null, null, "_id");
        cursor.moveToLast();
        rowCreated = cursor.getLong(0);

        // close cursor
        cursor.close();

        // remove children from category
        where = categoryColumn + "=" + id;

        // save ids and created times for deleted rows
        String columns2[] = new String[] { "_id", "created_time"};
        Cursor cursor2 = database.query(itemTable, columns2, where, null, null, null, "_id");
        cursor2.moveToFirst();

        // Parallel lists: index i of itemCreated holds the created_time of the row whose id is
        // itemIds.get(i). They are filled before the cursor closes and before the deletes run.
        ArrayList<Long> itemIds = new ArrayList<Long>();
        ArrayList<Long> itemCreated = new ArrayList<Long>();
        while (!cursor2.isAfterLast()) {
            itemIds.add(cursor2.getLong(0));
            itemCreated.add(cursor2.getLong(1));
            cursor2.moveToNext();
        }
        cursor2.close();

        // start transaction
        database.beginTransaction();

        // delete rows
        database.delete(itemTable, where, null);

        where = "_id=" + id;
        database.delete(categoryTable, where, null);

        // add category to deleted rows
        ContentValues cv = new ContentValues();
        cv.put("table_name", categoryTable);
        cv.put("row_id", id);
        cv.put("created", rowCreated);
        database.insert("deleted_rows", null, cv);

        // add child rows to deleted rows
        for (int index = 0; index < itemIds.size(); index++) {
            ContentValues cv2 = new ContentValues();
            cv2.put("table_name", itemTable);
            cv2.put("row_id", itemIds.get(index));
            cv2.put("created", itemCreated.get(index));
            database.insert("deleted_rows", null, cv2);
        }

        // end transaction
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    // records to arrayList ////////////////////////////////////////

    public ArrayList<NamedRow> listItems(boolean singular) {
        String columns[];
        ArrayList<NamedRow> list = new ArrayList<NamedRow>();

        // query
        if (singular) columns = new String[] { "_id", categoryColumn, "singular" };
        else columns = new String[] { "_id", categoryColumn };
        // singular adds a third column, which among the tables created here exists only in
        // selfknowledge_categories; readItem then fills NamedRow.singular from it.
        Cursor cursor = database.query(categoryTable, columns, null, null, null, null, orderColumn);
        cursor.moveToFirst();

        // iterate
        while (!cursor.isAfterLast()) {
            list.add(readItem(cursor, singular));
            cursor.moveToNext();
        }

        // close cursor
        cursor.close();

        // return arrayList
        return list;
    }

    /**
     * Expects _id at index 0, the name key at 1 and, when singular is true, the singular key at 2,
     * matching the column order of listItems. A key with a string resource is shown translated,
     * otherwise as stored: a row errands with no resource keeps the name errands.
     */
    protected NamedRow readItem(Cursor cursor, boolean singular){
        NamedRow row = new NamedRow();
        row.setId(cursor.getLong(0));

        String name = cursor.getString(1);
        String translation = translate(name);
        if (!translation.equals("")) row.setName(translation);
        else row.setName(name);

        if (singular) {
            String categorySingular = cursor.getString(2);
            String singularTranslation = translate(categorySingular);
            if (!singularTranslation.equals("")) row.setSingular(singularTranslation);
            else row.setSingular(categorySingular);
        }

        return row;
    }
}
