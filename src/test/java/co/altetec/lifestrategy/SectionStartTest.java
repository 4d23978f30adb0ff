/*
 * Robolectric tests that build each section screen directly, without the launcher, and check its
 * toolbar title, the tab titles of the self-knowledge pager and the navigation drawer. Each screen
 * is made through open, which runs the full create-start-resume setup and then drains the main
 * looper so that posted work is finished before any view is read. The drawer test clicks the
 * toolbar's navigation button and lets simulated frames pass so the drawer animation can finish.
 * It then checks that every drawer item is visible and picks Goals to confirm that the next
 * started intent names GoalsActivity.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SectionStartTest {

    /**
     * setup leaves posted main-thread work pending. Idling the looper afterwards lets the pager
     * adapter and fragments attach, so findViewById and getAdapter return filled-in views.
     */
    private static <T extends Activity> T open(Class<T> section) {
        T activity = Robolectric.buildActivity(section).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The cast fails with ClassCastException for an activity that is not an AppCompatActivity.
     * String.valueOf turns a null title into the text "null" instead of throwing.
     */
    private static String title(Activity activity) {
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    @Test
    public void eachSectionOpensWithItsTitleAndTabs() {
        KnowledgeActivity knowledge = open(KnowledgeActivity.class);
        assertEquals("Who am I?", title(knowledge));
        ViewPager pager = knowledge.findViewById(R.id.pager);
        String[] tabs = {"Core values", "Strengths", "Weaknesses", "Opportunities", "Obstacles", "Skills"};
        // The count is checked before the loop, so an extra or missing page fails as a count
        // mismatch. The loop then requires page i to carry tabs[i], in this order.
        assertEquals(tabs.length, pager.getAdapter().getCount());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], pager.getAdapter().getPageTitle(i));
        }
        // The other sections are compared with string resources rather than literal text, so these
        // checks follow whatever the resources hold.
        assertEquals(knowledge.getString(R.string.goals), title(open(GoalsActivity.class)));
        assertEquals(knowledge.getString(R.string.tasks), title(open(ActionsActivity.class)));
        assertEquals(knowledge.getString(R.string.habits), title(open(HabitsActivity.class)));
        assertEquals(knowledge.getString(R.string.lessons), title(open(LessonsActivity.class)));
    }

    @Test
    public void drawerOpensFromTheToggleAndPicksASection() {
        KnowledgeActivity activity = open(KnowledgeActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation toggle is taken to be an ImageButton child of the toolbar. Every
            // ImageButton found is clicked, not only the first.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer opens through an animation that moves only as time passes and the window
        // draws. 50 frames of 20 ms give one simulated second, which the open check below relies
        // on.
        Screens.frames(activity, 50);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        // Eleven items must all be visible in the state this test runs in, with nothing bought and
        // default preferences.
        int[] items = {R.id.who_am_i_drawer_item, R.id.goals_drawer_item, R.id.tasks_drawer_item,
                R.id.habits_drawer_item, R.id.lessons_drawer_item, R.id.get_book_item, R.id.become_premium_item,
                R.id.rate_app_item, R.id.settings_drawer_item, R.id.share_drawer_item, R.id.help_drawer_item};
        for (int id : items) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // performIdentifierAction runs the item's selection handling as a tap would. The screen it
        // starts is read from the shadow's started-intent queue and is not built.
        menu.performIdentifierAction(R.id.goals_drawer_item, 0);
        assertEquals(GoalsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
