/*
 * Stand-in for Query of Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device.
 * select() is the stand-in's own: DriveFolder.queryChildren runs the query with it over the files in
 * the folder that plays the Drive.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Query {

    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /**
     * The files that pass every filter, in the sort order.
     */
    public List<Metadata> select(List<Metadata> files) {
        List<Metadata> selected = new ArrayList<>();
        for (Metadata file : files) {
            if (filters.stream().allMatch(filter -> filter.matches(file))) {
                selected.add(file);
            }
        }
        selected.sort(sortOrder.order);
        return selected;
    }

    public static final class Builder {

        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder = new SortOrder.Builder().build();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
