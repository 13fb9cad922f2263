/*
 * Shows the timetable as a ViewPager of 200 pages centred on page 100. Each page is a
 * TimetableDaySection covering 3, 5 or 7 days, or a week in the -7 mode, offset from the calendar
 * returned by CalendarUtils.createWeekCalendar. refreshPages copies the lesson height and day mode
 * from Preferences into fields that dateForPage and the nested pager adapter read. When the day
 * count changes, it keeps the visible date close to where it was. Toolbar menu choices and
 * EventBus messages carrying 238000, 238100 or 237000 lead to refreshPages, and the toolbar
 * subtitle shows the month of the current page.
 */
package de.brimetia.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.brimetia.network.model.IntValue;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.view.fab.FloatingActionMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimetableFragment extends ToolbarNavigationFragment {

    private ColorThemedActivity host;
    /**
     * Pixel height per lesson hour, handed to each page as it is created.
     */
    private int hourHeight;
    /**
     * Page 100 sits at offset zero from the start calendar; 200 pages leave 100 steps in either
     * direction.
     */
    private int pageCount = 200;
    /**
     * -1 until the first refreshPages; after that it holds the stored day mode: 3, 5, 7 or -7.
     */
    private int dayCount = -1;
    private ViewPager pager;

    public static TimetableFragment newInstance() {
        return new TimetableFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_item_timetable;
    }

    @Override
    public boolean isShowingSubpage() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ColorThemedActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timetable, container, false);
        setupToolbar(root.findViewById(R.id.fragment_timetable_toolbar), R.menu.fragment_timetable);
        pager = (ViewPager) root.findViewById(R.id.fragment_timetable_pager);
        // Leaves a one-pixel gap between pages, painted in the light divider color.
        pager.setPageMargin(1);
        pager.setPageMarginDrawable(new ColorDrawable(host.getDividerColorLight()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the subtitle on the month of the page that was settled on.
                setToolbarSubtitle(pager.getAdapter().getPageTitle(i).toString());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Called directly because the EventBus registration comes after it. The pager exists by
        // now, so the first adapter is built and the FAB item is set.
        onTimetableItemsChanged(new IntValue(238100));
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    void tintMenu(Menu menu) {
        super.tintMenu(menu);
        ConnectivityUtil.bindRefreshItem(host, menu.findItem(R.id.menu_timetable_refresh));

        MenuItem item = menu.findItem(R.id.menu_timetable_goToToday);

        if (item != null) {
            // The go-to-today icon is drawn in the toolbar icon color; if no drawable comes back,
            // the menu's own icon stays.
            Drawable drawable = CalendarUtils.createTodayIcon(host, getToolbarIconColor());
            if (drawable != null)
                item.setIcon(drawable);
        }

        item = menu.findItem(R.id.menu_timetable_manager);

        // Hidden here, but its selection is still handled in onMenuItemSelected.
        if (item != null)
            item.setVisible(false);

        // -7 is the "smart" day mode
        switch (Preferences.getTimetableDayViewMode(host)) {
            // Modes other than 3, 5, 7 and -7 leave no day item checked.
            case 3:
                item = menu.findItem(R.id.menu_timetable_day_three);
                if (item != null)
                    item.setChecked(true);
                break;
            case 5:
                item = menu.findItem(R.id.menu_timetable_day_five);
                if (item != null)
                    item.setChecked(true);
                break;
            case 7:
                item = menu.findItem(R.id.menu_timetable_day_seven);
                if (item != null)
                    item.setChecked(true);
                break;
            case -7:
                item = menu.findItem(R.id.menu_timetable_day_smart);
                if (item != null)
                    item.setChecked(true);
                break;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_timetable_goToToday:
                // Jumps back to the page at offset zero.
                if (pager != null)
                    pager.setCurrentItem(pageCount / 2);
                return true;
            case R.id.menu_timetable_refresh:
                // Refresh and manager actions only act when the host is ActivityMain; on other
                // hosts the selection is consumed without effect.
                if (host instanceof ActivityMain) {
                    ((ActivityMain) host).startDataRefresh();
                }
                return true;
            case R.id.menu_timetable_day_three:
            case R.id.menu_timetable_day_five:
            case R.id.menu_timetable_day_seven:
            case R.id.menu_timetable_day_smart:
                item.setChecked(true);
                changeDayMode(item.getItemId());
                return true;
            case R.id.menu_timetable_manager:
                if (host instanceof ActivityMain) {
                    ((ActivityMain) host).showDialogForEvent(-1L);
                }
                return true;
            case R.id.menu_timetable_advanced:
                Intent intent = new Intent(host, ActivityPreference.class);
                intent.putExtra(ActivityPreference.EXTRA_POSITION, 4);
                startActivity(intent);
                return true;
        }
        return false;
    }

    /**
     * Stores the chosen day mode, then rebuilds the pages, which also converts the current page to
     * the new day count.
     */
    private void changeDayMode(int menuId) {
        switch (menuId) {
            case R.id.menu_timetable_day_three:
                Preferences.setTimetableDayViewMode(host, 3);
                break;
            case R.id.menu_timetable_day_five:
                Preferences.setTimetableDayViewMode(host, 5);
                break;
            case R.id.menu_timetable_day_seven:
                Preferences.setTimetableDayViewMode(host, 7);
                break;
            case R.id.menu_timetable_day_smart:
                Preferences.setTimetableDayViewMode(host, -7);
                break;
        }
        refreshPages();
    }

    /**
     * Delivered on the main thread because it touches the pager and the toolbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimetableItemsChanged(IntValue value) {
        // Any other value is ignored.
        switch (value.getValue()) {
            case 238000:
            case 238100:
                if (host instanceof ActivityMain) {
                    ((ActivityMain) host).setFabMenuItem(new FloatingActionMenu.FabMenuItem(getString(R.string.label_timetable), ContextCompat.getDrawable(host, R.drawable.ic_action_create_24dp), -2));
                }
                // fall through
            case 237000:
                refreshPages();
                break;
        }
    }

    @Override
    public Bundle getChildArguments() {
        // The current page date only exists while the timetable adapter is installed; otherwise
        // the parent's arguments are returned.
        if (pager != null && pager.getAdapter() != null && pager.getAdapter() instanceof TimetablePagerAdapter) {
            Calendar calendar = dateForPage(pager.getCurrentItem());
            // Calendar.MONTH is zero-based and is passed on as is.
            return TimetableSyncService.buildSyncExtras(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            return super.getChildArguments();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void refreshPages() {
        if (pager != null) {
            // Both values are copied into fields before the adapter is touched, because getItem
            // reads them when pages are created.
            hourHeight = Preferences.getTimetableLessonHeightPixels(host);
            int oldDayCount = dayCount;
            dayCount = Preferences.getTimetableDayViewMode(host);

            // day stays -1 when no timetable adapter exists yet, which sends the pager to page
            // 100.
            int day = -1;
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter instanceof TimetablePagerAdapter) {
                day = pager.getCurrentItem();
                adapter.notifyDataSetChanged();
            } else {
                adapter = new TimetablePagerAdapter(getChildFragmentManager());
            }

            // Setting an adapter, even the same instance again, makes ViewPager destroy and
            // recreate its pages and reset the current item to 0. Every branch below sets a
            // position, and the new pages pick up the new height and day count.
            pager.setAdapter(adapter);
            if (day == -1) {
                pager.setCurrentItem(pageCount / 2);
            } else if (dayCount == oldDayCount) {
                pager.setCurrentItem(day);
            } else {
                // keep roughly the same date when the number of days per page changes
                int position = (int) ((((double) (day - pageCount / 2) * Math.abs(oldDayCount) / Math.abs(dayCount))));
                pager.setCurrentItem(position + pageCount / 2);
            }
            setToolbarSubtitle(pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        }
    }

    private Calendar dateForPage(int page) {
        // Week modes move by whole weeks; other modes move page steps times dayCount days. For
        // example, page 103 in 3-day mode lands 9 days after the start calendar.
        Calendar calendar = CalendarUtils.createWeekCalendar(host);
        if (dayCount == -7 || dayCount == 7)
            calendar.add(Calendar.WEEK_OF_YEAR, page - pageCount / 2);
        else
            calendar.add(Calendar.DAY_OF_YEAR, (page - pageCount / 2) * dayCount);
        return calendar;
    }

    /**
     * Inner class, so it reads pageCount, hourHeight and dayCount from the fragment each time it
     * is called.
     */
    public class TimetablePagerAdapter extends FragmentStatePagerAdapter {

        TimetablePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the page's date to the section as a long, made by parsing the date key
            // format's output.
            return TimetableDaySection.newInstance(Long.parseLong(CalendarUtils.getDateKeyFormat().format(dateForPage(position).getTime())), hourHeight, dayCount);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Calendar calendar = dateForPage(position);
            String format;
            // The year is added only for pages outside the current year; month names follow the
            // default locale.
            if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
                format = "MMMM";
            else
                format = "MMMM yyyy";
            return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
        }
    }
}
