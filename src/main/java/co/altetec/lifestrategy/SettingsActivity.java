package co.altetec.lifestrategy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import co.altetec.lifestrategy.helpers.PdfExporter;
import co.altetec.lifestrategy.helpers.ThemeHelper;
import co.altetec.lifestrategy.helpers.sync.DriveFileDownloader;
import co.altetec.lifestrategy.helpers.sync.DriveSync;
import co.altetec.lifestrategy.helpers.sync.DropboxSyncTask;
import co.altetec.lifestrategy.helpers.sync.SyncAlarmSetter;

import com.dropbox.core.android.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Settings screen. R.xml.preferences holds framework preferences (ExportPDFPreference is an
 * android.preference.DialogPreference), so it is shown in a framework PreferenceFragment.
 * Switching a cloud sync on links it and syncs at once; other changes are applied here.
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // 550 is the code ExportPDFPreference asks the storage permission with.
    public static final int REQUEST_CODE_EXPORT_PDF = 550;

    Toolbar toolbar;
    /**
     * Built on the first switch to Drive sync and kept, so later switches reuse the connection.
     * The activity's onConnected serves only this client.
     */
    private GoogleApiClient driveClient;
    /**
     * A separate client with its own connect callback, so connecting it downloads files instead of
     * starting a sync.
     */
    private GoogleApiClient downloadClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //This is where you set the Theme Property
        ThemeHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered only while the screen is in front; onPause unregisters it. Changes made
        // elsewhere are not acted on here.
        settings.registerOnSharedPreferenceChangeListener(this);

        // Back from the Dropbox sign-in that linkDropbox started: its token is stored for the
        // sync code, and the first sync runs.
        if (settings.getBoolean("dropbox_sync", false) && "".equals(settings.getString("dropbox_access_token", ""))) {
            // The token is taken only while sync is on and none is stored yet. The Dropbox SDK
            // gives null when no sign-in result is waiting, and then nothing is stored.
            String accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("dropbox_access_token", accessToken);
                editor.commit();

                new DropboxSyncTask(this, accessToken, true).execute();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        if ("appearance".equals(key)) {
            // A theme applies only before the views are created.
            recreate();
        } else if ("google_drive_sync".equals(key)) {
            // Only switching sync on acts here. Switching it off keeps the stored token and the
            // client.
            if (settings.getBoolean("google_drive_sync", false)) {
                syncDrive();
            }
        } else if ("dropbox_sync".equals(key)) {
            if (settings.getBoolean("dropbox_sync", false)) {
                linkDropbox(settings);
            }
        } else if ("automatic_sync".equals(key)) {
            // SyncAlarmSetter schedules the sync from the new interval.
            sendBroadcast(new Intent(this, SyncAlarmSetter.class));
        }
    }

    /**
     * Connects to Drive if needed; the sync starts in onConnected.
     */
    private void syncDrive() {
        // Three cases: no client yet, so build and connect; connected, so sync now; built but not
        // connected, so connect again and let onConnected sync.
        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else if (driveClient.isConnected()) {
            new DriveSync(this, driveClient, true).startSync();
            return;
        }
        driveClient.connect();
    }

    /**
     * Syncs with the stored Dropbox token, or first signs in to Dropbox to get one (onResume
     * stores it when the sign-in returns).
     */
    private void linkDropbox(SharedPreferences settings) {
        String accessToken = settings.getString("dropbox_access_token", "");
        if ("".equals(accessToken)) {
            Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
        } else {
            new DropboxSyncTask(this, accessToken, true).execute();
        }
    }

    /**
     * Copies the Drive's files into Downloads once a client of its own has connected.
     */
    void downloadDriveFiles() {
        // Failures go to the activity's listener, so they show the same toast as a failed sync.
        downloadClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        new DriveFileDownloader(SettingsActivity.this, downloadClient).startDownload();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(this)
                .build();
        downloadClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SettingsDrive", "Connected");
        // Reached only through driveClient, because downloadClient has its own connect callback.
        new DriveSync(this, driveClient, true).startSync();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("SettingsDrive", "Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("SettingsDriveFailed", connectionResult.toString());
        // This toast is shown for failures of both clients.
        Toast.makeText(this, R.string.drive_sync_failed, Toast.LENGTH_SHORT).show();
    }

    // ExportPDFPreference asks for the storage permission and leaves the export to this answer.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android gives empty result arrays when the request is interrupted, so the length is
        // checked before grantResults[0].
        if (requestCode == REQUEST_CODE_EXPORT_PDF
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new PdfExporter(this).createPdf();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen, like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows R.xml.preferences. Its preferences get this activity as their context, which
     * ExportPDFPreference needs.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // The cast expects the host activity to be SettingsActivity. Returning true marks the
            // click as handled.
            if ("download_drive_files".equals(preference.getKey())) {
                ((SettingsActivity) getActivity()).downloadDriveFiles();
                return true;
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
