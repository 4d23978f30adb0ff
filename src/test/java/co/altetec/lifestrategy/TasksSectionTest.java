/*
 * Robolectric tests for the tasks section, launched as section "3", where a pager shows an "All
 * projects" tab followed by one tab per project. Before each test, tasksInTwoProjects writes four
 * rows straight into the actions table through ActionDao, and the ids kept in fields let tests
 * query those rows back with row. page, rows, rowView and tap read the pager's fragments and draw
 * rows through the list adapter, while Screens.next follows the activity each step starts. The
 * tests cover browsing, adding and editing through the form activity, completing, reordering and
 * deleting rows, reminders with their alarms and notifications, image cropping, and the project
 * management dialogs.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.altetec.lifestrategy.actions.ActionDao;
import co.altetec.lifestrategy.actions.ActionFragment;
import co.altetec.lifestrategy.actions.TaskAlarm;

import com.mobeta.android.dslv.DragSortListView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksSectionTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Row ids returned by task in the setup, used to query or locate those tasks later.
     */
    private long writeReport, buyMilk, payBills;
    /**
     * Tomorrow at 09:00:00.000 local time: the due time of Pay bills and the day the add test
     * picks in the date dialog.
     */
    private long tomorrowNine;

    /** Tasks in the two first projects (1 Things to do, 2 Errands): one completed, one with a reminder. */
    @Before
    public void tasksInTwoProjects() {
        Screens.mountStorage();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        tomorrowNine = c.getTimeInMillis();
        // The position argument orders rows within a project. Old task is stored as complete, so
        // it stays hidden until show_completed_tasks is set, and only Pay bills has a date and an
        // alarm.
        writeReport = task("Write report", 1, 0, 0, 0, 0);
        task("Old task", 1, 1, 1, 0, 0);
        payBills = task("Pay bills", 1, 0, 2, tomorrowNine, 1);
        buyMilk = task("Buy milk", 2, 0, 0, 0, 0);
    }

    private long task(String name, long list, int complete, int position, long date, int alarm) {
        ActionDao dao = new ActionDao(ctx);
        dao.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("action", name);
        cv.put("list", list);
        cv.put("complete", complete);
        cv.put("position", position);
        // highlight is 1 exactly when a date is given: date 0 gives 0, and tomorrowNine gives 1.
        cv.put("highlight", date == 0 ? 0 : 1);
        cv.put("date", date);
        cv.put("alarm", alarm);
        // Fixed timestamps keep the inserted rows identical from run to run.
        cv.put("created_time", 1L);
        cv.put("updated_time", 1L);
        long id = dao.insertRow(false, cv);
        dao.closeDatabase();
        return id;
    }

    /** The first row the query finds, as text. */
    private List<String> row(String sql, Object... args) {
        // rawQuery binds only strings, so each argument goes through String.valueOf; a long id of
        // 7 becomes "7".
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        ActionDao dao = new ActionDao(ctx);
        dao.openDatabase();
        Cursor cursor = dao.database.rawQuery(sql, params);
        // The query must find at least one row; count(*) always does, returning "0" when nothing
        // matches.
        cursor.moveToFirst();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Every column is read as text, so numbers are compared as strings such as "1".
            values.add(cursor.getString(i));
        }
        cursor.close();
        dao.closeDatabase();
        return values;
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static ActionFragment page(Activity activity, int position) {
        ViewPager pager = pager(activity);
        // The looper is idled after switching pages so the page's fragment exists before
        // instantiateItem fetches it.
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return (ActionFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static List<String> tabs(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager(activity).getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager(activity).getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** The rows the list shows, as the adapter draws them. */
    private static View rowView(ActionFragment fragment, int position) {
        ListView list = fragment.getListView();
        // Passing a null convertView makes the adapter draw a fresh row, independent of which rows
        // the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> rows(ActionFragment fragment) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.getListView().getAdapter().getCount(); i++) {
            names.add(((TextView) rowView(fragment, i).findViewById(R.id.entry_text)).getText().toString());
        }
        return names;
    }

    private static Fragment form(Activity edit) {
        // The form activity hosts its form fragment in fragment_container.
        return ((android.support.v4.app.FragmentActivity) edit).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void clickDialog(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Activity tap(ActionFragment fragment, int position) {
        ListView list = fragment.getListView();
        // The click carries the adapter's id for the position, and the activity it starts is
        // returned.
        list.performItemClick(rowView(fragment, position), position, list.getAdapter().getItemId(position));
        return Screens.next(fragment.getActivity());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void browseShowsAllProjectsThenOneTabPerProjectAndHidesCompleted() {
        Activity tasks = Screens.launch("3");
        assertEquals(List.of("All projects", "Things to do", "Errands"), tabs(tasks));
        assertEquals(List.of("Write report", "Buy milk", "Pay bills"), rows(page(tasks, 0)));
        assertEquals(List.of("Write report", "Pay bills"), rows(page(tasks, 1)));
        assertEquals(List.of("Buy milk"), rows(page(tasks, 2)));

        // commit writes synchronously, so the activity launched next reads the new setting, and
        // the completed task is listed last.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("show_completed_tasks", true).commit();
        assertEquals(List.of("Write report", "Pay bills", "Old task"), rows(page(Screens.launch("3"), 1)));
    }

    @Test
    public void addFromTheFabAndEditByTappingTheRow() {
        Activity tasks = Screens.launch("3");
        page(tasks, 2);
        // The toolbar's new action on page 2 starts the form with currentCategory 2; the FAB then
        // opens the form that is actually used.
        assertTrue(((Toolbar) tasks.findViewById(R.id.app_toolbar)).getMenu().performIdentifierAction(R.id.action_new, 0));
        assertEquals(2, shadowOf(tasks).getNextStartedActivity().getIntExtra("currentCategory", -1));
        tasks.findViewById(R.id.fab).performClick();
        Activity edit = Screens.next(tasks);
        View form = form(edit).getView();
        // The form preselects the project of the page it was opened from.
        assertEquals("Errands", ((Spinner) form.findViewById(R.id.editAction_list)).getSelectedItem().toString());

        ((EditText) form.findViewById(R.id.editAction)).setText("Call the bank");
        ((EditText) form.findViewById(R.id.editAction_details)).setText("About the card");
        form.findViewById(R.id.editAction_dateButton).performClick();
        ShadowLooper.idleMainLooper();
        // The date picker is a DialogFragment in the form's child manager, while the time picker
        // is a plain dialog found through ShadowDialog.
        DialogFragment datePicker = (DialogFragment) form(edit).getChildFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(tomorrowNine);
        ((DatePickerDialog) datePicker.getDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((DatePickerDialog) datePicker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.editAction_timeButton).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 10:30 is 90 minutes after 09:00, so the stored due time is tomorrowNine + 5,400,000 ms.
        timePicker.updateTime(10, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((Spinner) form.findViewById(R.id.editAction_alarm)).setSelection(3);
        edit.findViewById(R.id.fab).performClick();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        List<String> saved = row("SELECT _id, details, list, highlight, date, alarm FROM actions WHERE action = ?", "Call the bank");
        long dueAt = tomorrowNine + 90 * 60 * 1000;
        // subList(1, 6) skips _id, which is kept for later queries; highlight is 1 because a date
        // was set.
        assertEquals(List.of("About the card", "2", "1", String.valueOf(dueAt), "3"), saved.subList(1, 6));
        String id = saved.get(0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(dueAt - 60 * 60 * 1000, alarm.triggerAtTime);

        // Home returns to the list, which Screens.next picks up as a newly started activity.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        tasks = Screens.next(edit);
        // The new task is listed last, both in Errands and under All projects.
        assertEquals(List.of("Buy milk", "Call the bank"), rows(page(tasks, 2)));
        assertEquals(List.of("Write report", "Buy milk", "Pay bills", "Call the bank"), rows(page(tasks, 0)));

        // Row 1 of Errands is the task just added.
        edit = tap(page(tasks, 2), 1);
        form = form(edit).getView();
        assertEquals("Call the bank", ((EditText) form.findViewById(R.id.editAction)).getText().toString());
        assertEquals(3, ((Spinner) form.findViewById(R.id.editAction_alarm)).getSelectedItemPosition());
        ((EditText) form.findViewById(R.id.editAction)).setText("Call the bank again");
        ((Spinner) form.findViewById(R.id.editAction_list)).setSelection(0);
        edit.findViewById(R.id.fab).performClick();
        assertEquals("1", row("SELECT list FROM actions WHERE _id = ?", id).get(0));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        tasks = Screens.next(edit);
        assertEquals(List.of("Write report", "Pay bills", "Call the bank again"), rows(page(tasks, 1)));
        assertEquals(List.of("Buy milk"), rows(page(tasks, 2)));
    }

    @Test
    public void completeReorderAndDeleteFromTheRows() {
        Activity tasks = Screens.launch("3");
        ActionFragment things = page(tasks, 1);
        ((CheckBox) rowView(things, 0).findViewById(R.id.action_complete_box)).performClick();
        assertEquals("1", row("SELECT complete FROM actions WHERE _id = ?", writeReport).get(0));
        assertEquals(List.of("Pay bills"), rows(things));

        task("Water plants", 1, 0, 3, 0, 0);
        task("Read a book", 1, 0, 4, 0, 0);
        things = page(Screens.launch("3"), 1);
        assertEquals(List.of("Water plants", "Read a book", "Pay bills"), rows(things));
        ((DragSortListView) things.getListView()).moveItem(1, 0);
        assertEquals(List.of("Read a book", "Water plants", "Pay bills"), rows(page(Screens.launch("3"), 1)));

        tasks = Screens.launch("3");
        things = page(tasks, 1);
        ListView list = things.getListView();
        // The long click starts action mode with row 1, Water plants, as the row to delete.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(things, 1), 1, list.getAdapter().getItemId(1));
        ((ActionsActivity) tasks).getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowLooper.idleMainLooper();
        // In this section the list fragment owns the delete dialog in its child manager.
        clickDialog((DialogFragment) things.getChildFragmentManager().findFragmentByTag("DeleteDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Read a book", "Pay bills"), rows(things));
        assertEquals("0", row("SELECT count(*) FROM actions WHERE action = ?", "Water plants").get(0));
        // A fresh launch confirms the deletion was stored, not only shown.
        assertEquals(List.of("Read a book", "Pay bills"), rows(page(Screens.launch("3"), 1)));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> taskAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Only alarms whose saved intent targets the TaskAlarm component count, so any other
            // scheduled alarm is ignored.
            if (TaskAlarm.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void remindersAreSetAfterRebootNotifyAndAreCancelledWithTheTask() throws Exception {
        Activity tasks = Screens.launch("3");
        // After the boot broadcast exactly one task alarm exists: Pay bills is the only task with
        // a date and an alarm, and it fires at tomorrowNine.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, taskAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = taskAlarms().get(0);
        assertEquals(tomorrowNine, alarm.triggerAtTime);

        // Sending the alarm's PendingIntent fires it now instead of waiting for its time.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Pay bills", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("life_strategy", notification.getChannelId());
        // The last saved intent is the screen the notification opens, and following it must land
        // in ActionsActivity.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertTrue(Screens.follow(opened[opened.length - 1]) instanceof ActionsActivity);

        // Row 1 of Things to do is Pay bills, the task holding the alarm.
        Activity edit = tap(page(tasks, 1), 1);
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        ShadowLooper.idleMainLooper();
        clickDialog((DialogFragment) form(edit).getChildFragmentManager().findFragmentByTag("DeleteDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", row("SELECT count(*) FROM actions WHERE _id = ?", payBills).get(0));
        // Deleting the task also cancels its alarm.
        assertEquals(0, taskAlarms().size());
        // The form navigates up (NavUtils), which Robolectric does not carry out: the list is opened anew.
        assertEquals(List.of("Write report"), rows(page(Screens.launch("3"), 1)));
    }

    @Test
    public void anImageChosenInTheCropperIsSavedAsTheTasksFile() throws Exception {
        // Row 0 of Errands is Buy milk, so its id names the saved image file.
        Activity edit = tap(page(Screens.launch("3"), 2), 0);
        form(edit).getView().findViewById(R.id.editAction_imageButton).performClick();
        // The form starts the cropper for a result; the cropper is built by hand from that request
        // and in turn asks for content with ACTION_GET_CONTENT.
        Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(ctx.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 300×200 PNG in the cache directory serves as the picked picture.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(cropper.isFinishing());
        // The cropper's result is handed to the form by hand, with the original request intent.
        shadowOf(edit).receiveResult(cropRequest, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        edit.findViewById(R.id.fab).performClick();

        // Once saved, the image is stored as t-<task id>.jpg under LifeStrategy in the public
        // Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LifeStrategy/t-" + buyMilk + ".jpg");
        assertTrue(saved.exists());
        View row = rowView(page(Screens.launch("3"), 2), 0);
        // The task's row then shows its image.
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_image).getVisibility());
    }

    /** Opens Manage projects on the page shown and picks an option: 0 order, 1 add, 2 rename, 3 delete. */
    private static DialogFragment manage(Activity tasks, ActionFragment fragment, int option, String tag) {
        shadowOf(tasks).clickMenuItem(R.id.action_manage_list);
        ShadowLooper.idleMainLooper();
        DialogFragment options = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("ActionListDialog");
        ((AlertDialog) options.getDialog()).getListView().performItemClick(null, option, option);
        ShadowLooper.idleMainLooper();
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static void typeName(DialogFragment dialog, String name) {
        ((EditText) dialog.getDialog().findViewById(R.id.editListName)).setText(name);
        clickDialog(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void manageProjectsAddRenameOrderAndDelete() {
        Activity tasks = Screens.launch("3");
        // Adding Garden appends a tab and moves the pager to it, page 3.
        typeName(manage(tasks, page(tasks, 1), 1, "NewActionListDialog"), "Garden");
        assertEquals(List.of("All projects", "Things to do", "Errands", "Garden"), tabs(tasks));
        assertEquals(3, pager(tasks).getCurrentItem());

        typeName(manage(tasks, page(tasks, 3), 2, "EditActionListDialog"), "Backyard");
        assertEquals(List.of("All projects", "Things to do", "Errands", "Backyard"), tabs(tasks));

        // The order dialog lists only projects, so index 2 is Backyard; moving it to 0 puts it
        // first, and the activity starts again.
        DialogFragment order = manage(tasks, page(tasks, 1), 0, "OrderActionListDialog");
        ((DragSortListView) order.getDialog().findViewById(android.R.id.list)).moveItem(2, 0);
        clickDialog(order, DialogInterface.BUTTON_POSITIVE);
        tasks = Screens.next(tasks);
        assertEquals(List.of("All projects", "Backyard", "Things to do", "Errands"), tabs(tasks));

        // After the reorder, page 2 is Things to do (list 1); deleting it also removes its tasks.
        clickDialog(manage(tasks, page(tasks, 2), 3, "DeleteActionListDialog"), DialogInterface.BUTTON_POSITIVE);
        tasks = Screens.next(tasks);
        assertEquals(List.of("All projects", "Backyard", "Errands"), tabs(tasks));
        assertEquals("0", row("SELECT count(*) FROM actions WHERE list = 1").get(0));
    }

    @Test
    public void anEmptyNameAndDeletingTheLastProjectAreRefused() {
        Activity tasks = Screens.launch("3");
        tasks.findViewById(R.id.fab).performClick();
        Activity edit = Screens.next(tasks);
        ((EditText) form(edit).getView().findViewById(R.id.editAction)).setText("   ");
        edit.findViewById(R.id.fab).performClick();
        assertEquals(ctx.getString(R.string.first_field_required), ShadowToast.getTextOfLatestToast());
        assertEquals("4", row("SELECT count(*) FROM actions").get(0));

        // Deleting Errands leaves Things to do as the only project, so the second delete is
        // refused with a toast, starts nothing and keeps both tabs.
        clickDialog(manage(tasks, page(tasks, 2), 3, "DeleteActionListDialog"), DialogInterface.BUTTON_POSITIVE);
        tasks = Screens.next(tasks);
        clickDialog(manage(tasks, page(tasks, 1), 3, "DeleteActionListDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.one_project_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tasks).getNextStartedActivity());
        assertEquals(List.of("All projects", "Things to do"), tabs(tasks));
    }
}
