/*
 * Stand-in for DriveFile of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * Opens the file's contents in the folder that plays the Drive (see LocalDrive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /**
     * The file is on this machine, so there is no download progress to report to the listener.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
            DownloadProgressListener listener) {
        return new PendingResult<>(() -> DriveContents.open(driveId, mode == MODE_READ_ONLY));
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
