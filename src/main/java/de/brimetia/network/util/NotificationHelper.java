/*
 * Copies a period and its first subject item into Intent extras, and rebuilds a period from such
 * extras. Both methods share the private key constants, so a key renamed in one place must match
 * the other. Only the first subject item is carried. Values absent from the bundle come back as -1
 * for the times and null for the strings.
 */
package de.brimetia.network.util;

import android.content.Intent;
import android.os.Bundle;

import de.brimetia.network.list.PeriodItem;
import de.brimetia.network.list.SubjectItem;

public class NotificationHelper {

    private static final String DATA_DATE = "data_date";
    private static final String DATA_START_TIME = "data_start";
    private static final String DATA_END_TIME = "data_end";
    private static final String DATA_SUBJECT = "data_subject";
    private static final String DATA_SUBJECT_COLOR = "data_subject_color";
    private static final String DATA_TEACHER = "data_teacher";
    private static final String DATA_ROOM = "data_room";
    private static final String DATA_CHANGE_TYPE = "data_change";

    public static Intent getLaunchIntent(Intent nextLaunchintent, PeriodItem pi) {
        nextLaunchintent.putExtra(DATA_DATE, pi.getDate());
        nextLaunchintent.putExtra(DATA_START_TIME, pi.getStartTime());
        nextLaunchintent.putExtra(DATA_END_TIME, pi.getEndTime());
        // With no subject items, no subject extras are written, so getPeriodItem later builds a
        // subject of nulls.
        if (pi.getSubjectItems().size() > 0) {
            SubjectItem itemFirst = pi.getSubjectItems().get(0);
            nextLaunchintent.putExtra(DATA_SUBJECT, itemFirst.getSubject());
            // The color is stored as a String because getPeriodItem reads it back with getString.
            nextLaunchintent.putExtra(DATA_SUBJECT_COLOR, String.valueOf(itemFirst.getSubjectColor()));
            nextLaunchintent.putExtra(DATA_TEACHER, itemFirst.getTeacher());
            nextLaunchintent.putExtra(DATA_ROOM, itemFirst.getRoom());
            nextLaunchintent.putExtra(DATA_CHANGE_TYPE, itemFirst.getChangeType());
        }
        // Extras are added to the caller's intent, and that same object is returned.
        return nextLaunchintent;
    }

    public static PeriodItem getPeriodItem(Bundle data) {
    	PeriodItem pi = new PeriodItem(data.getInt(DATA_START_TIME, -1), data.getInt(DATA_END_TIME, -1));
    	// Both ids are -1. A subject item is always added, even when none of its extras are
    	// present.
    	SubjectItem si = new SubjectItem(-1L, -1L, data.getString(DATA_SUBJECT, null), data.getString(DATA_SUBJECT_COLOR, null), data.getString(DATA_TEACHER, null), data.getString(DATA_ROOM, null), data.getString(DATA_CHANGE_TYPE, null));
    	pi.addSubjectItem(si);
    	return pi;
    }
    
}
