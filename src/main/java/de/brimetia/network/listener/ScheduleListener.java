/*
 * Callbacks through which a schedule view reports touched entries, selected dates, ranges to load,
 * loading state, view mode, position and refresh requests.
 */
package de.brimetia.network.listener;

import de.brimetia.network.model.ScheduleEntry;

public interface ScheduleListener {
	void bindEvent(int posTouched, ScheduleEntry entry);

	void selectDate(long currentMillis);

	void loadRange(long dateRangeStart, long dateRangeEnd);

	void setLoading(boolean loading, long numbEvents);

	void setViewMode(int position);

	void setPosition(int offset);

	void refresh();
}
