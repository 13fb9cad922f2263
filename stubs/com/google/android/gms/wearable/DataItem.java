/*
 * Stand-in for com.google.android.gms.wearable.DataItem of Google Play services: a stored item,
 * addressed by a wear:// URI (node + path), holding a DataMap.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

public interface DataItem extends Freezable<DataItem> {
    Uri getUri();

    DataMap getDataMap();
}
