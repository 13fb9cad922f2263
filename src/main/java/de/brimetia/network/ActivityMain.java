package de.brimetia.network;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import de.brimetia.network.model.IntValue;
import de.brimetia.network.util.AppUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.view.fab.FloatingActionMenu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The phone app's main screen: a navigation drawer with the five pages (dashboard, timetable,
 * tasks, calendar, grades), the page chosen there, and the floating button with its menu. It starts
 * on the page chosen as start window in the settings. The pages' toolbars forward their navigation
 * button here (ToolbarFragment.onClick), which opens the drawer.
 */
public class ActivityMain extends TranslucentStatusActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, FloatingActionMenu.OnFabMenuItemClickListener {

    private static final String STATE_SELECTED_ITEM = "main_selected_drawer_item";

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FloatingActionMenu fabMenu;
    private int selectedItemId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer);
        navigationView = (NavigationView) findViewById(R.id.activity_main_navigation);
        navigationView.setNavigationItemSelectedListener(this);
        fabMenu = (FloatingActionMenu) findViewById(R.id.activity_main_fab_menu);
        fabMenu.setOnFabMenuItemClickListener(this);
        // The add items: a new task, event or grade
        fabMenu.setMenuItem(new FloatingActionMenu.FabMenuItem(getString(R.string.fab_item_new_task),
                ContextCompat.getDrawable(this, R.drawable.ic_action_done_24dp), 1));
        fabMenu.setMenuItem(new FloatingActionMenu.FabMenuItem(getString(R.string.fab_item_new_event),
                ContextCompat.getDrawable(this, R.drawable.ic_action_calendar_today_24dp), 2));
        fabMenu.setMenuItem(new FloatingActionMenu.FabMenuItem(getString(R.string.fab_item_new_grade),
                ContextCompat.getDrawable(this, R.drawable.ic_action_subject_24dp), 3));

        if (savedInstanceState != null) {
            // The fragment manager restores the page itself
            selectedItemId = savedInstanceState.getInt(STATE_SELECTED_ITEM, -1);
            navigationView.setCheckedItem(selectedItemId);
        } else {
            selectDrawerItem(Preferences.getStartWindowMenuId(this));
            // First start: the welcome screen (WebUntis login or use without it)
            if (!Preferences.isUserInitialized(this)) {
                startActivity(new Intent(this, ActivityWelcome.class));
            }
            // Every 30th start asks for a rating
            if (Preferences.shouldRateApp(this)) {
                AppUtils.showRateAppDialog(this);
            }
        }
        // Sync results reach the pages through onConnectionFinished
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_ITEM, selectedItemId);
    }

    /**
     * The page of a drawer item; an item without a case shows an empty page.
     *
     * @param args arguments for the page (the grades page gets the subject and grade chosen in a
     *             lesson screen), or null
     */
    Fragment createDrawerFragment(int menuItemId, Bundle args) {
        switch (menuItemId) {
            case R.id.menu_drawer_main_fragments_dashboard:
                return DashboardFragment.newInstance();
            case R.id.menu_drawer_main_fragments_timetable:
                return TimetableFragment.newInstance();
            case R.id.menu_drawer_main_fragments_grades:
                return SubjectFragment.newInstance(args);
            case R.id.menu_drawer_main_fragments_tasks:
                return TaskFragment.newInstance();
            case R.id.menu_drawer_main_fragments_calendar:
                return EventFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * Shows the page of a drawer item and marks the item in the drawer.
     */
    public void selectDrawerItem(int menuItemId) {
        showDrawerItem(menuItemId, null);
    }

    private void showDrawerItem(int menuItemId, Bundle args) {
        selectedItemId = menuItemId;
        navigationView.setCheckedItem(menuItemId);

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = createDrawerFragment(menuItemId, args);
        if (fragment != null) {
            manager.beginTransaction().replace(R.id.activity_main_content, fragment).commit();
        } else {
            Fragment current = manager.findFragmentById(R.id.activity_main_content);
            if (current != null) {
                manager.beginTransaction().remove(current).commit();
            }
        }
        fabMenu.collapse();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        selectDrawerItem(item.getItemId());
        return true;
    }

    /**
     * Navigation button of a page's toolbar: opens the drawer.
     */
    @Override
    public void onClick(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        } else if (!(current instanceof DeepNavigationFragment) || !((DeepNavigationFragment) current).navigateToRoot()) {
            super.onBackPressed();
        }
    }

    /**
     * Starts refreshing the synced data of the page shown (the WebUntis sync; the page's
     * getChildArguments tell which part to fetch).
     *
     * @return true while a refresh runs; the pages show it with their refresh spinner
     */
    public boolean startDataRefresh() {
        // Only a term synced from WebUntis has anything to fetch.
        if (!Preferences.isWebuntisTerm(this)) {
            return false;
        }
        Intent sync = new Intent(this, de.brimetia.network.webuntis.ServiceTimetable.class);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
        if (current instanceof ToolbarNavigationFragment && ((ToolbarNavigationFragment) current).getChildArguments() != null) {
            sync.putExtras(((ToolbarNavigationFragment) current).getChildArguments());
        }
        startService(sync);
        EventBus.getDefault().post(new IntValue(237101));
        return true;
    }

    /**
     * The end of a sync run: the pages reload and stop their spinner (237000), or only stop it
     * when the run failed (237100).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionFinished(ConnectivityUtil.ConnectionFinishedEvent event) {
        EventBus.getDefault().post(new IntValue(event.getCode() == 0 ? 237000 : 237100));
    }

    /**
     * Shows the timetable manager sheet for a timetable manager entry (-1 = a new one).
     */
    public void showDialogForEvent(long timetableManagerId) {
        TimetableManagerSheet sheet = TimetableManagerSheet.newInstance(timetableManagerId);
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    /**
     * Adds an item to the floating button's menu, or replaces the item with the same id.
     */
    public void setFabMenuItem(FloatingActionMenu.FabMenuItem item) {
        fabMenu.setMenuItem(item);
    }

    public void expandFabMenu() {
        fabMenu.expand();
    }

    /**
     * A click on an item of the floating button's menu; the timetable's item has id -2.
     */
    @Override
    public void onFabMenuItemClick(FloatingActionMenu.FabMenuItem item) {
        switch (item.getId()) {
            case -2:
                startActivity(new Intent(this, ActivitySubject.class));
                break;
            case 1:
                startActivity(new Intent(this, ActivityTask.class));
                break;
            case 2:
                startActivity(new Intent(this, ActivityEvent.class));
                break;
            case 3:
                startActivity(new Intent(this, ActivityGrade.class));
                break;
            default:
                break;
        }
    }

    /**
     * @param duration     Snackbar.LENGTH_LONG (0), LENGTH_SHORT (-1) or LENGTH_INDEFINITE (-2)
     * @param actionTextRes text of the action button, -1 for none
     */
    public void showSnackbar(int textRes, int duration, int actionTextRes, View.OnClickListener action) {
        showSnackbar(getString(textRes), duration, actionTextRes, action);
    }

    public void showSnackbar(String text, int duration, int actionTextRes, View.OnClickListener action) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main_coordinator), text, duration);
        if (actionTextRes != -1) {
            snackbar.setAction(actionTextRes, action);
        }
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A lesson screen (ActivitySubject, request 2321) answers with the subject and grade the
        // person chose: the grades page shows them.
        if (requestCode == 2321 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            showDrawerItem(R.id.menu_drawer_main_fragments_grades, data.getExtras());
        }
    }
}
