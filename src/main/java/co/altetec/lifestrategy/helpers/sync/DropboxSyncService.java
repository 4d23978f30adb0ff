/*
 * Runs a DropboxSyncTask with the stored access token each time the service is started.
 */
package co.altetec.lifestrategy.helpers.sync;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

public final class DropboxSyncService extends IntentService {
    public DropboxSyncService() {
        super("DropboxService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String accessToken = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("dropbox_access_token", "");
        // An absent token reads as the empty default, meaning no linked account, so nothing runs.
        if (!"".equals(accessToken)){
            new DropboxSyncTask(this, accessToken, false).execute();
        }
    }

}
