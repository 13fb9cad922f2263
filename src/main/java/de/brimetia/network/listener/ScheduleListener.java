/*
 * Callbacks through which the dashboard list reports a swiped summary entry, opened tasks, lessons
 * and events, a drawer page to show, tutorial steps and the add button of its empty card.
 */
package de.brimetia.network.listener;

import de.brimetia.network.model.ScheduleEntry;

public interface ScheduleListener {
	void onEntrySwiped(int position, ScheduleEntry entry);

	void openTask(long taskId);

	void openPeriod(long periodId, long date);

	void openEvent(boolean deviceCalendarEvent, long eventId);

	void showDrawerItem(int menuItemId);

	void onTutorialStep(int step);

	void onAddClicked();
}
