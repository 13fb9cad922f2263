/*
 * Checks how ActivityMain starts and how it is themed. Every test launches it through launch(),
 * which first confirms that the manifest lists it as the launcher activity. The drawer test walks
 * all five drawer items, opening the drawer and choosing each item in turn. settle() advances the
 * looper so drawer slides finish, and checkedItem() and page() read back the checked item and the
 * fragment shown. The theme tests write the four Preferences theme settings before launching,
 * because the activity reads them only when it starts.
 */
package de.brimetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.brimetia.network.util.Preferences;

/**
 * Issue 2, jobs 1 and 2: the phone app starts in ActivityMain with its drawer, and opens in the
 * theme chosen through the four theme settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The application context Robolectric provides; settings written through it must be stored
     * before launch() for the activity to see them.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** ActivityMain started through the launcher's intent from the manifest. */
    private ActivityMain launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        boolean found = false;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            // The |= keeps found true once any launcher entry names ActivityMain, whatever the
            // order of the entries.
            found |= info.activityInfo.name.equals(ActivityMain.class.getName());
        }
        assertTrue("ActivityMain is the launcher activity", found);
        // setClass makes the launcher intent explicit, so the built activity gets the same intent
        // the launcher would send.
        return Robolectric.buildActivity(ActivityMain.class, intent.setClass(context, ActivityMain.class)).setup().get();
    }

    /** Runs the screen's animations: the drawer slides while the screen is drawn. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Five rounds of 100 ms give the drawer 500 ms of looper time, and a frame is drawn after
        // each round.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    private static int checkedItem(ActivityMain activity) {
        // Id of the drawer item that the NavigationView currently marks as checked.
        return ((NavigationView) activity.findViewById(R.id.activity_main_navigation)).getCheckedItem().getItemId();
    }

    private static Fragment page(ActivityMain activity) {
        // The fragment now in the content container, or null when none is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
    }

    @Test
    public void startsOnTheStartPageAndShowsTheChosenDrawerItem() {
        // The test expects this stored startWindow value to make the activity open with the tasks
        // item checked; it is committed before launch() so startup reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("startWindow", "2").commit();
        ActivityMain activity = launch();
        NavigationView navigation = activity.findViewById(R.id.activity_main_navigation);
        Menu menu = navigation.getMenu();
        // The drawer menu has five items, the same five listed in items below.
        assertEquals(5, menu.size());
        assertEquals(R.id.menu_drawer_main_fragments_tasks, checkedItem(activity));

        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer);
        int[] items = {R.id.menu_drawer_main_fragments_dashboard, R.id.menu_drawer_main_fragments_timetable,
                R.id.menu_drawer_main_fragments_tasks, R.id.menu_drawer_main_fragments_calendar,
                R.id.menu_drawer_main_fragments_grades};
        for (int item : items) {
            // a page's toolbar button opens the drawer (ToolbarFragment forwards it to the activity)
            activity.onClick(drawer);
            settle(activity);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // Chooses the item as a tap would; after settle() that item must be checked and the
            // drawer closed.
            menu.performIdentifierAction(item, 0);
            settle(activity);
            assertEquals(item, checkedItem(activity));
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // Builds the fragment this item should show and compares only classes, since the
            // instances differ; null on both sides also matches.
            Fragment expected = activity.createDrawerFragment(item, null);
            assertEquals(expected == null ? null : expected.getClass(), page(activity) == null ? null : page(activity).getClass());
        }
    }

    @Test
    public void lessonScreenResultOpensTheGradesItem() {
        ActivityMain activity = launch();
        // A result with type 1, subject 7 and grade 3 is sent under request code 2321 with
        // RESULT_OK; after the looper idles, the grades item must be checked.
        Intent result = new Intent().putExtra("subject_extra_type", 1)
                .putExtra("subject_extra_subject_id", 7L).putExtra("subject_extra_grade_id", 3L);
        activity.onActivityResult(2321, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.menu_drawer_main_fragments_grades, checkedItem(activity));
    }

    @Test
    public void opensInTheChosenTheme() {
        // The four theme settings are base theme 1, primary position 9, accent position 3 and
        // inverse on; the test expects them to give the dark, green, deep-purple inverse style.
        Preferences.setUserBaseTheme(context, 1);
        Preferences.setUserPrimaryColorPosition(context, 9);
        Preferences.setUserAccentColorPosition(context, 3);
        Preferences.setUserThemeInversive(context, true);
        ActivityMain activity = launch();

        // The style is looked up by name at run time, so the test compares against the resource id
        // the build gave that name.
        assertEquals(context.getResources().getIdentifier("AppThemeDarkGreenDeepPurpleTranslucentStatusInverse", "style", context.getPackageName()),
                activity.getThemeResource());
        assertEquals(ContextCompat.getColor(context, R.color.materialGreen500), activity.getPrimaryColor());
        assertEquals(ContextCompat.getColor(context, R.color.materialDeepPurple300), activity.getAccentColor());
        assertFalse(activity.isBaseThemeLight());
        // inverse: dark toolbar icons
        assertEquals(0xDE000000, activity.getToolbarIconColor());
    }

    @Test
    public void impossibleThemeSettingFallsBackToTheDefaultStyle() {
        // Base theme 2 is expected to fall back to the default light indigo/red style with an
        // indigo primary color.
        Preferences.setUserBaseTheme(context, 2);
        ActivityMain activity = launch();
        assertEquals(R.style.AppThemeLightIndigoRedTranslucentStatus, activity.getThemeResource());
        assertEquals(ContextCompat.getColor(context, R.color.materialIndigo500), activity.getPrimaryColor());

        // Settings stay stored between launches, so the base theme is set back to 0 and only the
        // primary position of 19 is out of range; this must also fall back to the default style.
        Preferences.setUserBaseTheme(context, 0);
        Preferences.setUserPrimaryColorPosition(context, 19);
        assertEquals(R.style.AppThemeLightIndigoRedTranslucentStatus, launch().getThemeResource());
    }
}
