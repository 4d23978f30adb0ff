/*
 * Robolectric tests of the lessons section, run against a real database that seed fills before
 * each test. Each test launches the section through Screens and drives its views, menus and
 * dialogs as a user would. It then checks both what the list shows (shown, which lays out rows
 * through row) and what the database holds (stored, categoryNames, each opening and closing its
 * own LessonsDataHelper). Dialogs are looked up by tag in a fragment's child fragment manager
 * after the main looper is idled. Each screen change is followed with Screens.next or
 * Screens.follow before the new activity is touched.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.StoragePaths;
import co.altetec.lifestrategy.lessons.EditLessonActivity;
import co.altetec.lifestrategy.lessons.Lesson;
import co.altetec.lifestrategy.lessons.LessonListFragment;
import co.altetec.lifestrategy.lessons.LessonsDataHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonsSectionTest {

    /**
     * The application context, shared by every data helper here and used to resolve expected
     * strings such as toast texts.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Row ids from seed: the first two categories and the lesson with a source, whose id also
     * names its image file (l-<id>.jpg).
     */
    private long money, health, payYourself;

    /** Lessons in two categories: two on money (one without a source), one on health. */
    @Before
    public void seed() {
        // Called first, before any data helper is opened, as in PdfExportTest's setup.
        Screens.mountStorage();
        LessonsDataHelper db = open();
        // Categories come back in listItems(false) order; the tab titles asserted below show that
        // the first is "On money" and the second "On health".
        ArrayList<NamedRow> categories = db.listItems(false);
        money = categories.get(0).getId();
        health = categories.get(1).getId();
        // Only this lesson has a source, so its row is the one whose source line shows; the next
        // lesson's empty source checks the hidden case.
        payYourself = insert(db, "Pay yourself first", "The Richest Man in Babylon", money);
        insert(db, "Spend less than you earn", "", money);
        insert(db, "Sleep is a skill", "Why We Sleep", health);
        // Closed so that each helper method below works with its own freshly opened helper.
        db.closeDatabase();
    }

    private LessonsDataHelper open() {
        LessonsDataHelper db = new LessonsDataHelper(ctx);
        db.openDatabase();
        return db;
    }

    private static long insert(LessonsDataHelper db, String lesson, String source, long category) {
        ContentValues values = new ContentValues();
        values.put("lesson", lesson);
        values.put("source", source);
        values.put("category", category);
        values.put("highlight", 0);
        values.put("created_time", 1L);
        // Returns the new row id; highlight 0 and created_time 1 are fixed, so the rows differ
        // only in text, source and category.
        return db.insertRow(false, values);
    }

    /**
     * Reads a category's lesson texts straight from the database, in getLessonsByCategory order,
     * independent of any screen.
     */
    private List<String> stored(long category) {
        LessonsDataHelper db = open();
        List<String> texts = new ArrayList<>();
        for (Lesson lesson : db.getLessonsByCategory(category)) {
            texts.add(lesson.getLesson());
        }
        db.closeDatabase();
        return texts;
    }

    private List<String> categoryNames() {
        LessonsDataHelper db = open();
        List<String> names = new ArrayList<>();
        for (NamedRow row : db.listItems(false)) {
            names.add(row.getName());
        }
        db.closeDatabase();
        return names;
    }

    private static LessonsActivity lessons() {
        // Section "5" is the one the cast shows to be LessonsActivity; each call starts a fresh
        // activity, so it rereads preferences and data.
        return (LessonsActivity) Screens.launch("5");
    }

    private static LessonListFragment page(LessonsActivity activity) {
        // instantiateItem on the pager's adapter returns the fragment of the current tab, so the
        // page follows any earlier setCurrentItem.
        return (LessonListFragment) activity.pager.getAdapter().instantiateItem(activity.pager, activity.pager.getCurrentItem());
    }

    private static ListView list(LessonsActivity activity) {
        return page(activity).getListView();
    }

    private static View row(ListView list, int position) {
        // Advances one frame so the list lays out its children before one is read.
        Screens.frames((Activity) list.getContext(), 1);
        // Children exist only for laid-out rows: adapter position 1 with first visible position 0
        // is child 1, while with first visible position 1 it would be child 0.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> shown(LessonsActivity activity) {
        ListView list = list(activity);
        List<String> texts = new ArrayList<>();
        // Walks every adapter position, laying each row out through row, and collects the text
        // shown in entry_text.
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.entry_text)).getText().toString());
        }
        return texts;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Runs what the click posted, such as the dialog's callbacks and dismissal, before the
        // test asserts on the effects.
        ShadowLooper.idleMainLooper();
    }

    private static DialogFragment dialog(Fragment host, String tag) {
        // Showing a dialog fragment commits a transaction that runs on the main looper, so it is
        // idled before the tag lookup.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment form(Activity edit) {
        // The edit form is the fragment in fragment_container, and it hosts the form's own
        // dialogs, such as DeleteDialog.
        return ((EditLessonActivity) edit).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Picks manage categories > item (0 order, 1 add, 2 rename, 3 delete) on the current tab. */
    private static LessonListFragment manage(LessonsActivity activity, int item) {
        shadowOf(activity).clickMenuItem(R.id.action_manage_categories);
        // The category dialog belongs to the current page fragment, so which category is ordered,
        // renamed or deleted depends on the tab selected beforehand.
        LessonListFragment page = page(activity);
        ListView items = ((AlertDialog) dialog(page, "LessonCategoryDialog").getDialog()).getListView();
        // Clicks option item (position and id alike), then idles so the next dialog it opens is
        // shown.
        items.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
        return page;
    }

    private File picture(String name) {
        // Lesson images are looked for here by the list and the form.
        return new File(StoragePaths.IMAGE_DIR, name);
    }

    private static File bitmapFile(File file) throws Exception {
        // Makes the folder, then writes a 60 by 40 single-colour JPEG so the app finds a real,
        // decodable image; the same file is returned for chaining.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void browsesOneTabPerCategoryWithSourcesAndImages() throws Exception {
        // Gives the first money lesson an image before launching, so its row shows list_image.
        bitmapFile(picture("l-" + payYourself + ".jpg"));
        LessonsActivity activity = lessons();
        String[] tabs = {"On money", "On health", "On love", "On people", "On success", "On happiness", "On time"};
        // One tab per category, seven after seed, in category order.
        assertEquals(tabs.length, activity.pager.getAdapter().getCount());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], activity.pager.getAdapter().getPageTitle(i));
        }
        assertEquals(List.of("Pay yourself first", "Spend less than you earn"), shown(activity));
        // The first row has a source and an image, the second neither, so each view's visibility
        // follows its data.
        View first = row(list(activity), 0), second = row(list(activity), 1);
        assertEquals("The Richest Man in Babylon", ((TextView) first.findViewById(R.id.self_knowledge_description)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.self_knowledge_description).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.list_image).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.self_knowledge_description).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.list_image).getVisibility());

        // Switching to the second tab shows only the health lesson.
        activity.pager.setCurrentItem(1);
        assertEquals(List.of("Sleep is a skill"), shown(activity));

        // With show_source_in_lessons off, a freshly launched section hides the source even for a
        // lesson that has one; commit writes it before the launch.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("show_source_in_lessons", false).commit();
        View hidden = row(list(lessons()), 0);
        assertEquals(View.GONE, hidden.findViewById(R.id.self_knowledge_description).getVisibility());
    }

    @Test
    public void addsALessonRefusingAnEmptyOneAndEditsIt() {
        LessonsActivity activity = lessons();
        // Adding from the health tab preselects health (position 1) in the form's category
        // spinner.
        activity.pager.setCurrentItem(1);
        activity.fab.performClick();
        Activity add = Screens.next(activity);
        Spinner category = add.findViewById(R.id.editLesson_category);
        assertEquals(1, category.getSelectedItemPosition());

        // Text of only spaces counts as empty: the form shows first_field_required and nothing is
        // stored.
        type(add, R.id.editLesson, "   ");
        add.findViewById(R.id.fab).performClick();
        assertEquals(ctx.getString(R.string.first_field_required), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Sleep is a skill"), stored(health));

        type(add, R.id.editLesson, "Walk every day");
        type(add, R.id.editLesson_source, "My doctor");
        add.findViewById(R.id.fab).performClick();
        assertEquals(ctx.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // A new lesson comes after the existing ones of its category.
        assertEquals(List.of("Sleep is a skill", "Walk every day"), stored(health));

        // Up from the form opens a new lessons activity, which is followed and set back to the
        // health tab before its list is read.
        shadowOf(add).clickMenuItem(android.R.id.home);
        LessonsActivity back = (LessonsActivity) Screens.next(add);
        back.pager.setCurrentItem(1);
        assertEquals(List.of("Sleep is a skill", "Walk every day"), shown(back));

        // Edit: the row opens the form, which moves the lesson to another category.
        ListView list = list(back);
        // Clicking the second health row passes its adapter id, and the form opens with that
        // lesson's text.
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        Activity edit = Screens.next(back);
        assertEquals("Walk every day", ((EditText) edit.findViewById(R.id.editLesson)).getText().toString());
        type(edit, R.id.editLesson, "Walk every morning");
        ((Spinner) edit.findViewById(R.id.editLesson_category)).setSelection(0);
        // Saving with spinner position 0 moves the lesson to money, where it joins the end of the
        // list and leaves health.
        edit.findViewById(R.id.fab).performClick();
        assertEquals(List.of("Pay yourself first", "Spend less than you earn", "Walk every morning"), stored(money));
        assertEquals(List.of("Sleep is a skill"), stored(health));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertEquals(List.of("Pay yourself first", "Spend less than you earn", "Walk every morning"), shown((LessonsActivity) Screens.next(edit)));
    }

    @Test
    public void deletesALessonFromTheContextualBarAndFromTheForm() {
        LessonsActivity activity = lessons();
        ListView list = list(activity);
        // Calls the long-click listener directly, which starts the contextual action mode for the
        // second money lesson.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, list.getItemIdAtPosition(1));
        assertNotNull(activity.getActionMode());
        activity.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The delete action asks for confirmation in a DeleteDialog hosted by the page; the
        // positive button deletes.
        click(dialog(page(activity), "DeleteDialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Pay yourself first"), shown(activity));
        // Both the list and the database lose the lesson, while the other one stays.
        assertEquals(List.of("Pay yourself first"), stored(money));

        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        Activity edit = Screens.next(activity);
        // The form's delete item raises its own DeleteDialog, hosted by the form fragment rather
        // than by the page.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        click(dialog(form(edit), "DeleteDialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), stored(money));
        // The form then navigates up (NavUtils); Robolectric does not carry out navigateUpTo, so the parent is started here.
        assertEquals(List.of(), shown((LessonsActivity) Screens.follow(NavUtils.getParentActivityIntent(edit))));
    }

    @Test
    public void givesALessonAnImageThroughTheCropper() throws Exception {
        LessonsActivity activity = lessons();
        ListView list = list(activity);
        // Opens the first money lesson, whose id names the image file checked after saving.
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        Activity edit = Screens.next(activity);
        edit.findViewById(R.id.editLesson_imageButton).performClick();

        // The image button starts the cropper for a result; the test follows that intent to drive
        // it.
        Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity crop = Screens.follow(cropRequest);
        // The cropper in turn asks for content with ACTION_GET_CONTENT, and the test answers with
        // a Uri to a JPEG written in the cache folder.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = bitmapFile(new File(ctx.getCacheDir(), "photo.jpg"));
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving a picked image makes the cropper finish, and its result code and intent are
        // handed back to the form by the test.
        assertTrue(crop.isFinishing());
        shadowOf(edit).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Saving writes the image under StoragePaths.IMAGE_DIR as l-<id>.jpg, and the list then
        // shows it on that lesson's row.
        edit.findViewById(R.id.fab).performClick();
        assertTrue(picture("l-" + payYourself + ".jpg").isFile());
        shadowOf(edit).clickMenuItem(android.R.id.home);
        View first = row(list((LessonsActivity) Screens.next(edit)), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.list_image).getVisibility());
    }

    @Test
    public void ordersAddsRenamesAndDeletesCategories() {
        LessonsActivity activity = lessons();
        // Option 0 opens the ordering dialog; moving item 1 to position 0 puts health before
        // money, and OK stores that order.
        DialogFragment order = dialog(manage(activity, 0), "OrderActionListDialog");
        ((DragSortListView) order.getDialog().findViewById(android.R.id.list)).moveItem(1, 0);
        click(order, AlertDialog.BUTTON_POSITIVE);
        assertEquals("On health", categoryNames().get(0));
        // The change restarts the section; the new activity is followed and shows health as its
        // first tab, with only health lessons there.
        activity = (LessonsActivity) Screens.next(activity);
        assertEquals("On health", activity.pager.getAdapter().getPageTitle(0));
        assertEquals(List.of("Sleep is a skill"), shown(activity));

        // Option 1 adds a category named from editListName; it lands last, at index 7 of 8 tabs.
        DialogFragment add = dialog(manage(activity, 1), "NewActionListDialog");
        ((EditText) add.getDialog().findViewById(R.id.editListName)).setText("On books");
        click(add, AlertDialog.BUTTON_POSITIVE);
        activity = (LessonsActivity) Screens.next(activity);
        assertEquals(8, activity.pager.getAdapter().getCount());
        assertEquals("On books", activity.pager.getAdapter().getPageTitle(7));

        activity.pager.setCurrentItem(7);
        // Option 2 on tab 7 prefills the current name; renaming updates the tab title without a
        // restart and the stored name in place.
        DialogFragment rename = dialog(manage(activity, 2), "EditActionListDialog");
        EditText name = rename.getDialog().findViewById(R.id.editListName);
        assertEquals("On books", name.getText().toString());
        name.setText("On reading");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("On reading", activity.pager.getAdapter().getPageTitle(7));
        assertEquals("On reading", categoryNames().get(7));

        // Tab 0 is health after the reorder, so option 3 deletes health along with its lessons,
        // and the restarted section opens on money with seven tabs.
        activity.pager.setCurrentItem(0);
        click(dialog(manage(activity, 3), "DeleteActionListDialog"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(categoryNames().contains("On health"));
        assertEquals(List.of(), stored(health));
        activity = (LessonsActivity) Screens.next(activity);
        assertEquals("On money", activity.pager.getAdapter().getPageTitle(0));
        assertEquals(7, activity.pager.getAdapter().getCount());
    }

    @Test
    public void theLastCategoryCannotBeDeleted() {
        // Leaves money as the only category by cascading deletes of the rest, along with their
        // lessons.
        LessonsDataHelper db = open();
        for (NamedRow row : db.listItems(false)) {
            if (row.getId() != money) {
                db.deleteCascade(row.getId());
            }
        }
        db.closeDatabase();
        LessonsActivity activity = lessons();
        // Deleting the last category is refused with one_category_required, and both it and its
        // lessons remain.
        click(dialog(manage(activity, 3), "DeleteActionListDialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.one_category_required), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("On money"), categoryNames());
        assertEquals(List.of("Pay yourself first", "Spend less than you earn"), stored(money));
    }

    /** Loading a lesson for editing leaves no cursor open. */
    @Test
    public void findingALessonClosesItsCursor() {
        LessonsDataHelper db = open();
        List<Cursor> cursors = new ArrayList<>();
        // Reopens the same database file with a cursor factory that records every cursor it
        // creates, and swaps it into the helper so findLesson uses it.
        db.database = SQLiteDatabase.openDatabase(db.database.getPath(), (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE);
        assertEquals("Pay yourself first", db.findLesson(payYourself).getLesson());
        // The first cursor made while finding the lesson must already be closed when findLesson
        // returns.
        assertTrue(cursors.get(0).isClosed());
        // The recording connection is closed on its own before the helper's close.
        db.database.close();
        db.closeDatabase();
    }
}
