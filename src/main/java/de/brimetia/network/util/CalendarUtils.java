/*
 * Static helpers for dates and times. Times of day are integers of the form hours*100+minutes, and
 * dates are keys whose digits read as year, two-digit month and two-digit day. The helpers convert
 * both to and from millis and Calendar, and they format times and date ranges for display. They
 * also pick colours and labels for lesson status, draw a today icon and turn device calendar
 * instances into Lesson objects. getTimeOfDay, setTimeOfDay, formatTime and getMinutesBetween must
 * agree on the time layout, and formatDateKey, parseDateMillis and parseCalendar on the key
 * layout. Nothing is cached: the current time and preferences are read on each call.
 */
package de.brimetia.network.util;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import de.brimetia.network.R;
import de.brimetia.network.model.Lesson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Hilfsmethoden für Uhrzeiten und Datumsformate.
 *
 */
public class CalendarUtils {
	/**
	 * Each overload supplies one more platform default layout and ends in setupSpinnerDropdown.
	 * ArrayAdapter shows the items by their toString.
	 */
	public static void setupSpinner(Context context, Spinner spinner, List<?> items) {
		setupSpinnerLayout(context, spinner, items, android.R.layout.simple_spinner_item);
	}

	public static void setupSpinnerLayout(Context context, Spinner spinner, List<?> items, int layout) {
		setupSpinnerDropdown(context, spinner, items, layout, android.R.layout.simple_spinner_dropdown_item);
	}

	public static void setupSpinnerDropdown(Context context, Spinner spinner, List<?> items, int layout, int dropdownLayout) {
		ArrayAdapter<?> adapter = new ArrayAdapter<>(context, layout, items);
		adapter.setDropDownViewResource(dropdownLayout);
		spinner.setAdapter(adapter);
	}

	/**
	 * Builds a calendar icon tinted with themeColor, with today's day of month drawn in its
	 * middle. Returns null when the icon or the bitmap is null.
	 */
	public static Drawable createTodayIcon(Context context, int themeColor) {
		Drawable icon = android.support.v7.widget.AppCompatDrawableManager.get()
				.getDrawable(context, R.drawable.ic_action_calendar_today_24dp);
		if (icon == null) return null;
		if (!AndroidVersion.hasNativeTinting()) icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(icon).mutate();
		// mutate gives this drawable its own state, so the tint does not change other users of the
		// same resource.
		icon.mutate();
		android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, themeColor);

		// The bitmap takes the icon's intrinsic size, and setBounds below stretches the icon over
		// exactly that canvas.
		Bitmap dayIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		if (dayIcon == null) return null;

		int textSizePixels = AndroidVersion.dpToPx(context, 10f);
		Paint text = new Paint();
		text.setStyle(Paint.Style.FILL);
		text.setColor(themeColor);
		text.setTextSize(textSizePixels);
		// The day is plain digits without padding, e.g. 7.
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

		Canvas canvas = new Canvas(dayIcon);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		Rect bounds = new Rect();
		// The canvas size is read into bounds before getTextBounds reuses the same Rect. This way
		// cHeight and cWidth keep the bitmap size.
		canvas.getClipBounds(bounds);
		int cHeight = bounds.height();
		int cWidth = bounds.width();
		text.setTextAlign(Paint.Align.LEFT);
		text.getTextBounds(today, 0, today.length(), bounds);
		// x centres the text and removes its left bearing. y puts the text's vertical middle on
		// the bitmap middle, 1dp lower. For a 24-pixel bitmap and text bounds with left 1 and
		// width 10, x = 12 - 5 - 1 = 6.
		float x = (cWidth / 2f) - (bounds.width() / 2f) - bounds.left;
		float y = (cHeight / 2f) + (bounds.height() / 2f) - bounds.bottom + AndroidVersion.dpToPx(context, 1f);
		// The day is drawn first and the icon on top of it, both onto dayIcon.
		canvas.drawText(today, x, y, text);
		icon.draw(canvas);

