/*
 * Mirrors data pushed from a paired device over the Wearable Data Layer into the local database. A
 * message on the notification path starts NotificationService, and any other message goes to the
 * base class. A changed data item at "/scor/data" carries four JSON strings: tasks, events,
 * timetable and timetable subjects. Each string is parsed and handed to a handler that calls
 * deleteAllFromHandset on the matching table and then inserts every entry it can read. The
 * GoogleApiClient is built and connected in onCreate, and onDataChanged reconnects it with a
 * blocking wait if needed. onDestroy disconnects it.
 */
package de.brimetia.network;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableDataObserver extends WearableListenerService {

    /**
     * Shared client for the whole service lifetime; onDataChanged will not process any event
     * unless it is connected.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        // connect() does not wait, so the client may still be connecting when the first data event
        // arrives; onDataChanged covers that case with its isConnected check.
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        // A client that is still connecting reports isConnected as false, so it is not
        // disconnected here.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Exact, case-sensitive path match; every other path, including sub-paths of this one,
        // falls through to the base class.
        if (messageEvent.getPath().equals("/scor/message/notification")) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // Freezing copies each event into an object that stays valid on its own, so it has to
        // happen before the buffer is released on the next line.
        List events = FreezableUtils.freezeIterable(dataEventBuffer);

        // Every later read uses the frozen list, never the released buffer.
        dataEventBuffer.release();

        if(!mGoogleApiClient.isConnected()) {
            // WearableListenerService calls this method on a background thread, so a blocking wait
            // is allowed here. If the connection fails or times out after 30 seconds, the whole
            // batch is dropped unprocessed.
            ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                return;
            }
        }

        for(int x = 0; x < events.size(); x++)
        {
            // The frozen list is raw, so each element is cast back to DataEvent.
            DataEvent event = (DataEvent)events.get(x);
            String path = event.getDataItem().getUri().getPath();

            // Deleted items and items on other paths are skipped. Putting the constant first lets
            // a null path compare false instead of throwing.
            if (event.getType() == DataEvent.TYPE_CHANGED && "/scor/data".equals(path)) {
                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                DataMap dataMap = dataMapItem.getDataMap();

                // One slot per payload: 0 tasks, 1 events, 2 timetable, 3 timetable subjects. A
                // slot stays null if parsing stopped before it was reached.
                JSONObject[] data = {null, null, null, null};
                // One try covers all four parses, so the first malformed string ends it. For
                // example, a bad events string leaves slots 1 to 3 null, and only tasks are
                // handled.
                try {
                    data[0] = new JSONObject(dataMap.getString("scOr_tasks"));
                    data[1] = new JSONObject(dataMap.getString("scOr_events"));
                    data[2] = new JSONObject(dataMap.getString("scOr_timetable"));
                    data[3] = new JSONObject(dataMap.getString("scOr_timetable_subjects"));
                } catch (JSONException ex) {
                    Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
                }

                // Each payload gets its own try, so a missing "dataArray" key in one payload does
                // not stop the ones after it.
                try {
                    if(data[0] != null)
                        handleTaskJSONArray(data[0].getJSONArray("dataArray"));
                } catch (JSONException ex) {
                    Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
                }

                try {
                    if(data[1] != null)
                        handleEventJSONArray(data[1].getJSONArray("dataArray"));
                } catch (JSONException ex) {
                    Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
                }

                try {
                    if(data[2] != null)
                        handleTimetableJSONArray(data[2].getJSONArray("dataArray"));
                } catch (JSONException ex) {
                    Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
                }

                try {
                    if(data[3] != null)
                        handleTimetableSubjectJSONArray(data[3].getJSONArray("dataArray"));
                } catch (JSONException ex) {
                    Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
                }
            }
        }
    }

    /**
     * The task and note tables are both cleared. Then each task is inserted, and its notes are
     * inserted against the row id that insertTask returns. An entry missing a required field is
     * logged and skipped, and the entries around it still go in.
     */
    private void handleTaskJSONArray(JSONArray jsonArray) {
        DatabaseMain database = new DatabaseMain(this);
        database.open();
        // Notes are cleared here and not in handleNoteJSONArray, because their rows are stored
        // with task row values that are about to be replaced.
        database.deleteAllFromHandset("taskTable", DatabaseMain.TASK_KEYS);
        database.deleteAllFromHandset("noteTable", DatabaseMain.NOTE_KEYS);
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);

                long taskId = json.getLong("scOr_task_id");
                String taskTitle = json.getString("scOr_task_title");
                int taskColor = json.getInt("scOr_task_color");
                long taskTime = json.getLong("scOr_task_timestamp");
                // The description is never read from the payload; it is always stored empty.
                String taskDescription = "";
                int taskPriority = json.getInt("scOr_task_priority");
                int taskStatus = json.getInt("scOr_task_status");
                String taskSubject = "";
                // Subject is optional. has() is also true for an explicit JSON null, and getString
                // then returns the text "null".
                if(json.has("scOr_task_subject"))
                    taskSubject = json.getString("scOr_task_subject");

                // The returned row id, not taskId, is what links the notes below to this task.
                long taskRow = database.insertTask(taskId,
                        taskTitle,
                        taskSubject,
                        taskTime, taskColor, taskPriority, taskStatus, taskDescription);

                // If the value is not an array, the exception goes to the catch below, and the
                // task row inserted just above stays in place without notes.
                if(json.has("scOr_task_notes"))
                    handleNoteJSONArray(taskRow, json.getJSONArray("scOr_task_notes"));

            } catch (JSONException ex) {
                Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
            }
        }
        database.close();
    }

    /**
     * Inserts only and clears nothing, so it relies on handleTaskJSONArray having cleared the note
     * table. It opens its own database instance while the caller's is still open.
     */
    private void handleNoteJSONArray(long taskRow, JSONArray jsonArray) {
        DatabaseMain database = new DatabaseMain(this);
        database.open();
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                long noteId = json.getLong("scOr_task_note_id");
                String noteTitle = json.getString("scOr_task_note_title");

                int orderPosition = json.getInt("scOr_task_note_order_position");
                // Stored as received; NoteItem later treats a checked time of -1 as unchecked.
                long noteChecked = json.getLong("scOr_task_note_checked");
                long noteEdited = json.getLong("scOr_task_note_edited");

                database.insertNote(noteId, noteTitle, taskRow, orderPosition, noteEdited, noteChecked);
            } catch (JSONException ex) {
                Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
            }
        }
        database.close();
    }

    /**
     * The event table is cleared and refilled. Location and the all-day flag are required, so an
     * entry without them is dropped; subject and description default to an empty string.
     */
    private void handleEventJSONArray(JSONArray jsonArray) {
        DatabaseMain database = new DatabaseMain(this);
        database.open();
        database.deleteAllFromHandset("eventTable", DatabaseMain.EVENTS_KEYS);
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);

                long eventId = json.getLong("scOr_event_id");
                String eventTitle = json.getString("scOr_event_title");
                int eventColor = json.getInt("scOr_event_color");
                long eventStart = json.getLong("scOr_event_start");
                long eventEnd = json.getLong("scOr_event_end");
                String eventLocation = json.getString("scOr_event_location");
                // getBoolean accepts true or false, and also the strings "true" and "false" in any
                // case; other values throw, and the entry is skipped.
                boolean isAllDay = json.getBoolean("scOr_event_all_day");
                String eventSubject = "";
                if(json.has("scOr_event_subject"))
                    eventSubject = json.getString("scOr_event_subject");
                String eventDescription = "";
                if(json.has("scOr_event_description"))
                    eventDescription = json.getString("scOr_event_description");

                database.insertEvent(eventId, eventTitle,
                        eventColor,
                        eventStart,
                        eventEnd,
                        eventLocation,
                        isAllDay,
                        eventSubject,
                        eventDescription);
            } catch (JSONException ex) {
                Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
            }
        }
        database.close();
    }

    private void handleTimetableJSONArray(JSONArray jsonArray) {
        DatabaseMain database = new DatabaseMain(this);
        database.open();
        // The timetable is cleared before inserting. Each entry stores a subject id that refers to
        // the subject entries handled by handleTimetableSubjectJSONArray.
        database.deleteAllFromHandset("tableTimetable", DatabaseMain.TIMETABLE_KEYS);
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);

                long periodId = json.getLong("scOr_timetable_id");
                long periodDate = json.getLong("scOr_timetable_date");
                int periodStart = json.getInt("scOr_timetable_start");
                int periodEnd = json.getInt("scOr_timetable_end");
                long periodSubject = json.getLong("scOr_timetable_subject_id");
                // optString returns "" for a missing teacher, so the entry is kept. Room and
                // change type use getString, so an entry without them is dropped.
                String periodTeacher = json.optString("scOr_timetable_teacher");
                String periodRoom = json.getString("scOr_timetable_room");
                String periodChangeType = json.getString("scOr_timetable_change_type");

                database.insertTimetable(periodId, periodDate, periodStart, periodEnd, periodSubject, periodTeacher, periodRoom, periodChangeType);
            } catch (JSONException ex) {
                Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
            }
        }
        database.close();
    }

    private void handleTimetableSubjectJSONArray(JSONArray jsonArray) {
        DatabaseMain database = new DatabaseMain(this);
        database.open();
        // The subject table is cleared and refilled with an id, name and color for each subject.
        database.deleteAllFromHandset("tableTimetableSubjects", DatabaseMain.TIMETABLE_SUBJECTS_KEYS);
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);

                long timetableSubjectsId = json.getLong("scOr_timetable_subjects_id");
                String subject = json.getString("scOr_timetable_subjects_name");
                int color = json.getInt("scOr_timetable_subjects_color");

                database.insertTimetableSubject(timetableSubjectsId, subject, color);
            } catch (JSONException ex) {
                Log.d(WearableDataObserver.class.getSimpleName(), ex.getMessage());
            }
        }
        database.close();
    }
}
