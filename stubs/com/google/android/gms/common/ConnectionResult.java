/*
 * Stand-in for ConnectionResult of Google Play services (com.google.android.gms:play-services-base),
 * as its Drive API uses it. Not served here: the real client needs the Google Play services app.
 * The stand-in GoogleApiClient always connects, so nothing hands one of these to a listener.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
