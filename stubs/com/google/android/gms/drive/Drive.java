/*
 * Stand-in for Drive of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * The "drive" is a folder on this machine (see LocalDrive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Api API = new Api("Drive.API");
    public static final DriveApi DriveApi = new DriveApi();
}
