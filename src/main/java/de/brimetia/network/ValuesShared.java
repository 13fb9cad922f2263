/*
 * Shared string constants: two path strings and two payload keys, then field-name keys for
 * timetable entries, tasks, task notes and events, plus the change-type values a lesson can carry.
 * In the files here, only the lesson change-type values are compared, in
 * NotificationService.getChangeBitmap. The remaining keys are plain names that other code must
 * spell the same way.
 */
package de.brimetia.network;

public class ValuesShared {

    /**
     * Path strings for data and notification messages, together with the key of the JSON array and
     * the current-time key that travel with them.
     */
    public final static String SC_OR_PATH_DATA = "/scor/data";
    public final static String SC_OR_PATH_MESSAGE_NOTIFICATION = "/scor/message/notification";
    public final static String SC_OR_DATABASE_JSON_ARRAY = "dataArray";
    public final static String SC_OR_CURRENT_TIME_MILLIS = "current_time_millis";


    /**
     * Keys naming the fields of a timetable entry and its subjects.
     */
    public final static String SC_OR_TIMETABLE = "scOr_timetable";
    public final static String SC_OR_TIMETABLE_SUBJECTS = "scOr_timetable_subjects";
    public final static String SC_OR_TIMETABLE_ID = "scOr_timetable_id";
    public final static String SC_OR_TIMETABLE_SUBJECTS_ID = "scOr_timetable_subjects_id";
    public final static String SC_OR_TIMETABLE_SUBJECT_ID = "scOr_timetable_subject_id";
    public final static String SC_OR_TIMETABLE_SUBJECTS_NAME = "scOr_timetable_subjects_name";
    public final static String SC_OR_TIMETABLE_SUBJECTS_COLOR = "scOr_timetable_subjects_color";
    public final static String SC_OR_TIMETABLE_START = "scOr_timetable_start";
    public final static String SC_OR_TIMETABLE_END = "scOr_timetable_end";
    public final static String SC_OR_TIMETABLE_ROOM = "scOr_timetable_room";
    public final static String SC_OR_TIMETABLE_CHANGE_TYPE = "scOr_timetable_change_type";
    public final static String SC_OR_TIMETABLE_TEACHER = "scOr_timetable_teacher";
    public final static String SC_OR_TIMETABLE_DATE = "scOr_timetable_date";

    /**
     * Change-type values compared with a subject's change type. cancelled is not checked in
     * getChangeBitmap, so it gets the default background there.
     */
    public final static String WEBUNTIS_LESSON_CANCELLED = "cancelled";
    public final static String WEBUNTIS_LESSON_CHANGED = "changed";
    public final static String WEBUNTIS_LESSON_CHANGED_TEACHER = "changed_teacher";
    public final static String WEBUNTIS_LESSON_CHANGED_ROOM = "changed_room";
    /**
     * The added state is stored as the value irregular, and getChangeBitmap compares against this
     * constant rather than the literal.
     */
    public final static String WEBUNTIS_LESSON_ADDED = "irregular";


    /**
     * Keys naming the fields of a task. The notes key groups the note fields that follow.
     */
    public final static String SC_OR_TASKS = "scOr_tasks";
    public final static String SC_OR_TASK_ID = "scOr_task_id";
    public final static String SC_OR_TASK_TITLE = "scOr_task_title";
    public final static String SC_OR_TASK_SUBJECT = "scOr_task_subject";
    public final static String SC_OR_TASK_TIMESTAMP = "scOr_task_timestamp";
    public final static String SC_OR_TASK_PRIORITY = "scOr_task_priority";
    public final static String SC_OR_TASK_COLOR = "scOr_task_color";
    public final static String SC_OR_TASK_STATUS = "scOr_task_status";
    public final static String SC_OR_TASK_NOTES = "scOr_task_notes";

    /**
     * Keys naming the fields of a single task note, including its checked and edited times and its
     * order position.
     */
    public final static String SC_OR_TASK_NOTE_ID = "scOr_task_note_id";
    public final static String SC_OR_TASK_NOTE_TITLE = "scOr_task_note_title";
    public final static String SC_OR_TASK_NOTE_CHECKED_TIME = "scOr_task_note_checked";
    public final static String SC_OR_TASK_NOTE_EDITED_TIME = "scOr_task_note_edited";
    public final static String SC_OR_TASK_NOTE_ORDER_POSITION = "scOr_task_note_order_position";

    /**
     * Keys naming the fields of an event, including its all-day flag and location.
     */
    public final static String SC_OR_EVENTS = "scOr_events";
    public final static String SC_OR_EVENT_ID = "scOr_event_id";
    public final static String SC_OR_EVENT_TITLE = "scOr_event_title";
    public final static String SC_OR_EVENT_COLOR = "scOr_event_color";
    public final static String SC_OR_EVENT_START = "scOr_event_start";
    public final static String SC_OR_EVENT_END = "scOr_event_end";
    public final static String SC_OR_EVENT_SUBJECT = "scOr_event_subject";
    public final static String SC_OR_EVENT_LOCATION = "scOr_event_location";
    public final static String SC_OR_EVENT_ALL_DAY = "scOr_event_all_day";
    public final static String SC_OR_EVENT_DESCRIPTION = "scOr_event_description";
}
