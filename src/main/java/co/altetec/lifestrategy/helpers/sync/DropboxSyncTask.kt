/*
 * Synchronises the app's database with one file in a Dropbox account on a background thread and
 * reports the outcome on the main thread. doInBackground builds a client and checks whether the
 * remote file exists. If it does not, the compressed local database is uploaded. If it does, the
 * download is handed to SyncFiles to compare with local data, or to restore and merge, before the
 * upload. The appUpdateRequired flag set during that work is read by onPostExecute, which records
 * the sync time, shows a toast or posts a store notification, and then runs onFinished.
 */
package co.altetec.lifestrategy.helpers.sync

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat
import android.util.Log
import android.widget.Toast
import co.altetec.lifestrategy.R
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.WriteMode
import com.dropbox.core.v2.files.DownloadErrorException
import com.dropbox.core.v2.files.GetMetadataErrorException
import com.dropbox.core.v2.files.LookupError
import com.dropbox.core.DbxApiException
import com.dropbox.core.DbxException
import com.dropbox.core.DbxRequestConfig
import java.io.IOException
import localdropbox.LocalHttpRequestor
import java.util.Calendar

class DropboxSyncTask(context: Context, private val accessToken: String, private val showMessages: Boolean) : AsyncTask<Void, Void, Boolean>() {

    /**
     * The application context is kept rather than the caller's, so a task that outlives an
     * Activity does not hold on to it.
     */
    @SuppressLint("StaticFieldLeak")
    private var context: Context = context.applicationContext
    private val remotePath = "/lifestrategy.life"
    /**
     * Set only when the downloaded copy cannot be restored. onPostExecute reads it after
     * doInBackground has returned, so it needs no synchronisation.
     */
    private var appUpdateRequired = false

    /**
     * Runs once the result has been reported.
     */
    var onFinished: Runnable? = null

    override fun doInBackground(vararg voids: Void): Boolean {
        // A server that can't be reached or that refuses the token fails the sync.
        return try { syncNow() } catch (ex: DbxException) { false }
    }

    /**
     * Public, so it can also be called directly. It then does network work on the calling thread,
     * and a DbxException from the account lookup reaches that caller instead of becoming false.
     */
    fun syncNow(): Boolean {
        val client = createClient()
        Log.d("dropboxAccount", client.users().getCurrentAccount().email)
        return checkRemoteFile(client)
    }

    private fun createClient(): DbxClientV2 {
        val requestConfig = DbxRequestConfig.newBuilder("DropboxLifeStrategy")
        // The "lifestrategy.dropbox.url" setting points the client at a server on this machine.
        System.getProperty("lifestrategy.dropbox.url")?.let { requestConfig.withHttpRequestor(LocalHttpRequestor(it)) }
        return DbxClientV2(requestConfig.build(), accessToken)
    }

    /**
     * getMetadata is only an existence check. On success the remote copy is merged. On NOT_FOUND
     * the local database becomes the first remote copy. Any other failure leaves the result false.
     */
    private fun checkRemoteFile(client: DbxClientV2): Boolean {
        var result = false
        try {
            client.files().getMetadata(remotePath)
            result = downloadAndCompare(client)
        } catch (ex: GetMetadataErrorException) {
            if (ex.errorValue.pathValue == LookupError.NOT_FOUND) {
                Log.d("errorNotFound", "Insert File")
                result = uploadFile(client)
            }
        } catch (ex: DbxException) {
            Log.d("MetadataException", ex.localizedMessage)
        } catch (ex: Throwable) {
            Log.d("MetadataException", ex.localizedMessage)
        }

        return result
    }

