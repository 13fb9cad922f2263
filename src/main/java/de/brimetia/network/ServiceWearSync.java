/*
 * Pushes tasks, events, timetable and subjects as JSON strings to connected wearables through the
 * Wearable Data Layer. Each intent is handled on the IntentService worker thread: it builds a
 * GoogleApiClient and connects with a blocking wait of up to 30 seconds. On success it runs
 * onConnected directly, which fills one data map at "/scor/data" together with the current time,
 * puts it and waits for the result. onDestroy disconnects the client stored last.
 */
package de.brimetia.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import de.brimetia.network.util.JsonExporter;
import de.brimetia.network.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class ServiceWearSync extends IntentService implements GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient client;

    public ServiceWearSync() {
        // The name given to IntentService names its worker thread.
        super(ServiceWearSync.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new client is built for every intent; the field keeps only the latest one, for
        // onDestroy.
        client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

        // connect and sync here: the service ends when onHandleIntent returns
        if (client.blockingConnect(30, TimeUnit.SECONDS).isSuccess()) {
            // Called directly on the worker thread rather than as a connection callback, so the
            // blocking await inside it stays off the main thread. On a failed or timed-out
            // connection nothing is sent.
            onConnected(null);
        }
    }

    @Override
    public void onDestroy() {
        // Skips a client that never connected or is already disconnected.
        if(client != null && client.isConnected()) {
            client.disconnect();
        }

        super.onDestroy();
    }

    // GoogleApiClient.ConnectionCallbacks
    @Override
    public void onConnected(Bundle bundle) {
        // prepare
        PutDataMapRequest request = PutDataMapRequest.create("/scor/data");

        // get data for wear module
        JsonExporter exporter = new JsonExporter(this);

        // >>> scOr_tasks
        JSONObject tasks = null;
        // Each export is tried on its own: a JSONException is logged, and only that key is left
        // out while the other data is still sent.
        try {
            tasks = exporter.tasksToJson();
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        if(tasks != null)
            request.getDataMap().putString("scOr_tasks", tasks.toString());

        // >>> scOr_events
        JSONObject events = null;
        try {
            events = exporter.eventsToJson();
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        if(events != null)
            request.getDataMap().putString("scOr_events", events.toString());

        // >>> scOr_timetable
        JSONObject lessons = null;
        try {
            lessons = exporter.timetableToJson();
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        if(lessons != null)
            request.getDataMap().putString("scOr_timetable", lessons.toString());

        // >>> scOr_timetable_subjects
        JSONObject subjects = null;
        try {
            subjects = exporter.subjectsToJson();
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        if(subjects != null)
            request.getDataMap().putString("scOr_timetable_subjects", subjects.toString());

        // add current time to wear sync
        request.getDataMap().putLong("current_time_millis", System.currentTimeMillis());

        // put the data item for the wear module and wait for its result, as the service ends when onHandleIntent returns
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(client, request.asPutDataRequest()).await();
        // save sync time to shared pref, if the item was put
        if (result.getStatus().isSuccess())
            Preferences.setWearableSyncTime(getBaseContext(), System.currentTimeMillis());

        // save data sync status to shared pref
        Preferences.setWearableSyncStatus(getBaseContext(), result.getStatus().getStatusMessage());
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }
}
