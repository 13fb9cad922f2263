/*
 * Stand-in for com.google.android.gms.wearable.DataMapItem of Google Play services: reads the
 * DataMap of a received data item.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(DataItem item) {
        uri = item.getUri();
        dataMap = new DataMap(item.getDataMap());
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem);
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