    private fun downloadAndCompare(client: DbxClientV2): Boolean {
        var result = false
        try {
            val download = client.files().download(remotePath)
            val stream = download.inputStream

            // The download is read through two streams. The first is used only for the comparison
            // and the second only for a restore.
            val streams = SyncFiles.splitStream(stream)

            val localInputStream = streams[0]
            val cloudInputStream = streams[1]

            // When compareWithLocal returns true, the unused cloud stream is closed and the local
            // database simply overwrites the remote file.
            if (SyncFiles.compareWithLocal(context, localInputStream)) {
                cloudInputStream.close()
                result = uploadFile(client)
            } else {
                if (SyncFiles.restoreFromCloud(context, cloudInputStream)) {
                    // The && skips the upload when syncDatabase returns false, so a failed merge
                    // never overwrites the remote file.
                    result = SyncFiles.syncDatabase(context) && uploadFile(client)
                } else {
                    // A restore failure is treated as a file this app version cannot read.
                    // onPostExecute turns the flag into an update prompt.
                    appUpdateRequired = true
                    result = false
                }
            }
        } catch (ex: DownloadErrorException) {
            Log.d("Error", ex.localizedMessage)
            result = false
        } catch (ex: DbxException) {
            Log.d("Error", ex.localizedMessage)
            result = false
        } catch (ex: Throwable) {
            Log.d("Error", ex.localizedMessage)
            result = false
        }

        return result
    }

    /**
     * Returns true only after uploadAndFinish completes. DbxApiException is caught before its
     * parent DbxException. Other runtime exceptions escape to the caller's Throwable handler.
     */
    private fun uploadFile(client: DbxClientV2): Boolean {
        var result: Boolean
        try {
            val compressedDatabase = SyncFiles.compressDatabase(context)
            // The remote file is replaced by the compressed local database, whose stream is closed
            // afterwards.
            val fileMetadata = compressedDatabase.use { client.files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).withAutorename(true).uploadAndFinish(it) }
            Log.d("FileUploaded", fileMetadata.toString())
            result = true
        } catch (ex: DbxApiException) {
            Log.d("Error", ex.localizedMessage)
            result = false
        } catch (ex: DbxException) {
            Log.d("Error", ex.localizedMessage)
            result = false
        } catch (ex: IOException) {
            Log.d("Error", ex.localizedMessage)
            result = false
        }

        return result
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        // Runs on the main thread after doInBackground. On success the time is stored in epoch
        // milliseconds under "last_sync", and commit writes it synchronously.
        if (result) {
            // Record this sync into shared preferences
            val mSettings = PreferenceManager.getDefaultSharedPreferences(context)
            val mEditor = mSettings.edit()
            mEditor.putLong("last_sync", Calendar.getInstance().timeInMillis)
            mEditor.commit()

            if (showMessages) {
                Toast.makeText(context, context.getString(R.string.dropbox_sync_ok), Toast.LENGTH_SHORT).show()
            }
        } else if (appUpdateRequired) {
            // With messages on, a toast asks for the update. Otherwise a notification opens the
            // app's store page.
            if (showMessages) {
                Toast.makeText(context, context.getString(R.string.update_app), Toast.LENGTH_SHORT).show()
            } else {
                val appPackageName = context.getPackageName()
                var marketIntent: Intent
                try {
                    marketIntent = Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName))
                    // Creating an Intent never starts an activity, so the web link is used when no
                    // app can open the market link.
                    if (marketIntent.resolveActivity(context.packageManager) == null) throw ActivityNotFoundException()
                } catch (anfe: ActivityNotFoundException) {
                    marketIntent = Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName))
                }

                val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val message = context.getString(R.string.update_app)

                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
                // application context rather than an Activity.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_FROM_BACKGROUND)
                val intent = PendingIntent.getActivity(context, 0, marketIntent, 0)
                val mBuilder = NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(message)
                        .setContentText("")
                        .setAutoCancel(true)
                        .setTicker(message)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(intent)
                // Using the fixed id 3 makes a later update notification replace this one instead
                // of stacking.
                mNotifyMgr.notify(3, mBuilder.build())
            }
        } else {
            if (showMessages) {
                Toast.makeText(context, context.getString(R.string.dropbox_sync_failed), Toast.LENGTH_SHORT).show()
            }
        }
        // Runs after every outcome, including failure and the update prompt.
        onFinished?.run()
    }
}
