/*
 * Wraps the app's default SharedPreferences in static typed getters and setters, most of them
 * bound to one fixed key string with a fixed default value. Every setter writes through
 * Editor.apply(), so a new value is visible to later reads in the same process at once while the
 * disk write happens in the background. Some methods derive values instead of just mirroring a
 * key. The school term type falls back on whether WebUntis credentials are stored, and calendar
 * IDs are packed into a '>'-joined string. Some reads also write: the app-start counter, the
 * timetable change-request time and the database-error flag. The WebUntis error code and message
 * are written only as a pair through setWebuntisResult and interpreted by hasWebuntisError.
 */
package de.brimetia.network.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import de.brimetia.network.R;
import de.brimetia.network.api.WebUntisApi;

import java.util.Arrays;

public class Preferences
{
    /**
     * Goes through the application context, so the same default preferences file is used whichever
     * Activity or Service context is passed in; every accessor below reads or writes through this
     * call.
     */
    public static SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void setSchoolName(Context context, String name)
    {
        getPreferences(context).edit().putString("person_school_name", name).apply();
    }

    public static String getSchoolName(Context context)
    {
        return Preferences.getPreferences(context).getString("person_school_name", "");
    }

    public static String getSchoolUrl(Context context)
    {
        return Preferences.getPreferences(context).getString("person_school_url", "");
    }

    public static void setSchoolUrl(Context context, String name)
    {
        Preferences.getPreferences(context).edit().putString("person_school_url", name).apply();
    }

    public static boolean isRemoveAdsProVersion(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("remove_ads_get_pro_version", false);
    }

    public static void setRemoveAdsProVersion(Context context, boolean state)
    {
        Preferences.getPreferences(context).edit().putBoolean("remove_ads_get_pro_version", state).apply();
    }

    public static void setUserInitialized(Context context, boolean state)
    {
        Preferences.getPreferences(context).edit().putBoolean("user_initialized", state).apply();
    }

    public static boolean isUserInitialized(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("user_initialized", false);
    }

    /**
     * Joins first and last name with one space. With neither stored the result is a single space,
     * and with first "A" and no last name it is "A " with a trailing space.
     */
    public static String getPersonFullName(Context context)
    {
        SharedPreferences prefs = Preferences.getPreferences(context);
        return prefs.getString("person_first", "") + " " + prefs.getString("person_last", "");
    }

    public static String getPersonClass(Context context)
    {
        return Preferences.getPreferences(context).getString("person_class", "");
    }

    public static void setPersonClass(Context context, String aClass)
    {
        Preferences.getPreferences(context).edit().putString("person_class", aClass).apply();
    }

    public static int getDashboardTutorial(Context context)
    {
        return Preferences.getPreferences(context).getInt("dashboard_tutorial", 0);
    }

    public static void setDashboardTutorial(Context context, int tutorial)
    {
        Preferences.getPreferences(context).edit().putInt("dashboard_tutorial", tutorial).apply();
    }

    public static boolean isTimetableFadePastEvents(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("timetable_fade_past_events", true);
    }

    public static int getTimetableLessonHeight(Context context)
    {
        return Preferences.getPreferences(context).getInt("timetable_lesson_height", 30);
    }

    /**
     * Adds a fixed 40 dp to the stored height before the dp-to-pixel conversion, so the default of
     * 30 becomes 70 dp.
     */
    public static int getTimetableLessonHeightPixels(Context context)
    {
        return AndroidVersion.dpToPx(context, getTimetableLessonHeight(context) + 40);
    }

    public static void setTimetableLessonHeight(Context context, int lessonHeight)
    {
        Preferences.getPreferences(context).edit().putInt("timetable_lesson_height", lessonHeight).apply();
    }

    public static boolean isTimetableEnableColor(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("timetable_enable_color", true);
    }

    public static void setTimetableColorStatusNormal(Context context, int color)
    {
        Preferences.getPreferences(context).edit().putInt("timetable_color_status_normal", color).apply();
    }

    /**
     * Falls back on the timetable_normal color resource until a color is stored. The dropped,
     * irregular and changed getters below follow the same pattern, each with its own resource
     * color.
     */
    public static int getTimetableColorStatusNormal(Context context)
    {
        return Preferences.getPreferences(context).getInt("timetable_color_status_normal", android.support.v4.content.ContextCompat.getColor(context, R.color.timetable_normal));
    }

