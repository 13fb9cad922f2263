/*
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services: names one API a
 * GoogleApiClient is built with (here only Wearable.API).
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
