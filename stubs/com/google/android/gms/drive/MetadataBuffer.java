/*
 * Stand-in for MetadataBuffer of Google Play services' Drive API
 * (com.google.android.gms:play-services-drive), which is not served here; the real client needs the
 * Google Play services app on the device.
 * The files a query found, in the query's order.
 */
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {

    private final List<Metadata> files;

    MetadataBuffer(List<Metadata> files) {
        this.files = files;
    }

    public int getCount() {
        return files.size();
    }

    public Metadata get(int index) {
        return files.get(index);
    }

    public void release() {
        files.clear();
    }
}
