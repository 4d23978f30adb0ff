/*
 * Robolectric tests of the settings screen, the password lock, premium purchase, and the help,
 * share, book and rate actions in the drawer. Sections are reached the way the app reaches them: a
 * default_section preference is written, DefaultLauncher is set up, and the intent it starts is
 * built into the section. Settings is then opened from that section's drawer. Preferences are read
 * and clicked through the PreferenceFragment's list view, and each click is followed by idling the
 * main looper so that dialogs and recreated activities exist before the assertions run. Premium
 * ownership and the Dropbox URL property are static, process-wide state, so the After method
 * resets both after every test.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStore;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.altetec.lifestrategy.habits.EditHabitActivity;
import co.altetec.lifestrategy.habits.HabitStatsActivity;
import co.altetec.lifestrategy.habits.WeeklyReviewActivity;
import co.altetec.lifestrategy.helpers.b.HelpDialog;
import co.altetec.lifestrategy.helpers.b.PremiumBoughtDialog;
import co.altetec.lifestrategy.lessons.LessonListFragment;
import co.altetec.lifestrategy.lessons.LessonsDataHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsPremiumTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the default SharedPreferences, the instance that DefaultLauncher and the sections
     * read their settings from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void unpaid() {
        // The billing store holds ownership statically. Without this reset, a test that buys
        // premium would leave every later test in the same process paid.
        InAppBillingStore.setPremiumOwnedForTest(false);
        // Clears the Dropbox endpoint override that linkingDropboxStoresItsToken sets, so it
        // cannot leak into other tests.
        System.clearProperty("lifestrategy.dropbox.url");
    }

    /** Starts the app at this section, as Screens.launch does, keeping the section's controller. */
    private <T extends Activity> ActivityController<T> start(String section, Class<T> screen) {
        // commit, not apply, so the section choice is written before the launcher reads it on the
        // next line.
        prefs.edit().putString("default_section", section).commit();
        Robolectric.buildActivity(DefaultLauncher.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails early if the launcher maps this section string to another screen. For example, "5"
        // must lead to LessonsActivity and "4" to HabitsActivity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Unlike Screens.launch, the controller is kept so the test can pause and resume the
        // section around its visit to settings.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Selects a drawer item as a tap would. The main looper is then drained so that any dialog
     * fragment or started intent from the item exists before the caller looks for it.
     */
    private static void drawer(Activity section, int item) {
        ((NavigationView) section.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Settings is built from the exact intent the drawer started, so any extras the section adds
     * reach SettingsActivity. The assertion fails if the item started some other screen.
     */
    private static ActivityController<SettingsActivity> settings(Activity section) {
        drawer(section, R.id.settings_drawer_item);
        Intent toSettings = shadowOf(section).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
    }

    private static ListView preferenceList(SettingsActivity settings) {
        // The preferences sit in a framework PreferenceFragment inside the settings container, so
        // they are found through getFragmentManager and not the support fragment manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        return fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Returns the keys in list order. A row whose Preference has no key gives null, which is why
     * callers comparing whole lists filter nulls out.
     */
    private static List<String> keys(SettingsActivity settings) {
        ListView list = preferenceList(settings);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            keys.add(((Preference) list.getItemAtPosition(i)).getKey());
        }
        return keys;
    }

    /** Clicks the row of the preference with this key; returns that preference. */
    private static Preference click(SettingsActivity settings, String key) {
        ListView list = preferenceList(settings);
        // indexOf gives -1 for a key that is not shown, and then the later steps fail instead of
        // clicking some row.
        int position = keys(settings).indexOf(key);
        // Scrolling to the row and drawing two frames lays the list out so the row has a child
        // view. The child index is the position minus the first visible position: position 9 with
        // row 4 first visible is child 5.
        list.setSelection(position);
        Screens.frames(settings, 2);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
        // The Preference itself is returned so the caller can reach its dialog or its edit text.
        return (Preference) list.getItemAtPosition(position);
    }

    private static void typeIn(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The looper is idled first so that a dialog fragment shown just before is committed. The
     * result is null when no fragment has the tag, and the premium test relies on that to prove a
     * dialog was not shown.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void settingsShowThePreferencesAndAThemeOrDisplayChangeRestartsTheSection() {
        // One lesson is inserted directly so the lessons list has a first row whose source view
        // can be checked. Its category is the id of the first category the helper lists.
        LessonsDataHelper db = new LessonsDataHelper(app);
        db.openDatabase();
        ContentValues lesson = new ContentValues();
        lesson.put("lesson", "Pay yourself first");
        lesson.put("source", "The Richest Man in Babylon");
        lesson.put("category", db.listItems(false).get(0).getId());
        lesson.put("highlight", 0);
        lesson.put("created_time", 1L);
        db.insertRow(false, lesson);
        db.closeDatabase();

        ActivityController<LessonsActivity> section = start("5", LessonsActivity.class);
        // appearance is the section's theme number. It starts at 1, the same value the appearance
        // default holds below.
        assertEquals(1, section.get().appearance);
        assertEquals(View.VISIBLE, sourceOfFirstLesson(section.get()).getVisibility());

        ActivityController<SettingsActivity> screen = settings(section.get());
        SettingsActivity settings = screen.get();
        // Pausing the section models it going behind settings. The later resume is what makes it
        // notice the changed settings.
        section.pause();
        // Expected keys in screen order, once rows without a key are dropped.
        assertEquals(List.of("appearance", "default_section", "show_completed_tasks", "show_description_in_who_am_i",
                "show_source_in_lessons", "password", "password_protection", "password_duration", "google_drive_sync",
                "dropbox_sync", "automatic_sync", "download_drive_files", "export_pdf"), keys(settings).stream().filter(key -> key != null).toList());
        // setDefaultValues wrote the defaults the code reads.
        assertEquals("1", prefs.getString("appearance", null));
        assertEquals("60", prefs.getString("password_duration", null));
        assertEquals("0", prefs.getString("automatic_sync", null));
        assertTrue(prefs.getBoolean("show_source_in_lessons", false));
        assertFalse(prefs.getBoolean("show_completed_tasks", true));

        // Clicking a list preference opens an AlertDialog whose list shows the theme names.
        // Picking index 1 ("Light") stores the value "2", so the entry index and the stored value
        // differ by one.
        AlertDialog themes = (AlertDialog) ((DialogPreference) click(settings, "appearance")).getDialog();
        assertEquals(List.of("Dark", "Light", "Black", "Pink", "Colorful", "Minimalistic"), entries(themes.getListView()));
        themes.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("2", prefs.getString("appearance", null));

        // The settings screen itself is recreated in the new theme.
        SettingsActivity relit = screen.get();
        // After the theme change, screen.get() returns a new instance. Comparing identity makes a
        // change that only redraws the old screen fail.
        assertTrue(relit != settings);
        // The click toggles the checkbox preference from its default, true, to false.
        click(relit, "show_source_in_lessons");
        assertFalse(prefs.getBoolean("show_source_in_lessons", true));

        // The home button finishes settings, which is the way back to the paused section.
        shadowOf(relit).clickMenuItem(android.R.id.home);
        assertTrue(relit.isFinishing());
        // A sync meanwhile asked the lessons to reload as well: the section still restarts once
        prefs.edit().putBoolean("refreshLessons", true).commit();
        // On resume the section sees the changed display settings and restarts itself.
        section.resume();
        assertTrue(section.get().isFinishing());
        LessonsActivity restarted = (LessonsActivity) Screens.next(section.get());
        // No second intent may follow. The reload flag and the settings change together still
        // produce one restart.
        assertNull(shadowOf(section.get()).getNextStartedActivity());
        // The restarted section reads theme 2 and hides lesson sources because of the toggle made
        // in settings.
        assertEquals(2, restarted.appearance);
        assertEquals(View.GONE, sourceOfFirstLesson(restarted).getVisibility());
    }

    @Test
    public void linkingDropboxStoresItsToken() {
        // The first sync after linking goes to a port where no server listens, not to Dropbox.
        System.setProperty("lifestrategy.dropbox.url", "http://127.0.0.1:9");
        // Launches the first section and opens settings from its drawer.
        ActivityController<SettingsActivity> screen = settings(Screens.launch("1"));
        // With no token stored, clicking dropbox_sync starts the sign-in activity instead of
        // syncing.
        click(screen.get(), "dropbox_sync");
        Intent toSignIn = shadowOf(screen.get()).getNextStartedActivity();
        // Pausing settings models it going behind the sign-in screen. Resuming it later is when
        // the token is picked up.
        screen.pause();
        ActivityController<AuthActivity> signIn = Robolectric.buildActivity(AuthActivity.class, toSignIn).setup();
        ShadowLooper.idleMainLooper();
        // AuthActivity next starts a web page on the Dropbox host. Its state query parameter is
        // passed back in the redirect below so that the reply matches the request.
        Uri web = shadowOf(signIn.get()).getNextStartedActivity().getData();
        assertEquals("www.dropbox.com", web.getHost());
        // Dropbox's page sends the browser back to the app with the token.
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + screen.get().getString(R.string.dropbox_app_key)
                + "://1/connect?oauth_token=oauth2:&oauth_token_secret=T0KEN&uid=7&state=" + web.getQueryParameter("state"))));
        // Handling the redirect makes the auth activity finish.
        assertTrue(signIn.get().isFinishing());
        screen.resume();
        // On resume, settings stores the oauth_token_secret from the redirect under
        // dropbox_access_token.
        assertEquals("T0KEN", prefs.getString("dropbox_access_token", null));
    }

    @Test
    public void theLockLetsInOnlyTheRightPasswordOnEveryScreenThatChecks() {
        // Password protection is a premium setting, so ownership is switched on before settings
        // opens.
        InAppBillingStore.setPremiumOwnedForTest(true);
        ActivityController<SettingsActivity> screen = settings(Screens.launch("4"));
        // The text goes into the EditTextPreference's dialog field, and the positive button saves
        // it as the password.
        EditTextPreference password = (EditTextPreference) click(screen.get(), "password");
        password.getEditText().setText("secret");
        ((AlertDialog) password.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click switches the password_protection checkbox on.
        click(screen.get(), "password_protection");
        // The shortest time the lock can be set to.
        ((AlertDialog) ((DialogPreference) click(screen.get(), "password_duration")).getDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("secret", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("password_protection", false));
        // password_duration holds seconds as text. Multiplying by 1000 gives milliseconds, which
        // can be compared with last_access.
        long duration = Long.parseLong(prefs.getString("password_duration", null)) * 1000;

        // Setting last_access one second beyond the lock window means the next start of the
        // section must ask for the password.
        prefs.edit().putLong("last_access", System.currentTimeMillis() - duration - 1000).commit();
        ActivityController<HabitsActivity> section = start("4", HabitsActivity.class);
        HabitsActivity habits = section.get();
        // The section starts PasswordActivity when it starts, and Screens.next builds that lock
        // screen.
        PasswordActivity lock = (PasswordActivity) Screens.next(habits);
        section.pause();
        // A near miss and the empty string both give the wrong-password toast and leave the lock
        // open.
        for (String wrong : new String[] {"secrets", ""}) {
            typeIn(lock, R.id.password_text, wrong);
            lock.findViewById(R.id.password_ok_button).performClick();
            assertEquals(lock.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
            assertFalse(lock.isFinishing());
        }
        // Back does not dismiss the lock; it stays until the right password is entered.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        typeIn(lock, R.id.password_text, "secret");
        lock.findViewById(R.id.password_ok_button).performClick();
        assertTrue(lock.isFinishing());
        // A correct password refreshes last_access to about now, here within five seconds.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_access", 0) < 5_000);
        // Some time passes before the section is in front again; the lock must not come back.
        SystemClock.sleep(5);
        // On resume after a short delay, last_access is still fresh, so no second lock is started.
        section.resume();
        assertNull(shadowOf(habits).getNextStartedActivity());

        // Each of these toolbar actions opens a screen that checks the lock itself. last_access is
        // reset to 0 before each action so the check always sees an expired window and starts
        // PasswordActivity.
        int[] screens = {R.id.action_new, R.id.action_habit_stats, R.id.action_weekly_review};
        Class<?>[] opened = {EditHabitActivity.class, HabitStatsActivity.class, WeeklyReviewActivity.class};
        for (int i = 0; i < screens.length; i++) {
            prefs.edit().putLong("last_access", 0).commit();
            shadowOf(habits).clickMenuItem(screens[i]);
            Activity checking = Screens.next(habits);
            assertEquals(opened[i], checking.getClass());
            // It is the opened screen, not the section, that starts the lock.
            assertEquals(PasswordActivity.class.getName(), shadowOf(checking).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void premiumIsAskedAtEachStartAndBoughtThroughTheDrawer() {
        // Premium-only settings are switched on while nothing is bought. Starting the app must
        // switch both off.
        prefs.edit().putBoolean("password_protection", true).putBoolean("google_drive_sync", true).commit();
        Activity unpaid = Screens.launch("1");
        NavigationView drawer = unpaid.findViewById(R.id.left_drawer);
        assertTrue(drawer.getMenu().findItem(R.id.become_premium_item).isVisible());
        assertFalse(prefs.getBoolean("password_protection", true));
        assertFalse(prefs.getBoolean("google_drive_sync", true));

        // While the store does not own the item, the offer's buy button shows no bought dialog and
        // the premium item stays in the drawer.
        drawer(unpaid, R.id.become_premium_item);
        DialogFragment offer = dialog(unpaid, "PremiumUpgradeDialog");
        ((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog(unpaid, "PremiumBoughtDialog"));
        assertTrue(drawer.getMenu().findItem(R.id.become_premium_item).isVisible());

        // The user pays: the store now owns the item, and Buy answers so.
        InAppBillingStore.setPremiumOwnedForTest(true);
        // With ownership set, the same path shows PremiumBoughtDialog, hides the premium item and
        // puts the premium label in the drawer header.
        drawer(unpaid, R.id.become_premium_item);
        ((AlertDialog) dialog(unpaid, "PremiumUpgradeDialog").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(unpaid, "PremiumBoughtDialog") instanceof PremiumBoughtDialog);
        assertFalse(drawer.getMenu().findItem(R.id.become_premium_item).isVisible());
        assertTrue(texts(drawer.getHeaderView(0)).contains(unpaid.getString(R.string.premium_version)));

        prefs.edit().putBoolean("google_drive_sync", true).commit();
        // A fresh start of another section keeps google_drive_sync on and shows no bought dialog.
        // This shows the dialog belongs to the purchase and not to every start.
        Activity paid = Screens.launch("2");
        NavigationView paidDrawer = paid.findViewById(R.id.left_drawer);
        assertFalse(paidDrawer.getMenu().findItem(R.id.become_premium_item).isVisible());
        assertTrue(texts(paidDrawer.getHeaderView(0)).contains(paid.getString(R.string.premium_version)));
        assertTrue(prefs.getBoolean("google_drive_sync", false));
        assertNull(dialog(paid, "PremiumBoughtDialog"));
    }

    /**
     * Collects the text of every TextView under view, depth first in child order. Views that are
     * neither text nor groups add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void helpShareRateAndTheBookFromTheToolbarAndTheDrawer() {
        LessonsActivity lessons = (LessonsActivity) Screens.launch("5");
        shadowOf(lessons).clickMenuItem(R.id.action_help);
        // The help button in the lessons toolbar opens the dialog at page 29 of the help array.
        // The drawer's help below opens page 0.
        HelpDialog help = (HelpDialog) dialog(lessons, "HelpDialog");
        String[] pages = lessons.getResources().getStringArray(R.array.help_text_array);
        TextView text = help.getView().findViewById(R.id.help_text);
        assertEquals(pages[29], text.getText().toString());
        ((Spinner) help.getView().findViewById(R.id.help_spinner)).setSelection(3);
        // The spinner's selection reaches the dialog only on a later frame, so frames pass before
        // the text is compared.
        Screens.frames(lessons, 3);
        assertEquals(pages[3], text.getText().toString());
        help.dismiss();

        drawer(lessons, R.id.help_drawer_item);
        HelpDialog general = (HelpDialog) dialog(lessons, "HelpDialog");
        assertEquals(pages[0], ((TextView) general.getView().findViewById(R.id.help_text)).getText().toString());

        drawer(lessons, R.id.get_book_item);
        // The book item sends a VIEW intent whose data is the book URL from resources.
        Intent book = shadowOf(lessons).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, book.getAction());
        assertEquals(lessons.getString(R.string.amazon_book_url), book.getDataString());

        drawer(lessons, R.id.share_drawer_item);
        // Share wraps a SEND intent that carries the share message inside a chooser intent.
        Intent chooser = shadowOf(lessons).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(lessons.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        // No store app here: rating is ignored, and the screen stays.
        shadowOf(app).checkActivities(true);
        drawer(lessons, R.id.rate_app_item);
        assertNull(shadowOf(lessons).getNextStartedActivity());
        assertFalse(lessons.isFinishing());
        // Checking is turned off again so later starts in the process are not checked.
        shadowOf(app).checkActivities(false);
    }

    /**
     * Applies String.valueOf to each adapter item, which gives the visible entry texts of the
     * theme list.
     */
    private static List<String> entries(ListView list) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            entries.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return entries;
    }

    /**
     * instantiateItem returns the pager's first page fragment. One frame lays out its list, so
     * child 0 is the first lesson's row.
     */
    private static View sourceOfFirstLesson(LessonsActivity activity) {
        LessonListFragment page = (LessonListFragment) activity.pager.getAdapter().instantiateItem(activity.pager, 0);
        Screens.frames(activity, 1);
        return page.getListView().getChildAt(0).findViewById(R.id.self_knowledge_description);
    }
}