    public static int getEffectiveNormalColor(Context context)
    {
        return Preferences.isTimetableEnableColor(context) ? Color.WHITE : Preferences.getTimetableColorStatusNormal(context);
    }

    public static void setTimetableColorStatusDropped(Context context, int color)
    {
        Preferences.getPreferences(context).edit().putInt("timetable_color_status_dropped", color).apply();
    }

    public static int getTimetableColorStatusDropped(Context context)
    {
        return Preferences.getPreferences(context).getInt("timetable_color_status_dropped", android.support.v4.content.ContextCompat.getColor(context, R.color.timetable_cancelled));
    }

    public static void setTimetableColorStatusIrregular(Context context, int color)
    {
        Preferences.getPreferences(context).edit().putInt("timetable_color_status_irregular", color).apply();
    }

    public static int getTimetableColorStatusIrregular(Context context)
    {
        return Preferences.getPreferences(context).getInt("timetable_color_status_irregular", android.support.v4.content.ContextCompat.getColor(context, R.color.timetable_added));
    }

    public static void setTimetableColorStatusChanged(Context context, int color)
    {
        Preferences.getPreferences(context).edit().putInt("timetable_color_status_changed", color).apply();
    }

    public static int getTimetableColorStatusChanged(Context context)
    {
        return Preferences.getPreferences(context).getInt("timetable_color_status_changed", android.support.v4.content.ContextCompat.getColor(context, R.color.timetable_changed));
    }

    public static boolean isPreferLongName(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("prefer_long_name", true);
    }

    public static void setTaskSortMode(Context context, int selection)
    {
        Preferences.getPreferences(context).edit().putInt("task_sort_mode", selection).apply();
    }

    public static int getTaskSortMode(Context context)
    {
        return Preferences.getPreferences(context).getInt("task_sort_mode", 2);
    }

    public static void setNavigationDrawerLearned(Context context, boolean learned)
    {
        Preferences.getPreferences(context).edit().putBoolean("navigation_drawer_learned", learned).apply();
    }

    public static boolean isNavigationDrawerLearned(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("navigation_drawer_learned", false);
    }

    public static boolean isInterruptionInfoHidden(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("interruption_info_hidden", false);
    }

    /**
     * One-way switch: no method in this class writes false to this key, so once hidden,
     * isInterruptionInfoHidden stays true until the preferences are cleared.
     */
    public static void hideInterruptionInfo(Context context)
    {
        Preferences.getPreferences(context).edit().putBoolean("interruption_info_hidden", true).apply();
    }

    public static void doNothing(Context context) {}

    public static boolean alwaysTrue(Context context)
    {
        return true;
    }

    /**
     * Writes false, so isGradeCategoryFirstStart, which reports true while the key is unset,
     * reports false from then on.
     */
    public static void resetGradeCategoryFirstStart(Context context)
    {
        Preferences.getPreferences(context).edit().putBoolean("grade_category_first_start", false).apply();
    }

    public static boolean isGradeCategoryFirstStart(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("grade_category_first_start", true);
    }

    /**
     * Read-and-replace: returns the epoch-millisecond time of the previous call, or -1 on the very
     * first call, and stores the current time for the next one. A caller can subtract the result
     * from now to see how long ago the last request was; two calls in quick succession make the
     * second return a value only milliseconds old.
     */
    public static long takeNetworkTimetableChangeRequest(Context context)
    {
        long requestTime = Preferences.getPreferences(context).getLong("network_timetable_change_request", -1L);
        Preferences.getPreferences(context).edit().putLong("network_timetable_change_request", System.currentTimeMillis()).apply();
        return requestTime;
    }

    public static long getNetworkTimetableRefreshTime(Context context)
    {
        return Preferences.getPreferences(context).getLong("network_timetable_refresh_time", -1L);
    }

    /**
     * Takes no time argument and always stamps the current wall-clock time;
     * getNetworkTimetableRefreshTime returns -1 until this has run once.
     */
    public static void setNetworkTimetableRefreshTime(Context context)
    {
        Preferences.getPreferences(context).edit().putLong("network_timetable_refresh_time", System.currentTimeMillis()).apply();
    }

