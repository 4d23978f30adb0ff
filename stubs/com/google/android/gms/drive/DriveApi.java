/*
 * Stand-in for DriveApi of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * The root folder is the folder on this machine that plays the Drive (see LocalDrive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class DriveApi {

    /**
     * The folder is the Drive itself, so it is always up to date.
     */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        // The real call can fail, for example when rate limited; this one always succeeds.
        return new PendingResult<>(() -> Status.RESULT_SUCCESS);
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder();
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(() -> DriveContents.open(null, false));
    }

    public static final class DriveContentsResult implements Result {

        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }

    public static final class MetadataBufferResult implements Result {

        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }
}
