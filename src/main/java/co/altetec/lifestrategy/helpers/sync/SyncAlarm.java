/*
 * Receiver that runs a due sync now or defers it until a network is available. With a connection
 * it starts the Drive or Dropbox service according to the preferences, Drive first. Without one,
 * older devices enable NetworkListenerSync to catch the next connection. Lollipop and later
 * instead schedule a one-off SyncJobService job that needs any network. SyncAlarmSetter's
 * repeating alarm broadcasts to this receiver.
 */
package co.altetec.lifestrategy.helpers.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

public class SyncAlarm extends BroadcastReceiver {
    public SyncAlarm() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleSync(context);
    }

    public void scheduleSync(final Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

            boolean driveSync = sharedPreferences.getBoolean("google_drive_sync", false);
            // Both default to false, so with no sync option chosen a connected check starts
            // nothing.
            boolean dropboxSync = sharedPreferences.getBoolean("dropbox_sync", false);

            if (driveSync) {
                Intent intentService = new Intent(context, DriveSyncService.class);
                context.startService(intentService);
            } else if (dropboxSync) {
                Intent intentService = new Intent(context, DropboxSyncService.class);
                context.startService(intentService);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Enabling the receiver hands the retry to NetworkListenerSync, which disables itself
            // again once it finds a connection.
            ComponentName receiver = new ComponentName(context, NetworkListenerSync.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            ComponentName serviceName = new ComponentName(context, SyncJobService.class);
            // Job id 0 stays apart from SyncAlarmSetter's periodic job id 1. Scheduling an
            // existing id replaces that job, so repeated offline calls replace the pending one-off
            // job rather than stacking more.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(builder.build());
        }
    }
}