    public static int getAppStartCounter(Context context)
    {
        return Preferences.getPreferences(context).getInt("app_start_counter", 0);
    }

    /**
     * Increments and stores the counter on every call, so it belongs on exactly one path per app
     * start. With the counter at 29 the call stores 30 and returns true, and the next call stores
     * 31 and returns false. After disableRateApp the counter keeps growing but the result stays
     * false.
     */
    public static boolean shouldRateApp(Context context)
    {
        int startCount = Preferences.getAppStartCounter(context) + 1;
        Preferences.getPreferences(context).edit().putInt("app_start_counter", startCount).apply();

        // Rate the app every 30 starts.
        return startCount % 30 == 0 && Preferences.getPreferences(context).getBoolean("rate_app_in_market", true);
    }

    public static void disableRateApp(Context context)
    {
        Preferences.getPreferences(context).edit().putBoolean("rate_app_in_market", false).apply();
    }

    public static void setDeviceCalendar(Context context, boolean state)
    {
        Preferences.getPreferences(context).edit().putBoolean("device_calendar", state).apply();
    }

    public static boolean isDeviceCalendar(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("device_calendar", true);
    }

    /**
     * Needs both the device-calendar master switch and its own dashboard flag; with the master
     * switch off, the dashboard key is never read, so its stored value has no effect.
     */
    public static boolean isDeviceCalendarDashboard(Context context)
    {
        if (!isDeviceCalendar(context))
        {
            return false;
        }

        return Preferences.getPreferences(context).getBoolean("device_calendar_dashboard", true);
    }

    /**
     * Stored as a string and parsed on each call; the default "14" gives 14, and a non-numeric
     * stored value makes Integer.parseInt throw NumberFormatException.
     */
    public static int getDeviceCalendarDashboardAhead(Context context)
    {
        String value = Preferences.getPreferences(context).getString("device_calendar_dashboard_ahead", "14");
        return Integer.parseInt(value);
    }

    /**
     * Packs the IDs into one string joined by '>', e.g. {5, 12, 7} becomes "5>12>7". An empty
     * array stores the empty string, which the getter reads back as an empty array rather than
     * null.
     */
    public static void setDeviceCalendarCalendars(Context context, long[] calendars)
    {
        StringBuilder builder = new StringBuilder();
        if (calendars.length > 0)
        {
            builder.append(calendars[0]);
            for (int i = 1, s = calendars.length; i < s; i++)
            {
                builder.append(">");
                builder.append(calendars[i]);
            }
        }
        Preferences.getPreferences(context).edit()
            .putString("device_calendar_calendars", builder.toString()).apply();
    }

    /**
     * Has three kinds of result: an empty array when the device calendar is switched off, null
     * when no list was ever stored, and otherwise the parsed IDs. Parsing peels numbers off from
     * the last '>' backwards and appends the leftover head last, so the array holds the IDs in
     * reverse of stored order: "5>12>7" yields [7, 12, 5].
     */
    public static long[] getDeviceCalendarCalendars(Context context)
    {
        long[] calendars = new long[]{};
        if (!isDeviceCalendar(context))
        {
            return calendars;
        }
        String calendarsString = Preferences.getPreferences(context).getString("device_calendar_calendars", null);
        if (calendarsString == null)
        {
            return null;
        }
        if (calendarsString.length() == 0)
        {
            return calendars;
        }

        int seperatorIndex = calendarsString.lastIndexOf(">");
        int counter = 0;
        while (seperatorIndex >= 0)
        {
            // Grows the array by one per separator found; counter always equals the old length, so
            // it indexes the new last slot.
            calendars = Arrays.copyOf(calendars, calendars.length + 1);
            calendars[counter] = Long.parseLong(calendarsString.substring(seperatorIndex + 1));
            calendarsString = calendarsString.substring(0, seperatorIndex);
            seperatorIndex = calendarsString.lastIndexOf(">");
            counter++;
        }
        // The text before the first '>' is added last; with no separator at all the whole string
        // is the only ID, e.g. "5" gives [5].
        if (calendarsString.length() > 0)
        {
            calendars = Arrays.copyOf(calendars, calendars.length + 1);
            calendars[calendars.length - 1] = Long.parseLong(calendarsString);
        }

        return calendars;
    }

