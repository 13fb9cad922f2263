package de.brimetia.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.custom.LessonCellView;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Logger;
import de.brimetia.network.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimetableDaySection extends Fragment implements LoaderManager.LoaderCallbacks<List<Day>>, View.OnClickListener {

    private FrameLayout mainLayout;
    private LinearLayout hourIndicatorLayout;
    private LinearLayout daysLayout;
    private List<Day> entries = new ArrayList<>();

    private Context context;
    private int hourHeight = -1;
    private int dayCount;
    private long date;
    private int contentWidth = -1;

    private int firstHour;
    private int lastHour;

    private boolean markPastTimes;

    /**
     * Returns new instance of {@link TimetableDaySection}.
     *
     * @param startDate   The starting date, from which the arguments will be load.
     * @param hourHeight  Height of one hour.
     * @param dayCount    Number of days, which shall be loaded.
     * @return Fragment
     */
    public static TimetableDaySection newInstance(long startDate, int hourHeight, int dayCount) {
        TimetableDaySection fragment = new TimetableDaySection();
        Bundle args = new Bundle();
        args.putInt("section_hourHeight", hourHeight);
        args.putInt("section_dayCount", dayCount);
        args.putLong("section_date", startDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        date = getArguments().getLong("section_date", -1);
        dayCount = getArguments().getInt("section_dayCount", -7);
        hourHeight = getArguments().getInt("section_hourHeight", Preferences.getTimetableLessonHeightPixels(this.context));

        markPastTimes = Preferences.isTimetableFadePastEvents(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_timetable_section, container, false);
        // Link views
        mainLayout = (FrameLayout) view.findViewById(R.id.fragment_timetable_section_main);
        hourIndicatorLayout = (LinearLayout) view.findViewById(R.id.fragment_timetable_section_hourIndicator);
        daysLayout = (LinearLayout) view.findViewById(R.id.fragment_timetable_section_days);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mainLayout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Get the content width include padding
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (AndroidVersion.isAtLeastJellyBean()) {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (TimetableDaySection.this.isAdded() && contentWidth == -1) {
                        contentWidth = mainLayout.getMeasuredWidth();

                        // Start the database loader
                        getLoaderManager().initLoader((int) date, null, TimetableDaySection.this);
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        Logger.log(context, "FragmentTimetableDaySection.onCreateView", "Instance created: { Date: " + date + ", HourHeight: " + hourHeight + ", OrginDayCount: " + dayCount + "}");
        return view;
    }

    /**
     * Populates the views with all data.
     */
    private void populateViews() {
        if (!isAdded() || contentWidth == -1 || hourIndicatorLayout == null || daysLayout == null || mainLayout == null)
            return;
        // Remove all old entries
        hourIndicatorLayout.removeAllViews();
        daysLayout.removeAllViews();
        mainLayout.removeAllViews();

        // Zero padding on every child
        final int NoPadding = 0;
        final int SmallPadding = AndroidVersion.dpToPx(context, 2);

        // Gets the hour (8:00, 9:00 etc.) to start with
        Calendar clock = Calendar.getInstance();
        clock.set(Calendar.HOUR_OF_DAY, firstHour);
        clock.set(Calendar.MINUTE, 0);
        clock.set(Calendar.SECOND, 0);

        // Gets half of the assumed text size of an hour position view (like 14:00) plus its padding in pixel
        int hourTextSize = (int) ((getResources().getDisplayMetrics().scaledDensity * 11) / 2) + SmallPadding;

        // Adds the views of the ticks and the timings left from the layout (like 8:00, 9:00 etc.)
        for (int i = 0; i <= (lastHour - firstHour); i++) {
            View tick = new View(context);
            tick.setBackgroundColor(((ColorThemedActivity) context).getDividerColorLight());

            FrameLayout.LayoutParams tickLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tickLayoutParams.topMargin = hourHeight * i;

            tick.setLayoutParams(tickLayoutParams);
            mainLayout.addView(tick);

            if (i < (lastHour - firstHour)) {
                // Defines the specified hour heigh
                int hHeight = hourHeight;
                // Check for the first hour and subtracts half of the text size, at least we want to positional them right
                if (i == 0) {
                    hHeight -= hourTextSize;
                }
                // Creates and add the hour text view to the layout
                TextView time = new TextView(context);
                time.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.timetableHourIndicatorWidth), hHeight));
                time.setMaxLines(1);
                time.setText(DateFormat.getTimeFormat(context).format(clock.getTime()));
                time.setGravity(Gravity.CENTER_HORIZONTAL);
                time.setPadding(SmallPadding, SmallPadding, SmallPadding, SmallPadding);

                if (context instanceof ColorThemedActivity)
                    time.setTextColor(((ColorThemedActivity) context).getTextColor());

                time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                hourIndicatorLayout.addView(time);
            }

            // Adds one hour to the calendar
            clock.add(Calendar.HOUR_OF_DAY, 1);
        }

        // Adds the guide to the days header
        {
            View tick = new View(context);
            FrameLayout.LayoutParams tickLayoutParams = new FrameLayout.LayoutParams(1, AndroidVersion.dpToPx(context, 40));
            tickLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.timetableHourIndicatorWidth);

            tick.setLayoutParams(tickLayoutParams);
            if (context instanceof ColorThemedActivity)
                tick.setBackgroundColor(((ColorThemedActivity) context).getDividerColor());
            daysLayout.addView(tick);
        }

        // Gets the state of the settings
        boolean disableShortening = Preferences.isPreferLongName(context);
        int normalColor = Preferences.getEffectiveNormalColor(context);

        // Iterates through all day slot
        for (int dayIndex = 0; dayIndex < entries.size(); dayIndex++) {
            // Resize the day (width) if there are days which contain no entries
            final int dayWidth = contentWidth / entries.size();
            final int dayMarginLeft = dayIndex * dayWidth;

            {
                // Add the guide to the content view
                View tick = new View(context);
                tick.setBackgroundColor(((ColorThemedActivity) context).getDividerColorLight());

                FrameLayout.LayoutParams tickLayoutParams = new FrameLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                tickLayoutParams.leftMargin = dayMarginLeft + dayWidth;

                tick.setLayoutParams(tickLayoutParams);
                mainLayout.addView(tick);
            }

            // Defines the current day
            Day day = entries.get(dayIndex);

            {
                // Adds the guide to the day content
                TextView dateView = new TextView(context);
                dateView.setLayoutParams(new ViewGroup.LayoutParams(dayWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd.", Locale.getDefault());

                // Initialize our date format and calendar objects and parse the date to text
                dateView.setText(dateFormat.format(CalendarUtils.toCalendar(day.getDate()).getTime()));

                dateView.setGravity(Gravity.CENTER);
                dateView.setMaxLines(1);
                dateView.setPadding(SmallPadding, SmallPadding, SmallPadding, SmallPadding);

                if (context instanceof ColorThemedActivity)
                    dateView.setTextColor(((ColorThemedActivity) context).getTextColor());

                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                daysLayout.addView(dateView);
            }

            for (int i = 0; i < day.size(); ) {
                int foldCount = 1;

                SchoolEntry lesson = day.getLesson(i);

                // Add at least a single
                int stack = 1;

                // Check the entries is not at the end of the list
                if (i + 1 < day.size()) {
                    SchoolEntry rightLesson = day.getLesson(i + 1);
                    for (int pos = i; (rightLesson != null && lesson.getEndTime() > rightLesson.getStartTime()); pos++) {
                        // Increases the fold counter
                        if (rightLesson.overlaps(day.getLesson(pos))) foldCount++;
                        else stack++;

                        // Uses the entry from right to check whether the end value is greater than the current start
                        if ((pos + 2) < day.size())
                            rightLesson = day.getLesson(pos + 2);
                        else rightLesson = null;
                    }
                }

                // Gets the height of the lesson, view the cell
                int cellHeight = CalendarUtils.getMinutesBetween(lesson.getStartTime(), lesson.getEndTime()) * hourHeight / 60;
                FrameLayout.LayoutParams lesLayoutParams = new FrameLayout.LayoutParams(dayWidth, cellHeight);
                // Set the left margin
                lesLayoutParams.leftMargin = dayIndex + dayMarginLeft;
                lesLayoutParams.rightMargin = NoPadding;

                // Set the top spacing relative to the first hour
                int topOffset = CalendarUtils.getMinutesBetween(firstHour * 100, lesson.getStartTime()) * hourHeight / 60;
                lesLayoutParams.topMargin = topOffset;

                if (foldCount == 1) {
                    mainLayout.addView(createLessonView(lesson, false, normalColor, disableShortening, lesLayoutParams));
                } else {
                    LinearLayout vll = new LinearLayout(context);
                    vll.setOrientation(LinearLayout.VERTICAL);
                    vll.setLayoutParams(lesLayoutParams);

                    LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                    if (foldCount >= 2) {
                        // Adds the leftside entry
                        vll.addView(createLessonView(lesson, true, normalColor, disableShortening, vParams));
                        // Adds the rightside entry
                        LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        vll.addView(createLessonView(day.getLesson(i + 1), true, normalColor, disableShortening, rParams));
                        vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    }

                    if (foldCount == 3) {
                        vll.addView(createLessonView(day.getLesson(i + 2), true, normalColor, disableShortening, vParams));
                    }

                    if (foldCount > 3) {
                        SchoolEntry entry = SchoolEntry.create(lesson.getId(), "+" + (foldCount - 2), lesson.getTrueDate() != -1 ? lesson.getTrueDate() : lesson.getDate());
                        vll.addView(createLessonView(entry, true, normalColor, disableShortening, vParams));
                    }

                    mainLayout.addView(vll);
                }

                i = i + foldCount;
            }
        }
    }

    /**
     * @param dt               The date.
     * @param endTime          The end time.
     * @return Returns true if the time is in the past. Otherwise false.
     */
    private boolean isInPast(long dt, int endTime) {
        return (markPastTimes && CalendarUtils.getTimeMillis(String.valueOf(dt), endTime) < System.currentTimeMillis());
    }

    /**
     * Creates an lesson view.
     *
     * @param lesson           The lesson to associate with the view.
     * @param smallText        True if the small text shall be used.
     * @param color            The cell color passed to LessonCellView.bind.
     * @param optNoShortening  If true, no text shortening is used.
     * @param params           The layout params.
     * @return Returns the view.
     */
    private LessonCellView createLessonView(SchoolEntry lesson, boolean smallText, int color, boolean optNoShortening, ViewGroup.LayoutParams params) {
        long exceptDate = lesson.getTrueDate();
        if (exceptDate == -1) {
            exceptDate = lesson.getDate();
        }
        LessonCellView cell = new LessonCellView(context, params);
        cell.bind(lesson, exceptDate, smallText, color, isInPast(exceptDate, lesson.getEndTime()), optNoShortening);
        cell.setOnClickListener(this);
        return cell;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof LessonCellView) {
            LessonCellView cell = (LessonCellView) v;

            View fab = ((Activity) context).findViewById(R.id.activity_main_fab);

            // Creates the intent, which starts the activity
            Intent intent = ActivitySubject.newPeriodIntent(context, cell.getSubjectPeriodId(), cell.getDate());

            // Starts the subject activity with transition animation if the fab do exist; otherwise, start the activity without transition
            if (fab == null) {
                startActivity(intent);
            } else {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, fab, getString(R.string.fab_transition));
                ActivityCompat.startActivityForResult((Activity) context, intent, 2321, options.toBundle());
            }
        }
    }

    @Override
    public Loader<List<Day>> onCreateLoader(int id, Bundle args) {
        return new TimetableDaySection.TimetableDayLoader(context, date, dayCount);
    }

    @Override
    public void onLoadFinished(Loader<List<Day>> loader, List<Day> data) {
        entries = data;

        // Reset the hour range
        firstHour = 23;
        lastHour = 0;

        for (Day day : entries) {
            for (SchoolEntry periodEntry : day.getLessons()) {
                // Compute the first hour by finding the minimum value
                firstHour = Math.min(firstHour, periodEntry.getStartTime() / 100);
                // Compute the last hour by finding the maximum value
                lastHour = Math.max(lastHour, periodEntry.getEndTime() / 100);
            }
        }

        if (firstHour > lastHour) {
            firstHour = 7;
            lastHour = 15;
        }

        // The minimum hours should be 8
        if ((lastHour - firstHour) < 8) {
            lastHour += (8 - (lastHour - firstHour));
        }

        // The last hour top position should be the end of the last hour
        lastHour++;
        Logger.log(context, "FragmentTimetableDaySection.onLoadFinished", "Instance: { Date: " + date + ", FirstHour: " + firstHour + ", LastHour: " + lastHour + "}");
        populateViews();
    }

    @Override
    public void onLoaderReset(Loader<List<Day>> loader) {

    }

    public static class TimetableDayLoader extends AsyncTaskLoader<List<Day>> {

        private List<Day> loadedEntries;
        private Context context;
        private long date;
        private int dayCount;

        TimetableDayLoader(Context context, long date, int dayCount) {
            super(context);

            this.context = context;
            this.date = date;
            this.dayCount = dayCount;
        }

        @Override
        protected void onStartLoading() {
            // Deliver any previously loaded data immediately if available.
            if (loadedEntries != null) {
                cacheAndDeliver(loadedEntries);
            }

            // Load again if the content changed or nothing has been loaded yet
            if (takeContentChanged() || loadedEntries == null) {
                forceLoad();
            }
        }

        public List<Day> loadDays() {
            final List<Day> days = new ArrayList<>();
            final Calendar cal = CalendarUtils.toCalendar(date);
            final DatabaseTimetable database = new DatabaseTimetable(context);

            database.openCurrentTerm(true);

            // Load all lessons from the database
            for (int i = 0; i < (dayCount < 0 ? dayCount * -1 : dayCount); i++) {
                long dt = Long.parseLong(CalendarUtils.getDateKeyFormat().format(cal.getTime()));
                Day day = database.getDaySubjects(dt);
                final StringBuilder builder = new StringBuilder();
                for (SchoolEntry entry : day.getLessons())
                    builder.append(entry.describe());
                Logger.log(context, "FragmentTimetableDaySection.loadInBackground", "Instance: { Date: " + date + ", LoadDate: " + dt + ", Result: " + builder.toString() + " }");
                days.add(day);
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
            database.close();

            if (dayCount < 0) {
                // Remove empty days, but on minimum 5 days
                while (days.get(days.size() - 1).size() == 0 && days.size() > 5) {
                    days.remove(days.size() - 1);
                    // Update the size of the calendar so it doesn't load days which won't be displayed
                    dayCount++;
                }
            }

            return days;
        }

        @Override
        public List<Day> loadInBackground() {
            return loadDays();
        }

        @Override
        public void deliverResult(List<Day> data) {
            cacheAndDeliver(data);
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        public void cacheAndDeliver(List<Day> data) {
            if (!isReset()) {
                loadedEntries = data;
                super.deliverResult(loadedEntries);
            }
        }

        @Override
        protected void onReset() {
            // Ensure the loader has been stopped.
            onStopLoading();

            loadedEntries = null;
        }
    }
}
