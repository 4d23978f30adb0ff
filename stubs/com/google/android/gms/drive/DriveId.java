/*
 * Stand-in for DriveId of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * The resource id is the name of the file in the folder that plays the Drive (see LocalDrive).
 */
package com.google.android.gms.drive;

public final class DriveId {

    private static final String PREFIX = "DriveId:";

    private final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public static DriveId decodeFromString(String encoded) {
        // Any first eight characters are stripped without checking for the prefix; the Drive API
        // rejects a string that lacks it.
        return new DriveId(encoded.substring(PREFIX.length()));
    }

    public String encodeToString() {
        return PREFIX + resourceId;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    String getResourceId() {
        return resourceId;
    }
}
