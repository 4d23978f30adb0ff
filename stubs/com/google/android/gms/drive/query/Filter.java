/*
 * Stand-in for Filter of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * matches() is the stand-in's own: Query uses it to test each file in the folder that plays the Drive.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {

    boolean matches(Metadata metadata);
}
