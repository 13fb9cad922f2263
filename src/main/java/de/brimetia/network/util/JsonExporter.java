/*
 * Serializes stored tasks, calendar events, the week's timetable and the subject list into JSON
 * objects. Each one wraps a "dataArray" with one object per record, using prefixed keys. Each
 * export method opens the database helper it needs, reads the full list, closes the helper, and
 * only then builds the JSON. The two helpers are created once and shared by all four methods. A
 * record whose fields fail to serialize is logged and left out, and the export carries on with the
 * rest.
 */
package de.brimetia.network.util;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.brimetia.network.model.Day;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.model.Task;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;

public class JsonExporter {

    /**
     * Source of homework and events, opened and closed around each read in tasksToJson and
     * eventsToJson.
     */
    private SchoolDatabase planProvider;
    /**
     * Source of timetable entries and subject names, opened through openCurrentTerm for each
     * export.
     */
    private DatabaseTimetable timetableProvider;

    /**
     * Only constructs both helpers; neither is opened until an export method runs.
     */
    public JsonExporter(Context context) {
        planProvider = new SchoolDatabase(context);
        timetableProvider = new DatabaseTimetable(context);
    }

    public JSONObject tasksToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        planProvider.openReadable(true);
        List<Homework> list = planProvider.queryTasks(null, false);
        // The list is fully loaded before close(), so the loop below does not touch the database.
        planProvider.close();

        JSONArray array = new JSONArray();
        for (Homework homework : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("scOr_task_id", homework.getId());
                object.put("scOr_task_title", homework.getTitle());
                object.put("scOr_task_color", homework.getColor());
                object.put("scOr_task_timestamp", homework.getDate());
                object.put("scOr_task_priority", homework.getPriority());
                // Collapses progress to 1 only when allTasksCompleted() is true, otherwise 0.
                // Per-item completion is carried by the notes array instead.
                object.put("scOr_task_status", homework.allTasksCompleted() ? 1 : 0);
                object.put("scOr_task_subject", homework.getSubjectNameOrEmpty());
                // Runs inside the try, so a failing note put drops this whole homework rather than
                // aborting the export.
                addNotesJson(object, homework.getTasks());
                array.put(object);
            } catch (JSONException e) {
                Logger.error(JsonExporter.class.getSimpleName(), e.getMessage());
            }
        }

        jsonObject.put("dataArray", array);
        return jsonObject;
    }

    /**
     * A non-null list is required, since size() is called on it. An empty list returns early, so
     * "scOr_task_notes" is an optional key that readers must tolerate being absent.
     */
    private void addNotesJson(JSONObject jsonObject, List<Task> list) throws JSONException {
        if (list.size() == 0) return;

        JSONArray array = new JSONArray();
        for (Task t : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("scOr_task_note_id", t.getId());
                object.put("scOr_task_note_title", t.getTitle());
                object.put("scOr_task_note_order_position", t.getOrderPosition());
                // The checked state is exported as the completion time value, not as a boolean.
                object.put("scOr_task_note_checked", t.getCompletedTime());
                object.put("scOr_task_note_edited", t.getModifiedTime());
                array.put(object);
            } catch (JSONException e) {
                Logger.error(JsonExporter.class.getSimpleName(), e.getMessage());
            }
        }

        // If every note fails, for example two notes that both throw, the array stays empty and
        // the key is omitted just as for an empty list.
        if (array.length() > 0) {
            jsonObject.put("scOr_task_notes", array);
        }
    }

    public JSONObject eventsToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        planProvider.openReadable(true);
        List<Lesson> list = planProvider.queryEvents(null);
        planProvider.close();

        JSONArray array = new JSONArray();
        for (Lesson event : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("scOr_event_id", event.getId());
                object.put("scOr_event_title", event.getTitle());
                object.put("scOr_event_color", event.getColor());
                object.put("scOr_event_start", event.getDate());
                object.put("scOr_event_end", event.getEndTime());
                object.put("scOr_event_location", event.getLocation());
                object.put("scOr_event_description", event.getDescription());
                object.put("scOr_event_subject", event.getSubjectNameOrEmpty());
                // Written as a JSON boolean, unlike the task status, which uses 1 or 0.
                object.put("scOr_event_all_day", event.isAllDay());
                array.put(object);
            } catch (JSONException e) {
                Logger.error(JsonExporter.class.getSimpleName(), e.getMessage());
            }
        }

        jsonObject.put("dataArray", array);
        return jsonObject;
    }

    public JSONObject timetableToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        timetableProvider.openCurrentTerm(true);
        // All exported entries come from this one Day; it is dereferenced below, so it must not be
        // null.
        Day day = timetableProvider.getWeekSubjects();
        timetableProvider.close();

        JSONArray array = new JSONArray();
        for (SchoolEntry e : day.getLessons()) {
            JSONObject object = new JSONObject();
            try {
                object.put("scOr_timetable_id", e.getId());
                object.put("scOr_timetable_date", e.getTrueDate());
                object.put("scOr_timetable_start", e.getStartTime());
                object.put("scOr_timetable_end", e.getEndTime());
                // Stores the entry's group id, the same kind of id that subjectsToJson writes as
                // "scOr_timetable_subjects_id".
                object.put("scOr_timetable_subject_id", e.getGroupId());
                object.put("scOr_timetable_teacher", e.getTeacherName());
                object.put("scOr_timetable_room", e.getRoomName());
                object.put("scOr_timetable_change_type", e.getChangeType());
                array.put(object);
            } catch (JSONException ex) {
                Logger.error(JsonExporter.class.getSimpleName(), ex.getMessage());
            }
        }

        jsonObject.put("dataArray", array);
        return jsonObject;
    }

    public JSONObject subjectsToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        timetableProvider.openCurrentTerm(false);
        List<Group> list = timetableProvider.getSubjectNames(true);
        timetableProvider.close();

        JSONArray array = new JSONArray();
        for (Group group : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("scOr_timetable_subjects_id", group.getId());
                // The subject is exported under its short name only.
                object.put("scOr_timetable_subjects_name", group.getShortName());
                object.put("scOr_timetable_subjects_color", group.getColor());
                array.put(object);
            } catch (JSONException e) {
                Logger.error(JsonExporter.class.getSimpleName(), e.getMessage());
            }
        }

        jsonObject.put("dataArray", array);
        return jsonObject;
    }

}
