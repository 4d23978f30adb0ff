/*
 * Checks which activity the launcher opens for each section value by comparing the class of what
 * Screens.launch returns, and that launching leaves the "life_strategy" notification channel
 * registered.
 */
package co.altetec.lifestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultLauncherTest {

    private String start(String section) {
        return Screens.launch(section).getClass().getName();
    }

    @Test
    public void opensTheChosenSectionOrFallsBackToWhoAmI() {
        // No section and an unknown one such as "9" both fall back to KnowledgeActivity, while "2"
        // to "5" open goals, actions, habits and lessons.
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
