package de.brimetia.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import de.brimetia.network.util.JsonExporter;
import de.brimetia.network.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceWearSync extends IntentService implements GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient client;

    public ServiceWearSync() {
        super(ServiceWearSync.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        client = new GoogleApiClient.Builder(this).a(Wearable.f).a(this).b();

        // connect
        client.b();
    }

    @Override
    public void onDestroy() {
        if(client != null && client.d()) {
            client.c();
        }

        super.onDestroy();
    }

    // GoogleApiClient.ConnectionCallbacks
    @Override
    public void a(Bundle bundle) {
        // prepare
        PutDataMapRequest request = PutDataMapRequest.a("/scor/data");

        // get data for wear module
        JsonExporter exporter = new JsonExporter(this);

        // >>> scOr_tasks
        JSONObject tasks = null;
        try {
            tasks = exporter.exportTasks();
        } catch (JSONException e) {
            Crashlytics.a(e);
        }

        if(tasks != null)
            request.a().a("scOr_tasks", tasks.toString());

        // >>> scOr_events
        JSONObject events = null;
        try {
            events = exporter.exportEvents();
        } catch (JSONException e) {
            Crashlytics.a(e);
        }

        if(events != null)
            request.a().a("scOr_events", events.toString());

        // >>> scOr_timetable
        JSONObject lessons = null;
        try {
            lessons = exporter.exportTimetable();
        } catch (JSONException e) {
            Crashlytics.a(e);
        }

        if(lessons != null)
            request.a().a("scOr_timetable", lessons.toString());

        // >>> scOr_timetable_subjects
        JSONObject subjects = null;
        try {
            subjects = exporter.exportSubjects();
        } catch (JSONException e) {
            Crashlytics.a(e);
        }

        if(subjects != null)
            request.a().a("scOr_timetable_subjects", subjects.toString());

        // add current time to wear sync
        request.a().a("current_time_millis", System.currentTimeMillis());

        // put the data item for the wear module
        Wearable.a.a(client, request.b()).a(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void a(DataApi.DataItemResult result) {
                // save sync time to shared pref
                Preferences.setLastWearSync(getBaseContext(), System.currentTimeMillis());

                // save data sync id to shared pref
                Preferences.setWearSyncId(getBaseContext(), result.a().b());
            }
        });
    }

    @Override
    public void a(int i) {

    }
}
