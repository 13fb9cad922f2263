/*
 * Keeps a window of loaded dates for a month-grouped list and widens it while the user scrolls.
 * The window starts at three months back and runs through two months ahead. On every scroll, the
 * header title nearest above the first completely visible position goes to loadMonth. Near one end and scrolling toward it,
 * with no load running, the window grows by four months on that side. Only the new slice is passed
 * to loadRange. loadState stays non-idle until resetLoadState or setLoadState(STATE_IDLE) is
 * called, and no further slice is requested before then.
 */
package de.brimetia.network.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Calendar;

import de.brimetia.network.adapter.EventAdapter;

/**
 * Steuerung der Liste, damit diese nach Erreichen eines bestimmten Eintrages weitere Daten lädt
 */
public abstract class MonthScrollListener extends RecyclerView.OnScrollListener {
	/**
	 * loadState values. Any non-idle value blocks further range loads until it is reset.
	 */
	public static int STATE_IDLE = -1, STATE_PAST = 0, STATE_FUTURE = 1;
	private LinearLayoutManager layoutManager;
	private Calendar rangeStart, rangeEnd;
	private int loadState = STATE_IDLE;

	protected MonthScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		resetRange();
	}

	/**
	 * From the current month M, the window runs from 00:00 on the first of M-3 to 23:59:59.999 on
	 * the last day of M+2. From the fifth month, that is the first of the second month to the last
	 * day of the seventh.
	 */
	public void resetRange() {
		rangeStart = Calendar.getInstance();
		rangeStart.set(Calendar.DAY_OF_MONTH, 1);
		rangeStart.set(Calendar.HOUR_OF_DAY, 0);
		rangeStart.set(Calendar.MINUTE, 0);
		rangeStart.set(Calendar.SECOND, 0);
		rangeStart.set(Calendar.MILLISECOND, 0);
		rangeStart.add(Calendar.MONTH, -3);

		rangeEnd = Calendar.getInstance();
		rangeEnd.set(Calendar.DAY_OF_MONTH, 1);
		rangeEnd.set(Calendar.HOUR_OF_DAY, 23);
		rangeEnd.set(Calendar.MINUTE, 59);
		rangeEnd.set(Calendar.SECOND, 59);
		rangeEnd.set(Calendar.MILLISECOND, 999);
		rangeEnd.add(Calendar.MONTH, 2);
		rangeEnd.set(Calendar.DAY_OF_MONTH, rangeEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public long getRangeStart() {
		return rangeStart.getTimeInMillis();
	}

	public long getRangeEnd() {
		return rangeEnd.getTimeInMillis();
	}

	public void setLoadState(int newLoadState) {
		loadState = newLoadState;
	}

	public int getLoadState() {
		return loadState;
	}

	public void resetLoadState() {
		setLoadState(STATE_IDLE);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// Walks back from the first completely visible position to the nearest position whose view type is 0
		// and hands that position's header title to loadMonth. The adapter must be an
		// EventAdapter, or the cast throws ClassCastException.
		int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
		boolean backwards = true;
		while (firstVisiblePosition >= 0 && backwards) {
			if (recyclerView.getAdapter().getItemViewType(firstVisiblePosition) == 0) {
				loadMonth(((EventAdapter) recyclerView.getAdapter()).getHeaderTitle(firstVisiblePosition));
				backwards = false;
			}
			firstVisiblePosition--;
		}

		// Past months
		if (loadState == STATE_IDLE && layoutManager.findFirstVisibleItemPosition() - 2 <= 0 && dy < 0) {
			loadState = STATE_PAST;
			// The slice ends 1 ms before the old start and begins four months earlier, so no
			// instant is loaded twice. With the old start on the first of M-3, the slice covers
			// months M-7 to M-4.
			long before = rangeStart.getTimeInMillis() - 1;
			rangeStart.add(Calendar.MONTH, -4);
			long after = rangeStart.getTimeInMillis();

			loadRange(after, before);
		}

		// Next months
		if (loadState == STATE_IDLE && layoutManager.findLastVisibleItemPosition() + 2 >= recyclerView.getAdapter().getItemCount() && dy > 0) {
			// The state is set before loadRange, so further scroll events start no second load
			// while this one runs.
			loadState = STATE_FUTURE;
			// The slice begins 1 ms after the old end, at 00:00 on the first of the next month. It
			// ends at 23:59:59.999 on the last day of the fourth month, so from an end in M+2 it
			// covers M+3 to M+6.
			long before = rangeEnd.getTimeInMillis() + 1;
			rangeEnd.set(Calendar.DAY_OF_MONTH, 1);
			rangeEnd.add(Calendar.MONTH, 4);
			rangeEnd.set(Calendar.DAY_OF_MONTH, rangeEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
			long after = rangeEnd.getTimeInMillis();

			loadRange(before, after);
		}
	}

	/**
	 * Lade einen bestimmten Zeitraum. Wird beim Scrollen aufgerufen.
	 */
	public abstract void loadRange(long dateRangeStart, long dateRangeEnd);

	/**
	 * Wird mit dem Titel des zuletzt sichtbaren Monatskopfes aufgerufen.
	 */
	public abstract void loadMonth(String monthTitle);
}
