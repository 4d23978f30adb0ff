/*
 * Exercises syncing the app database through a LocalDropboxServer and a Drive folder, both in
 * temporary folders and passed to the app through system properties, along with scheduled sync,
 * backup and the remapping of ids in merged rows. Several tests play two devices in one process.
 * saveDevice snapshots the database file, the last uploaded .life file and last_sync; loadDevice
 * writes a snapshot back; syncFromAlarm runs a sync the way the alarm does. AsyncTasks run inline
 * and every looper is drained after a sync, so assertions see finished work. Test rows are
 * inserted and read with raw SQLite on the rivervida database file rather than through the app's
 * helpers.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceFragment;
import android.app.Service;
import android.app.backup.BackupHelper;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.altetec.lifestrategy.actions.ActionDao;
import co.altetec.lifestrategy.goals.GoalDataHelper;
import co.altetec.lifestrategy.helpers.AppDatabaseHelper;
import co.altetec.lifestrategy.helpers.sync.CustomBackupAgentHelper;
import co.altetec.lifestrategy.helpers.sync.SyncAlarm;
import co.altetec.lifestrategy.helpers.sync.SyncJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.vending.billing.InAppBillingStore;

import localdropbox.LocalDropboxServer;

/** Sync through the Dropbox replacement and the local Drive folder, automatic sync and backup. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Every test gets fresh dropbox and drive folders, which are deleted after it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private LocalDropboxServer dropbox;
    private File drive;

    @Before
    public void setUp() throws Exception {
        // The syncs' AsyncTasks run at once on the thread that executes them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InAppBillingStore.setPremiumOwnedForTest(true); // Drive sync is premium
        // The server is created with the token "token". The tests store that value, or a different
        // one to get a rejection, as dropbox_access_token.
        dropbox = new LocalDropboxServer(temp.newFolder("dropbox"), "token");
        // Points the app's Dropbox requests at the local server's URL.
        System.setProperty("lifestrategy.dropbox.url", dropbox.getUrl());
        drive = temp.newFolder("drive");
        // Points Drive sync at the temporary drive folder, where the test can count the files it
        // writes.
        System.setProperty("lifestrategy.drive.dir", drive.getPath());
    }

    @After
    public void tearDown() {
        InAppBillingStore.setPremiumOwnedForTest(false);
        // Stops the server and clears both properties so that the next setUp points the app at
        // fresh folders.
        dropbox.stop();
        System.clearProperty("lifestrategy.dropbox.url");
        System.clearProperty("lifestrategy.drive.dir");
    }

    @Test
    public void dropboxSyncMergesTheRowsOfAnotherDevice() throws Exception {
        // With a token already stored, clicking dropbox_sync syncs at once instead of starting
        // sign-in.
        prefs.edit().putString("dropbox_access_token", "token").commit();
        click(openSettings(), "dropbox_sync");
        assertEquals(app.getString(R.string.dropbox_sync_ok), ShadowToast.getTextOfLatestToast());
        // The upload is a single lifestrategy.life file in the server folder, and a successful
        // sync makes last_sync nonzero.
        assertTrue(new File(dropbox.getFolder(), "lifestrategy.life").isFile());
        assertTrue(prefs.getLong("last_sync", 0) > 0);

        twoDevicesSync();
        // Merging another device's rows sets the reload flags for goals and tasks, so those
        // sections refresh.
        assertTrue(prefs.getBoolean("refreshGoals", false) && prefs.getBoolean("refreshActions", false));
    }

    @Test
    public void driveSyncMergesTheRowsOfAnotherDeviceThenSyncsDropbox() throws Exception {
        // With dropbox_sync on, a Drive sync is followed by a Dropbox sync. showedToast checks
        // both toasts, since only one can be the latest.
        prefs.edit().putBoolean("dropbox_sync", true).putString("dropbox_access_token", "token").commit();
        click(openSettings(), "google_drive_sync");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.drive_sync_ok)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.dropbox_sync_ok)));
        assertTrue(new File(dropbox.getFolder(), "lifestrategy.life").isFile());

        // Dropbox is switched off so that twoDevicesSync runs through Drive alone.
        prefs.edit().putBoolean("dropbox_sync", false).commit();
        twoDevicesSync();
    }

    @Test
    public void driveFilesAreDownloadedFromSettings() throws Exception {
        // The public Downloads folder exists only after storage is mounted.
        Screens.mountStorage();
        SettingsActivity settings = openSettings();
        click(settings, "google_drive_sync");
        click(settings, "download_drive_files");
        assertEquals(app.getString(R.string.drive_files_downloaded), ShadowToast.getTextOfLatestToast());
        // The first downloaded copy gets the suffix 0 and must match the local lifestrategy.life
        // byte for byte.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "lifestrategy-0.life");
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "lifestrategy.life").toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void dropboxSyncFailsWithAWrongTokenOrWithoutTheServer() throws Exception {
        // The server rejects this token, so no file is written and last_sync stays 0.
        prefs.edit().putString("dropbox_access_token", "wrong").commit();
        SettingsActivity settings = openSettings();
        click(settings, "dropbox_sync");
        assertEquals(app.getString(R.string.dropbox_sync_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dropbox.getFolder(), "lifestrategy.life").exists());
        assertEquals(0, prefs.getLong("last_sync", 0));

        // The right token, but the server can't be reached: switched off and on again.
        prefs.edit().putString("dropbox_access_token", "token").commit();
        // With the server stopped, the two clicks switch the sync off and on again, and switching
        // it on tries a sync that fails.
        dropbox.stop();
        // Toasts are reset so the one checked below can only come from this attempt.
        ShadowToast.reset();
        click(settings, "dropbox_sync");
        click(settings, "dropbox_sync");
        assertEquals(app.getString(R.string.dropbox_sync_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticSyncSchedulesTheJobThatStartsTheSync() throws Exception {
        prefs.edit().putBoolean("google_drive_sync", true).commit();
        SettingsActivity settings = openSettings();
        click(settings, "automatic_sync");
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second choice in the automatic_sync list. The job's interval below shows this
        // is one hour.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The sync job has id 1, and its period is 3600 * 1000 = 3,600,000 ms.
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(3600 * 1000, job.getIntervalMillis());
        assertEquals(SyncJobService.class.getName(), job.getService().getClassName());

        // The job is run by hand with null parameters and syncs to Drive, which is on. Two files
        // appear in the drive folder.
        Robolectric.setupService(SyncJobService.class).onStartJob(null);
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getLong("last_sync", 0) > 0);
        assertEquals(2, drive.list().length); // the file and its metadata
    }

    @Test
    public void backupHoldsTheDatabaseAndTheAppsPreferences() {
        // The agent is created through its controller so that onCreate registers its helpers.
        // Their private fields are then read by reflection.
        CustomBackupAgentHelper agent = BackupAgentController.of(new CustomBackupAgentHelper()).create().get();
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("database"), "mFiles");
        String[] preferences = ReflectionHelpers.getField(helpers.get("preferences"), "mPrefGroups");
        // The database helper lists rivervida as a path relative to the files folder. Comparing
        // the resolved file proves it is the live database.
        assertEquals(app.getDatabasePath("rivervida"), new File(agent.getFilesDir(), files[0]));
        // The preferences helper's group name must resolve to the same SharedPreferences instance
        // as the default preferences.
        assertSame(prefs, app.getSharedPreferences(preferences[0], Context.MODE_PRIVATE));
    }

    @Test
    public void syncJobFinishesWhenNothingIsToSyncAndWhenTheSyncEnds() {
        // Creates the database so the job has one to read.
        new AppDatabaseHelper(app).getWritableDatabase().close();
        SyncJobService service = Robolectric.setupService(SyncJobService.class);
        assertFalse(service.onStartJob(null)); // neither sync is on
        prefs.edit().putBoolean("dropbox_sync", true).putString("dropbox_access_token", "token").commit();
        // With Dropbox on and a token stored, onStartJob returns true, meaning work continues
        // after it returns. The job is marked finished once the sync ends.
        assertTrue(service.onStartJob(null));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void tasksAndGoalsKeepTheirProjectWhenBothDevicesAddedProjects() throws Exception {
        prefs.edit().putString("dropbox_access_token", "token").commit();
        click(openSettings(), "dropbox_sync");
        // B is a copy of A taken right after A's first sync.
        byte[][] deviceB = saveDevice();
        insert("action_lists", "list", "Work");
        syncFromAlarm();

        loadDevice(deviceB); // B's two projects take Work's id and the next
        long home = insert("action_lists", "list", "Home");
        long garden = insert("action_lists", "list", "Garden");
        insert("actions", "action", "Paint", "list", home, "highlight", 0);
        insert("actions", "action", "Weed", "list", garden, "highlight", 0);
        insert("goals", "goal", "Tidy home", "category", 1, "deadline", 1, "highlight", 0, "project", home);
        syncFromAlarm();
        // Tasks are ordered by name, so Paint and Weed must map to Home and Garden. That holds
        // only if B's project ids were remapped when merged.
        assertEquals(List.of("Home", "Garden"), rows("SELECT l.list FROM actions a JOIN action_lists l ON l._id = a.list ORDER BY a.action"));
        assertEquals(List.of("Home"), rows("SELECT l.list FROM goals g JOIN action_lists l ON l._id = g.project"));
    }

    @Test
    public void habitTrackingAndGoalLinksFollowTheirRowsToTheirNewIds() throws Exception {
        prefs.edit().putString("dropbox_access_token", "token").commit();
        click(openSettings(), "dropbox_sync");
        byte[][] deviceB = saveDevice();
        insert("habits", "habit", "Run", "type", 1, "highlight", 0);
        insert("goals", "goal", "Learn Spanish", "category", 1, "deadline", 1, "highlight", 0);
        syncFromAlarm();

        loadDevice(deviceB); // B's habit and goal take the ids of A's
        long habit = insert("habits", "habit", "Read", "type", 1, "highlight", 0);
        long goal = insert("goals", "goal", "Read 20 books", "category", 1, "deadline", 1, "highlight", 0);
        // The tracking row and the goal link point at B's ids. After merging, those ids belong to
        // A's Run habit and Learn Spanish goal unless they are remapped.
        insert("habit_tracking", "habit_id", habit, "date", 1);
        GoalDataHelper goals = new GoalDataHelper(app);
        goals.openDatabase();
        goals.addGoalLink(goal, habit, "habits");
        goals.closeDatabase();
        syncFromAlarm();
        // One tracking row must now join to Read, and the link must join Read 20 books to Read,
        // through their new ids.
        assertEquals(List.of("Read"), rows("SELECT h.habit FROM habit_tracking t JOIN habits h ON h._id = t.habit_id"));
        assertEquals(List.of("Read 20 books/Read"), rows("SELECT g.goal || '/' || h.habit FROM goal_habits l JOIN goals g ON g._id = l.goal_id JOIN habits h ON h._id = l.habit_id"));

        // The synced link can be removed again.
        goals.openDatabase();
        // The ids are looked up by name because the merged rows have new ids. Removing by these
        // ids must delete the only link row.
        goals.removeGoalLink(Long.valueOf(rows("SELECT _id FROM goals WHERE goal = 'Read 20 books'").get(0)), Long.valueOf(rows("SELECT _id FROM habits WHERE habit = 'Read'").get(0)), "habits");
        goals.closeDatabase();
        assertEquals(List.of(), rows("SELECT _id FROM goal_habits"));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Device A has synced once. B, a copy of A, gains a goal and a task and A gains a goal of its
     * own; each syncs through the service the alarm starts, then B again: both hold every row.
     */
    private void twoDevicesSync() throws Exception {
        // A's snapshot, taken before B's changes.
        byte[][] deviceA = saveDevice();
        addGoal("Run a marathon");
        ActionDao tasks = new ActionDao(app);
        tasks.openDatabase();
        ContentValues task = times();
        task.put("action", "Buy shoes");
        // Inserted through ActionDao, the app's own task helper, rather than raw SQL.
        task.put("list", 1);
        task.put("highlight", 0);
        task.put("complete", 0);
        tasks.insertRow(false, task);
        tasks.closeDatabase();
        syncFromAlarm();
        // B's state after its sync, including its uploaded file.
        byte[][] deviceB = saveDevice();

        // Rewinding to A restores its database, its older upload and its last_sync. The next sync
        // must then merge B's uploaded rows with A's new goal.
        loadDevice(deviceA);
        addGoal("Learn Spanish");
        syncFromAlarm();
        assertEquals(List.of("Learn Spanish", "Run a marathon"), names("goals", "goal"));
        assertEquals(List.of("Buy shoes"), names("actions", "action"));

        // B syncs again and must pick up A's goal from A's upload.
        loadDevice(deviceB);
        syncFromAlarm();
        assertEquals(List.of("Learn Spanish", "Run a marathon"), names("goals", "goal"));
        assertEquals(List.of("Buy shoes"), names("actions", "action"));
    }

    /**
     * Both times are taken after the sleep, so the rows count as changed since last_sync.
     */
    private static ContentValues times() throws InterruptedException {
        Thread.sleep(5); // rows made later than the last sync
        ContentValues values = new ContentValues();
        values.put("created_time", System.currentTimeMillis());
        values.put("updated_time", System.currentTimeMillis());
        return values;
    }

    private void addGoal(String name) throws InterruptedException {
        insert("goals", "goal", name, "category", 1, "deadline", 1, "highlight", 0);
    }

    /** The alarm starts the service of the sync that is on, which syncs. */
    private void syncFromAlarm() {
        // SyncAlarm starts the service of whichever sync is on. That service is built from the
        // started intent and given one start command with start id 1.
        new SyncAlarm().onReceive(app, new Intent(app, SyncAlarm.class));
        Intent started = shadowOf(app).getNextStartedService();
        try {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // The sync may post work to loopers of its own threads. Draining each of them before the
        // main looper finishes the whole chain of work.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The device's database, its last upload and its last sync time. */
    private byte[][] saveDevice() throws Exception {
        File life = new File(app.getFilesDir(), "lifestrategy.life");
        // A device that never uploaded keeps an empty array, which loadDevice writes as an empty
        // file. last_sync is kept as the bytes of its decimal text.
        return new byte[][] {Files.readAllBytes(app.getDatabasePath("rivervida").toPath()),
                life.exists() ? Files.readAllBytes(life.toPath()) : new byte[0],
                String.valueOf(prefs.getLong("last_sync", 0)).getBytes()};
    }

    private void loadDevice(byte[][] device) throws Exception {
        Files.write(app.getDatabasePath("rivervida").toPath(), device[0]);
        Files.write(new File(app.getFilesDir(), "lifestrategy.life").toPath(), device[1]);
        // Parses the text back into a long; the bytes of "0" give 0.
        prefs.edit().putLong("last_sync", Long.parseLong(new String(device[2]))).commit();
    }

    private List<String> names(String table, String column) {
        // Names are sorted so the assertions do not depend on insert order or on ids.
        return rows("SELECT " + column + " FROM " + table + " ORDER BY " + column);
    }

    /** Adds a row made now, with these columns and values, and returns its id. */
    private long insert(String table, Object... columnsAndValues) throws InterruptedException {
        ContentValues values = times();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Values are stored as their string form, and SQLite's column affinity turns numeric
            // text back into numbers in numeric columns. An odd number of arguments throws
            // ArrayIndexOutOfBoundsException.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // The file is opened directly, so rows are added without the app's helpers, and it is
        // closed straight after.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        long id = db.insert(table, null, values);
        db.close();
        return id;
    }

    /** The first column of each row the query gives. */
    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // getString returns numbers as text; an _id of 3 comes back as "3".
                rows.add(cursor.getString(0));
            }
        }
        db.close();
        return rows;
    }

    /** Opens Goals (which makes the database) and Settings from its drawer. */
    private SettingsActivity openSettings() {
        // Section "2" is Goals, and opening it creates the database that the syncs read.
        Activity section = Screens.launch("2");
        ((NavigationView) section.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.settings_drawer_item, 0);
        return (SettingsActivity) Screens.next(section);
    }

    /** Clicks the row of the preference with this key. */
    private static void click(SettingsActivity settings, String key) {
        // Unlike the settings helper in the other test, this finds the row by Preference identity
        // in the adapter and builds its view with getView, so no scrolling or layout is needed.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A key that is not on the screen fails the test instead of clicking nothing.
        throw new AssertionError("No preference " + key);
    }
}