    /**
     * The startWindow value is a numeric string. 1 to 4 select timetable, tasks, calendar and
     * grades, while 0, the default and any other number fall back to the dashboard; e.g. "3" opens
     * the calendar. A non-numeric value makes parseInt throw NumberFormatException.
     */
    public static int getStartWindowMenuId(Context context)
    {
        int startWindowDefaultMenuId = R.id.menu_drawer_main_fragments_dashboard;
        switch (Integer.parseInt(Preferences.getPreferences(context).getString("startWindow", "0")))
        {
            case 1:
                startWindowDefaultMenuId = R.id.menu_drawer_main_fragments_timetable;
                break;
            case 2:
                startWindowDefaultMenuId = R.id.menu_drawer_main_fragments_tasks;
                break;
            case 3:
                startWindowDefaultMenuId = R.id.menu_drawer_main_fragments_calendar;
                break;
            case 4:
                startWindowDefaultMenuId = R.id.menu_drawer_main_fragments_grades;
                break;
        }
        return startWindowDefaultMenuId;
    }

    public static String getPersonFirst(Context context)
    {
        return Preferences.getPreferences(context).getString("person_first", "");
    }

    public static void setPersonFirst(Context context, String first)
    {
        Preferences.getPreferences(context).edit().putString("person_first", first).apply();
    }

    public static String getPersonLast(Context context)
    {
        return Preferences.getPreferences(context).getString("person_last", "");
    }

    public static void setPersonLast(Context context, String last)
    {
        Preferences.getPreferences(context).edit().putString("person_last", last).apply();
    }

    public static void setPersonSchoolYearId(Context context, long id)
    {
        Preferences.getPreferences(context).edit().putLong("person_school_year_id", id).apply();
    }

    public static long getPersonSchoolYearId(Context context)
    {
        return Preferences.getPreferences(context).getLong("person_school_year_id", -1L);
    }

    /**
     * Generic boolean read for a caller-supplied key; unlike the named getters, every missing key
     * defaults to true here.
     */
    public static boolean getBooleanPreference(Context context, String key)
    {
        return Preferences.getPreferences(context).getBoolean(key, true);
    }

    public static void setUserBaseTheme(Context context, int setting)
    {
        Preferences.getPreferences(context).edit().putInt("user_base_theme", setting).apply();
    }

    public static int getUserBaseTheme(Context context)
    {
        return Preferences.getPreferences(context).getInt("user_base_theme", 0);
    }

    public static void setUserPrimaryColorPosition(Context context, int position)
    {
        Preferences.getPreferences(context).edit().putInt("user_primary_color_position", position).apply();
    }

    public static int getUserPrimaryColorPosition(Context context)
    {
        return Preferences.getPreferences(context).getInt("user_primary_color_position", 4);
    }

    public static void setUserAccentColorPosition(Context context, int position)
    {
        Preferences.getPreferences(context).edit().putInt("user_accent_color_position", position).apply();
    }

    public static int getUserAccentColorPosition(Context context)
    {
        return Preferences.getPreferences(context).getInt("user_accent_color_position", 0);
    }

    public static void setUserThemeInversive(Context context, boolean state)
    {
        Preferences.getPreferences(context).edit().putBoolean("user_theme_inversive", state).apply();
    }

    public static boolean isUserThemeInversive(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("user_theme_inversive", false);
    }

    public static boolean isNavigationBarColor(Context context)
    {
        return Preferences.getPreferences(context).getBoolean("navigationBar_color", false);
    }

    public static void setTimetableDayViewMode(Context context, int option)
    {
        Preferences.getPreferences(context).edit().putInt("timetable_day_view_mode", option).apply();
    }

    public static int getTimetableDayViewMode(Context context)
    {
        return Preferences.getPreferences(context).getInt("timetable_day_view_mode", -7);
    }

    public static void setPersonSchoolTermType(Context context, int option)
    {
        Preferences.getPreferences(context).edit().putInt("person_school_term_type", option).apply();
    }

