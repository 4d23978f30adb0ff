/*
 * Exercises the habits section end to end under Robolectric. Each test inserts habits and tracking
 * rows through a HabitRepository that is opened before the test and closed after it. It launches
 * the section with Screens.launch("4"), then checks pages, the editor, alarms, notifications,
 * statistics and the weekly review against tables read back with count and text. Weekdays are
 * stored in custom_days as a product of primes, and daily times as millis on a fixed day. The row
 * helpers read only laid-out list children, so each test keeps its lists short enough to be on
 * screen.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.altetec.lifestrategy.habits.EditHabitActivity;
import co.altetec.lifestrategy.habits.EditHabitFragment;
import co.altetec.lifestrategy.habits.HabitAlarm;
import co.altetec.lifestrategy.habits.HabitListFragment;
import co.altetec.lifestrategy.habits.HabitRepository;
import co.altetec.lifestrategy.habits.HabitStatsActivity;
import co.altetec.lifestrategy.habits.WeeklyReviewActivity;
import co.altetec.lifestrategy.habits.WeeklyReviewFragment;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HabitsSectionTest {

    /**
     * The product of the seven weekday primes, 2 × 3 × 5 × 7 × 11 × 13 × 17 = 510510, meaning
     * every day; dividing by one day's prime drops that day, as the editor test checks.
     */
    private static final int ALL_DAYS = 510510;
    private Context ctx;
    /**
     * Opened before each test and closed after it; the fixtures and count and text all use its
     * connection.
     */
    private HabitRepository repo;

    @Before
    public void openDatabase() {
        ctx = RuntimeEnvironment.getApplication();
        repo = new HabitRepository(ctx);
        repo.openDatabase();
    }

    @After
    public void closeDatabase() {
        repo.closeDatabase();
    }

    // ---- fixtures -------------------------------------------------------------------------

    /** A time of day stored the app's way, on January 1 2010. */
    private static long time(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2010, Calendar.JANUARY, 1, hour, minute, 0);
        return c.getTimeInMillis();
    }

    private static Calendar day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return c;
    }

    private static long ymd(int daysFromToday) {
        // A day as the number yyyyMMdd, the form in which habit_tracking dates are compared in
        // these tests.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(day(daysFromToday).getTime()));
    }

    /** The prime of a weekday as the app encodes it (Monday 2 ... Sunday 17). */
    private static int weekdayCode(Calendar c) {
        // Indexed by DAY_OF_WEEK - 1 with Sunday as 1, so Sunday maps to 17, Monday to 2, and
        // Wednesday (4) to primes[3] = 5.
        int[] primes = {17, 2, 3, 5, 7, 11, 13};
        return primes[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Inserts a habit with empty details, a 30-minute slot starting at start, and created and
     * updated times 60 days back. type follows the tab order: 1 daily, 2 weekly, 3 monthly, 4
     * yearly, 5 bad habit. highlight 0 shows as to develop and 1 as to maintain, and alarm 1 turns
     * its alarm on.
     */
    private long habit(String name, int type, int days, long start, int highlight, int alarm) {
        ContentValues v = new ContentValues();
        v.put("habit", name);
        v.put("details", "");
        v.put("type", type);
        v.put("custom_days", days);
        v.put("time_start", start);
        v.put("time_end", start + 30 * 60000L);
        v.put("highlight", highlight);
        v.put("alarm", alarm);
        v.put("created_time", day(-60).getTimeInMillis());
        v.put("updated_time", day(-60).getTimeInMillis());
        return repo.insertRow(false, v);
    }

    private void track(long habitId, int daysFromToday) {
        // Records a check for habitId on the day daysFromToday away, stamped with the current
        // time.
        repo.insertTracking(habitId, ymd(daysFromToday), System.currentTimeMillis());
    }

    /**
     * Binds each argument as a string and returns the first column of the first row, so the query
     * has to return a row, as count(*) does.
     */
    private int count(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = repo.database.rawQuery(sql, a)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Works like count but returns null when no row matches instead of failing.
     */
    private String text(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = repo.database.rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Formats a stored millis value, given as text the way text returns it, as local HH:mm.
     */
    private static String hhmm(String millis) {
        return new SimpleDateFormat("HH:mm").format(Long.parseLong(millis));
    }

    // ---- screen helpers -------------------------------------------------------------------

    /** Shows page p of the habits section and returns its list. */
    private static ListView page(HabitsActivity activity, int p) {
        // Switches pages without animation and calls Screens.frames before fetching the fragment,
        // so its rows are laid out when they are read.
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(p, false);
        Screens.frames(activity, 3);
        HabitListFragment fragment = (HabitListFragment) pager.getAdapter().instantiateItem(pager, p);
        return fragment.getListView();
    }

    private static View row(ListView list, String name) {
        // Searches only laid-out children for an exact entry_text match and returns null when the
        // habit is not on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.entry_text)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.entry_text)).getText().toString());
        }
        return names;
    }

    /** Long-clicks a row the way the list does, then picks an item of the contextual action bar. */
    private static void contextual(HabitsActivity activity, ListView list, String name, int itemId) {
        // Position comes from the row view itself, so it matches the adapter whatever order the
        // rows are sorted in.
        View row = row(list, name);
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        activity.getActionMode().getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    private static EditHabitFragment editor(Activity edit) {
        return (EditHabitFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void clickFab(Activity activity) {
        ((FloatingActionButton) activity.findViewById(R.id.fab)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a button that shows a picker on the editor's child fragment manager; returns the picker dialog. */
    private static Object picker(EditHabitFragment editor, int buttonId) {
        // Pending transactions are executed so the picker fragment exists before the lookup. Both
        // the time picker and the date picker are found under the TimePickerDialog tag, and the
        // caller casts the result to the dialog it expects.
        editor.getView().findViewById(buttonId).performClick();
        editor.getChildFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) editor.getChildFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
    }

    private static void pickTime(EditHabitFragment editor, int buttonId, int hour, int minute) {
        // Sets the time on the dialog and confirms it, so the form receives hour and minute as if
        // they had been picked.
        TimePickerDialog dialog = (TimePickerDialog) picker(editor, buttonId);
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // ---- tests ----------------------------------------------------------------------------

    @Test
    public void todayListsTheHabitsDueAndKeepsTheirChecks() {
        // One habit of each type: Read is due daily, Swim only on tomorrow's weekday, Pay rent
        // monthly on today's day, Checkup yearly 40 days ahead, and Smoking is a bad habit. Only
        // Pay rent and Read belong in Today.
        long read = habit("Read", 1, ALL_DAYS, time(7, 0), 0, 0);
        habit("Swim", 2, weekdayCode(day(1)), time(8, 0), 0, 0);
        habit("Pay rent", 3, ALL_DAYS, day(0).getTimeInMillis(), 0, 0);
        habit("Checkup", 4, ALL_DAYS, day(40).getTimeInMillis(), 0, 0);
        habit("Smoking", 5, ALL_DAYS, 0, 0, 0);

        HabitsActivity habits = (HabitsActivity) Screens.launch("4");
        ListView today = page(habits, 0);
        assertEquals(List.of("Pay rent", "Read"), names(today));
        CheckBox check = row(today, "Read").findViewById(R.id.habit_check);
        assertFalse(check.isChecked());
        // Checking writes one habit_tracking row under today's yyyyMMdd.
        check.performClick();
        assertEquals(1, count("SELECT count(*) FROM habit_tracking WHERE habit_id = ? AND date = ?", read, ymd(0)));

        // Leave and come back: the check is still there; unchecking removes the record
        today = page((HabitsActivity) Screens.launch("4"), 0);
        check = row(today, "Read").findViewById(R.id.habit_check);
        assertTrue(check.isChecked());
        // Pay rent has no record, so it stays unchecked.
        assertFalse(((CheckBox) row(today, "Pay rent").findViewById(R.id.habit_check)).isChecked());
        check.performClick();
        // Unchecking deletes the tracking row and records that deletion in deleted_rows.
        assertEquals(0, count("SELECT count(*) FROM habit_tracking"));
        assertEquals(1, count("SELECT count(*) FROM deleted_rows WHERE table_name = 'habit_tracking'"));
    }

    @Test
    public void eachTypeHasItsTabWithScheduleStateAndAlarm() {
        // One habit per type. Swim's days value 5 is Wednesday's prime, and highlights 0 and 1
        // give the to develop and to maintain states.
        habit("Meditate", 1, ALL_DAYS, time(7, 30), 0, 1);
        habit("Swim", 2, 5, time(18, 0), 1, 0);
        Calendar fifteenth = Calendar.getInstance();
        fifteenth.set(2010, Calendar.JANUARY, 15, 9, 0, 0);
        // The monthly and yearly habits keep their day in time_start: the 15th, and March 14.
        habit("Budget", 3, ALL_DAYS, fifteenth.getTimeInMillis(), 0, 0);
        Calendar march14 = Calendar.getInstance();
        march14.set(2010, Calendar.MARCH, 14, 9, 0, 0);
        habit("Checkup", 4, ALL_DAYS, march14.getTimeInMillis(), 1, 1);
        habit("Smoking", 5, ALL_DAYS, 0, 0, 0);

        HabitsActivity habits = (HabitsActivity) Screens.launch("4");
        ViewPager pager = habits.findViewById(R.id.pager);
        String[] tabs = {"Today", "Daily", "Weekly", "Monthly", "Yearly", "Bad habits"};
        assertEquals(tabs.length, pager.getAdapter().getCount());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], pager.getAdapter().getPageTitle(i));
        }

        // Expected values for pages 1 to 4: the name, the schedule text, the state text and
        // whether the alarm icon shows. The daily schedule is the start and end time, 30 minutes
        // apart.
        String[][] rows = {
                {"Meditate", "07:30-08:00", ctx.getString(R.string.to_develop), "alarm"},
                {"Swim", ctx.getString(R.string.wednesday), ctx.getString(R.string.to_maintain), ""},
                {"Budget", "15", ctx.getString(R.string.to_develop), ""},
                {"Checkup", new SimpleDateFormat("MMM dd").format(march14.getTime()), ctx.getString(R.string.to_maintain), "alarm"}};
        for (int p = 1; p <= 4; p++) {
            ListView list = page(habits, p);
            assertEquals(List.of(rows[p - 1][0]), names(list));
            View row = list.getChildAt(0);
            assertEquals(rows[p - 1][1], ((TextView) row.findViewById(R.id.habit_schedule)).getText().toString());
            assertEquals(rows[p - 1][2], ((TextView) row.findViewById(R.id.habit_state)).getText().toString());
            // A non-empty fourth column means the alarm view must be VISIBLE.
            assertEquals(!rows[p - 1][3].isEmpty(), row.findViewById(R.id.habit_alarm).getVisibility() == View.VISIBLE);
        }
        // The bad-habits page only lists Smoking; its row shows no schedule that is checked here.
        assertEquals(List.of("Smoking"), names(page(habits, 5)));
    }

    @Test
    public void addRefusesAnEmptyNameThenSavesEachScheduleAndEdits() {
        HabitsActivity habits = (HabitsActivity) Screens.launch("4");
        page(habits, 1);
        clickFab(habits);
        // The FAB starts EditHabitActivity; the intent is taken from the shadow, and the activity
        // is built from it by hand.
        Intent open = shadowOf(habits).getNextStartedActivity();
        assertEquals(EditHabitActivity.class.getName(), open.getComponent().getClassName());
        // A dialog over the form pauses it without stopping it; the form saves after it resumes
        Activity edit = Robolectric.buildActivity(EditHabitActivity.class, open).setup().pause().resume().get();
        EditHabitFragment editor = editor(edit);
        View form = editor.getView();

        // Empty name refused
        clickFab(edit);
        assertEquals(ctx.getString(R.string.first_field_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT count(*) FROM habits"));

        // Daily: days of the week without tomorrow, times, state, alarm on
        ((EditText) form.findViewById(R.id.editHabit)).setText("Stretch");
        ((EditText) form.findViewById(R.id.editHabit_details)).setText("Ten minutes");
        ((Spinner) form.findViewById(R.id.editHabit_state)).setSelection(1);
        form.findViewById(R.id.days_of_week_multi_spinner).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        Screens.frames(edit, 3);
        // Maps DAY_OF_WEEK to a Monday-first index: Monday (2) gives 0, Saturday (7) gives 5 and
        // Sunday (1) gives 6. This is the item order of the days dialog and of the weekly spinner.
        int tomorrow = (day(1).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // All days start selected, so clicking tomorrow's item clears it; custom_days is then
        // saved as ALL_DAYS divided by tomorrow's prime.
        shadowOf(days).clickOnItem(tomorrow);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pickTime(editor, R.id.start_time_button, 7, 30);
        pickTime(editor, R.id.end_time_button, 8, 15);
        ((ToggleButton) form.findViewById(R.id.alarm_toggle)).performClick();
        clickFab(edit);
        assertEquals(ctx.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // Stretch is found by every value set above, so parseLong fails on the null result if any
        // one of them was stored differently.
        long stretch = Long.parseLong(text("SELECT _id FROM habits WHERE habit = 'Stretch' AND details = 'Ten minutes'"
                + " AND type = 1 AND highlight = 1 AND alarm = 1 AND custom_days = ?", ALL_DAYS / weekdayCode(day(1))));
        assertEquals("07:30-08:15", hhmm(text("SELECT time_start FROM habits WHERE _id = ?", stretch))
                + "-" + hhmm(text("SELECT time_end FROM habits WHERE _id = ?", stretch)));
        // Turning the alarm on and saving schedules exactly one alarm.
        assertEquals(1, shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // Monthly on today's day of the month
        Spinner type = form.findViewById(R.id.editHabit_type);
        // Spinner positions are one less than the stored type: 2 is monthly (3), 3 yearly (4) and
        // 1 weekly (2). The form stays open after each save, and each of the next saves adds a new
        // habit.
        type.setSelection(2);
        // Day-of-month items start at 1, so the position on the next line, today's date minus one,
        // selects today.
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.editHabit)).setText("Pay rent");
        ((Spinner) form.findViewById(R.id.day_of_month_spinner)).setSelection(day(0).get(Calendar.DATE) - 1);
        clickFab(edit);

        // Yearly on a day picked with the date picker (tomorrow), weekly on one day
        type.setSelection(3);
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.editHabit)).setText("Checkup");
        DatePickerDialog date = (DatePickerDialog) picker(editor, R.id.day_of_year_button);
        // The year passed is 2010; only month and day are compared below, through MMdd.
        date.updateDate(2010, day(1).get(Calendar.MONTH), day(1).get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        clickFab(edit);
        type.setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.editHabit)).setText("Swim");
        ((Spinner) form.findViewById(R.id.day_of_week_spinner)).setSelection(tomorrow);
        clickFab(edit);

        SimpleDateFormat monthDay = new SimpleDateFormat("MMdd");
        assertEquals(monthDay.format(day(1).getTime()),
                monthDay.format(Long.parseLong(text("SELECT time_start FROM habits WHERE habit = 'Checkup' AND type = 4"))));
        // A single weekday is stored as its prime alone.
        assertEquals(String.valueOf(weekdayCode(day(1))), text("SELECT custom_days FROM habits WHERE habit = 'Swim' AND type = 2"));

        // Saved habits show in their tab and, when due (Stretch, and Pay rent on today's date), in Today
        habits = (HabitsActivity) Screens.launch("4");
        // Stretch is due today, since only tomorrow was removed from its days.
        assertEquals(List.of("Pay rent", "Stretch"), names(page(habits, 0)));
        assertEquals(List.of("Swim"), names(page(habits, 2)));
        assertEquals(List.of("Checkup"), names(page(habits, 4)));

        // Edit: a click on the row opens it filled in; the change is saved
        ListView daily = page(habits, 1);
        View row = row(daily, "Stretch");
        int position = daily.getPositionForView(row);
        // Clicking the row opens the editor filled in with that habit; Screens.next returns the
        // started activity.
        daily.performItemClick(row, position, daily.getItemIdAtPosition(position));
        edit = Screens.next(habits);
        form = editor(edit).getView();
        EditText name = form.findViewById(R.id.editHabit);
        assertEquals("Stretch", name.getText().toString());
        assertEquals(1, ((Spinner) form.findViewById(R.id.editHabit_state)).getSelectedItemPosition());
        assertTrue(((ToggleButton) form.findViewById(R.id.alarm_toggle)).isChecked());
        name.setText("Stretch longer");
        clickFab(edit);
        assertEquals("Stretch longer", text("SELECT habit FROM habits WHERE _id = ?", stretch));
        // The edit updated Stretch in place, so Stretch, Pay rent, Checkup and Swim still make
        // four rows.
        assertEquals(4, count("SELECT count(*) FROM habits"));
    }

    @Test
    public void alarmsFireRepeatToggleAndComeBackAfterReboot() {
        // Water and Rent have alarm 1 and Quiet has 0, so only two alarms are expected after the
        // boot broadcast.
        habit("Water", 1, ALL_DAYS, time(9, 0), 0, 1);
        habit("Rent", 3, ALL_DAYS, day(3).getTimeInMillis(), 0, 1);
        habit("Quiet", 1, ALL_DAYS, time(10, 0), 0, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

        // After a reboot, every habit with its alarm on is scheduled again
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The daily alarm fires: a notification that opens the habits, and the next one a day later
        ShadowAlarmManager.ScheduledAlarm water = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the title extra of the intent each PendingIntent wraps.
            if ("Water".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"))) water = alarm;
        }
        // The alarm's intent is addressed to the HabitAlarm receiver.
        assertEquals(HabitAlarm.class.getName(), shadowOf(water.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(water);
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Water", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The content intent may carry a stack of intents; the last one is the screen that opens.
        Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertTrue(Screens.follow(opens[opens.length - 1]) instanceof HabitsActivity);
        long next = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("Water".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"))) next = alarm.triggerAtTime;
        }
        // Firing reschedules Water within one hour of exactly one day later.
        assertEquals(water.triggerAtTime + AlarmManager.INTERVAL_DAY, next, 3600000L);

        // The contextual action turns the alarm off and on again
        HabitsActivity habits = (HabitsActivity) Screens.launch("4");
        ListView daily = page(habits, 1);
        // The alarm action toggles: Water goes from on to off, its alarm is cancelled, and its
        // icon is hidden once the list redraws.
        contextual(habits, daily, "Water", R.id.action_alarm);
        assertEquals("0", text("SELECT alarm FROM habits WHERE habit = 'Water'"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Screens.frames(habits, 2);
        assertEquals(View.GONE, row(daily, "Water").findViewById(R.id.habit_alarm).getVisibility());
        contextual(habits, daily, "Quiet", R.id.action_alarm);
        assertEquals("1", text("SELECT alarm FROM habits WHERE habit = 'Quiet'"));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void deleteAsksThenRemovesTheHabitItsTrackingAndAlarm() {
        // Floss has two tracking rows and an alarm while Read has neither, so deleting Floss must
        // clear all three.
        long floss = habit("Floss", 1, ALL_DAYS, time(21, 0), 0, 1);
        habit("Read", 1, ALL_DAYS, time(7, 0), 0, 0);
        track(floss, 0);
        track(floss, -1);
        // The boot broadcast schedules Floss's alarm, giving the delete one alarm to cancel.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        HabitsActivity habits = (HabitsActivity) Screens.launch("4");
        ListView daily = page(habits, 1);
        contextual(habits, daily, "Floss", R.id.action_delete);
        // The confirmation dialog is on the activity's own fragment manager, not a child one.
        DeleteItemDialog dialog = (DeleteItemDialog) habits.getSupportFragmentManager().findFragmentByTag("DeleteDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Screens.frames(habits, 2);

        assertEquals(List.of("Read"), names(daily));
        assertEquals(List.of("Read"), names(page(habits, 0)));
        assertEquals(0, count("SELECT count(*) FROM habits WHERE _id = ?", floss));
        assertEquals(0, count("SELECT count(*) FROM habit_tracking"));
        // One deleted_rows entry for the habit and one for each tracking row, two here.
        assertEquals(1, count("SELECT count(*) FROM deleted_rows WHERE table_name = 'habits' AND row_id = ?", floss));
        assertEquals(2, count("SELECT count(*) FROM deleted_rows WHERE table_name = 'habit_tracking'"));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void statsDrawTheShareOfDueHabitsDone() {
        // Two daily habits: both were done today, only Read yesterday, and nothing before that.
        long read = habit("Read", 1, ALL_DAYS, time(7, 0), 0, 0);
        long walk = habit("Walk", 1, ALL_DAYS, time(8, 0), 0, 0);
        track(read, 0);
        track(walk, 0);
        track(read, -1);

        HabitsActivity habits = (HabitsActivity) Screens.launch("4");
        shadowOf(habits).clickMenuItem(R.id.action_habit_stats);
        Activity stats = Screens.next(habits);
        assertTrue(stats instanceof HabitStatsActivity);

        int[] week = values(stats, R.id.week_graph);
        assertEquals(7, week.length);
        // The last three week points are two days ago, yesterday and today: 0, 1 and 2 of the 2
        // due habits done, giving 0, 50 and 100.
        assertEquals(List.of(0, 50, 100), List.of(week[4], week[5], week[6]));
        int[] month = values(stats, R.id.month_graph);
        assertEquals(30, month.length);
        // The month graph has 30 daily points that end with the same three values.
        assertEquals(List.of(0, 50, 100), List.of(month[27], month[28], month[29]));
        int[] year = values(stats, R.id.year_graph);
        assertEquals(52, year.length);
        // The year graph has 52 weekly points. The last holds three checks out of fourteen, and 3
        // × 100 / 14 in integer division is 21; the week before has none.
        assertEquals(3 * 100 / 14, year[51]);
        assertEquals(0, year[50]);
    }

    /**
     * Reads the first series' y values in x order across its whole x range, truncating each to
     * int.
     */
    private static int[] values(Activity stats, int graphId) {
        LineGraphSeries<DataPoint> series = (LineGraphSeries<DataPoint>) ((GraphView) stats.findViewById(graphId)).getSeries().get(0);
        List<Integer> ys = new ArrayList<>();
        Iterator<DataPoint> points = series.getValues(series.getLowestValueX(), series.getHighestValueX());
        while (points.hasNext()) ys.add((int) points.next().getY());
        return ys.stream().mapToInt(Integer::intValue).toArray();
    }

    @Test
    public void weeklyReviewPagesThroughWeeksAndRecordsChecks() {
        // Read is checked nine days ago and today, Swim is weekly on today's weekday, and Pay rent
        // is monthly.
        long read = habit("Read", 1, ALL_DAYS, time(7, 0), 0, 0);
        long swim = habit("Swim", 2, weekdayCode(day(0)), time(18, 0), 0, 0);
        habit("Pay rent", 3, ALL_DAYS, day(0).getTimeInMillis(), 0, 0);
        track(read, -9);
        track(read, 0);

        HabitsActivity habits = (HabitsActivity) Screens.launch("4");
        shadowOf(habits).clickMenuItem(R.id.action_weekly_review);
        Activity review = Screens.next(habits);
        assertTrue(review instanceof WeeklyReviewActivity);
        ViewPager pager = review.findViewById(R.id.pager);
        // Two weeks are offered, and the current one, the last page, is shown first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // This week: seven days, Read each day and Swim on today's weekday; today's Read is checked
        LinearLayout week = days(pager, 1);
        // Each day title is followed by that day's boxes: seven titles, seven boxes for Read and
        // one for Swim, while the monthly Pay rent adds none.
        assertEquals(7 + 7 + 1, week.getChildCount());
        String todayTitle = new SimpleDateFormat("EEEE dd/MMM/yyyy").format(day(0).getTime());
        int today = -1;
        for (int i = 0; i < week.getChildCount(); i++) {
            // A CheckBox is also a TextView, so boxes are skipped to match only day titles,
            // formatted EEEE dd/MMM/yyyy.
            if (!(week.getChildAt(i) instanceof CheckBox) && todayTitle.equals(((TextView) week.getChildAt(i)).getText().toString())) today = i;
        }
        // Boxes follow their title in habit order, so today's title is followed by Read and then
        // Swim.
        CheckBox readToday = (CheckBox) week.getChildAt(today + 1);
        CheckBox swimToday = (CheckBox) week.getChildAt(today + 2);
        assertEquals("Read", readToday.getText().toString());
        assertTrue(readToday.isChecked());
        assertEquals("Swim", swimToday.getText().toString());
        assertFalse(swimToday.isChecked());
        swimToday.performClick();
        // Checking Swim records today for it.
        assertEquals(1, count("SELECT count(*) FROM habit_tracking WHERE habit_id = ? AND date = ?", swim, ymd(0)));

        // The week before: Read nine days ago is checked; checking the day before records that day
        pager.setCurrentItem(0, false);
        Screens.frames(review, 2);
        LinearLayout before = days(pager, 0);
        String title = new SimpleDateFormat("EEEE dd/MMM/yyyy").format(day(-9).getTime());
        for (int i = 0; i < before.getChildCount(); i++) {
            View child = before.getChildAt(i);
            if (!(child instanceof CheckBox) && title.equals(((TextView) child).getText().toString())) {
                CheckBox nineDaysAgo = (CheckBox) before.getChildAt(i + 1);
                assertTrue(nineDaysAgo.isChecked());
                // The child just before day -9's title is the last box of day -10, which is not on
                // Swim's weekday, so that box is Read's.
                CheckBox tenDaysAgo = (CheckBox) before.getChildAt(i - 1);
                assertFalse(tenDaysAgo.isChecked());
                tenDaysAgo.performClick();
            }
        }
        // The check is stored under the day it belongs to, ten days back, not under today.
        assertEquals(1, count("SELECT count(*) FROM habit_tracking WHERE habit_id = ? AND date = ?", read, ymd(-10)));
    }

    private static LinearLayout days(ViewPager pager, int page) {
        // Fetches the fragment for the given week page, then its container of day titles and
        // boxes.
        WeeklyReviewFragment fragment = (WeeklyReviewFragment) pager.getAdapter().instantiateItem(pager, page);
        return fragment.getView().findViewById(R.id.weekly_review_days);
    }
}
