/*
 * Launches the app's chosen starting section: it first makes sure the notification channel exists,
 * then opens the activity picked by the default_section preference, and then finishes itself. The
 * launcher therefore shows no screen of its own.
 */
package co.altetec.lifestrategy;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class DefaultLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createNotificationChannel();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference is stored as a string and parsed to a number; when it is absent, "1" is
        // used.
        Long defaultSection = Long.valueOf(sharedPref.getString("default_section", "1"));

        Intent intent;
        // Values 1 to 5 pick knowledge, goals, actions, habits and lessons; any other number falls
        // back to knowledge.
        if (defaultSection == 1) {
            intent = new Intent(this, KnowledgeActivity.class);
        }else if (defaultSection == 2) {
            intent = new Intent(this, GoalsActivity.class);
        }else if (defaultSection == 3){
            intent = new Intent(this, ActionsActivity.class);
        }else if (defaultSection == 4) {
            intent = new Intent(this, HabitsActivity.class);
        }else if (defaultSection == 5) {
                intent = new Intent(this, LessonsActivity.class);
        }else{
            intent = new Intent(this, KnowledgeActivity.class);
        }
        startActivity(intent);
        Log.d("FromChooser", "Yes");
        // Finishing right after startActivity keeps this launcher out of the back stack.
        finish();

    }
    protected void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every launch; the fixed id life_strategy means each run addresses the
            // same channel.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            CharSequence name = getApplicationContext().getString(R.string.app_name);
            String description = getApplicationContext().getString(R.string.life_strategy_notifications);
            String NOTIFICATION_CHANNEL_ID = "life_strategy";

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor( getApplicationContext().getResources().getColor(R.color.primary_color));
            channel.enableVibration(true);
            // Durations in milliseconds that alternate between off and on, starting with an off
            // period.
            long[] pattern = new long[] { 100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L };

            channel.setVibrationPattern(pattern);
            // Create an audiattributes for adding
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            //set sound and audio attributes
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),audioAttributes);

            // The channel is registered by this final call, so every setting above must be applied
            // before it.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
