/*
 * Background service that connects a Google API client with the Drive file scope and runs a
 * DriveSync once connected. onHandleIntent builds the client on first use and starts connecting,
 * and the sync then starts from onConnected. A later intent that finds the client already
 * connected syncs at once. Connection suspension and failure are only logged.
 */
package co.altetec.lifestrategy.helpers.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public class DriveSyncService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public GoogleApiClient driveClient;

    public DriveSyncService() {
        super("DriveSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The client lives only as long as this service instance. An existing but unconnected
        // client falls through to connect again.
        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else if (driveClient.isConnected()) {
            new DriveSync(this, driveClient, false).startSync();
            return;
        }

        driveClient.connect();
        Log.d("StartingConnection", "Connecting...");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SyncService", "Connected");
        new DriveSync(this, driveClient, false).startSync();

    }

    @Override public void onConnectionSuspended(int i) {
        Log.d("SyncService", "Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("SyncServiceFailed", connectionResult.toString());
    }
}
