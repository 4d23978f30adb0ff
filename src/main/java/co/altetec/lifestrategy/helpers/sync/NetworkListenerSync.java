/*
 * Receiver that starts one sync once a network is available and then disables itself. SyncAlarm
 * enables it on pre-Lollipop devices when a sync is due with no network. The first broadcast that
 * finds a connection turns the receiver off and starts the Drive service, or the Dropbox service
 * if only Dropbox sync is on.
 */
package co.altetec.lifestrategy.helpers.sync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class NetworkListenerSync extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startSyncIfConnected(context);
    }

    public void startSyncIfConnected(final Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no active network, which counts as not connected; the receiver then
        // stays enabled for the next broadcast.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected) {
            // Disable the receiver so as not to auto-sync everytime network connects
            ComponentName receiver = new ComponentName(context, NetworkListenerSync.class);
            PackageManager pm = context.getPackageManager();

            // DONT_KILL_APP keeps the app process running while the component state changes.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

            boolean driveSync = sharedPreferences.getBoolean("google_drive_sync", false);
            boolean dropboxSync = sharedPreferences.getBoolean("dropbox_sync", false);

            // Drive wins when both options are on. With neither on, the receiver is still disabled
            // and no sync runs.
            if (driveSync) {
                Intent intentService = new Intent(context, DriveSyncService.class);
                context.startService(intentService);
            } else if (dropboxSync) {
                Intent intentService = new Intent(context, DropboxSyncService.class);
                context.startService(intentService);
            }
        }

    }
}
