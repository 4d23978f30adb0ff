package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DefaultLauncherTest {

    private String start(String section) {
        Application app = RuntimeEnvironment.getApplication();
        if (section != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_section", section).commit();
        }
        ActivityController<DefaultLauncher> launcher = Robolectric.buildActivity(DefaultLauncher.class).setup();
        assertTrue(launcher.get().isFinishing());
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensTheChosenSectionOrFallsBackToWhoAmI() {
        assertEquals(KnowledgeActivity.class.getName(), start(null));
        assertEquals(GoalsActivity.class.getName(), start("2"));
        assertEquals(ActionsActivity.class.getName(), start("3"));
        assertEquals(HabitsActivity.class.getName(), start("4"));
        assertEquals(LessonsActivity.class.getName(), start("5"));
        assertEquals(KnowledgeActivity.class.getName(), start("9"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("life_strategy"));
    }
}
