package co.altetec.lifestrategy.helpers.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import co.altetec.lifestrategy.actions.TaskAlarm;
import co.altetec.lifestrategy.habits.HabitAlarm;
import co.altetec.lifestrategy.habits.HabitAlarmHelper;
import co.altetec.lifestrategy.helpers.DatabaseUpgrader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * Merges the local "rivervida" database into a backup copy, which acts as the master. It remaps
 * foreign keys of inserted list and category rows, then cancels or reschedules alarms for the
 * affected actions and habits.
 */
public class DatabaseSync {
	private Context context;
	private String backupDatabasePath;
	/**
	 * Each entry is {old local id, new id in the backup}. It is filled while a list, category,
	 * selfknowledge, goal or habit table is inserted and read when a later table that references
	 * it is synced.
	 */
	private ArrayList<Long[]> actionListIdMap; // first place old id, then new id
	private ArrayList<Long[]> lessonCategoryIdMap;
	private ArrayList<Long[]> selfKnowledgeCategoryIdMap;
	private ArrayList<Long[]> goalCategoryIdMap;
	private ArrayList<Long[]> selfKnowledgeIdMap;
	private ArrayList<Long[]> goalIdMap;
	private ArrayList<Long[]> habitIdMap;
	private ArrayList<Long> habitAlarmIdsToCancel;
	private ArrayList<Long> habitIdsToReschedule;
	private ArrayList<Long> taskAlarmIdsToCancel;
	private ArrayList<Long> actionIdsToReschedule;

	public DatabaseSync (Context context, String backupDatabasePath) {
		this.context = context;
		this.backupDatabasePath = backupDatabasePath;
	}

