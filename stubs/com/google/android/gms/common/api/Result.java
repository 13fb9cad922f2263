/*
 * Stand-in for com.google.android.gms.common.api.Result of Google Play services: the answer of one
 * data-layer call, carrying its Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
