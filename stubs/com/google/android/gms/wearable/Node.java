/*
 * Stand-in for com.google.android.gms.wearable.Node of Google Play services: one device of the
 * wearable network (here only the in-process watch, see Wearable).
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
