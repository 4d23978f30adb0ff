/*
 * Robolectric tests that drive the self-knowledge section from its launcher. Each test seeds rows
 * in the "rivervida" database through SelfKnowledgeDataHelper or the UI, moves between
 * KnowledgeActivity's pager pages and the edit screen, and acts through toolbar menus, buttons,
 * list rows and dialog buttons. It then checks what the screen shows, with rows rendered as text,
 * and what the database holds, read back with raw SQL. Nearly every helper that simulates input
 * idles the main looper afterwards, so posted work has run before an assertion looks at the
 * result. The only shared state is the application context and the pictures folder, which each
 * test starts with emptied.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.altetec.lifestrategy.helpers.StoragePaths;
import co.altetec.lifestrategy.self_knowledge.EditSelfKnowledgeActivity;
import co.altetec.lifestrategy.self_knowledge.SelfKnowledgeDataHelper;
import co.altetec.lifestrategy.self_knowledge.SelfKnowledgeFragment;

/** The "Who am I" section, each feature driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnowledgeSectionTest {

    /**
     * Application context used for the database path, default preferences, string resources and
     * the cache folder where test images are written.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A device with its shared storage mounted. StoragePaths fixes the pictures folder once per JVM while
     * Robolectric gives each test its own storage, so the storage is pointed back at that folder, emptied.
     */
    @Before
    public void mountStorage() {
        File pictures = new File(StoragePaths.IMAGE_DIR);
        Screens.mountStorage();
        // The folder is created first because listFiles returns null for a missing directory, and
        // the loop below would then throw.
        pictures.mkdirs();
        // Only top-level files are removed; delete fails on a non-empty subfolder, which is left
        // in place.
        for (File file : pictures.listFiles()) {
            file.delete();
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    private static KnowledgeActivity home() {
        Activity activity = Screens.launch("1");
        // Checked before the cast so a launch that lands elsewhere fails as an assertion rather
        // than as a ClassCastException.
        assertTrue(activity instanceof KnowledgeActivity);
        return (KnowledgeActivity) activity;
    }

    private static SelfKnowledgeFragment page(KnowledgeActivity home, int position) {
        // Passing false switches pages without a smooth scroll, and idling lets the pager attach
        // the page's fragment before it is looked up.
        home.pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        // The adapter is asked for the item at the position the pager now shows; the cast expects
        // every page to be a SelfKnowledgeFragment.
        return (SelfKnowledgeFragment) home.pager.getAdapter().instantiateItem(home.pager, position);
    }

    /** The rows the list shows: "name | description [image]", leaving out what is hidden. */
    private static List<String> rows(SelfKnowledgeFragment page) {
        ListView list = page.getListView();
        // A ListView only creates its row views during layout, so without this measure and layout
        // pass getChildCount stays 0. Only rows that fit in the 800 px height are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView description = row.findViewById(R.id.self_knowledge_description);
            ImageView image = row.findViewById(R.id.list_image);
            // A row named Honesty with a visible description "Tell the truth" and a visible image
            // holding a drawable gives "Honesty | Tell the truth [image]". A hidden description,
            // or an image view with no drawable, adds nothing.
            rows.add(((TextView) row.findViewById(R.id.entry_text)).getText()
                    + (description.getVisibility() == View.VISIBLE ? " | " + description.getText() : "")
                    + (image.getVisibility() == View.VISIBLE && image.getDrawable() != null ? " [image]" : ""));
        }
        return rows;
    }

    private List<String> query(String sql, String... args) {
        List<String> out = new ArrayList<>();
        // Opens the app's database file separately and read-only, so reads go straight to what the
        // app committed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("rivervida").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Columns are joined with "|" and the first has no separator, so (Patience, Wait
                // well, 2) becomes "Patience|Wait well|2". A NULL column comes back from getString
                // as null and is appended as the text "null".
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            out.add(row.toString());
        }
        c.close();
        db.close();
        return out;
    }

    /** Adds an entry the way the app stores one, before the app starts. */
    private long seed(String name, String description, long category) {
        SelfKnowledgeDataHelper helper = new SelfKnowledgeDataHelper(ctx);
        helper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        values.put("category", category);
        values.put("highlight", 0);
        // Fixed timestamps let a test compare the created value copied into deleted_rows, which is
        // 1000.
        values.put("created_time", 1000L);
        values.put("updated_time", 1000L);
        // The returned id is what tests use to name an entry's picture "s-<id>.jpg" and to match
        // rows in deleted_rows.
        long id = helper.insertRow(false, values);
        helper.closeDatabase();
        return id;
    }

    /**
     * Sets the text directly with no key events, so nothing runs until a later click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item from the toolbar's menu as the app inflated it. */
    private static void menu(Activity activity, int id) {
        // performIdentifierAction returns false when no item with that id exists in the toolbar's
        // menu, so the assertion catches a missing item.
        assertTrue(((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the toolbar's up button. */
    private static void up(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        // The up button is located as an ImageButton child of the toolbar; every such child is
        // clicked, so a second one would be tapped too.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog(Fragment host, String tag) {
        // Dialogs opened by a page live in that fragment's child manager, while the overload below
        // looks in the activity's manager. The tag is passed as the failure message.
        DialogFragment fragment = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private static AlertDialog dialog(AppCompatActivity host, String tag) {
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        // which is one of the DialogInterface.BUTTON_* constants.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens "Manage categories" on the page shown and picks option which (order, add, rename, delete). */
    private static void manage(KnowledgeActivity home, int which) {
        menu(home, R.id.action_manage_categories);
        // The page is fetched again for the current item because the options dialog is registered
        // with that page's child fragment manager.
        SelfKnowledgeFragment page = page(home, home.pager.getCurrentItem());
        ListView options = dialog(page, "SelfKnowledgeCategoryDialog").getListView();
        // The option's index is used as view position, adapter position and id alike; this relies
        // on the options list having laid out its children.
        options.performItemClick(options.getChildAt(which), which, which);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> tabs(KnowledgeActivity home) {
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < home.pager.getAdapter().getCount(); i++) {
            // String.valueOf turns a null title into "null" rather than throwing.
            tabs.add(String.valueOf(home.pager.getAdapter().getPageTitle(i)));
        }
        return tabs;
    }

    /** Drags the row at from by its handle onto the row at to, with touches on the dialog's window. */
    private static void drag(AlertDialog dialog, ListView list, int from, int to) {
        View window = dialog.getWindow().getDecorView();
        int[] handle = new int[2];
        View grip = list.getChildAt(from).findViewById(R.id.drag_handle);
        grip.getLocationInWindow(handle);
        // Aims at the centre of the row's drag handle, in window coordinates, because the events
        // go to the dialog's decor view.
        float x = handle[0] + grip.getWidth() / 2f;
        float y = handle[1] + grip.getHeight() / 2f;
        int[] target = new int[2];
        list.getChildAt(to).getLocationInWindow(target);
        // All events of one gesture share this down time, as a single drag requires.
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            settle(16);
            // y moves in 20 equal steps toward 4 px below the target row's top. With y = 100 and a
            // target top of 20, step 10 gives 100 + (24 - 100) * 10 / 20 = 62.
            float at = y + (target[1] + 4 - y) * step / 20f;
            window.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
        }
        settle(16);
        window.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target[1] + 4, 0));
        // A full second lets the list's drop and settle animations finish before the dialog's
        // button is pressed.
        settle(1000);
    }

    /** Lets ms pass a few milliseconds at a time: the list's animations post themselves until their time is up. */
    private static void settle(int ms) {
        // Time advances 4 ms per round, so 16 ms gives 4 rounds. Each round runs at most 20 tasks,
        // so an animation that keeps reposting cannot loop forever within one round.
        for (int passed = 0; passed < ms; passed += 4) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(4));
            for (int task = 0; task < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private File imageFile(String name, int color) throws Exception {
        // A 300 x 200 solid-colour JPEG at quality 90, written to the cache folder; callers rename
        // it into the pictures folder or hand it over as a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(ctx.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    // ---- tests ---------------------------------------------------------------------------

    @Test
    public void browseListsEachCategoryInItsTab() throws Exception {
        long honesty = seed("Honesty", "Tell the truth", 1);
        // A blank description is expected to be hidden, since this row is later shown as plain
        // "Freedom".
        seed("Freedom", " ", 1);
        seed("Patience", "Wait well", 2);
        // Naming the file after Honesty's row id is what gives that entry its "[image]" marker.
        imageFile("x.jpg", Color.RED).renameTo(new File(StoragePaths.IMAGE_DIR, "s-" + honesty + ".jpg"));

        KnowledgeActivity home = home();
        assertEquals(List.of("Core values", "Strengths", "Weaknesses", "Opportunities", "Obstacles", "Skills"), tabs(home));
        // Rows are expected as Freedom then Honesty, not in the order they were inserted.
        assertEquals(List.of("Freedom", "Honesty | Tell the truth [image]"), rows(page(home, 0)));
        assertEquals(List.of("Patience | Wait well"), rows(page(home, 1)));
        SelfKnowledgeFragment weaknesses = page(home, 2);
        assertEquals(List.of(), rows(weaknesses));
        assertEquals(ctx.getString(R.string.help_text_003), ((TextView) weaknesses.getListView().getEmptyView()).getText());

        // commit writes synchronously, so the freshly launched screen below already reads the
        // setting off.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("show_description_in_who_am_i", false).commit();
        assertEquals(List.of("Freedom", "Honesty [image]"), rows(page(home(), 0)));
    }

    @Test
    public void addEntriesFromTheNewItemAndTheButton() {
        KnowledgeActivity home = home();
        // Selecting the Strengths tab is what makes the new entry titled "Add Strength" and stored
        // with category 2.
        page(home, 1);
        menu(home, R.id.action_new);
        Activity edit = Screens.next(home);
        assertTrue(edit instanceof EditSelfKnowledgeActivity);
        assertEquals("Add Strength", String.valueOf(edit.getTitle()));

        type(edit, R.id.editSelfKnowledge, "Patience");
        type(edit, R.id.editSelfKnowledge_description, "Wait well");
        click(edit, R.id.fab);
        // A whitespace-only name is refused with a toast, and no row is written for it.
        type(edit, R.id.editSelfKnowledge, "  ");
        click(edit, R.id.fab);
        assertEquals(ctx.getString(R.string.first_field_required), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.editSelfKnowledge, "Curiosity");
        click(edit, R.id.fab);
        // Curiosity is stored with an empty description, so after a save the screen stays open
        // with its description cleared.
        assertEquals(List.of("Patience|Wait well|2", "Curiosity||2"), query("SELECT name, description, category FROM selfknowledge ORDER BY _id"));

        page(home, 0);
        click(home, R.id.fab);
        edit = Screens.next(home);
        assertEquals("Add Core value", String.valueOf(edit.getTitle()));
        type(edit, R.id.editSelfKnowledge, "Honesty");
        click(edit, R.id.fab);

        up(edit);
        // Leaving the edit screen leads to a new KnowledgeActivity, whose lists show all three
        // saves.
        home = (KnowledgeActivity) Screens.next(edit);
        assertEquals(List.of("Honesty"), rows(page(home, 0)));
        assertEquals(List.of("Curiosity", "Patience | Wait well"), rows(page(home, 1)));
    }

    @Test
    public void editAnEntryByTappingItAndDeleteOneFromTheContextualBar() {
        long honesty = seed("Honesty", "Tell the truth", 1);
        long freedom = seed("Freedom", "", 1);
        KnowledgeActivity home = home();
        ListView list = page(home, 0).getListView();
        // Laying the list out first is what makes getChildAt(1) exist. Position 1 is Honesty
        // because Freedom sorts first.
        rows(page(home, 0));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Activity edit = Screens.next(home);
        assertEquals("Edit Core value", String.valueOf(edit.getTitle()));
        assertEquals("Honesty", ((EditText) edit.findViewById(R.id.editSelfKnowledge)).getText().toString());
        type(edit, R.id.editSelfKnowledge, "Integrity");
        type(edit, R.id.editSelfKnowledge_description, "Keep my word");
        click(edit, R.id.fab);
        assertEquals(List.of("Integrity|Keep my word|1"), query("SELECT name, description, category FROM selfknowledge WHERE _id = ?", "" + honesty));

        up(edit);
        home = (KnowledgeActivity) Screens.next(edit);
        SelfKnowledgeFragment values = page(home, 0);
        assertEquals(List.of("Freedom", "Integrity | Keep my word"), rows(values));
        list = values.getListView();
        // Calling the long-click listener directly starts the contextual action mode on the
        // Freedom row at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ((MenuBuilder) home.getActionMode().getMenu()).performIdentifierAction(R.id.action_delete, 0);
        ShadowLooper.idleMainLooper();
        // Delete only asks for confirmation; the row disappears once the positive button is
        // pressed.
        press(dialog(home, "DeleteDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Integrity | Keep my word"), rows(values));
        assertEquals(List.of("Integrity"), query("SELECT name FROM selfknowledge"));
        // The deleted row is recorded with its table name, id and the created time 1000 from seed.
        assertEquals(List.of("selfknowledge|" + freedom + "|1000"), query("SELECT table_name, row_id, created FROM deleted_rows"));
    }

    @Test
    public void giveAnEntryACroppedImage() throws Exception {
        KnowledgeActivity home = home();
        click(home, R.id.fab);
        Activity edit = Screens.next(home);
        click(edit, R.id.editSelfKnowledge_imageButton);
        // peek leaves the intent queued and keeps it, so the crop result can be delivered back to
        // the edit screen later.
        Intent cropStart = shadowOf(edit).peekNextStartedActivity();
        Activity crop = Screens.next(edit);
        // The crop screen starts a content pick at once, and that intent is taken off the queue
        // here.
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Results are delivered by hand: the picker answers the crop screen with a blue test
        // image, and then the crop screen's own result is passed on.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile("photo.jpg", Color.BLUE))));
        assertTrue(crop.isFinishing());
        shadowOf(edit).receiveResult(cropStart, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(((ImageView) edit.findViewById(R.id.editSelfKnowledge_image)).getDrawable() instanceof BitmapDrawable);

        type(edit, R.id.editSelfKnowledge, "Honesty");
        click(edit, R.id.fab);
        long id = Long.parseLong(query("SELECT _id FROM selfknowledge WHERE name = 'Honesty'").get(0));
        // The saved picture is named after the new row's id.
        assertTrue(new File(StoragePaths.IMAGE_DIR, "s-" + id + ".jpg").isFile());

        up(edit);
        home = (KnowledgeActivity) Screens.next(edit);
        assertEquals(List.of("Honesty [image]"), rows(page(home, 0)));
        ListView list = page(home, 0).getListView();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        edit = Screens.next(home);
        assertTrue(((ImageView) edit.findViewById(R.id.editSelfKnowledge_image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void manageCategoriesFromTheMenu() {
        KnowledgeActivity home = home();
        // Option 1 adds a category; confirming it leads to a new KnowledgeActivity, where the new
        // tab is the seventh.
        manage(home, 1);
        AlertDialog add = dialog(page(home, 0), "NewActionListDialog");
        ((EditText) add.findViewById(R.id.editListName)).setText("Dreams");
        press(add, DialogInterface.BUTTON_POSITIVE);
        home = (KnowledgeActivity) Screens.next(home);
        assertEquals("Dreams", tabs(home).get(6));

        page(home, 6);
        manage(home, 2);
        AlertDialog rename = dialog(page(home, 6), "EditActionListDialog");
        EditText name = rename.findViewById(R.id.editListName);
        assertEquals("Dreams", name.getText().toString());
        name.setText("Hopes");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hopes", tabs(home).get(6));
        // Renaming updates the tab in place: the same activity stays on the page it was showing.
        assertEquals(6, home.pager.getCurrentItem());

        manage(home, 0);
        AlertDialog order = dialog(page(home, 6), "OrderActionListDialog");
        ListView rows = order.findViewById(android.R.id.list);
        // Dragging row 1 onto row 0 swaps the first two categories, as the tab order checked below
        // confirms.
        drag(order, rows, 1, 0);
        press(order, DialogInterface.BUTTON_POSITIVE);
        home = (KnowledgeActivity) Screens.next(home);
        assertEquals(List.of("Strengths", "Core values", "Weaknesses", "Opportunities", "Obstacles", "Skills", "Hopes"), tabs(home));

        // Category 7 is the new category's id, as the deleted_rows check below shows; Travel is
        // the first entry in this test, so its id is 1.
        seed("Travel", "", 7);
        page(home, 6);
        manage(home, 3);
        press(dialog(page(home, 6), "DeleteActionListDialog"), DialogInterface.BUTTON_POSITIVE);
        home = (KnowledgeActivity) Screens.next(home);
        assertEquals(List.of("Strengths", "Core values", "Weaknesses", "Opportunities", "Obstacles", "Skills"), tabs(home));
        assertEquals(List.of(), query("SELECT name FROM selfknowledge"));
        // Deleting a category also deletes its entries, and both deletions are logged, the
        // category first.
        assertEquals(List.of("selfknowledge_categories|7", "selfknowledge|1"), query("SELECT table_name, row_id FROM deleted_rows ORDER BY _id"));
    }

    @Test
    public void theLastCategoryCannotBeDeleted() {
        SelfKnowledgeDataHelper helper = new SelfKnowledgeDataHelper(ctx);
        helper.openDatabase();
        // Leaves only the category with _id 1, so the delete below must be refused.
        helper.database.delete("selfknowledge_categories", "_id > ?", new String[] {"1"});
        helper.closeDatabase();
        KnowledgeActivity home = home();
        manage(home, 3);
        press(dialog(page(home, 0), "DeleteActionListDialog"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.one_category_required), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("core_values"), query("SELECT category FROM selfknowledge_categories"));
        // No new activity is started after the refused delete.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void helpOpensOnThePageOfTheTabShown() {
        KnowledgeActivity home = home();
        page(home, 1);
        menu(home, R.id.action_help);
        DialogFragment help = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HelpDialog");
        String[] pages = ctx.getResources().getStringArray(R.array.help_text_array);
        // The page shown at position 1 expects help text 3 of the array.
        assertEquals(pages[3], ((TextView) help.getView().findViewById(R.id.help_text)).getText().toString());
    }
}
