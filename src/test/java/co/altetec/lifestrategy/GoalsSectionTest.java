/*
 * Drives the goals section end to end under Robolectric. Each test seeds rows straight into the
 * app's SQLite database through GoalDataHelper, launches the section with Screens.launch("2") and
 * works the screens through the helpers. It then checks both what the lists and tabs show and what
 * query reads back from the database file. The screen helpers idle the main looper after each
 * click or pick, so posted work and fragment transactions finish before the next assertion.
 * Dialogs are looked up by tag on the hosting fragment's child fragment manager, and the editor's
 * form fragment sits in R.id.fragment_container.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import co.altetec.lifestrategy.goals.GoalDataHelper;
import co.altetec.lifestrategy.helpers.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GoalsSectionTest {

    /**
     * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000; the deadlines below are offsets from
     * now in this unit, with years counted as 365 days.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The Robolectric application context, used by both seeding and querying so they reach the
     * same database files.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    // ---- database -------------------------------------------------------------------------

    private long seed(String sql) {
        // Runs one statement through the app's own helper and then reads last_insert_rowid on the
        // same open connection, since SQLite keeps that value per connection. For an INSERT this
        // is the new row's _id; after an UPDATE or DELETE it names no new row, and those callers
        // ignore it. The helper is closed before returning, so no connection is held between
        // steps.
        GoalDataHelper helper = new GoalDataHelper(ctx);
        helper.openDatabase();
        helper.database.execSQL(sql);
        Cursor c = helper.database.rawQuery("SELECT last_insert_rowid()", null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        helper.closeDatabase();
        return id;
    }

    /**
     * Inserts a goal with project 0 and returns its id. In these tests highlight 0 files the goal
     * under a heading derived from its deadline, 1 under Lifelong, 2 under Maybe someday and 3
     * under Completed.
     */
    private long goal(String name, long category, long deadline, int highlight) {
        return seed("INSERT INTO goals (goal, category, deadline, highlight, project) VALUES ('" + name + "', "
                + category + ", " + deadline + ", " + highlight + ", 0)");
    }

    /**
     * Opens the goals database file read-only, runs sql and flattens the result into one string:
     * columns joined by "|" and each row ended by ";". For example, two rows give "a|1;b|2;" and
     * no rows give the empty string. A NULL column comes back from getString as null and is
     * appended as the text "null".
     */
    private String query(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            out.append(';');
        }
        c.close();
        db.close();
        return out.toString();
    }

    // ---- screens --------------------------------------------------------------------------

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    /**
     * Moves the pager to position without animation and idles the looper so that page's fragment
     * is attached. It then fetches the fragment through the adapter's instantiateItem; callers
     * assume every goals page is a ListFragment.
     */
    private static ListFragment page(Activity activity, int position) {
        ViewPager pager = pager(activity);
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        return (ListFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The rows of a list as "name" or "Header > name" where the row shows its header. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // A null adapter yields an empty list instead of failing. Each row is inflated fresh with
        // getView, so rows outside the visible area are read as well.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.list_section_header);
            String name = ((TextView) row.findViewById(R.id.entry_text)).getText().toString();
            // The prefix appears only when the header view exists and is VISIBLE. A row that
            // continues the same heading therefore reads as its bare name, as in "[In three years
            // > Buy a boat, Learn to swim]".
            rows.add(header != null && header.getVisibility() == View.VISIBLE ? header.getText() + " > " + name : name);
        }
        return rows;
    }

    private static List<String> rows(Activity activity, int position) {
        return rows(page(activity, position).getListView());
    }

    /**
     * The editor activity hosts its form as a support fragment in R.id.fragment_container; the
     * dialogs the form opens are found on that fragment's child fragment manager.
     */
    private static Fragment form(Activity edit) {
        return ((AppCompatActivity) edit).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The looper is idled first because showing a DialogFragment is a pending transaction; without
     * it, findFragmentByTag could return null right after the click.
     */
    private static DialogFragment dialog(Fragment host, String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static AlertDialog alert(Fragment host, String tag) {
        return (AlertDialog) dialog(host, tag).getDialog();
    }

    /**
     * Clicks an item of a list dialog by inflating that row's view and passing position as both
     * position and id, then idles so the choice is delivered before the next step.
     */
    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Up from an editor: the app starts the goals screen again, which reads the database. */
    private static Activity up(Activity edit) {
        shadowOf(edit).clickMenuItem(android.R.id.home);
        return Screens.next(edit);
    }

    /**
     * Lists an editor list's items as String.valueOf of each adapter item, e.g. "[Buy running
     * shoes]", so the result depends on the items' toString.
     */
    private static String listed(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names.toString();
    }

    /** Long-presses a goal and picks an item of the contextual action bar the list started. */
    private static void contextual(Activity goals, ListView list, int position, int item) {
        // The long-click listener is called directly with the laid-out child at position, which
        // starts the action mode; that mode's menu item is then run by id. getChildAt counts only
        // laid-out children, so position must be on screen.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
        ((MainActivity) goals).getActionMode().getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens "Manage areas of life" on a tab and picks an option; returns the dialog it opens. */
    private static AlertDialog manage(Activity goals, int tab, int option, String tag) {
        // The page is shown first so the options menu and the dialogs belong to the wanted tab's
        // fragment. In these tests option 0 orders the areas, 1 adds one, 2 renames and 3 deletes;
        // each opens the dialog named by tag.
        Fragment page = page(goals, tab);
        shadowOf(goals).clickMenuItem(R.id.action_manage_categories);
        pick(alert(page, "CategoryDialog"), option);
        return alert(page, tag);
    }

    /**
     * Reads every page title in order, e.g. "[All areas, Environment, ...]", where tab 0 is All
     * areas and the areas follow.
     */
    private static String tabs(Activity goals) {
        ViewPager pager = pager(goals);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return tabs.toString();
    }

    // ---- tests ----------------------------------------------------------------------------

    @Test
    public void browseGoalsByAreaUnderDeadlineHeaders() {
        // Seven goals cover every heading: deadlines from yesterday to twenty years ahead with
        // highlight 0, then one goal each for highlights 1, 2 and 3.
        long now = System.currentTimeMillis();
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, 1);
        // nextYear is one calendar year from now; adding 2 or 20 years of 365 days moves a goal
        // under In three years or Long term.
        long nextYear = year.getTimeInMillis();
        goal("Plant a tree", 1, now - DAY, 0);
        goal("Save a pension", 3, nextYear, 0);
        goal("Learn Spanish", 5, nextYear + 2 * 365 * DAY, 0);
        goal("Sail around the world", 5, nextYear + 20 * 365 * DAY, 0);
        goal("Stay curious", 5, now, 1);
        goal("Write a novel", 5, now, 2);
        goal("Read fifty books", 5, now, 3);

        Activity goals = Screens.launch("2");
        assertEquals("[All areas, Environment, Family, Finances, Health, Personal growth, Recreation, Romance, "
                + "Social life, Work]", tabs(goals));

        // Tab 0 shows every area, with its headings ordered from Expired to Completed.
        assertEquals("[Expired > Plant a tree, Next year > Save a pension, In three years > Learn Spanish, "
                + "Long term > Sail around the world, Lifelong > Stay curious, Maybe someday > Write a novel, "
                + "Completed > Read fifty books]", rows(goals, 0).toString());
        // Tab positions are not category ids: category 1 shows on tab 1, category 3 on tab 2, and
        // category 5 on tab 6, which holds its five goals.
        assertEquals("[Expired > Plant a tree]", rows(goals, 1).toString());
        assertEquals("[Next year > Save a pension]", rows(goals, 2).toString());
        assertEquals(5, rows(goals, 6).size());
    }

    @Test
    public void addGoalWithCoreValueTaskAndHabit() {
        // Two core values; the form's multi spinner lists them in this order, so item 1 is
        // Kindness.
        seed("INSERT INTO selfknowledge (name, category, highlight) VALUES ('Courage', 1, 0)");
        seed("INSERT INTO selfknowledge (name, category, highlight) VALUES ('Kindness', 1, 0)");
        Activity goals = Screens.launch("2");
        // Opening the editor from tab 4 preselects that tab's area, Health, which is saved as
        // category 9.
        page(goals, 4);
        click(goals.findViewById(R.id.fab));
        Activity edit = Screens.next(goals);
        Fragment form = form(edit);
        assertEquals("Health", ((Spinner) edit.findViewById(R.id.editGoal_category)).getSelectedItem().toString());

        // An empty name is refused
        click(edit.findViewById(R.id.fab));
        // The toast is the only feedback, and nothing is inserted, so query returns the empty
        // string.
        assertEquals(edit.getString(R.string.first_field_required), ShadowToast.getTextOfLatestToast());
        assertEquals("", query("SELECT goal FROM goals"));

        type(edit, R.id.editGoal, "Run a marathon");
        type(edit, R.id.editGoal_details, "In under four hours");
        click(edit.findViewById(R.id.deadline_picker_button));
        // Option 1 of the deadline dialog is Lifelong, which is saved as highlight 1 rather than
        // as a date.
        pick(alert(form, "GoalDeadlineDialog"), 1);
        assertEquals("Lifelong", ((TextView) edit.findViewById(R.id.deadline_picker_button)).getText().toString());

        click(edit.findViewById(R.id.core_values_multi_spinner));
        // The multi spinner shows a plain AlertDialog rather than a DialogFragment, so it is taken
        // as the latest alert dialog.
        AlertDialog values = ShadowAlertDialog.getLatestAlertDialog();
        pick(values, 1);
        press(values, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Kindness", ((Spinner) edit.findViewById(R.id.core_values_multi_spinner)).getSelectedItem());

        // The first project ("Things to do"), then a task and a habit added from the form
        ((Spinner) edit.findViewById(R.id.editGoal_project)).setSelection(2);
        // Position 2 is the first project, saved as project 1; position 1 opens the new-project
        // dialog instead, as the next test shows.
        ShadowLooper.idleMainLooper();
        click(edit.findViewById(R.id.add_tasks_button));
        // Tasks and habits share the EditTaskDialog tag; the task dialog has an editAction field
        // and the habit dialog an editHabit field.
        DialogFragment task = dialog(form, "EditTaskDialog");
        ((EditText) task.getDialog().findViewById(R.id.editAction)).setText("Buy running shoes");
        click(task.getDialog().findViewById(R.id.save_button));
        click(edit.findViewById(R.id.add_habit_button));
        DialogFragment habit = dialog(form, "EditTaskDialog");
        ((EditText) habit.getDialog().findViewById(R.id.editHabit)).setText("Run every morning");
        click(habit.getDialog().findViewById(R.id.save_button));
        // Items added from the form are listed on it before the goal itself is saved.
        assertEquals("[Buy running shoes]", listed(edit, R.id.tasks_list_view));
        assertEquals("[Run every morning]", listed(edit, R.id.habits_list_view));

        click(edit.findViewById(R.id.fab));
        // One save writes the goal and its links: category 9 for Health, highlight 1 for Lifelong,
        // project 1, a goal_core_values row, a goal_habits row, and the task in action list 1.
        assertEquals("Run a marathon|In under four hours|9|1|1;", query("SELECT goal, details, category, highlight, project FROM goals"));
        assertEquals("Kindness;", query("SELECT s.name FROM goal_core_values l JOIN selfknowledge s ON s._id = l.core_value_id"));
        assertEquals("Run every morning;", query("SELECT h.habit FROM goal_habits l JOIN habits h ON h._id = l.habit_id"));
        assertEquals("Buy running shoes|1;", query("SELECT action, list FROM actions"));

        // The new goal appears on the Health tab; its task and habit also show on page 1 of the
        // actions and habits sections.
        assertEquals("[Lifelong > Run a marathon]", rows(up(edit), 4).toString());
        assertTrue(rows(Screens.launch("3"), 1).contains("Buy running shoes"));
        assertTrue(rows(Screens.launch("4"), 1).contains("Run every morning"));
    }

    @Test
    public void aProjectAddedFromTheGoalFormGoesLastAndIsPicked() {
        // Positions become _id - 1, which puts the two existing lists at 0 and 1 when their ids
        // are 1 and 2; Hobbies goes right after them at 2.
        seed("DELETE FROM goal_categories WHERE _id > 1");
        seed("UPDATE action_lists SET position = _id - 1");
        seed("INSERT INTO action_lists (list, position) VALUES ('Hobbies', 2)");
        Activity goals = Screens.launch("2");
        click(goals.findViewById(R.id.fab));
        Activity edit = Screens.next(goals);
        Spinner projects = edit.findViewById(R.id.editGoal_project);
        // Position 1 of the project spinner opens NewProjectDialog rather than choosing a project.
        projects.setSelection(1);
        AlertDialog add = alert(form(edit), "NewProjectDialog");
        ((EditText) add.findViewById(R.id.editListName)).setText("Garden");
        press(add, AlertDialog.BUTTON_POSITIVE);
        // The new project is selected and stored after every existing list when ordered by
        // position and then _id.
        assertEquals("Garden", projects.getSelectedItem().toString());
        assertEquals("things_to_do;errands;Hobbies;Garden;", query("SELECT list FROM action_lists ORDER BY position, _id"));
    }

    @Test
    public void editGoalOpensWithItsLinksAndSavesChanges() {
        // seed returns the new rows' ids, which are used below to link the goal to Courage and
        // Stretch.
        long courage = seed("INSERT INTO selfknowledge (name, category, highlight) VALUES ('Courage', 1, 0)");
        seed("INSERT INTO selfknowledge (name, category, highlight) VALUES ('Honesty', 1, 0)");
        long habit = seed("INSERT INTO habits (habit, type, highlight) VALUES ('Stretch', 1, 0)");
        // Category 4 opens as Personal growth, and highlight 2 opens as Maybe someday.
        long id = goal("Climb a mountain", 4, System.currentTimeMillis(), 2);
        // Project 2 opens as Errands, and Buy boots, filed in action list 2, shows as its task.
        seed("UPDATE goals SET project = 2");
        seed("INSERT INTO actions (action, list, highlight, complete, position) VALUES ('Buy boots', 2, 0, 0, 0)");
        seed("INSERT INTO goal_core_values (goal_id, core_value_id) VALUES (" + id + ", " + courage + ")");
        seed("INSERT INTO goal_habits (goal_id, habit_id) VALUES (" + id + ", " + habit + ")");

        Activity goals = Screens.launch("2");
        ListView list = page(goals, 0).getListView();
        // The click passes the goal's id as the row id.
        list.performItemClick(list.getChildAt(0), 0, id);
        Activity edit = Screens.next(goals);
        Fragment form = form(edit);
        assertEquals("Climb a mountain", ((EditText) edit.findViewById(R.id.editGoal)).getText().toString());
        assertEquals("Personal growth", ((Spinner) edit.findViewById(R.id.editGoal_category)).getSelectedItem().toString());
        assertEquals("Maybe someday", ((TextView) edit.findViewById(R.id.deadline_picker_button)).getText().toString());
        assertEquals("Courage", ((Spinner) edit.findViewById(R.id.core_values_multi_spinner)).getSelectedItem());
        assertEquals("[Stretch]", listed(edit, R.id.habits_list_view));
        assertEquals("Errands", ((Spinner) edit.findViewById(R.id.editGoal_project)).getSelectedItem().toString());
        assertEquals("[Buy boots]", listed(edit, R.id.tasks_list_view));

        // A date two years ahead, picked through the deadline dialog
        type(edit, R.id.editGoal, "Climb Kilimanjaro");
        click(edit.findViewById(R.id.deadline_picker_button));
        // Option 0 of the deadline dialog opens a date picker, also on the form's child fragment
        // manager.
        pick(alert(form, "GoalDeadlineDialog"), 0);
        DatePickerDialog date = (DatePickerDialog) dialog(form, "DatePickerDialog").getDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        // Calendar months are zero-based and JUNE is 5, which is why the saved date is compared as
        // year-5-15.
        date.updateDate(year, Calendar.JUNE, 15);
        press(date, DatePickerDialog.BUTTON_POSITIVE);
        click(edit.findViewById(R.id.fab));

        Calendar saved = Calendar.getInstance();
        // query returns "<millis>;", so dropping the ";" leaves the stored deadline.
        saved.setTimeInMillis(Long.parseLong(query("SELECT deadline FROM goals").replace(";", "")));
        assertEquals(year + "-5-15", saved.get(Calendar.YEAR) + "-" + saved.get(Calendar.MONTH) + "-" + saved.get(Calendar.DAY_OF_MONTH));
        // Picking a date resets highlight from 2 to 0, so the goal is now filed by its deadline.
        assertEquals("Climb Kilimanjaro|4|0;", query("SELECT goal, category, highlight FROM goals"));
        // A date about two years ahead falls under In three years, on tab 5 for category 4.
        assertEquals("[In three years > Climb Kilimanjaro]", rows(up(edit), 5).toString());
    }

    @Test
    public void completeAndDeleteGoalsFromTheContextualBar() {
        long now = System.currentTimeMillis();
        // Both goals are in category 6, shown on tab 7, and have a deadline three years ahead, so
        // they sit under one heading.
        goal("Learn to swim", 6, now + 3 * 365 * DAY, 0);
        long delete = goal("Buy a boat", 6, now + 3 * 365 * DAY, 0);
        Activity goals = Screens.launch("2");
        ListView list = page(goals, 7).getListView();
        // Under that heading Buy a boat comes first, so row 1 is Learn to swim.
        assertEquals("[In three years > Buy a boat, Learn to swim]", rows(list).toString());

        // Completing sets highlight 3, moves the row under Completed and ends the action mode.
        contextual(goals, list, 1, R.id.action_complete);
        assertEquals("[In three years > Buy a boat, Completed > Learn to swim]", rows(list).toString());
        assertEquals("Learn to swim|3;", query("SELECT goal, highlight FROM goals WHERE highlight = 3"));
        assertNull(((MainActivity) goals).getActionMode());

        // Links a habit to the goal about to be deleted, so the delete has to remove and record
        // that link too.
        seed("INSERT INTO goal_habits (goal_id, habit_id) VALUES (" + delete + ", 1)");
        contextual(goals, list, 0, R.id.action_delete);
        // The delete asks first; its dialog is on the tab's child fragment manager under the
        // DeleteDialog tag.
        press((AlertDialog) dialog(page(goals, 7), "DeleteDialog").getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Completed > Learn to swim]", rows(list).toString());
        assertEquals("Learn to swim;", query("SELECT goal FROM goals"));
        assertEquals("", query("SELECT * FROM goal_habits"));
        // Apart from the goal itself, only the goal_habits link is recorded in deleted_rows.
        assertEquals("goal_habits;", query("SELECT table_name FROM deleted_rows WHERE table_name <> 'goals'"));
        // The All areas tab drops the deleted goal as well.
        assertEquals("[Completed > Learn to swim]", rows(goals, 0).toString());
    }

    @Test
    public void manageAreasOfLife() {
        Activity goals = Screens.launch("2");
        // Option 1 adds an area; after saving, the goals screen is started again, and Screens.next
        // returns the new one.
        AlertDialog add = manage(goals, 0, 1, "NewActionListDialog");
        ((EditText) add.findViewById(R.id.editListName)).setText("Spirituality");
        press(add, AlertDialog.BUTTON_POSITIVE);
        goals = Screens.next(goals);
        assertTrue(tabs(goals).endsWith("Work, Spirituality]"));
        // The new area gets _id 10 and position 10, after the nine existing areas, so its tab
        // comes last.
        assertEquals("Spirituality|10;", query("SELECT category, position FROM goal_categories WHERE _id = 10"));

        // Renaming on tab 10 keeps the same activity, and the pager stays on that tab.
        AlertDialog rename = manage(goals, 10, 2, "EditActionListDialog");
        EditText name = rename.findViewById(R.id.editListName);
        assertEquals("Spirituality", name.getText().toString());
        name.setText("Faith");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertTrue(tabs(goals).endsWith("Work, Faith]"));
        assertEquals(10, pager(goals).getCurrentItem());
        assertEquals("Faith;", query("SELECT category FROM goal_categories WHERE _id = 10"));

        // Moving list item 9, the new area, to 0 sets its saved position to 0 and moves its tab
        // right after All areas.
        AlertDialog order = manage(goals, 0, 0, "OrderActionListDialog");
        ((DragSortListView) order.findViewById(android.R.id.list)).moveItem(9, 0);
        press(order, AlertDialog.BUTTON_POSITIVE);
        goals = Screens.next(goals);
        assertTrue(tabs(goals).startsWith("[All areas, Faith, Environment, Family,"));
        assertEquals("0;", query("SELECT position FROM goal_categories WHERE _id = 10"));

        // A goal in the area about to be deleted; deleting the area on tab 1 removes this goal as
        // well.
        goal("Meditate daily", 10, System.currentTimeMillis(), 1);
        press(manage(goals, 1, 3, "DeleteActionListDialog"), AlertDialog.BUTTON_POSITIVE);
        goals = Screens.next(goals);
        assertEquals("[All areas, Environment, Family, Finances, Health, Personal growth, Recreation, Romance, "
                + "Social life, Work]", tabs(goals));
        // Both queries return nothing, so their concatenation is the empty string.
        assertEquals("", query("SELECT * FROM goal_categories WHERE _id = 10") + query("SELECT * FROM goals"));
    }

    @Test
    public void theLastAreaCannotBeDeleted() {
        // Leaves only area 1, Environment.
        seed("DELETE FROM goal_categories WHERE _id > 1");
        Activity goals = Screens.launch("2");
        // Deleting the only area is refused with a toast, and the tabs and table stay unchanged.
        press(manage(goals, 1, 3, "DeleteActionListDialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(goals.getString(R.string.one_area_of_life_required), ShadowToast.getTextOfLatestToast());
        assertEquals("[All areas, Environment]", tabs(goals));
        assertEquals("environment;", query("SELECT category FROM goal_categories"));
    }

    /**
     * Native graphics make Bitmap compression and decoding real, so the saved crop has true pixel
     * sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void giveAGoalAnImage() throws Exception {
        // The crop is saved under the public Pictures directory, so external storage is made
        // available first.
        Screens.mountStorage();
        File photo = new File(ctx.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 400 × 300 PNG in the cache directory is the photo handed to the cropper.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity goals = Screens.launch("2");
        click(goals.findViewById(R.id.fab));
        Activity edit = Screens.next(goals);
        click(edit.findViewById(R.id.editGoal_imageButton));

        // The cropper asks for an image, is given the photo and returns its crop to the form
        ShadowActivity.IntentForResult cropRequest = shadowOf(edit).getNextStartedActivityForResult();
        // The cropper is built from the intent the form started, and it in turn asks for content
        // with ACTION_GET_CONTENT.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        ShadowActivity.IntentForResult pickRequest = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickRequest.intent.getAction());
        shadowOf(cropper).receiveResult(pickRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The cropper's result code and intent are passed back to the form as the result of the
        // form's own request.
        shadowOf(edit).receiveResult(cropRequest.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();

        type(edit, R.id.editGoal, "Visit Iceland");
        click(edit.findViewById(R.id.fab));
        long id = Long.parseLong(query("SELECT _id FROM goals").replace(";", ""));
        // The crop is saved as Pictures/LifeStrategy/g-<id>.jpg, named by the new goal's _id, and
        // is expected to be 225 pixels wide.
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LifeStrategy/g-" + id + ".jpg");
        assertEquals(225, BitmapFactory.decodeFile(image.getPath()).getWidth());

        ListView list = page(up(edit), 0).getListView();
        View row = list.getAdapter().getView(0, null, list);
        // A goal that has an image shows the row's list_image view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_image).getVisibility());
    }
}
