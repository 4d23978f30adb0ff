/*
 * Stand-in for SortOrder of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * Orders a query's files by each added field in turn; with no field the order is left as found.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortOrder {

    final Comparator<Metadata> order;

    private SortOrder(Comparator<Metadata> order) {
        this.order = order;
    }

    public static final class Builder {

        private Comparator<Metadata> order = (first, second) -> 0;

        public Builder addSortAscending(SortableField field) {
            order = order.thenComparing(field.ascending);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(order);
        }
    }
}