    public static int getPersonSchoolTermType(Context context)
    {
        // -1 marks a value that was never stored. The fallback is computed on each call and never
        // written back, so it keeps following hasWebuntisUser until setPersonSchoolTermType stores
        // a type.
        int type = Preferences.getPreferences(context).getInt("person_school_term_type", -1);
        if (type == -1)
        {
            // No stored value -> type 1 if a WebUntis account is set up, 0 otherwise.
            if (Preferences.hasWebuntisUser(context))
            {
                type = 1;
            }
            else
            {
                type = 0;
            }
        }
        return type;
    }

    /**
     * True only for term type 1, which is also the fallback whenever a WebUntis school name and
     * URL are stored; TimetableUpdater.refresh uses this to decide whether to ask its listener for
     * a sync first.
     */
    public static boolean isWebuntisTerm(Context context)
    {
        return getPersonSchoolTermType(context) == 1;
    }

    public static boolean isWebuntisTermCheck(Context context)
    {
        return getPersonSchoolTermType(context) == 1;
    }

    // the lesson notification's "Refresh" action asks the WebUntis sync, so it shows for a WebUntis term
    public static boolean showRefreshAction(Context context)
    {
        return isWebuntisTerm(context);
    }

    public static void setWearableSyncTime(Context context, long timestamp)
    {
        Preferences.getPreferences(context).edit().putLong("wearable_sync_time", timestamp).apply();
    }

    public static long getWearableSyncTime(Context context)
    {
        // Returns -1 until setWearableSyncTime has stored a timestamp.
        return Preferences.getPreferences(context).getLong("wearable_sync_time", -1);
    }

    public static void setWearableSyncStatus(Context context, String status)
    {
        Preferences.getPreferences(context).edit().putString("wearable_sync_status", status).apply();
    }

    public static String getWearableSyncStatus(Context context)
    {
        return Preferences.getPreferences(context).getString("wearable_sync_status", "-");
    }

    public static void setWebuntisResult(Context context, ConnectivityUtil.ConnectionFinishedEvent result)
    {
        // A result is kept only when it is non-null, its code isn't -404 and WebUntisApi doesn't
        // flag it as fatal. Both branches write code and message together, so hasWebuntisError
        // always sees a matching pair.
        if (result != null && result.getCode() != -404 && !WebUntisApi.isFatalError(result.getCode()))
        {
            Preferences.setWebuntisErrorCode(context, result.getCode());
            Preferences.setWebuntisErrorMessage(context, result.getMessage());
        }
        else
        {
            // No result, -404 or an error flagged by WebUntisApi -> reset error code and message
            Preferences.setWebuntisErrorCode(context, 0);
            Preferences.setWebuntisErrorMessage(context, "");
        }
    }

    private static void setWebuntisErrorCode(Context context, int value)
    {
        Preferences.getPreferences(context).edit().putInt("webuntis_error_code", value).apply();
    }

    private static void setWebuntisErrorMessage(Context context, String message)
    {
        Preferences.getPreferences(context).edit().putString("webuntis_error_message", message).apply();
    }

    public static int getWebuntisErrorCode(Context context)
    {
        return Preferences.getPreferences(context).getInt("webuntis_error_code", 0);
    }

    public static String getWebuntisErrorMessage(Context context)
    {
        return Preferences.getPreferences(context).getString("webuntis_error_message", "");
    }

    public static boolean hasWebuntisError(Context context)
    {
        // Reports an error for any negative code, or for a non-empty message that does not contain
        // the hostname-resolution text. For example, code 0 with "Unable to resolve hostname" is
        // no error, while code -1 with an empty message is one; the reset state of code 0 and an
        // empty message gives false.
        return Preferences.getWebuntisErrorCode(context) < 0 ||
            (Preferences.getWebuntisErrorMessage(context).length() > 0 && !Preferences.getWebuntisErrorMessage(context).contains("Unable to resolve hostname"));
    }

    /**
     * Check whether user uses WebUntis sync
     *
     * @param context any context to retrieve preferences from.
     * @return true if a non-empty school name and school URL for WebUntis are stored, false otherwise.
     */
    public static boolean hasWebuntisUser(Context context)
    {
        SharedPreferences preferences = Preferences.getPreferences(context);
        return preferences.getString("webuntis_user_schoolName", "").length() > 0 &&
            preferences.getString("webuntis_user_schoolUrl", "").length() > 0;
    }

