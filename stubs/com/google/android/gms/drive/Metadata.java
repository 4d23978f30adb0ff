/*
 * Stand-in for Metadata of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * The metadata of one file in the folder that plays the Drive (see LocalDrive).
 */
package com.google.android.gms.drive;

import java.util.Date;

public final class Metadata {

    private final DriveId driveId;
    private final String title;
    private final Date modifiedDate;

    Metadata(DriveId driveId, String title, Date modifiedDate) {
        this.driveId = driveId;
        this.title = title;
        this.modifiedDate = modifiedDate;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }
}
