/*
 * Stand-in for SortableField of Google Play services' Drive API
 * (com.google.android.gms:play-services-drive), which is not served here; the real client needs the
 * Google Play services app on the device.
 * Each field orders files by its value in their Metadata, for SortOrder.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortableField {

    public static final SortableField MODIFIED_DATE = new SortableField(Comparator.comparing(Metadata::getModifiedDate));

    final Comparator<Metadata> ascending;

    private SortableField(Comparator<Metadata> ascending) {
        this.ascending = ascending;
    }
}
