/*
 * Stand-in for com.google.android.gms.wearable.MessageEvent of Google Play services: a message as
 * a listener receives it.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    int getRequestId();

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
