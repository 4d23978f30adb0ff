/*
 * Stand-in for Api of Google Play services (com.google.android.gms:play-services-base),
 * as its Drive API uses it. Not served here: the real client needs the Google Play services app.
 * Only names an API, such as Drive.API, for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
