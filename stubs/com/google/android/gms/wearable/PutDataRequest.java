/*
 * Stand-in for com.google.android.gms.wearable.PutDataRequest of Google Play services: a data item
 * ready to be put (path + a frozen copy of its DataMap).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = new DataMap(dataMap);
    }

    public Uri getUri() {
        return new Uri.Builder().scheme("wear").path(path).build();
    }

    String getPath() {
        return path;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
