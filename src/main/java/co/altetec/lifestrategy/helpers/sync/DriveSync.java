package co.altetec.lifestrategy.helpers.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import co.altetec.lifestrategy.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class DriveSync {
    private Context context;
    private GoogleApiClient client;
    private boolean updateRequired;
    private boolean showMessages;
    private Runnable onFinished;

    private final int resultFailure = 0, resultSuccess = 1, resultUpdateRequired = 3;

    private DriveFile driveFile;

    private byte[] buffer = new byte[1024];

    /**
     * Creates an instance of the object to sync files with cloud and local files.
     * @param context The current context.
     * @param client The GoogleApiClient that is connected to the Drive service.
     * @param showMessages Whether to show result messages or not.
     */
    public DriveSync(Context context, GoogleApiClient client, boolean showMessages) {
        this.context = context;
        this.client = client;
        this.showMessages = showMessages;
    }

    /**
     * Sets what runs once the sync, and the Dropbox sync it starts, if any, has ended.
     */
    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /**
     * Call the synchronization process.
     */
    public void startSync() {
        new SyncTask().execute();
    }

    /**
     * Does the actual sync, checks if the local copy and the one in the cloud are the same.
     * @return Whether the sync succeeded or not.
     */
    public boolean syncFiles() {
        // The query leaves driveFile null when no cloud copy exists or the query fails, and both
        // cases fall through to uploading the local database as a new file.
        queryDriveFile();
        if(driveFile == null) {
            Log.d("CloudFile", "isNull");
            uploadLocalFile();
        } else {
            InputStream in = readCloudContent();
            if(in == null)
                return false;
            // The cloud stream can be read only once, so it is buffered into two independent
            // streams: one for the byte comparison and one for the restore.
            ByteArrayInputStream[] inputStreams = SyncFiles.splitStream(in);
            // Equal content means the cloud copy was produced from the current local state, so the
            // local database is pushed again without merging.
            boolean compare = SyncFiles.compareWithLocal(context, inputStreams[0]);
            if(compare) {
                Log.d("CloudFile", "Success");
                updateDriveFile();
            } else {
                // On a mismatch the cloud database is written locally and merged; if it cannot be
                // written or upgraded, the app is treated as needing an update and the sync stops.
                boolean restoreSuccess = SyncFiles.restoreFromCloud(context, inputStreams[1]);
                if(restoreSuccess) {
                    boolean syncSuccess = SyncFiles.syncDatabase(context);
                    if(syncSuccess)
                        updateDriveFile();
                    else
                        return false;
                } else {
                    updateRequired = true;
                    // Clearing driveFile here guarantees the last_sync timestamp below is not
                    // written for a failed sync.
                    driveFile = null;
                    return false;
                }
            }
        }
        // driveFile is non-null only when an existing cloud file was found or a new one was
        // created, and its upload did not fail, so last_sync is recorded only in those cases.
        if(driveFile != null) {
            Log.d("CloudFile", "Not null, in Server");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("last_sync", Calendar.getInstance().getTimeInMillis());
            editor.commit();
            return true;
        } else
            Log.d("CloudFile", "Still null");
        return false;
    }

    /**
     * Checks wether the file 'lifestrategy.life' already exists on the cloud or not.
     */
    private void queryDriveFile() {
        Log.d("GettingFiles", "Starting");
        // The Drive status request is waited on before querying, so the query runs against
        // whatever state that request leaves; its result is only logged.
        Status status = Drive.DriveApi.requestSync(client).await();
        Log.d("requestSync", status.toString() + " ");
        SortOrder queryOptions = new SortOrder.Builder().addSortAscending(SortableField.MODIFIED_DATE).build();
        // Files are matched by the shared local file name, so every copy the query returns is
        // treated as this app's file.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, SyncFiles.getLocalFileName())).setSortOrder(queryOptions).build();
        String driveId = null;
        DriveApi.MetadataBufferResult queryForFile = Drive.DriveApi.getRootFolder(client).queryChildren(client, query).await();
        if(!queryForFile.getStatus().isSuccess()) {
            Log.d("GettingFiles", "Problem");
            return;
        }
        // With several matches only the first result is used; the buffer is released once the
        // first id, if any, is read.
        if(queryForFile.getMetadataBuffer().getCount() == 0)
            Log.d("Query", "NoFilesFound");
        else {
            Log.d("NumberOfFiles", queryForFile.getMetadataBuffer().getCount() + "");
            driveId = queryForFile.getMetadataBuffer().get(0).getDriveId().encodeToString();
            Log.d("GotOneFile", driveId);
        }
        queryForFile.getMetadataBuffer().release();
        if(driveId != null) {
            Log.d("GettingFiles", "GetDriveId");
            // The id is turned into a string and back into a file handle, so driveFile refers to
            // the matched file.
            driveFile = DriveId.decodeFromString(driveId).asDriveFile();
            Log.d("GettingFiles", "DriveIdGotten");
        } else
            driveFile = null;
    }

    /**
     * Uploads the file to the cloud
     */
    private void uploadLocalFile() {
        // The compressed file is the upload payload; a null return means compression failed and
        // nothing is uploaded, leaving driveFile null.
        FileInputStream fileInputStream = SyncFiles.compressDatabase(context);
        Log.d("InsertFile", "Starting");
        if(fileInputStream != null) {
            OutputStream outputStream;
            DriveApi.DriveContentsResult newContent = Drive.DriveApi.newDriveContents(client).await();
            if (!newContent.getStatus().isSuccess()) {
                Log.i("InsertFileProblem", "Failed to create new contents.");
                try { fileInputStream.close(); } catch (Throwable throwable) { }
                return;
            }
            DriveContents content = newContent.getDriveContents();
            outputStream = content.getOutputStream();
            // A failed copy creates no file, so driveFile stays null.
            try {
                int count = 0;
                while((count = fileInputStream.read(buffer)) > 0)
                    outputStream.write(buffer, 0, count);
                fileInputStream.close();
                outputStream.close();
            } catch (Throwable throwable) {
                try { fileInputStream.close(); outputStream.close(); } catch (Throwable closeThrowable) { }
                return;
            }
            // The new file takes the same name the query searches for, so the next sync finds it
            // instead of uploading again.
            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(SyncFiles.getLocalFileName()).setMimeType("text/life").build();
            DriveFolder.DriveFileResult fileCreationResult = Drive.DriveApi.getRootFolder(client).createFile(client, metadataChangeSet, content).await();
            if (!fileCreationResult.getStatus().isSuccess()) {
                Log.d("insertFile","ErrorCreatingFile");
                return;
            }
            // Assigning driveFile only after a successful creation lets syncFiles tell an upload
            // that worked from one that failed.
            driveFile = fileCreationResult.getDriveFile();
        }
    }

    /**
     * Uploads the compressed local file to the existing cloud file. Any failure clears driveFile,
     * so syncFiles reports the sync as failed.
     */
    private void updateDriveFile() {
        Log.d("UpdateFile", "UpdateFiles");
        FileInputStream fileInputStream = SyncFiles.compressDatabase(context);
        OutputStream outputStream;
        if(fileInputStream != null) {
            // The content is opened in write mode, as opposed to the read mode used in
            // readCloudContent; the whole compressed database replaces the cloud content.
            DriveApi.DriveContentsResult openContent = driveFile.open(client, DriveFile.MODE_WRITE_ONLY, null).await();
            if (!openContent.getStatus().isSuccess()) {
                Log.d("Problem", "ProblemGettingContent");
                try { fileInputStream.close(); } catch (Throwable throwable) { }
                driveFile = null;
            } else {
                DriveContents content = openContent.getDriveContents();
                outputStream = content.getOutputStream();
                try {
                    int count = 0;
                    while((count = fileInputStream.read(buffer)) > 0)
                        outputStream.write(buffer, 0, count);
                    fileInputStream.close();
                    outputStream.close();
                } catch (Throwable throwable) {
                    // A failed copy is not committed, so the cloud file keeps its content.
                    try { fileInputStream.close(); outputStream.close(); } catch (Throwable closeThrowable) { }
                    driveFile = null;
                    return;
                }
                Status status = content.commit(client, null).await();
                Log.d("Status", status.toString());
                if (!status.isSuccess())
                    driveFile = null;
            }
        } else
            driveFile = null;
    }

    /**
     * Reads the cloud version of the file.
     * @return The InputStream of the cloud version.
     */
    private InputStream readCloudContent() {
        // The content is opened in read mode; a failure returns null, which syncFiles reports as a
        // failed sync.
        DriveApi.DriveContentsResult openContent = driveFile.open(client, DriveFile.MODE_READ_ONLY, null).await();
        InputStream contents;
        if (!openContent.getStatus().isSuccess()) {
            Log.d("Problem", "ProblemGettingContent");
            contents = null;
        } else
            contents = openContent.getDriveContents().getInputStream();
        return contents;
    }

    /**
     * AsyncTask that runs the Drive synchronization in the background and reports its result.
     */
    private class SyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            Integer result = resultFailure;
            // The flag is reset before each run because syncFiles sets it only on the
            // restore-failure path.
            updateRequired = false;
            boolean sync = syncFiles();
            if(sync)
                result = resultSuccess;
            else {
                if (updateRequired)
                    result = resultUpdateRequired;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The case labels match resultSuccess (1) and resultUpdateRequired (3); resultFailure
            // and any other value fall to the default.
            switch (integer) {
                case resultSuccess:
                    if(showMessages) {
                        Toast toast = Toast.makeText(context, context.getString(R.string.drive_sync_ok), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
                case resultUpdateRequired: {
                    // With messages off the sync runs unattended, so the update request is posted
                    // as a notification instead of a toast.
                    if(showMessages) {
                        Toast toast = Toast.makeText(context, context.getString(R.string.update_app), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                        Intent intent;
                        // Creating an Intent never starts an activity, so the web link is used when
                        // no app can open the market link.
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            if (intent.resolveActivity(context.getPackageManager()) == null)
                                throw new ActivityNotFoundException();
                        } catch (ActivityNotFoundException anfe) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                        }
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String message = context.getString(R.string.update_app);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

                        PendingIntent notIntent = PendingIntent.getActivity(context, 0, intent, 0);

                        // The notification id equals resultUpdateRequired, so repeated runs
                        // replace one notification instead of stacking them.
                        manager.notify(resultUpdateRequired, new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notification).setContentTitle(message).setContentText("").setAutoCancel(true).setTicker(message).setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(notIntent).build());
                    }
                }
                    break;
                default:
                    if(showMessages) {
                        Toast toast = Toast.makeText(context, context.getString(R.string.drive_sync_failed), Toast.LENGTH_SHORT);
                        toast.show();
                    }
            }
            // The client is disconnected after every result, so each DriveSync works with a single
            // sync.
            client.disconnect();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Dropbox sync starts only after the Drive result has been shown, and only if it is
            // enabled and a non-empty token is stored.
            if(sharedPreferences.getBoolean("dropbox_sync", false)) {
                String accessToken = sharedPreferences.getString("dropbox_access_token", "");
                if(!accessToken.equals("")) {
                    DropboxSyncTask dropboxSyncTask = new DropboxSyncTask(context, accessToken, showMessages);
                    dropboxSyncTask.setOnFinished(onFinished);
                    dropboxSyncTask.execute();
                    return;
                }
            }
            if(onFinished != null)
                onFinished.run();
        }
    }

}
