/*
 * Stand-in for com.google.android.gms.common.api.Status of Google Play services: a status code
 * (0 = success) with a message.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    /**
     * Play services keeps these codes in CommonStatusCodes and WearableStatusCodes, not on Status.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;
    public static final int API_NOT_CONNECTED = 17;
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
