/*
 * Stand-in for SearchableField of Google Play services' Drive API
 * (com.google.android.gms:play-services-drive), which is not served here; the real client needs the
 * Google Play services app on the device.
 * Each field reads its value from a file's Metadata, for Filters.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.function.Function;

public final class SearchableField<T> {

    public static final SearchableField<String> TITLE = new SearchableField<>(Metadata::getTitle);

    private final Function<Metadata, T> value;

    private SearchableField(Function<Metadata, T> value) {
        this.value = value;
    }

    T valueOf(Metadata metadata) {
        return value.apply(metadata);
    }
}
