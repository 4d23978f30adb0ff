/*
 * Stand-in for DriveFolder of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * The root folder only: the folder on this machine that plays the Drive (see LocalDrive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;
import java.util.UUID;

public final class DriveFolder {

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return new PendingResult<>(() -> {
            try {
                MetadataBuffer matches = new MetadataBuffer(query.select(LocalDrive.list()));
                return new DriveApi.MetadataBufferResult(Status.RESULT_SUCCESS, matches);
            } catch (IOException e) {
                return new DriveApi.MetadataBufferResult(Status.RESULT_INTERNAL_ERROR, null);
            }
        });
    }

    /**
     * Makes the new contents a file of this folder, with the title and MIME type of the change set.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
            DriveContents contents) {
        return new PendingResult<>(() -> {
            DriveId driveId = new DriveId(UUID.randomUUID().toString());
            try {
                contents.saveAs(driveId);
                LocalDrive.update(driveId, changeSet);
                return new DriveFileResult(Status.RESULT_SUCCESS, driveId.asDriveFile());
            } catch (IOException e) {
                return new DriveFileResult(Status.RESULT_INTERNAL_ERROR, null);
            }
        });
    }

    public static final class DriveFileResult implements Result {

        private final Status status;
        private final DriveFile driveFile;

        DriveFileResult(Status status, DriveFile driveFile) {
            this.status = status;
            this.driveFile = driveFile;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return driveFile;
        }
    }
}
