package co.altetec.lifestrategy.helpers.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import co.altetec.lifestrategy.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads every Drive file named like the local sync file into the public Downloads folder, as
 * lifestrategy-N.life.
 */
public class DriveFileDownloader {
	private GoogleApiClient apiClient;
	private Context context;
	private byte[] buffer = new byte[1024];

	public DriveFileDownloader(Context context, GoogleApiClient apiClient) {
		this.context = context;
		this.apiClient = apiClient;
	}

	public void startDownload() {
		DownloadTask downloadTask = new DownloadTask();

		downloadTask.execute();
	}

	private boolean downloadAllFiles() {
		boolean downloadResult = true;

		// Runs blocking Drive calls. It is only called from DownloadTask's background thread.
		Drive.DriveApi.requestSync(this.apiClient).await();

		Query searchQuery = new Query.Builder() // google drive search query
				.addFilter(Filters.eq(SearchableField.TITLE, SyncFiles.getLocalFileName())) // query for files with same name
				.build();

		DriveApi.MetadataBufferResult searchResults = Drive.DriveApi.getRootFolder(this.apiClient).queryChildren(this.apiClient, searchQuery).await();
		if (!searchResults.getStatus().isSuccess()) { // if unsuccessful getting search results
			Log.d("GettingFiles", "Problem");
			downloadResult = false;
		} else {
			// if any files were found
			if (searchResults.getMetadataBuffer().getCount() > 0) {
				for (int i = 0; i < searchResults.getMetadataBuffer().getCount(); i++) {
					Log.d("Count", "count");
					// gets contents of current file
					DriveApi.DriveContentsResult fileContents = DriveId.decodeFromString(searchResults.getMetadataBuffer().get(i).getDriveId().encodeToString()).asDriveFile().open(this.apiClient, DriveFile.MODE_READ_ONLY, null).await();

					if (!fileContents.getStatus().isSuccess()) { // if unsuccessful getting file contents
						Log.d("Problem", "ProblemGettingContent");
						searchResults.getMetadataBuffer().release();
						return false;
					}

					InputStream in = fileContents.getDriveContents().getInputStream(); // contents to download

					if (!downloadFile(i, in)) {
						searchResults.getMetadataBuffer().release();
						return false;
					}
				}
			}

			// Releases the search result buffer. The early returns above release it themselves.
			searchResults.getMetadataBuffer().release();
		}

		return downloadResult;
	}

	private boolean downloadFile(int fileNumber, InputStream in) {
		FileOutputStream outputStream = null;
		String fileName;

		// checks if external storage is available for read and write
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		}

		// get external storage directory
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		// creates directory if not exists
		if (!dir.exists()){
			dir.mkdirs();
		}
		Log.d("dir", dir.getAbsolutePath());

		// download file to external storage
		fileName = "lifestrategy-" + fileNumber + ".life";
		Log.d("FileName", fileName);
		File file = new File(dir, fileName); // set file name
		if (!file.exists()){ // if not exists, create new file
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.d("Exception", e.getMessage());
			}
		} else {
			Log.d("FileExists", "true");
		}

		try {
			outputStream = new FileOutputStream(file);

			// write file
			int len;
			len = in.read(buffer);

			// read returns -1 at end of stream. A 0 return would also end the copy early.
			while (len > 0) {
				outputStream.write(buffer, 0, len);
				len = in.read(buffer);
			}

			// close streams
			in.close();
			outputStream.close();
		} catch (Exception e) {
			try {
				in.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException closeException) {
			}
			return false;
		}

		return true;
	}

	private class DownloadTask extends AsyncTask<Void, String, Boolean> {
		// runs in background thread
		@Override
		protected Boolean doInBackground(Void... params) {
			return runDownload(params);
		}

		// runs back in UI thread
		@Override
		protected void onPostExecute(Boolean successful) {
			showResult(successful);
		}

		protected Boolean runDownload(Void... params) {
			return downloadAllFiles();
		}

		protected void showResult(Boolean successful) {
			if (successful) {
				Toast.makeText(context, context.getString(R.string.drive_files_downloaded), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, context.getString(R.string.drive_files_download_failed), Toast.LENGTH_SHORT ).show();
			}
		}
	}
}
