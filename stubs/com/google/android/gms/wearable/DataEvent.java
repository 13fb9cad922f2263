/*
 * Stand-in for com.google.android.gms.wearable.DataEvent of Google Play services: one change of a
 * data item as a listener receives it.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

public interface DataEvent extends Freezable<DataEvent> {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