	/**
	 * Returns false only when the backup's schema version is newer than the local one. An older
	 * backup is upgraded in place to the local version before it is synced.
	 */
	public boolean upgradeDatabase() {
		boolean upgradeResult = true;

		// get backup database version
		SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(backupDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
		int backupDatabaseVersion = backupDb.getVersion();

		// get current database version
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		int currentDatabaseVersion = db.getVersion();

		backupDb.close();
		db.close();

		/* If backup database version is different from current one, upgrade it,
		 * if it's higher, fail upgrade and return false so sync doesn't happen.
		 */
		if (backupDatabaseVersion != currentDatabaseVersion) {
			// get database in write mode for upgrading
			if (backupDatabaseVersion < currentDatabaseVersion) {
				// The backup is reopened writable only for the upgrade. Both handles were closed
				// above, so no read-only connection is still open on this file.
				backupDb = SQLiteDatabase.openDatabase(backupDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
				DatabaseUpgrader.upgrade(this.context, backupDb, backupDatabaseVersion, currentDatabaseVersion);
				// The version is set after the upgrade runs, so a failed upgrade leaves the old
				// version for the next attempt.
				backupDb.setVersion(currentDatabaseVersion);
				backupDb.close();
			} else { // if backupDatabase is higher than current one, then app needs to be updated
				upgradeResult = false;
			}
		}

		return upgradeResult;
	}

	/**
	 * Returns false as soon as any table fails. Any table that already committed stays merged, and
	 * the alarm lists are not applied in that case.
	 */
	public boolean syncAll() {
		try {
			this.actionListIdMap = new ArrayList<>();
			this.lessonCategoryIdMap = new ArrayList<>();
			this.selfKnowledgeCategoryIdMap = new ArrayList<>();
			this.goalCategoryIdMap = new ArrayList<>();
			this.selfKnowledgeIdMap = new ArrayList<>();
			this.goalIdMap = new ArrayList<>();
			this.habitIdMap = new ArrayList<>();

			// all table names
			// order is important for the sync to work, don't change unless you know what you're doing
			String tableNames[] = {
				"action_lists",
				"lesson_categories",
				"selfknowledge_categories",
				"goal_categories",
				"selfknowledge",
				"goals",
				"actions",
				"habits",
				"lessons",
				"habit_tracking",
				"goal_core_values",
				"goal_habits"
			};

			ArrayList<String> tableList = new ArrayList<>(Arrays.asList(tableNames));

			if (!tableList.isEmpty()) {
				this.habitAlarmIdsToCancel = new ArrayList<>();
				this.habitIdsToReschedule = new ArrayList<>();
				this.taskAlarmIdsToCancel = new ArrayList<>();
				this.actionIdsToReschedule = new ArrayList<>();

				SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(backupDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);

				for (int i=0; i < tableList.size(); i++) {
					if (!syncTable(db, backupDb, tableList.get(i))) {
						db.close();
						backupDb.close();
						return false;
					}
				}

				// Cancels run before reschedules because each alarm's request code is its row id.
				// A row id can be both cancelled (as a local id) and rescheduled (as a new backup
				// id).
				if (!this.habitAlarmIdsToCancel.isEmpty()) { // cancel all outdated habit alarms
					cancelHabitAlarms();
				}

				if (!this.habitIdsToReschedule.isEmpty()) {
					// Alarms are read from the backup because the ids collected for rescheduling
					// are backup ids, including ids returned by insert.
					scheduleHabitAlarms(backupDb);
				}

				if (!this.taskAlarmIdsToCancel.isEmpty()) { // cancel all outdated task alarms
					cancelTaskAlarms();
				}

				if (!this.actionIdsToReschedule.isEmpty()) { // reschedule actions that need to be rescheduled
					scheduleTaskAlarms(backupDb);
				}

				// The backup's deleted_rows table is cleared only after every table has synced.
				backupDb.delete("deleted_rows", null, null); // delete deleted rows log from backup database
				db.close();
				backupDb.close();

				return true;
			} else {
				return false;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Compares rows by _id and created_time in both databases. Rows that are local-only or
	 * conflicting are inserted into the backup, rows that are newer locally overwrite the backup
	 * row, and backup-only rows listed in local deleted_rows are removed. Writes to the backup
	 * happen in one transaction per table.
	 */
	private boolean syncTable(SQLiteDatabase db, SQLiteDatabase backupDb, String table) {
		ArrayList<SyncRow> localRows;
		ArrayList<SyncRow> masterRows;
		ArrayList<String> columns;
		ArrayList<Long> rowsToInsert;
		ArrayList<Long> rowsToUpdate;
		ArrayList<Long> rowsToDelete;
		String[] queryColumns;
		Cursor cursor, deletedRowsCursor;
		SyncRow syncRow;
		long lastSync;
		SharedPreferences preferences;

		try {
			// get last sync time
			preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
			// 0 means no sync has happened yet. In that case every local-only row has created_time
			// > lastSync and is inserted.
			lastSync = preferences.getLong("last_sync", 0);

			// all arrays
			localRows = new ArrayList<>();
			masterRows = new ArrayList<>();
			rowsToInsert = new ArrayList<>();
			rowsToUpdate = new ArrayList<>();
			rowsToDelete = new ArrayList<>();

			// only get IDs, created and updated times
			if (table.equals("actions") || table.equals("habits")) { //add alarm time
				// Only actions and habits have an alarm column. readSyncRow detects it by the
				// column count of 4.
				queryColumns = new String[]{"_id", "created_time", "updated_time", "alarm"};
			} else {
				queryColumns = new String[]{"_id", "created_time", "updated_time"};
			}

			// Both queries are ordered by _id so the inner loop can stop early once the master id
			// passes the local id.
			cursor = db.query(table, queryColumns, null, null, null, null, "_id");
			cursor.moveToFirst();

			// put all local database IDs with last updated time into local ID array
			while (!cursor.isAfterLast()) {
				syncRow = readSyncRow(cursor);

				localRows.add(syncRow);

				cursor.moveToNext();
			}

			cursor.close();

			// put all master database IDs with last updated time into master ID array
			cursor = backupDb.query(table, queryColumns, null, null, null, null, "_id");
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				syncRow = readSyncRow(cursor);

				masterRows.add(syncRow);

				cursor.moveToNext();
			}

			cursor.close();

			// get columns for current table
			columns = new ArrayList<>();
			cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					columns.add(cursor.getString(1)); // add each column to ArrayList
					cursor.moveToNext();
				}
			}
			cursor.close();

			// get columns for current table
			String[] tableColumns = {};
			// Every column is copied, including _id at index 0, which insert skips and update
			// rewrites.
			tableColumns = columns.toArray(tableColumns);

			// START WORKING ON ROWS
			Log.d("table", table);
			if (!localRows.isEmpty()) {
				Log.d("localRows", localRows.size()+"");
			// loop through local rows and compare to master (remote) rows to find the ones we need
			for (int i=0; i < localRows.size(); i++) {
				boolean rowExistsOnMaster = false;

				for (int j = 0; j < masterRows.size(); j++) {
					// if row exists in local and master
					if (localRows.get(i).getId() == masterRows.get(j).getId()) {
						// if creation time is the same (same row)
						if (localRows.get(i).getCreatedTime() == masterRows.get(j).getCreatedTime()) {
							// find rows with newer change (row has been updated)
							if (localRows.get(i).getUpdatedTime() > masterRows.get(j).getUpdatedTime()) {
								rowsToUpdate.add(localRows.get(i).getId());
							} else if (localRows.get(i).getUpdatedTime() < masterRows.get(j).getUpdatedTime()) {
								if (table.equals("actions") || table.equals("habits")) {
									// The backup is newer and has an alarm the local row lacks, so
									// the alarm is scheduled on this device from the backup row.
									if (masterRows.get(j).getAlarm() >= 1 && localRows.get(i).getAlarm() == 0) {
										if (table.equals("actions")) { // add this action to reschedule alarm
											actionIdsToReschedule.add(localRows.get(i).getId());
										} else if (table.equals("habits")) { // add this habit to reschedule alarm
											habitIdsToReschedule.add(localRows.get(i).getId());
										}
									}
								}
							}
						} else { // probably new device and local IDs are conflicting with master ones
							rowsToInsert.add(localRows.get(i).getId());

							if (table.equals("actions") || table.equals("habits")) {
								if (localRows.get(i).getAlarm() >= 1) { // if action or habit had alarm set, cancel it
									if (table.equals("actions")) { // cancel task alarm in current device
										taskAlarmIdsToCancel.add(localRows.get(i).getId());
									} else if (table.equals("habits")) { // cancel habit alarm in current device
										habitAlarmIdsToCancel.add(localRows.get(i).getId());
									}
								}
							}
						}

						setRefreshFlag(preferences, table); // set refresh flags so results get updated

						rowExistsOnMaster = true;
						// Removing the match shrinks later scans. Whatever remains in masterRows
						// afterwards has no local counterpart.
						masterRows.remove(j); // remove this row from master rows, so we don't have to check it twice, less RAM used
						break;
					} else {
						if (localRows.get(i).getId() < masterRows.get(j).getId()) {
							break; // results are ordered, no need to keep looping
						}
					}
				}

				// row does not exist in master
				if (!rowExistsOnMaster) {
					if (localRows.get(i).getCreatedTime() > lastSync) { // insert
						rowsToInsert.add(localRows.get(i).getId());

						if (table.equals("actions") || table.equals("habits")) {
							if (localRows.get(i).getAlarm() >= 1) { // if action or habit had alarm set, cancel it
								if (table.equals("actions")) { // cancel task alarm
									taskAlarmIdsToCancel.add(localRows.get(i).getId());
								} else if (table.equals("habits")) { // cancel habit alarm
									habitAlarmIdsToCancel.add(localRows.get(i).getId());
								}
							}
						}
					} else if (localRows.get(i).getCreatedTime() < lastSync) {
						if (table.equals("actions") || table.equals("habits")) {
							if (localRows.get(i).getAlarm() >= 1) { // if action or habit had alarm set, cancel it
								if (table.equals("actions")) { // cancel task alarm
									taskAlarmIdsToCancel.add(localRows.get(i).getId());
								} else if (table.equals("habits")) { // cancel habit alarm
									habitAlarmIdsToCancel.add(localRows.get(i).getId());
								}
							}
						}
					}

					setRefreshFlag(preferences, table); // set refresh flags so results get updated
				}
			}
			}

			// if any rows are still in masterRows, they were either deleted locally or exist in master but not local
			if (!masterRows.isEmpty()) {
				Log.d("masterRows", masterRows.size()+"");
				for (int i=0; i < masterRows.size(); i++) {
					// check if created time is older than last sync
					if (masterRows.get(i).getCreatedTime() < lastSync) {
						// get row from deleted_rows
						deletedRowsCursor = db.query("deleted_rows", new String[]{"_id"}, "row_id = " + masterRows.get(i).getId() + " AND table_name = '" + table + "' AND created = " + masterRows.get(i).getCreatedTime(), null, null, null, null);

						// found in deleted_rows
						if (deletedRowsCursor.getCount() != 0) {
							// row was deleted locally, delete it from master too
							rowsToDelete.add(masterRows.get(i).getId());
						} else {
							if (table.equals("actions")) { // add this action to reschedule alarm
								if (masterRows.get(i).getAlarm() >= 1) { // if action had alarm set
									actionIdsToReschedule.add(masterRows.get(i).getId());
								}
							} else if (table.equals("habits")) { // add this habit to reschedule alarm
								if (masterRows.get(i).getAlarm() >= 1) { // if habit had alarm set
									habitIdsToReschedule.add(masterRows.get(i).getId());
								}
							}
						}
						deletedRowsCursor.close();
					} else { // not older than last sync, re-schedule the alarm
						if (table.equals("actions")) {
							if (masterRows.get(i).getAlarm() >= 1) { // if action had alarm set
								actionIdsToReschedule.add(masterRows.get(i).getId());
							}
						} else if (table.equals("habits")) {
							if (masterRows.get(i).getAlarm() >= 1) { // if habit had alarm set
								habitIdsToReschedule.add(masterRows.get(i).getId());
							}
						}
					}

					setRefreshFlag(preferences, table); // set refresh flags so results get updated
				}
			}

			// replace old action list IDs with the new ones
			if (table.equals("actions") && !this.actionListIdMap.isEmpty()) {
				String where;
				for (int i=0; i < this.actionListIdMap.size(); i++) {
					ContentValues values = new ContentValues();
					where = "list = " + this.actionListIdMap.get(i)[0]; // old ID
					values.put("list", -this.actionListIdMap.get(i)[1]); // new ID, negated until every old ID is replaced
					db.update(table, values, where, null);
				}
				db.execSQL("UPDATE " + table + " SET list = -list WHERE list < 0");
			}

			// replace old lesson category IDs with the new ones
			if (table.equals("lessons") && !this.lessonCategoryIdMap.isEmpty()) {
				String where;
				for (int i=0; i < this.lessonCategoryIdMap.size(); i++) {
					ContentValues values = new ContentValues();
					where = "category = " + this.lessonCategoryIdMap.get(i)[0]; // old ID
					values.put("category", -this.lessonCategoryIdMap.get(i)[1]); // new ID, negated until every old ID is replaced
					db.update(table, values, where, null);
				}
				db.execSQL("UPDATE " + table + " SET category = -category WHERE category < 0");
			}

			// replace old selfknowledge category IDs with the new ones
			if (table.equals("selfknowledge") && !this.selfKnowledgeCategoryIdMap.isEmpty()) {
				String where;
				for (int i=0; i < this.selfKnowledgeCategoryIdMap.size(); i++) {
					ContentValues values = new ContentValues();
					where = "category = " + this.selfKnowledgeCategoryIdMap.get(i)[0]; // old ID
					values.put("category", -this.selfKnowledgeCategoryIdMap.get(i)[1]); // new ID, negated until every old ID is replaced
					db.update(table, values, where, null);
				}
				db.execSQL("UPDATE " + table + " SET category = -category WHERE category < 0");
			}

			// replace old goal category IDs with the new ones
			if (table.equals("goals") && !this.goalCategoryIdMap.isEmpty()) {
				String where;
				for (int i=0; i < this.goalCategoryIdMap.size(); i++) {
					ContentValues values = new ContentValues();
					where = "category = " + this.goalCategoryIdMap.get(i)[0]; // old ID
					values.put("category", -this.goalCategoryIdMap.get(i)[1]); // new ID, negated until every old ID is replaced
					db.update(table, values, where, null);
				}
				db.execSQL("UPDATE " + table + " SET category = -category WHERE category < 0");
			}

			// replace old project, selfknowledge, goal and habit IDs with the new ones
			if (table.equals("goals")) {
				remapIds(db, table, "project", this.actionListIdMap);
			} else if (table.equals("habit_tracking")) {
				remapIds(db, table, "habit_id", this.habitIdMap);
			} else if (table.equals("goal_core_values")) {
				remapIds(db, table, "goal_id", this.goalIdMap);
				remapIds(db, table, "core_value_id", this.selfKnowledgeIdMap);
			} else if (table.equals("goal_habits")) {
				remapIds(db, table, "goal_id", this.goalIdMap);
				remapIds(db, table, "habit_id", this.habitIdMap);
			}

			// Insert, update and delete for this table either all commit or none do. An exception
			// ends the transaction without committing it, and the method returns false.
			backupDb.beginTransaction(); // start transaction

			// insert all new rows
			if (!rowsToInsert.isEmpty()) {
				Log.d("rowsToInsert", rowsToInsert.size() + "");
				// Sorting matches the _id order of the query below. IN does not depend on the
				// order.
				Collections.sort(rowsToInsert); // sort values

				StringBuilder insertIds = new StringBuilder();
				insertIds.append("_id IN (" + rowsToInsert.get(0));
				if (rowsToInsert.size() >= 2) {
					for (int i = 1; i < rowsToInsert.size(); i++) {
						insertIds.append("," + rowsToInsert.get(i));
					}
				}
				insertIds.append(")");
				String where = insertIds.toString();

				cursor = db.query(table, tableColumns, where, null, null, null, "_id");
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						ContentValues values = new ContentValues();

						// Index 0 is _id. Leaving it out lets the backup assign a new id, which
						// may differ from oldId.
						for (int i = 1; i < cursor.getColumnCount(); i++) { // start at 1, because ID is auto-increment
							// Integers stay integers, since the link tables' id columns have no
							// type affinity to convert text back.
							if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
								values.put(cursor.getColumnName(i), cursor.getLong(i));
							else
								values.put(cursor.getColumnName(i), cursor.getString(i));
						}

						// insert row in table
						Long oldId = cursor.getLong(0);
						Long newId = backupDb.insert(table, null, values);

						// keep old and new IDs of referenced rows to remap references to them
						if (table.equals("action_lists")) {
							Long[] column = new Long[2];

							column[0] = oldId;
							column[1] = newId;

							this.actionListIdMap.add(column);
						}
						if (table.equals("lesson_categories")) {
							Long[] column = new Long[2];

							column[0] = oldId;
							column[1] = newId;

							this.lessonCategoryIdMap.add(column);
						}
						if (table.equals("selfknowledge_categories")) {
							Long[] column = new Long[2];

							column[0] = oldId;
							column[1] = newId;

							this.selfKnowledgeCategoryIdMap.add(column);
						}
						if (table.equals("goal_categories")) {
							Long[] column = new Long[2];

							column[0] = oldId;
							column[1] = newId;

							this.goalCategoryIdMap.add(column);
						}
						if (table.equals("selfknowledge")) {
							this.selfKnowledgeIdMap.add(new Long[]{oldId, newId});
						}
						if (table.equals("goals")) {
							this.goalIdMap.add(new Long[]{oldId, newId});
						}
						if (table.equals("habits")) {
							this.habitIdMap.add(new Long[]{oldId, newId});
						}

						// add rows that have an alarm to reschedule
						if (table.equals("actions") || table.equals("habits")) {
							if (cursor.getInt(cursor.getColumnIndex("alarm")) >= 1) {
								if (table.equals("actions")) { // add this action to reschedule alarm
									// newId is recorded because the alarm is scheduled from the
									// backup, and there the row now has that id.
									this.actionIdsToReschedule.add(newId);
								} else if (table.equals("habits")) { // add this habit to reschedule alarm
									this.habitIdsToReschedule.add(newId);
								}
							}
						}

						cursor.moveToNext();
					}
				}
				cursor.close();
			}

			// update all changed rows
			if (!rowsToUpdate.isEmpty()) {
				Log.d("rowsToUpdate", rowsToUpdate.size() + "");
				StringBuilder updateIds = new StringBuilder();
				updateIds.append("_id IN (" + rowsToUpdate.get(0));
				if (rowsToUpdate.size() >= 2) {
					for (int i = 1; i < rowsToUpdate.size(); i++) {
						updateIds.append("," + rowsToUpdate.get(i));
					}
				}
				updateIds.append(")");
				String where = updateIds.toString();

				// select all rows from IDs given
				cursor = db.query(table, tableColumns, where, null, null, null, "_id");
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// get all values from row
						ContentValues values = new ContentValues();
						// Column 0 (_id) is included, so the update writes the same id back.
						for (int j = 0; j < cursor.getColumnCount(); j++) {
							values.put(cursor.getColumnName(j), cursor.getString(j));
						}

						// update row in table
						backupDb.update(table, values, "_id = " + cursor.getString(0), null);

						cursor.moveToNext();
					}
				}
				cursor.close();
			}

