/*
 * Stand-in for PendingResult of Google Play services (com.google.android.gms:play-services-base),
 * as its Drive API uses it. Not served here: the real client needs the Google Play services app.
 * The call's work runs when await() is called, on the caller's thread.
 */
package com.google.android.gms.common.api;

import java.util.function.Supplier;

public final class PendingResult<R extends Result> {

    private final Supplier<R> work;

    public PendingResult(Supplier<R> work) {
        this.work = work;
    }

    public R await() {
        // The real await() throws on the main thread; this one never checks.
        return work.get();
    }
}
