/*
 * Robolectric tests that run the main screen in a tablet-sized landscape configuration, where a
 * list and a detail pane for editing sit side by side. walk drives one section through adding,
 * opening, renaming and deleting in the pane. Each step is checked against rows read straight from
 * the SQLite database with stored. list, tap, field and save wrap the view calls, and the click
 * helpers idle the main looper so posted work has run before the next assertion. A second test
 * deletes from the list's action mode, and a third uses a larger screen to check that the
 * navigation drawer stays locked open beside the content.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import co.altetec.lifestrategy.habits.HabitRepository;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.activities.MainActivity;

/**
 * These qualifiers apply to every test here unless a method declares its own, as the last test
 * does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class TabletLayoutTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The rows of table as "name@category", in id order. */
    private String stored(String table, String nameColumn, String categoryColumn) {
        // Opened read-only and closed in the finally block, so a check neither changes data nor
        // keeps a handle open between steps of the same walk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder rows = new StringBuilder();
        // Table and column names are concatenated into the SQL, so they must be plain identifiers
        // supplied by the test itself.
        try (Cursor c = db.rawQuery("SELECT " + nameColumn + ", " + categoryColumn + " FROM " + table + " ORDER BY _id", null)) {
            while (c.moveToNext()) {
                // The separator is added only when something is already in the builder. Two rows
                // named Alpha and Beta in category 5 give "Alpha@5, Beta@5", and an empty table
                // gives "".
                rows.append(rows.length() == 0 ? "" : ", ").append(c.getString(0)).append("@").append(c.getLong(1));
            }
        } finally {
            db.close();
        }
        return rows.toString();
    }

    private static ListView list(MainActivity activity) {
        // Takes the list fragment for the page the pager currently shows; the ListView is fetched
        // before Screens.frames runs and returned after it.
        ListView list = ((ListFragment) activity.pager.getAdapter().instantiateItem(activity.pager, activity.pager.getCurrentItem())).getListView();
        Screens.frames(activity, 1);
        return list;
    }

    private static void tap(ListView list, int position) {
        // The position doubles as the id, and getChildAt(position) matches the adapter position
        // only while the list starts at its first row.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static EditText field(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void save(MainActivity activity, int nameId, String name) {
        field(activity, nameId).setText(name);
        activity.fab.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * On page 2: adds two entries with the pane's form and the FAB, opens the second row and then
     * the first in the pane, renames the first and deletes it from the menu; the other one stays.
     */
    private void walk(String section, String table, String nameColumn, String categoryColumn, int nameId, int spinnerId, int spinnerAtPage2) {
        MainActivity activity = (MainActivity) Screens.launch(section);
        assertTrue(activity.hasDetailPane());
        // The pane starts with an empty form before anything has been added.
        assertEquals("", field(activity, nameId).getText().toString());

        activity.pager.setCurrentItem(2);
        // performIdentifierAction returns false when no item has this id, so the assertion also
        // proves the toolbar offers the new action.
        assertTrue(((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu().performIdentifierAction(R.id.action_new, 0));
        ShadowLooper.idleMainLooper();
        Spinner spinner = activity.findViewById(spinnerId);
        // spinnerAtPage2 is the category position the form preselects on page 2; its row id is
        // kept so the stored rows can be compared exactly.
        assertEquals(spinnerAtPage2, spinner.getSelectedItemPosition());
        long category = ((NamedRow) spinner.getSelectedItem()).getId();

        save(activity, nameId, "Alpha");
        save(activity, nameId, "Beta");
        // Two saves produce two rows, so after a save the form must start a new entry rather than
        // update the first one.
        assertEquals("Alpha@" + category + ", Beta@" + category, stored(table, nameColumn, categoryColumn));
        ListView list = list(activity);
        assertEquals(2, list.getCount());

        // The list order is not assumed: kept records whatever row 1 opened, and row 0 must then
        // show the other name.
        tap(list, 1);
        assertTrue(activity.hasEditPane());
        String kept = field(activity, nameId).getText().toString();
        tap(list, 0);
        String name = field(activity, nameId).getText().toString();
        assertEquals(kept.equals("Alpha") ? "Beta" : "Alpha", name);
        save(activity, nameId, name + " renamed");
        // contains is enough here because the kept row is still stored beside the renamed one.
        assertTrue(stored(table, nameColumn, categoryColumn).contains(name + " renamed@" + category));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowLooper.idleMainLooper();
        Fragment pane = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // On this path the delete dialog lives in the pane fragment's child fragment manager.
        DialogFragment dialog = (DialogFragment) pane.getChildFragmentManager().findFragmentByTag("DeleteDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the entry that was never opened for deletion remains.
        assertEquals(kept + "@" + category, stored(table, nameColumn, categoryColumn));
        assertEquals(1, list(activity).getCount());
        assertTrue(activity.hasDetailPane());
        assertFalse(activity.hasEditPane());
        // After the delete the pane falls back to an empty new-entry form, with the spinner again
        // on page 2's category.
        assertEquals("", field(activity, nameId).getText().toString());
        assertEquals(spinnerAtPage2, ((Spinner) activity.findViewById(spinnerId)).getSelectedItemPosition());
    }

    @Test
    public void eachSectionAddsEditsAndDeletesInThePane() {
        // Each walk launches the activity afresh and writes to its own table. The last argument is
        // 2 for the first and last sections and 1 for the others.
        walk("1", "selfknowledge", "name", "category", R.id.editSelfKnowledge, R.id.editSelfKnowledge_category, 2);
        walk("2", "goals", "goal", "category", R.id.editGoal, R.id.editGoal_category, 1);
        walk("3", "actions", "action", "list", R.id.editAction, R.id.editAction_list, 1);
        walk("4", "habits", "habit", "type", R.id.editHabit, R.id.editHabit_type, 1);
        walk("5", "lessons", "lesson", "category", R.id.editLesson, R.id.editLesson_category, 2);
    }

    @Test
    public void aHabitDeletedFromTheListLeavesThePaneFormOnTheShownType() {
        HabitRepository habits = new HabitRepository(ctx);
        habits.openDatabase();
        // The row is inserted directly, so page 2 of the habits section has exactly one entry to
        // open and then delete.
        habits.database.execSQL("INSERT INTO habits (habit, type, highlight, alarm, custom_days) VALUES ('Swim', 2, 0, 0, 2)");
        habits.closeDatabase();
        MainActivity activity = (MainActivity) Screens.launch("4");
        activity.pager.setCurrentItem(2);
        ListView list = list(activity);
        tap(list, 0);
        assertTrue(activity.hasEditPane());

        // The long-click listener is called directly to start the list's action mode on row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        activity.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowLooper.idleMainLooper();
        // From action mode, the delete dialog is found in the activity's own fragment manager
        // rather than a pane's.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", stored("habits", "habit", "type"));
        // With its habit gone, the pane form's type spinner still stands at position 1.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.editHabit_type)).getSelectedItemPosition());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void largestScreenKeepsTheDrawerOpenBesideTheContent() {
        MainActivity activity = (MainActivity) Screens.launch("5");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.left_drawer);
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        Screens.frames(activity, 30);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(navigation));
        assertTrue(drawer.isDrawerVisible(navigation));
        // The content starts exactly where the drawer ends, so the two sit side by side instead of
        // overlapping.
        assertEquals(navigation.getRight(), activity.findViewById(R.id.content_frame).getLeft());
        // There is no navigation icon, since the locked drawer cannot be toggled.
        assertNull(toolbar.getNavigationIcon());
        assertTrue(activity.tabletLayout);

        // Picking a drawer item must leave the locked drawer open.
        navigation.getMenu().performIdentifierAction(R.id.lessons_drawer_item, 0);
        Screens.frames(activity, 30);
        assertTrue(drawer.isDrawerOpen(navigation));
    }
}
