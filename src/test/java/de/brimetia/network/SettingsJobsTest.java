/*
 * Drives the settings screens under Robolectric: ActivityPreference with its sub-screens, the
 * device calendar choice against a fake calendar provider, timetable colours and lesson height,
 * ActivityThemeChooser, the welcome flow from ActivityMain, the rate prompt and ActivityDeveloper.
 * Preferences are written before an activity is built, since the screens read them when they are
 * created. Taps on preference rows go through the PreferenceScreen's onItemClick, and the main
 * looper is idled afterwards so fragment changes and dialogs take effect. FakeCalendarProvider
 * keeps an in-memory SQLite database and answers queries by running the requested projection and
 * selection as SQL.
 */
package de.brimetia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import de.brimetia.network.custom.ColorPreference;
import de.brimetia.network.custom.SeekBarPreference;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.view.ColorButton;
import de.brimetia.network.webuntis.ActivityLogin;

/**
 * Issue 8: settings with their sub-screens, theme chooser, welcome screen, rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks already due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With position 0 no extra is put, so the main settings screen opens. In these tests 1 opens
     * the UI screen, 3 the calendar screen and 4 the timetable colour screen.
     */
    private ActivityPreference open(int position) {
        Intent intent = new Intent(context, ActivityPreference.class);
        if (position > 0) {
            intent.putExtra("preference_fragment_position", position);
        }
        return Robolectric.buildActivity(ActivityPreference.class, intent).setup().get();
    }

    private static PreferenceFragment shown(ActivityPreference activity) {
        // Idles first, so a pending fragment transaction has been committed before the container
        // is looked up.
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.activity_preference_container);
    }

    /** A tap on the preference's row, as the settings list passes it on. */
    private static void click(PreferenceFragment fragment, String key) {
        // The row is found by identity in the root adapter, so only preferences currently on the
        // screen can be tapped.
        Preference preference = fragment.findPreference(key);
        ListAdapter rows = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                // Passes a null view and uses the row index as both position and id.
                fragment.getPreferenceScreen().onItemClick(
                        (ListView) fragment.getView().findViewById(android.R.id.list), null, i, i);
                idle();
                return;
            }
        }
        // Fails when the key has no row, for example because the screen removed that preference.
        throw new AssertionError("no row " + key);
    }

    private void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // An Integer goes to putInt, a Boolean to putBoolean, and anything else is cast to String.
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        // commit writes synchronously, so an activity built right after this sees the value.
        editor.commit();
    }

    @Test
    public void mainScreenOpensSubScreensAndShowsInformation() {
        ActivityPreference activity = open(0);
        PreferenceFragment main = shown(activity);
        assertTrue(main instanceof SettingsFragment);
        assertEquals("1.0", main.findPreference("version").getSummary());
        // The advanced debug entry must not be on the main screen.
        assertNull(main.findPreference("debugAdvanced"));
        assertEquals(context.getString(R.string.preference_android_wear_connected),
                main.findPreference("openWearPreference").getSummary());

        // Parallel arrays: tapping keys[i] must show an instance of screens[i].
        String[] keys = {"openUiPreferences", "openWearPreference", "openCalendarPreference", "openTimetablePreference"};
        Class<?>[] screens = {UiPreferenceFragment.class, WearPreferenceFragment.class,
                CalendarSettingsFragment.class, TimetableColorFragment.class};
        for (int i = 0; i < keys.length; i++) {
            click(main, keys[i]);
            assertEquals(screens[i], shown(activity).getClass());
            // Back pops the sub-screen, and the main screen must be shown again before the next
            // tap.
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof SettingsFragment);
        }

        click(main, "feedback");
        // The feedback tap starts a chooser that wraps a SENDTO intent in EXTRA_INTENT. The
        // scheme-specific part is the recipient.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        click(main, "openSource");
        Dialog licences = ShadowDialog.getLatestDialog();
        assertEquals("HoloGraphLibrary", ((TextView) licences.findViewById(R.id.tv_dialog_opensource_head1)).getText().toString());
        assertTrue(((TextView) licences.findViewById(R.id.tv_dialog_opensource1)).getText().toString().contains("Apache License"));
        assertEquals("Google Material Design Icons", ((TextView) licences.findViewById(R.id.tv_dialog_opensource_head2)).getText().toString());
        // Dismissed, so the dialog looked up after the next tap is known to come from that tap.
        licences.dismiss();

        click(main, "translation");
        Dialog translation = ShadowDialog.getLatestDialog();
        // The translation entry must open a dialog of its own.
        assertNotEquals(licences, translation);
        assertTrue(translation.isShowing());

        // a permission answer for the request code the main screen handles leaves it working
        main.onRequestPermissionsResult(132342, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void positionExtraOpensTheSubScreenAndBackReturnsToTheMainScreen() {
        // A sub-screen opened through the extra still has the main screen underneath it.
        ActivityPreference activity = open(3);
        assertTrue(shown(activity) instanceof CalendarSettingsFragment);
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof SettingsFragment);
        // Back from that sub-screen returns to the main screen instead of closing the activity.
        assertFalse(activity.isFinishing());

        assertTrue(shown(open(4)) instanceof TimetableColorFragment);
    }

    @Test
    public void changesNotifyIsShownForASyncedTermOnly() {
        // With term type 1 the changesNotify switch is on the main screen. With 0 it is removed.
        prefs("person_school_term_type", 1);
        prefs("changesNotify", false);
        // Each check opens a new activity, because the screen decides what to show when it is
        // created.
        assertTrue(shown(open(0)).findPreference("changesNotify") instanceof CheckBoxPreference);
        prefs("person_school_term_type", 0);
        assertNull(shown(open(0)).findPreference("changesNotify"));
    }

    @Test
    public void navigationBarColourSwitchColoursTheNavigationBar() {
        PreferenceFragment ui = shown(open(1));
        // Toggling the switch stores the choice and shows a toast asking for a restart.
        click(ui, "navigationBar_color");
        assertTrue(Preferences.isNavigationBarColor(context));
        assertEquals(context.getString(R.string.preference_ui_change_restart), ShadowToast.getTextOfLatestToast());

        // A newly created activity reads the stored choice and colours its navigation bar with its
        // primary colour.
        ActivityPreference next = open(0);
        assertEquals(next.getPrimaryColor(), next.getWindow().getNavigationBarColor());
    }

    @Test
    public void calendarPickerStoresTheChosenCalendars() {
        // The provider is installed and READ_CALENDAR granted before the screen opens, so the
        // calendar queries reach FakeCalendarProvider.
        FakeCalendarProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        PreferenceFragment calendar = shown(open(3));
        assertTrue(((CheckBoxPreference) calendar.findPreference("device_calendar")).isChecked());

        click(calendar, "device_calendar_ids");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One row for each of the provider's three calendars, in id order, so row 1 is "School".
        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("School", list.getAdapter().getItem(1));
        // nothing stored yet: every calendar is ticked
        for (int i = 0; i < 3; i++) {
            assertTrue(list.isItemChecked(i));
        }
        // Unticks School (id 2). The positive button then stores the calendars that are still
        // ticked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        long[] stored = Preferences.getDeviceCalendarCalendars(context);
        // Sorted, because the stored order is not part of what is checked.
        Arrays.sort(stored);
        assertArrayEquals(new long[]{1, 3}, stored);
    }

    @Test
    public void deniedCalendarPermissionUnticksTheSwitch() {
        ActivityPreference activity = open(3);
        CalendarSettingsFragment calendar = (CalendarSettingsFragment) shown(activity);
        CheckBoxPreference box = (CheckBoxPreference) calendar.findPreference("device_calendar");
        // switched on in the settings, but without the permission it shows unticked
        assertFalse(box.isChecked());

        // Ticking the box asks for READ_CALENDAR. Robolectric records that request as an
        // ACTION_REQUEST_PERMISSIONS intent started for a result.
        click(calendar, "device_calendar");
        assertTrue(box.isChecked());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR},
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // A denial under the request code the fragment uses unticks the box and turns the setting
        // off in Preferences.
        calendar.onRequestPermissionsResult(9832, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(box.isChecked());
        assertFalse(Preferences.isDeviceCalendar(context));
    }

    @Test
    public void calendarIdsNoneStoredMeansAllEmptyMeansNone() {
        FakeCalendarProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // This range covers every fake event, whose begin times run from 1000 to 5000.
        long start = 0, end = Long.MAX_VALUE / 2;

        // When nothing is stored (null), all three events come back. An empty array gives none.
        // The array {2} gives only School's two events, Exam and Trip.
        assertNull(Preferences.getDeviceCalendarCalendars(context));
        assertEquals(3, CalendarUtils.getCalendarEvents(context, start, end).size());
        Preferences.setDeviceCalendarCalendars(context, new long[0]);
        assertEquals(0, CalendarUtils.getCalendarEvents(context, start, end).size());
        Preferences.setDeviceCalendarCalendars(context, new long[]{2});
        assertEquals(2, CalendarUtils.getCalendarEvents(context, start, end).size());
    }

    @Test
    public void timetableColoursAndLessonHeight() {
        // without a WebUntis account only the regular colour can be set
        PreferenceFragment plain = shown(open(4));
        // With no WebUntis school set, neither the changed-lesson colour nor the sync colour is
        // offered.
        assertNull(plain.findPreference("timetable_color_changed"));
        assertNull(plain.findPreference("timetable_color_sync_webuntis"));

        // Setting the school name and URL makes those preferences appear on a screen opened
        // afterwards.
        Preferences.setWebuntisUserSchoolName(context, "school");
        Preferences.setWebuntisUserSchoolUrl(context, "localhost");
        ActivityPreference activity = open(4);
        PreferenceFragment colours = shown(activity);
        click(colours, "timetable_color_changed");
        // The colour chooser dialog from that tap. Its primary grid holds one ColorButton per
        // colour.
        GridLayout grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_color_chooser_primaryGrid);
        ColorButton first = (ColorButton) grid.getChildAt(0);
        first.performClick();
        // The colour chosen by the click is stored for the changed status and returned by
        // CalendarUtils for "changed".
        int chosen = first.getChosenColor();
        assertEquals(chosen, Preferences.getTimetableColorStatusChanged(context));
        assertEquals(chosen, CalendarUtils.getStatusColor(context, "changed", 0));

        // subject colours on: the regular colour is not used, so it cannot be chosen
        ColorPreference regular = (ColorPreference) colours.findPreference("timetable_color_regular");
        assertFalse(regular.isEnabled());
        // Subject colours start switched on. One tap turns them off, which enables the regular
        // colour.
        click(colours, "timetable_enable_color");
        assertFalse(Preferences.isTimetableEnableColor(context));
        assertTrue(regular.isEnabled());

        SeekBar seekBar = activity.findViewById(R.id.preference_timetable_seekBar);
        // The stored default lesson height shows as a progress of 30.
        assertEquals(30, seekBar.getProgress());
        // Changing the progress rebuilds the preview at once: two hour rows, each 60 dp high.
        seekBar.setProgress(20);
        LinearLayout hours = activity.findViewById(R.id.preference_timetable_hourIndicator);
        assertEquals(2, hours.getChildCount());
        assertEquals(AndroidVersion.dpToPx(context, 60), hours.getChildAt(0).getLayoutParams().height);
        ((SeekBarPreference) colours.getPreferenceScreen().getRootAdapter().getItem(0)).onStopTrackingTouch(seekBar);
        assertEquals(20, Preferences.getTimetableLessonHeight(context));
        assertEquals(AndroidVersion.dpToPx(context, 60), Preferences.getTimetableLessonHeightPixels(context));

        // a stored height equal to the new bar's progress still gets its preview
        Preferences.setTimetableLessonHeight(context, 0);
        ActivityPreference again = open(4);
        shown(again);
        // Even with a stored height of 0, the new screen still draws the two preview rows.
        assertEquals(2, ((LinearLayout) again.findViewById(R.id.preference_timetable_hourIndicator)).getChildCount());
    }

    /**
     * Scrolls to the position and lays the list out at its current size, so a holder exists for
     * the position. Then it clicks that holder and idles the looper.
     */
    private static void pickColour(ActivityThemeChooser chooser, int recyclerId, int position) {
        RecyclerView recycler = chooser.findViewById(recyclerId);
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
        recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void themeChooserPreviewsAndSavesTheTheme() {
        ActivityPreference settings = open(0);
        click(shown(settings), "openThemeActivity");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityThemeChooser.class.getName(), intent.getComponent().getClassName());
        // The chooser is built from the intent that the settings tap started.
        ActivityThemeChooser chooser = Robolectric.buildActivity(ActivityThemeChooser.class, intent).setup().get();

        // Picks the dark base, primary colour 9, accent colour 3 and the inverse variant.
        chooser.findViewById(R.id.activity_theme_chooser_dark).performClick();
        pickColour(chooser, R.id.activity_theme_chooser_primary, 9);
        pickColour(chooser, R.id.activity_theme_chooser_accent, 3);
        chooser.findViewById(R.id.activity_theme_chooser_inverse).performClick();
        idle();

        int green = ContextCompat.getColor(context, R.color.materialGreen500);
        ViewGroup preview = (ViewGroup) chooser.getSupportFragmentManager()
                .findFragmentById(R.id.activity_theme_chooser_preview).getView();
        // Child 0 of the preview shows the primary colour and child 3 the accent, as expected for
        // these picks.
        assertEquals(green, ((ColorDrawable) preview.getChildAt(0).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(context, R.color.materialDeepPurple300),
                ((ColorDrawable) preview.getChildAt(3).getBackground()).getColor());
        // previewed, not saved yet
        assertEquals(0, Preferences.getUserBaseTheme(context));

        // Saving finishes the chooser and stores all four choices.
        chooser.findViewById(R.id.activity_theme_chooser_save).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(1, Preferences.getUserBaseTheme(context));
        assertEquals(9, Preferences.getUserPrimaryColorPosition(context));
        assertEquals(3, Preferences.getUserAccentColorPosition(context));
        assertTrue(Preferences.isUserThemeInversive(context));

        // A newly opened settings activity applies the saved theme: a green primary colour and a
        // base that is not light.
        ActivityPreference reopened = open(0);
        assertEquals(green, reopened.getPrimaryColor());
        assertFalse(reopened.isBaseThemeLight());
    }

    @Test
    public void everyStyleTheChooserCanBuildExists() {
        // Built only for its helpers that make up the style names.
        ActivityThemeChooser chooser = Robolectric.buildActivity(ActivityThemeChooser.class).setup().get();
        Resources resources = context.getResources();
        // Index 0 is read as the primary colour and index 2 as the base theme. colorAccent at
        // index 1 is fetched but not checked.
        int[] attrs = {R.attr.colorPrimary, R.attr.colorAccent, R.attr.styleBaseTheme};
        // 2 bases × 19 primaries × 19 accents × 2 variants makes 1444 style names. getIdentifier
        // returns 0 for any name without a style.
        for (int base = 0; base < 2; base++) {
            for (int primary = 0; primary < 19; primary++) {
                for (int accent = 0; accent < 19; accent++) {
                    for (boolean inverse : new boolean[]{false, true}) {
                        String name = "AppTheme" + chooser.getBaseThemeName(base) + chooser.getColorName(primary)
                                + chooser.getColorName(accent) + chooser.getInverseSuffix(inverse);
                        int style = resources.getIdentifier(name, "style", context.getPackageName());
                        assertNotEquals(name, 0, style);
                        Resources.Theme theme = resources.newTheme();
                        theme.applyStyle(style, true);
                        TypedArray values = theme.obtainStyledAttributes(attrs);
                        // The style's primary colour must be the 500 shade at the same position,
                        // and styleBaseTheme must equal the base index.
                        assertEquals(name, ContextCompat.getColor(context, ColorThemedActivity.COLORS_500[primary]), values.getColor(0, 0));
                        assertEquals(name, base, values.getInt(2, -1));
                        // Each TypedArray is recycled before the next one is obtained.
                        values.recycle();
                    }
                }
            }
        }
        // and a chosen theme opens: the last colours on the dark inverse base
        Preferences.setUserBaseTheme(context, 1);
        Preferences.setUserPrimaryColorPosition(context, 18);
        Preferences.setUserAccentColorPosition(context, 18);
        Preferences.setUserThemeInversive(context, true);
        ActivityThemeChooser dark = Robolectric.buildActivity(ActivityThemeChooser.class).setup().get();
        // Primary position 18 on the dark inverse base opens with BlueGrey 500 as its primary
        // colour.
        assertEquals(ContextCompat.getColor(context, R.color.materialBlueGrey500), dark.getPrimaryColor());
    }

    @Test
    public void welcomeScreenLeadsToLoginOrUseWithoutIt() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // With no user set up yet, the first activity ActivityMain starts is ActivityWelcome.
        assertEquals(ActivityWelcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ActivityWelcome login = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        login.findViewById(R.id.activity_welcome_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), started.intent.getComponent().getClassName());
        // A cancelled login leaves the welcome screen open. A successful one finishes it.
        shadowOf(login).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        ActivityWelcome skip = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // Skipping marks the user as set up and closes the welcome screen.
        skip.findViewById(R.id.activity_welcome_skip).performClick();
        assertTrue(Preferences.isUserInitialized(context));
        assertTrue(skip.isFinishing());

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Drains every intent the second ActivityMain started. None of them may lead to the
        // welcome screen.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertNotEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void everyThirtiethStartAsksForARating() {
        // Set up already, so ActivityMain does not go to the welcome screen.
        Preferences.setUserInitialized(context, true);
        // From 28, the first start shows no prompt and the next one does, which fits the thirtieth
        // start.
        prefs("app_start_counter", 28);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertNull(rateDialog());

        Robolectric.buildActivity(ActivityMain.class).setup();
        AlertDialog rate = rateDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(rate.isShowing());
        // The default of true means this passes only if the negative answer stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rate_app_in_market", true));

        // From 59, the next start would be the sixtieth, yet no prompt appears after the earlier
        // refusal.
        prefs("app_start_counter", 59);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertNull(rateDialog());
    }

    /** The rate prompt if it is showing. */
    private AlertDialog rateDialog() {
        // Matches the prompt by its message text. It returns null when no dialog is showing or
        // when the dialog shows some other message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
        return message != null && message.getText().toString().equals(context.getString(R.string.dialog_message_rate_app))
                ? (AlertDialog) dialog : null;
    }

    private static void tapRow(ListView list, int position) {
        // Passes the adapter's item id for the row. The developer screen acts on that id, as the
        // test below relies on.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void developerScreenShowsTablesStoredDataAndDebugActivities() {
        DatabaseTimetable timetable = new DatabaseTimetable(context);
        timetable.openWritableDatabase();
        long subjectId = timetable.getOrCreateSubjectName("Physics", 0xFF3F51B5);
        // One lesson with a teacher and a room. Its start time, day, room and teacher reappear in
        // the table row checked below.
        timetable.insertSubject(-1, 20240115, 800, 845, subjectId, timetable.getOrCreateTeacher("Brown"), "P1", "");
        timetable.close();
        // Stores user_initialized, which the preference listing below must show.
        Preferences.setUserInitialized(context, true);

        ActivityDeveloper developer = Robolectric.buildActivity(ActivityDeveloper.class).setup().get();
        ListView list = developer.getListView();
        // The developer screen's top menu has four rows.
        assertEquals(4, list.getAdapter().getCount());

        // Two taps on row 0 open a table that holds only the lesson stored above.
        tapRow(list, 0);
        tapRow(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("800", ((TextView) row.findViewById(R.id.activity_developer4)).getText().toString());
        assertEquals("20240115", ((TextView) row.findViewById(R.id.activity_developer5)).getText().toString());
        assertEquals("P1", ((TextView) row.findViewById(R.id.activity_developer6)).getText().toString());
        assertEquals("Brown", ((TextView) row.findViewById(R.id.activity_developer7)).getText().toString());
        // the row's id is the entry's id (1 here), not a menu level: a tap leaves the table as it is
        ListAdapter table = list.getAdapter();
        tapRow(list, 0);
        assertSame(table, list.getAdapter());
        // Back returns to the four-row menu without closing the activity.
        developer.onBackPressed();
        assertEquals(4, list.getAdapter().getCount());
        assertFalse(developer.isFinishing());

        // Row 1 lists the stored preferences as "key:\nvalue" strings.
        tapRow(list, 1);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= "user_initialized:\ntrue".equals(list.getAdapter().getItem(i));
        }
        assertTrue(listed);
        developer.onBackPressed();

        // Row 2 opens the debug actions. There, row 1 starts the welcome screen and row 2 sends
        // the task notification broadcast with notifyID 0.
        tapRow(list, 2);
        tapRow(list, 1);
        assertEquals(ActivityWelcome.class.getName(), shadowOf(developer).getNextStartedActivity().getComponent().getClassName());
        tapRow(list, 2);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent notify = broadcasts.get(broadcasts.size() - 1);
        assertEquals("notifyUserAboutTask", notify.getAction());
        assertEquals(0L, notify.getLongExtra("notifyID", -1L));
        developer.onBackPressed();
        // The first back returns to the menu. The second closes the developer screen.
        developer.onBackPressed();
        assertTrue(developer.isFinishing());
    }

    /**
     * The device's calendars: Home (1), School (2) and Holidays (3), with one event in Home and two
     * in School. Selections are evaluated by SQLite, as the calendar provider does.
     */
    public static class FakeCalendarProvider extends PlannerTesting.QueryOnlyProvider {
        /**
         * In-memory database created in onCreate and used by every query.
         */
        private SQLiteDatabase db;

        static void install() {
            // Registers the provider under the calendar authority. Robolectric creates it and
            // calls onCreate.
            Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER, name TEXT)");
            db.execSQL("INSERT INTO calendars VALUES (1, 'Home'), (2, 'School'), (3, 'Holidays')");
            // end is quoted because END is an SQLite keyword.
            db.execSQL("CREATE TABLE instances (event_id INTEGER, calendar_id INTEGER, title TEXT, eventColor INTEGER,"
                    + " calendar_color INTEGER, description TEXT, eventLocation TEXT, begin INTEGER, \"end\" INTEGER, allDay INTEGER)");
            // Dentist is in Home (1), Exam and Trip are in School (2), and Holidays (3) has no
            // events.
            db.execSQL("INSERT INTO instances VALUES (1, 1, 'Dentist', 0, -16776961, '', '', 1000, 2000, 0),"
                    + " (2, 2, 'Exam', -65536, 0, '', '', 3000, 4000, 0), (3, 2, 'Trip', 0, 0, '', '', 5000, 6000, 1)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            StringBuilder columns = new StringBuilder();
            // Each projected column is quoted, so end and the other names work as identifiers.
            for (String column : projection) {
                columns.append(columns.length() > 0 ? ", " : "").append('"').append(column).append('"');
            }
            String table = uri.getPathSegments().get(0);
            // The caller's selection becomes the WHERE clause and its args are bound. sortOrder is
            // not applied.
            return db.rawQuery("SELECT " + columns + " FROM " + table
                    + (selection != null ? " WHERE " + selection : ""), args);
        }

    }
}
