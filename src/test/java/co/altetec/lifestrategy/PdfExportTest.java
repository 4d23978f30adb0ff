/*
 * Robolectric tests of exporting every section to a PDF from Settings. seed puts one row in the
 * first category of each section and forty lessons in category 7. Each test then runs the export
 * through the Settings screen (exportFromSettings), waits for its toast (awaitMessage) and checks
 * which activities were started. The success test reads the file back through the app's content
 * provider, splits it into per-page text with pages and checks each page with assertInOrder. The
 * failure test blocks the output path instead.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Inflater;

import co.altetec.lifestrategy.helpers.ExportPDFPreference;
import co.altetec.lifestrategy.lessons.LessonsDataHelper;

@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {

    /**
     * The permission the export asks for before writing; tests deny or grant it on the application
     * shadow.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Forty lessons overflow the lessons table past one page, which the success test checks as a
     * sixth page.
     */
    private static final int LESSONS = 40;

    private final Application app = RuntimeEnvironment.getApplication();
    private File pdf;

    /** An entry in the first category of every section, and lessons in the last category, enough to need a second page. */
    @Before
    public void seed() {
        File storage = Screens.mountStorage();
        // The expected output: Download/Life Strategy_<today as yyyy-MM-dd>.pdf under the storage
        // root that mountStorage returns.
        pdf = new File(storage, "Download/Life Strategy_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".pdf");
        // Removed so that a file left by an earlier run cannot satisfy the checks.
        pdf.delete();

        LessonsDataHelper helper = new LessonsDataHelper(app);
        helper.openDatabase();
        // Rows go straight into the helper's SQLiteDatabase, naming tables and columns directly.
        SQLiteDatabase db = helper.database;
        db.insert("selfknowledge", null, row("name", "Honesty", "description", "Say what is true", "category", 1, "highlight", 0));
        db.insert("goals", null, row("goal", "Plant a garden", "details", "Tomatoes first", "category", 1, "deadline", 0, "highlight", 1));
        db.insert("actions", null, row("action", "Buy seeds", "details", "At the market", "list", 1, "highlight", 0, "complete", 0));
        db.insert("habits", null, row("habit", "Morning walk", "details", "Around the park", "type", 1, "highlight", 0, "time_start", 0, "time_end", 0));
        // Lessons 1 to 40, each with the matching Book source, all in category 7.
        for (int i = 1; i <= LESSONS; i++) {
            db.insert("lessons", null, row("lesson", "Lesson " + i, "source", "Book " + i, "category", 7, "highlight", 0));
        }
        helper.closeDatabase();
    }

    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        // Takes alternating column names and values, so it needs an even count; every value is
        // stored as its String.valueOf form, e.g. the int 1 becomes "1".
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /** Starts the app, opens Settings from the drawer, and there the export's dialog, and presses its OK. */
    private static SettingsActivity exportFromSettings() {
        // Section "1" is started only for its navigation drawer, whose settings item opens
        // SettingsActivity.
        Activity section = Screens.launch("1");
        ((NavigationView) section.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(R.id.settings_drawer_item, 0);
        SettingsActivity settings = (SettingsActivity) Screens.next(section);

        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        ExportPDFPreference export = (ExportPDFPreference) fragment.findPreference("export_pdf");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        int position = 0;
        // Finds the export preference's list position by identity, counting from 0.
        while (list.getAdapter().getItem(position) != export) {
            position++;
        }
        // Selecting the position brings its row into the list and one frame lays it out, so its
        // child index is position minus the first visible position.
        list.setSelection(position);
        Screens.frames(settings, 1);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        ((AlertDialog) export.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK button posted, which either requests the permission or starts the
        // export.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Lets the export's background work finish and returns the message it shows. */
    private static String awaitMessage() throws InterruptedException {
        // Polls every 25 ms for at most 1200 rounds (about 30 seconds), idling the main looper
        // each time so posted results arrive; stops at the first toast and returns null if none
        // appeared.
        for (int i = 0; i < 1200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text on each page of a PDF: its content streams inflated, in the order written, and their strings decoded. */
    private static List<List<String>> pages(byte[] pdf) throws Exception {
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets into pdf.
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        List<List<String>> pages = new ArrayList<>();
        // Each dictionary end followed by stream opens a stream, taken in file order; searching
        // from at + 1 moves on to the next one.
        for (int at = raw.indexOf(">>\nstream\n"); at >= 0; at = raw.indexOf(">>\nstream\n", at + 1)) {
            int start = at + ">>\nstream\n".length();
            Inflater inflater = new Inflater();
            // The compressed bytes run from just after the marker up to endstream and are inflated
            // with java.util.zip's Inflater.
            inflater.setInput(pdf, start, raw.indexOf("endstream", start) - start);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                // Inflates in 4096-byte chunks until the stream reports that it is finished.
                content.write(buffer, 0, inflater.inflate(buffer));
            }
            // PDFjet shows each text as a hex string: [<48656C6C6F>] TJ
            List<String> texts = new ArrayList<>();
            Matcher hex = Pattern.compile("<([0-9A-F]*)>").matcher(content.toString("ISO-8859-1"));
            while (hex.find()) {
                // Each pair of hex digits is one byte, so a group of 10 digits gives 5 bytes, read
                // back as ISO-8859-1 text.
                byte[] text = new byte[hex.group(1).length() / 2];
                for (int i = 0; i < text.length; i++) {
                    text[i] = (byte) Integer.parseInt(hex.group(1).substring(2 * i, 2 * i + 2), 16);
                }
                texts.add(new String(text, StandardCharsets.ISO_8859_1));
            }
            pages.add(texts);
        }
        return pages;
    }

    /** The page holds these texts in this order. */
    private static void assertInOrder(List<String> page, String... texts) {
        // Each text is searched for only after the previous match, so the texts must appear in
        // this order with anything between. For [A, X, B] and texts A, B: A is found at 0 so at
        // becomes 1, then B is found at 1 in the rest so at becomes 3.
        int at = 0;
        for (String text : texts) {
            int found = page.subList(at, page.size()).indexOf(text);
            assertTrue(text + " in " + page, found >= 0);
            at += found + 1;
        }
    }

    @Test
    public void exportAsksForStorageThenWritesEverySectionAndOffersItToAViewer() throws Exception {
        // With storage denied the export asks for it: request code 550 is recorded, the permission
        // screen is started, and no file is written yet.
        shadowOf(app).denyPermissions(STORAGE);
        SettingsActivity settings = exportFromSettings();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(550, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(pdf.exists());

        shadowOf(app).grantPermissions(STORAGE);
        // The test grants the permission and delivers the result itself, which lets the export go
        // on.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.pdf_created_message), awaitMessage());

        // On success the app offers the file to a viewer: a VIEW intent for application/pdf whose
        // content Uri from the app's provider carries the encoded file name.
        Intent viewer = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        Uri uri = viewer.getData();
        assertEquals("content://co.altetec.lifestrategy.provider/downloads/" + Uri.encode(pdf.getName()), uri.toString());
        byte[] shared;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            shared = in.readAllBytes();
        }
        // Reading through that Uri must yield exactly the bytes written to Download.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), shared);

        List<List<String>> pages = pages(shared);
        // Six pages: one for each of five sections, plus the page the lessons table overflows
        // onto.
        assertEquals(6, pages.size());
        // each section begins a page with its title
        assertEquals(Arrays.asList("Life Strategy", "Goals", "Tasks", "Habits", "Lessons"),
                pages.subList(0, 5).stream().map(page -> page.get(0)).collect(Collectors.toList()));
        // Page 0 is titled Life Strategy and holds the Who am I? section with the seeded core
        // value.
        assertInOrder(pages.get(0), "Life Strategy", "Who am I?", "Core values", "Core value", "Description", "Honesty", "Say what is true", "Strengths");
        assertInOrder(pages.get(1), "Goals", "Environment", "Goal", "Deadline", "Details", "Plant a garden", "Lifelong", "Tomatoes first", "Family");
        assertInOrder(pages.get(2), "Tasks", "Things to do", "Task", "Completed", "Date", "Details", "Buy seeds", "Not completed", "At the market", "Errands");
        assertInOrder(pages.get(3), "Habits", "Daily", "Habit", "State", "Time of day", "Details", "Morning walk", "To develop", "Around the park", "Weekly");
        // the lessons table goes on over a second page
        assertInOrder(pages.get(4), "Lessons", "On money", "On time", "Lesson", "Source", "Lesson 1", "Book 1");
        // The overflow page carries later lessons and does not repeat the section title.
        assertInOrder(pages.get(5), "Lesson 9", "Book 9");
        assertFalse(pages.get(5).contains("Lessons"));
    }

    @Test
    public void exportThatCannotWriteItsFileShowsTheProblem() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // A folder stands where the PDF goes, so it can't be written (permission bits would not
        // stop root, whom tests may run as).
        assertTrue(pdf.mkdirs());
        // With a folder at the PDF's path, the export must report problem_creating_pdf.
        SettingsActivity settings = exportFromSettings();
        assertEquals(app.getString(R.string.problem_creating_pdf), awaitMessage());
        // neither a permission request nor a viewer
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
