/*
 * Stand-in for Filters of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 */
package com.google.android.gms.drive.query;

public final class Filters {

    /**
     * Passes the files whose field equals the value.
     */
    public static <T> Filter eq(SearchableField<T> field, T value) {
        return metadata -> value.equals(field.valueOf(metadata));
    }
}