    /**
     * Get user type stored in preferences.
     *
     * @param context any context to retrieve preferences from.
     * @return user type as stored in preferences (2 for teacher, 1 for student)
     */
    public static int getWebuntisUserType(Context context)
    {
        // Returns 0 when no type was ever stored, a value outside the two types the doc names.
        return Preferences.getPreferences(context).getInt("webuntis_user_type", 0);
    }

    /**
     * Set user type to store it in preferences.
     *
     * @param context any context to retrieve preferences from.
     * @param value   type of user (2 for teacher, 1 for student)
     */
    public static void setWebuntisUserType(Context context, int value)
    {
        Preferences.getPreferences(context).edit().putInt("webuntis_user_type", value).apply();
    }

    public static String getWebuntisUserPassword(Context context)
    {
        return Preferences.getPreferences(context).getString("webuntis_user_password", "");
    }

    public static void setWebuntisUserPassword(Context context, String password)
    {
        Preferences.getPreferences(context).edit().putString("webuntis_user_password", password).apply();
    }

    public static String getWebuntisUserUsername(Context context)
    {
        return Preferences.getPreferences(context).getString("webuntis_user_username", "");
    }

    public static void setWebuntisUserUsername(Context context, String userName)
    {
        Preferences.getPreferences(context).edit().putString("webuntis_user_username", userName).apply();
    }

    public static String getWebuntisUserSchoolUrl(Context context)
    {
        return Preferences.getPreferences(context).getString("webuntis_user_schoolUrl", "");
    }

    public static void setWebuntisUserSchoolUrl(Context context, String schoolUrl)
    {
        Preferences.getPreferences(context).edit().putString("webuntis_user_schoolUrl", schoolUrl).apply();
    }

    public static String getWebuntisUserSchoolName(Context context)
    {
        return Preferences.getPreferences(context).getString("webuntis_user_schoolName", "");
    }

    public static void setWebuntisUserSchoolName(Context context, String schoolName)
    {
        Preferences.getPreferences(context).edit().putString("webuntis_user_schoolName", schoolName).apply();
    }

    public static void useTeacherDemoAccount(Context pContext)
    {
        // Writes a fixed WebUntis demo login with an empty password through five separate apply()
        // edits. Because school name and URL become non-empty, hasWebuntisUser turns true, and an
        // unset term type then resolves to 1.
        Preferences.setWebuntisUserPassword(pContext, "");
        Preferences.setWebuntisUserUsername(pContext, "Lehrer");
        Preferences.setWebuntisUserSchoolName(pContext, "demo_inf");
        Preferences.setWebuntisUserSchoolUrl(pContext, "demo.webuntis.com");
        Preferences.setWebuntisUserType(pContext, 2);
    }

    public static void useStudentDemoAccount(Context pContext)
    {
        // Same demo login as the teacher variant under the student name and user type 1, and it
        // also sets the person class, which lives under its own key outside the WebUntis set.
        Preferences.setPersonClass(pContext, "1a");
        Preferences.setWebuntisUserPassword(pContext, "");
        Preferences.setWebuntisUserUsername(pContext, "Schueler");
        Preferences.setWebuntisUserSchoolName(pContext, "demo_inf");
        Preferences.setWebuntisUserSchoolUrl(pContext, "demo.webuntis.com");
        Preferences.setWebuntisUserType(pContext, 1);
    }

    /**
     * Returns whether a corrected database error was already recorded and records it
     * if not, so that only the first call returns false.
     *
     * @param context any context to retrieve preferences from.
     * @return true if a database error was already corrected, false otherwise.
     */
    public static boolean consumeDatabaseErrorCorrected(Context context)
    {
        // apply() updates the in-memory preferences at once, so a second call in the same process
        // already sees true even before the disk write has finished.
        if (Preferences.getPreferences(context).getBoolean("DATABASE_ERROR_CORRECTED", false))
        {
            return true;
        }
        else
        {
            Preferences.getPreferences(context).edit().putBoolean("DATABASE_ERROR_CORRECTED", true).apply();
            return false;
        }
    }
}