			// delete all rows that need to be deleted
			if (!rowsToDelete.isEmpty()) {
				Log.d("rowsToDelete", rowsToDelete.size() + "");
				for (int i=0; i < rowsToDelete.size(); i++) {
					backupDb.delete(table, "_id = " + rowsToDelete.get(i), null);
				}
			}

			backupDb.setTransactionSuccessful();
			backupDb.endTransaction();

			return true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			if (backupDb.inTransaction())
				backupDb.endTransaction();
			return false;
		}
	}

	/**
	 * Replaces each old ID in the local column with its new ID. The new IDs are written negated and
	 * turned positive at the end, so a new ID equal to another entry's old ID is not replaced again.
	 */
	private void remapIds(SQLiteDatabase db, String table, String column, ArrayList<Long[]> idMap) {
		for (int i=0; i < idMap.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(column, -idMap.get(i)[1]);
			db.update(table, values, column + " = " + idMap.get(i)[0], null);
		}
		db.execSQL("UPDATE " + table + " SET " + column + " = -" + column + " WHERE " + column + " < 0");
	}

	private void setRefreshFlag(SharedPreferences preferences, String table) {
		SharedPreferences.Editor editor = preferences.edit();

		switch (table) {
			case "action_lists":
				editor.putBoolean("refreshActions", true);
				editor.commit();
				break;
			case "goal_categories":
				editor.putBoolean("refreshGoals", true);
				editor.commit();
				break;
			case "selfknowledge_categories":
				editor.putBoolean("refreshSelfKnowledge", true);
				editor.commit();
				break;
			case "lesson_categories":
				editor.putBoolean("refreshLessons", true);
				editor.commit();
				break;
			default:
				break;
		}
	}

	private void cancelTaskAlarms() {
		int alarmId;
		AlarmManager am;
		Intent alarmIntent;
		PendingIntent pendingIntent;

		for (int i=0; i < this.taskAlarmIdsToCancel.size(); i++) {
			// A row id above Integer.MAX_VALUE would wrap here, and its request code would then
			// not match the one the alarm was set with.
			alarmId = (int) ((long) this.taskAlarmIdsToCancel.get(i)); // convert to integer
			am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = new Intent(this.context, TaskAlarm.class);
			// The PendingIntent must match the scheduled one, with the same component and request
			// code, for cancel to remove it. Extras do not matter for matching.
			pendingIntent = PendingIntent.getBroadcast(this.context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			am.cancel(pendingIntent);
		}
	}

	private void scheduleTaskAlarms(SQLiteDatabase db) {
		// query for action with current id
		StringBuilder actionIds = new StringBuilder();
		actionIds.append("_id IN (" + String.valueOf(this.actionIdsToReschedule.get(0)));
		if (this.actionIdsToReschedule.size() >= 2) {
			for (int i = 1; i < this.actionIdsToReschedule.size(); i++) {
				actionIds.append("," + String.valueOf(this.actionIdsToReschedule.get(i)));
			}
		}
		actionIds.append(")");
		String where = actionIds.toString();

		Cursor aCursor = db.query("actions", new String[]{"_id", "action", "date", "alarm"}, where, null, null, null, "_id");
		aCursor.moveToFirst();

		while (!aCursor.isAfterLast()) {
			int requestId = (int) aCursor.getLong(0);
			AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(this.context, TaskAlarm.class);
			alarmIntent.putExtra("title", aCursor.getString(1)); // intent's title (action title)

			// get current date time
			Calendar now = Calendar.getInstance();

			// get alarm date time
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(aCursor.getLong(2)); // Alarm time in Unix time
			date.set(Calendar.SECOND, 0); // second is always zero

			// Alarms whose event time has already passed are skipped. An offset alarm can still be
			// set in the past, for example a 1-day-early alarm for tomorrow.
			if (date.compareTo(now) != -1) { // if alarm date time isn't older than current date time
				// get alarm interval
				long alarmInterval;
				// alarm codes: 1 at time, 2 is 5 min before (300000 ms), 3 is 1 h before (3600000
				// ms), 4 is 1 day before (86400000 ms). Any other value fires at the time.
				switch (aCursor.getInt(3)) {
					case 1:
						alarmInterval = date.getTimeInMillis();
						break;
					case 2:
						alarmInterval = date.getTimeInMillis() - 300000; // 5 minutes earlier
						break;
					case 3:
						alarmInterval = date.getTimeInMillis() - 3600000; // an hour earlier
						break;
					case 4:
						alarmInterval = date.getTimeInMillis() - 86400000; // a day earlier
						break;
					default:
						alarmInterval = date.getTimeInMillis();
						break;
				}

				// construct task details string
				java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.context);
				java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.context);

				StringBuilder taskDetails = new StringBuilder();

				taskDetails.append(dateFormat.format(date.getTime()));
				taskDetails.append(" ");
				taskDetails.append(timeFormat.format(date.getTime()));

				// put task details into alarm intent
				alarmIntent.putExtra("details", taskDetails.toString());

				// schedule alarm
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, requestId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// From API 19 on, set() may be deferred by the system, so setExact keeps the
				// reminder on time.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					am.set(AlarmManager.RTC_WAKEUP, alarmInterval, pendingIntent);
				} else {
					am.setExact(AlarmManager.RTC_WAKEUP, alarmInterval, pendingIntent);
				}
			}

			aCursor.moveToNext();
		}

		aCursor.close();
	}

	private void cancelHabitAlarms() {
		int alarmId;
		AlarmManager am;
		Intent alarmIntent;
		PendingIntent pendingIntent;

		for (int i=0; i < this.habitAlarmIdsToCancel.size(); i++) {
			alarmId = (int) ((long) this.habitAlarmIdsToCancel.get(i)); // convert to integer
			am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = new Intent(this.context, HabitAlarm.class);
			pendingIntent = PendingIntent.getBroadcast(this.context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			am.cancel(pendingIntent);
		}
	}

	private void scheduleHabitAlarms(SQLiteDatabase db) {
		// query for habit with current id
		StringBuilder habitIds = new StringBuilder();
		habitIds.append("_id IN (" + String.valueOf(this.habitIdsToReschedule.get(0)));
		if (this.habitIdsToReschedule.size() >= 2) {
			for (int i = 1; i < this.habitIdsToReschedule.size(); i++) {
				habitIds.append("," + String.valueOf(this.habitIdsToReschedule.get(i)));
			}
		}
		habitIds.append(")");
		String where = habitIds.toString();

		Cursor hCursor = db.query("habits", new String[]{"_id", "habit", "time_start", "time_end", "type", "custom_days"}, where, null, null, null, "_id");
		hCursor.moveToFirst();

		while (!hCursor.isAfterLast()) {
			int habitId = hCursor.getInt(0);
			String habitName = hCursor.getString(1);
			long timeStart = hCursor.getLong(2);
			long timeEnd = hCursor.getLong(3);
			int type = hCursor.getInt(4);
			int customDays = hCursor.getInt(5);
			HabitAlarmHelper.setAlarm(this.context, type, customDays, habitName, habitId, timeStart, timeEnd);
			hCursor.moveToNext();
		}

		hCursor.close();
	}

	/**
	 * Expects the columns in the order _id, created_time, updated_time and optionally alarm.
	 * Without an alarm column, the alarm field keeps SyncRow's default.
	 */
	private SyncRow readSyncRow(Cursor cursor) {
		SyncRow row = new SyncRow();

		row.setId(cursor.getLong(0));
		row.setCreatedTime(cursor.getLong(1));
		row.setUpdatedTime(cursor.getLong(2));

		if (cursor.getColumnCount() == 4) {
			row.setAlarm(cursor.getLong(3));
		}

		return row;
	}
}
