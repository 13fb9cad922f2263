/*
 * Stand-in for com.google.android.gms.wearable.WearableListenerService of Google Play services.
 * A service the app declares with the DATA_CHANGED / MESSAGE_RECEIVED actions; the in-process data
 * layer (Wearable) creates one for each delivery, calls onCreate, the callback and onDestroy.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // the data layer hands a created listener the app's context before onCreate
    void attachToDataLayer(Context base) {
        attachBaseContext(base);
    }
}
