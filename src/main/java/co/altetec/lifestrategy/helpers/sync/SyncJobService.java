/*
 * Job service run by the one-off job from SyncAlarm and the periodic job from SyncAlarmSetter. It
 * reads the sync preferences and starts either a DriveSync or a DropboxSyncTask, each told to call
 * jobFinished when it ends. The Drive path may have to connect first. In that case the sync starts
 * from onConnected, using the stored jobParameters.
 */
package co.altetec.lifestrategy.helpers.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Android L and up Sync Service
 */
public final class SyncJobService extends JobService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Kept across jobs while this service instance lives, and reused directly when still
     * connected.
     */
    private GoogleApiClient driveClient;
    private JobParameters jobParameters;

    /**
     * Drive is preferred over Dropbox, matching the receivers. Returning true marks the job as
     * still running, since both syncs finish asynchronously and call jobFinished when they end;
     * false is returned when no sync starts.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean driveSync = prefs.getBoolean("google_drive_sync", false);
        boolean dropboxSync = prefs.getBoolean("dropbox_sync", false);
        // Stored before connecting, since onConnected and onConnectionFailed arrive later and must
        // finish this job.
        this.jobParameters = params;
        if (driveSync) {
            if (this.driveClient == null) {
                this.driveClient = new GoogleApiClient.Builder(this)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                // Connecting is asynchronous: the sync starts in onConnected, or the job ends in
                // onConnectionFailed.
                this.driveClient.connect();
            } else {
                if (this.driveClient.isConnected()) {
                    DriveSync sync = new DriveSync(this, this.driveClient, false);
                    sync.setOnFinished(() -> jobFinished(params, false));
                    sync.startSync();
                } else {
                    this.driveClient.connect();
                }
            }
        } else if (dropboxSync) {
            String accessToken = prefs.getString("dropbox_access_token", "");
            // With an empty token the method falls through to return driveSync, which is false on
            // this path, so the job ends at once.
            if (!"".equals(accessToken)) {
                DropboxSyncTask dropboxSyncTask = new DropboxSyncTask(this, accessToken, false);
                dropboxSyncTask.setOnFinished(() -> jobFinished(params, false));
                dropboxSyncTask.execute();
                return true;
            }

        }

        return driveSync;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again after it is stopped early.
        return true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SyncService", "Connected");
        DriveSync sync = new DriveSync(this, this.driveClient, false);
        sync.setOnFinished(() -> jobFinished(this.jobParameters, false));
        sync.startSync();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection ends the job without rescheduling, so the sync waits for the next
        // trigger.
        jobFinished(this.jobParameters, false);
    }
}