		return new BitmapDrawable(context.getResources(), dayIcon);
	}

	/**
	 * Always Monday. The context is never read, which is why parseDateMillis can pass null.
	 */
	private static int getWeekStartDay(Context context) {
		return Calendar.MONDAY;
	}

	/**
	 * Returns the current moment with day of week set to Monday and Monday as the first day of the
	 * week. The hour, minute and second are left unchanged.
	 */
	public static Calendar createWeekCalendar(Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(getWeekStartDay(context));
		calendar.set(Calendar.DAY_OF_WEEK, getWeekStartDay(context));
		return calendar;
	}

	public static String formatDate(Context context, long currentDate) {
		return DateUtils.formatDateTime(context,
				currentDate, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
	}

	public static int getCurrentTime() {
		return getTimeOfDay(Calendar.getInstance());
	}

	/**
	 * 14:05 gives 1405 and midnight gives 0.
	 */
	public static int getTimeOfDay(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY)
				* 100 + calendar.get(Calendar.MINUTE);
	}

	/**
	 * Date key of the given millis as a number; -1 means now. The 5th day of the 3rd month gives
	 * year*10000 + 305.
	 */
	public static long getDateKey(long date) {
		Calendar calendar = Calendar.getInstance();
		if (date != -1)
			calendar.setTimeInMillis(date);
		String dateString = formatDateKey(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		return Long.parseLong(dateString);
	}

	/**
	 * Datumsschlüssel als <code>Yearmonthday</code>.
	 *
	 * @param monthOffset Monat ab 0 für Januar
	 */
	public static String formatDateKey(int year, int monthOffset, int day) {
		// Month and day are padded to two digits, so keys compare numerically in date order.
		// Offset 2 and day 7 end in 0307.
		StringBuilder date = new StringBuilder();
		int month = monthOffset + 1;
		// Any month above 12, i.e. an offset of 12 or more, becomes 1 with year+1. The day is
		// written unchanged.
		if (month > 12) {
			month = 1;
			year++;
		}
		date.append(year);
		if (month < 10)
			date.append("0");
		date.append(month);
		if (day < 10)
			date.append("0");
		date.append(day);

		return date.toString();
	}

	/**
	 * Datum als <code>year, month, day</code>.
	 *
	 * @param add die Verschiebung vom aktuellen Datum (z.B. +1 für den morgigen Tag)
	 * @return als <code>Yearmonthday</code>
	 */
	public static String getDateKeyOffset(int add) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so +1 on a month's last day gives the
		// first of the next month.
		calendar.add(Calendar.DAY_OF_YEAR, add);
		return formatDateKey(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * @param date das Datum
	 * @param time in 0 (00:00)-2359 (23:59)
	 * @return Zeit-Stempel
	 */
	public static long getTimeMillis(String date, int time) {
		// Time 930 gives 09:30:00.000 local time on the keyed day.
		return setTimeOfDay(parseDateMillis(date), time);
	}

	/**
	 * Datum mit Uhrzeit.
	 *
	 * @param date das Datum
	 * @param time die Uhrzeit
	 */
	public static long setTimeOfDay(long date, int time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);

		// Seconds and milliseconds are cleared, so the same date and time always give the same
		// stamp.
		calendar.set(Calendar.HOUR_OF_DAY, time / 100);
		calendar.set(Calendar.MINUTE, time % 100);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	public static String formatTime(Context context, int time) {
		// 1405 splits into 5 minutes and 14 hours. The result is formatted with the device's 12-
		// or 24-hour setting.
		int minutes = time % 100;
		int hours = (time - minutes) / 100;
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.HOUR_OF_DAY, hours);
		calender.set(Calendar.MINUTE, minutes);
		return DateFormat.getTimeFormat(context).format(calender.getTime());
	}

	public static int getMinutesBetween(int startTime, int endTime) {
		// Hours and minutes are subtracted separately, so 930 to 1115 gives (11-9)*60 + (15-30) =
		// 105. An end before the start gives a negative result, e.g. -105 the other way round.
		int minutes = (floorDiv(endTime, 100)
				- floorDiv(startTime, 100)) * 60;
		minutes += endTime % 100
				- startTime % 100;
		return minutes;
	}

	private static int floorDiv(int i, int factor) {
		// Removing the remainder first makes the division exact. The result equals i / factor,
		// e.g. 1115 and 100 give 11.
		return (i - i % factor) / factor;
	}

	public static long toMillis(long dateKey) {
		return parseDateMillis(String.valueOf(dateKey));
	}

	/**
	 * @param dateKey Datum als <code>Yearmonthday</code>
	 * @return als <code>timemillis</code>
	 */
	public static long parseDateMillis(String dateKey) {
		// Keys shorter than six characters count as a weekday in the current week. The last digit
		// d becomes DAY_OF_WEEK 2 + d, so 0 is Calendar.MONDAY (2) and 3 is Thursday, and the
		// current time of day is kept. Null or non-numeric input makes Integer.valueOf throw, and
		// the current time is returned instead.
		if (dateKey == null || dateKey.length() < 6) {
			try {
				int day = Integer.valueOf(dateKey) % 10;
				Calendar calendar = createWeekCalendar(null);
				calendar.set(Calendar.DAY_OF_WEEK, 2 + day);
				return calendar.getTimeInMillis();
			} catch (NumberFormatException e) { // Not numeric
				e.printStackTrace();
				return System.currentTimeMillis();
			}
		} else {
			// Longer keys split into a four-digit year, a two-digit month and the remaining digits
			// as the day. The result is local midnight of that day.
			int year = Integer.parseInt(dateKey.substring(0, 4));
			int month = Integer.parseInt(dateKey.substring(4, 6)) - 1;
			int day = Integer.parseInt(dateKey.substring(6));
			return new GregorianCalendar(year, month, day).getTimeInMillis();
		}
	}

	/**
	 * @param dateKey Tag als <code>Yearmonthday</code>
	 * @return Kalender mit Datum des Schlüssels
	 */
	public static Calendar toCalendar(long dateKey) {
		return parseCalendar(String.valueOf(dateKey));
	}

	public static Calendar parseCalendar(String dateKey) {
		// Same split as parseDateMillis, but null or short keys give the current moment rather
		// than a weekday.
		if (dateKey != null && dateKey.length() >= 6) {
			int year = Integer.parseInt(dateKey.substring(0, 4));
			int month = Integer.parseInt(dateKey.substring(4, 6)) - 1;
			int day = Integer.parseInt(dateKey.substring(6));
			return new GregorianCalendar(year, month, day);
		} else
			return Calendar.getInstance();
	}

	/**
	 * @param dateRangeStart  das Startdatum
	 * @param dateRangeEnd    das Enddatum
	 * @return Datums-Titel
	 */
	public static String formatDateRange(Context context, long dateRangeStart, long dateRangeEnd) {
		Calendar calendarDateRangeStart = Calendar.getInstance();
		calendarDateRangeStart.setTimeInMillis(dateRangeStart);
		Calendar calendarDateRangeEnd = Calendar.getInstance();
		// An end of -1 stands for the current moment.
		if (dateRangeEnd != -1)
			calendarDateRangeEnd.setTimeInMillis(dateRangeEnd);

		String title;
		// Picks the shortest title that still shows what differs. Different years give month and
		// year at both ends. Different months give two month names and one year. Different days in
		// one month give e.g. "3. - 9. " followed by month and year. The same day gives the
		// locale's long date.
		if (calendarDateRangeStart.get(Calendar.YEAR) != calendarDateRangeEnd.get(Calendar.YEAR)) {
			title = new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(calendarDateRangeStart.getTime())
					+ " - "
					+ new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(calendarDateRangeEnd.getTime());
		} else if (calendarDateRangeStart.get(Calendar.MONTH) != calendarDateRangeEnd.get(Calendar.MONTH)) {
			title = new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendarDateRangeStart.getTime())
					+ " - "
					+ new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendarDateRangeEnd.getTime());
		} else {
			if (calendarDateRangeStart.get(Calendar.DAY_OF_MONTH) != calendarDateRangeEnd.get(Calendar.DAY_OF_MONTH)) {
				title = calendarDateRangeStart.get(Calendar.DAY_OF_MONTH) + ". - "
						+ calendarDateRangeEnd.get(Calendar.DAY_OF_MONTH) + ". "
						+ new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendarDateRangeStart.getTime());
			} else {
				title = DateFormat.getLongDateFormat(context).format(calendarDateRangeStart.getTime());
			}
		}

		return title;
	}

	/**
	 * @param currentDay so wie <code>Calendar.DAY_OF_WEEK</code>
	 * @return Index für die Liste der Tage; Montag=0, ..., Sonntag=6
	 */
	public static int toWeekdayIndex(int currentDay) {
		// Any value other than Calendar's seven weekday constants gives -1.
		if (currentDay == Calendar.MONDAY) {
			return 0;
		} else if (currentDay == Calendar.TUESDAY) {
			return 1;
		} else if (currentDay == Calendar.WEDNESDAY) {
			return 2;
		} else if (currentDay == Calendar.THURSDAY) {
			return 3;
		} else if (currentDay == Calendar.FRIDAY) {
			return 4;
		} else if (currentDay == Calendar.SATURDAY) {
			return 5;
		} else if (currentDay == Calendar.SUNDAY) {
			return 6;
		} else return -1;
	}

	public static long toDateNumber(long time) {
		// Gives the same key as getDateKey, built through the formatter in the default time zone.
		return Long.parseLong(getDateKeyFormat().format(new Date(time)));
	}

	/**
	 * @return {@link java.text.SimpleDateFormat} für Datumsschlüssel
	 */
	public static java.text.DateFormat getDateKeyFormat() {
		// Each call returns a new formatter, since SimpleDateFormat keeps mutable state. Locale.US
		// keeps the digits ASCII for Long.parseLong.
		return new SimpleDateFormat("yyyyMMdd", Locale.US);
	}

	/**
	 * Farbe zur gewählten Primärfarbe ermitteln.
	 *
	 * @return die zugehörige Farbe
	 */
	public static int getSubjectColor(Context context) {
		// Maps the stored colour position 0 to 18 to a palette colour. An inversive theme takes
		// the 300 shade, otherwise the 500 shade. Unknown positions fall back to indigo, the same
		// as position 4.
		boolean inversive = Preferences.isUserThemeInversive(context);
		int color;
		switch (Preferences.getUserPrimaryColorPosition(context)) {
			case 0: // Rot
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialRed300 : R.color.materialRed500);
				break;
			case 1: // Pink
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialPink300 : R.color.materialPink500);
				break;
			case 2: // Lila
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialPurple300 : R.color.materialPurple500);
				break;
			case 3: // Tiefes Lila
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialDeepPurple300 : R.color.materialDeepPurple500);
				break;
			case 4: // Indigo
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialIndigo300 : R.color.materialIndigo500);
				break;
			case 5: // Blau
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialBlue300 : R.color.materialBlue500);
				break;
			case 6: // Hellblau
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialLightBlue300 : R.color.materialLightBlue500);
				break;
			case 7: // Cyan
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialCyan300 : R.color.materialCyan500);
				break;
			case 8: // Teal
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialTeal300 : R.color.materialTeal500);
				break;
			case 9: // Grün
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialGreen300 : R.color.materialGreen500);
				break;
			case 10: // Hellgrün
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialLightGreen300 : R.color.materialLightGreen500);
				break;
			case 11: // Limette
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialLime300 : R.color.materialLime500);
				break;
			case 12: // Gelb
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialYellow300 : R.color.materialYellow500);
				break;
			case 13: // Amber
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialAmber300 : R.color.materialAmber500);
				break;
			case 14: // Orange
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialOrange300 : R.color.materialOrange500);
				break;
			case 15: // Tiefes Orange
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialDeepOrange300 : R.color.materialDeepOrange500);
				break;
			case 16: // Braun
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialBrown300 : R.color.materialBrown500);
				break;
			case 17: // Grau
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialGrey300 : R.color.materialGrey500);
				break;
			case 18: // BlauGrau
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialBlueGrey300 : R.color.materialBlueGrey500);
				break;
			default:
				color = android.support.v4.content.ContextCompat.getColor(context, inversive ? R.color.materialIndigo300 : R.color.materialIndigo500);
		}
		return color;
	}

	public static String getStatusLabel(Context context, String status, boolean showBrackets) {
		// A null or blank status returns an empty string, with no brackets and no trailing space.
		if (status == null || status.trim().length() < 1) return "";
		String text = status;
		// Known values, matched ignoring case, are replaced by localised strings. Any other status
		// is shown as it was given.
		if (status.equalsIgnoreCase("irregular")) {
			text = context.getString(R.string.timetable_status_added);
		}
		if (status.equalsIgnoreCase("changed")) {
			text = context.getString(R.string.timetable_status_changed);
		}
		if (status.equalsIgnoreCase("cancelled")) {
			text = context.getString(R.string.timetable_status_dropped);
		}
		if (status.equalsIgnoreCase("changed_teacher")) {
			text = context.getString(R.string.timetable_status_changed_teacher);
		}
		if (status.equalsIgnoreCase("changed_room")) {
			text = context.getString(R.string.timetable_status_changed_room);
		}

		// With brackets the label gets a leading space, as in " (text)". Without them it gets a
		// trailing space instead.
		if (showBrackets)
			return " (" + text + ")";
		else
			return text + " ";
	}

	/**
	 * Farbe für den Unterricht festlegen wie es der Status vorschreibt.
	 *
	 * @param defColorNormalTimetable Standardfarbe
	 * @return gewählte Farbe
	 */
	public static int getStatusColor(Context context, String status, int defColorNormalTimetable) {
		int colorTimeTable = defColorNormalTimetable;
		// Matched ignoring case; the three changed variants share the changed colour. Null or
		// unknown status keeps defColorNormalTimetable.
		if (status != null) {
			// Colour irregular-dropped-changed tiles
			if (status.equalsIgnoreCase("irregular")) {
				colorTimeTable = Preferences.getTimetableColorStatusIrregular(context);
			}
			if (status.equalsIgnoreCase("changed")) {
				colorTimeTable = Preferences.getTimetableColorStatusChanged(context);
			}
			if (status.equalsIgnoreCase("changed_room")) {
				colorTimeTable = Preferences.getTimetableColorStatusChanged(context);
			}
			if (status.equalsIgnoreCase("changed_teacher")) {
				colorTimeTable = Preferences.getTimetableColorStatusChanged(context);
			}
			if (status.equalsIgnoreCase("cancelled")) {
				colorTimeTable = Preferences.getTimetableColorStatusDropped(context);
			}
		}

		return colorTimeTable;
	}

	/**
	 * Laden der Kalendereinträge im Zeitraum <code>dateRangeStart</code> bis <code>dateRangeEnd</code>.
	 */
	public static List<Lesson> getCalendarEvents(Context context, long dateRangeStart, long dateRangeEnd) {
		List<Lesson> calendarEvents = new ArrayList<>();
		// Returns an empty list when checkSelfPermission does not give PERMISSION_GRANTED, so
		// callers need no permission check of their own.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
				!= PackageManager.PERMISSION_GRANTED) return calendarEvents;

		long[] calendars = Preferences.getDeviceCalendarCalendars(context);

		String selection;
		// A null calendar choice leaves the selection null, so instances from all calendars come
		// back. An empty array selects CALENDAR_ID = -1 instead, so an empty choice never widens
		// to all calendars.
		if (calendars == null || calendars.length == 0) {
			if (calendars == null)
				selection = null;
			else
				selection = CalendarContract.Instances.CALENDAR_ID + "= -1";
		} else {
			// Builds one OR term per chosen id, e.g. ids 3 and 8 give CALENDAR_ID=3 OR
			// CALENDAR_ID=8.
			StringBuilder builder = new StringBuilder();
			builder.append(CalendarContract.Instances.CALENDAR_ID);
			builder.append("=");
			builder.append(calendars[0]);
			for (int i = 1; i < calendars.length; i++) {
				builder.append(" OR ");
				builder.append(CalendarContract.Instances.CALENDAR_ID);
				builder.append("=");
				builder.append(calendars[i]);
			}
			selection = builder.toString();
		}

		// The Instances URI takes the range start and end millis as two path segments in that
		// order. It returns single occurrences of recurring events inside that range.
		Uri.Builder uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(uriBuilder, dateRangeStart);
		ContentUris.appendId(uriBuilder, dateRangeEnd);

		String[] columns = {
				CalendarContract.Instances.EVENT_ID,
				CalendarContract.Instances.CALENDAR_ID,
				CalendarContract.Instances.TITLE,
				CalendarContract.Instances.EVENT_COLOR,
				CalendarContract.Instances.CALENDAR_COLOR,
				CalendarContract.Instances.DESCRIPTION,
				CalendarContract.Instances.EVENT_LOCATION,
				CalendarContract.Instances.BEGIN,
				CalendarContract.Instances.END,
				CalendarContract.Instances.ALL_DAY
		};
		Cursor calendarEventsCursor = context.getContentResolver().query(uriBuilder.build(), columns, selection, null, null);
		if (calendarEventsCursor != null) {
			// For an empty cursor, moveToFirst leaves it after the last row, so the loop body
			// never runs.
			calendarEventsCursor.moveToFirst();
			while (!calendarEventsCursor.isAfterLast()) {
				int color = calendarEventsCursor.getInt(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.EVENT_COLOR));
				// No own event colour set: use the calendar colour
				if (color == 0) color = calendarEventsCursor.getInt(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.CALENDAR_COLOR));
				// The all-day flag is true only when the column holds 1.
				calendarEvents.add(new Lesson(
						calendarEventsCursor.getLong(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)),
						-101L,
						-1L,
						calendarEventsCursor.getString(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.TITLE)),
						color,
						calendarEventsCursor.getString(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION)),
						calendarEventsCursor.getString(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION)),
						calendarEventsCursor.getLong(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.BEGIN)),
						calendarEventsCursor.getLong(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.END)),
						calendarEventsCursor.getInt(calendarEventsCursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) == 1
						));

				calendarEventsCursor.moveToNext();
			}
			// The cursor is closed after the last row. A null cursor yields an empty list.
			calendarEventsCursor.close();
		}
		return calendarEvents;
	}
}
