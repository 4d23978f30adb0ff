/*
 * Stand-in for Result of Google Play services (com.google.android.gms:play-services-base),
 * as its Drive API uses it. Not served here: the real client needs the Google Play services app.
 * What a PendingResult delivers: every result carries its Status.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
