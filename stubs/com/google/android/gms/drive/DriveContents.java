/*
 * Stand-in for DriveContents of Google Play services' Drive API
 * (com.google.android.gms:play-services-drive), which is not served here; the real client needs the
 * Google Play services app on the device.
 * Read contents stream the Drive file itself. Written contents go to a staging file, which commit
 * (or DriveFolder.createFile) moves over the Drive file.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class DriveContents {

    private final DriveId driveId;
    private final File file;
    private InputStream inputStream;
    private OutputStream outputStream;

    private DriveContents(DriveId driveId, File file) {
        this.driveId = driveId;
        this.file = file;
    }

    /**
     * Opens the contents of a Drive file for reading or writing. A null id gives new contents,
     * which DriveFolder.createFile turns into a file.
     */
    static DriveApi.DriveContentsResult open(DriveId driveId, boolean forReading) {
        try {
            DriveContents contents;
            if (forReading) {
                contents = new DriveContents(driveId, LocalDrive.contentFile(driveId));
                contents.inputStream = new FileInputStream(contents.file);
            } else {
                contents = new DriveContents(driveId, LocalDrive.newStagingFile());
                contents.outputStream = new FileOutputStream(contents.file);
            }
            return new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS, contents);
        } catch (IOException e) {
            return new DriveApi.DriveContentsResult(Status.RESULT_INTERNAL_ERROR, null);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Moves the written bytes over the Drive file and applies the metadata changes, if any.
     */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        return new PendingResult<>(() -> {
            try {
                // The real commit closes the contents; this one leaves the output stream open.
                saveAs(driveId);
                if (changeSet != null) {
                    LocalDrive.update(driveId, changeSet);
                }
                return Status.RESULT_SUCCESS;
            } catch (IOException e) {
                return Status.RESULT_INTERNAL_ERROR;
            }
        });
    }

    void saveAs(DriveId target) throws IOException {
        Files.move(file.toPath(), LocalDrive.contentFile(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
