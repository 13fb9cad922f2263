/*
 * Builds a dashboard list of today's, tomorrow's and upcoming timetable days, tasks and events.
 * The data is read once from the school and timetable databases and the device calendar when the
 * adapter is constructed. The flat items list mixes header strings, an Integer tutorial step, Day
 * timetables, single Homework or Lesson entries, grouped EntryList summaries and a null
 * placeholder. getItemViewType maps each kind to a view type code, onCreateViewHolder inflates
 * the matching holder for that code, and onBindViewHolder binds it. removeItem, insertItem and the
 * tutorial and summary holders edit items in place, keeping each header paired with a non-empty
 * section, while clicks go to the optional ScheduleListener given through setListener.
 */
package de.brimetia.network.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brimetia.network.ColorThemedActivity;
import de.brimetia.network.R;
import de.brimetia.network.custom.ListDividerDecoration;
import de.brimetia.network.listener.ScheduleListener;
import de.brimetia.network.model.Day;
import de.brimetia.network.model.EntryList;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Lesson;
import de.brimetia.network.model.ScheduleEntry;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.model.Task;
import de.brimetia.network.model.TimeRange;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.ThemeColors;
import de.brimetia.network.view.PeriodView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DashboardAdapter extends RecyclerView.Adapter {
    /**
     * Holds the rows in display order; each entry's runtime class decides its view type in
     * getItemViewType, so only the kinds tested there belong in it.
     */
    private List<Object> items = new ArrayList<>();
    private Activity activity;
    /**
     * May be null; every call on it is guarded, and holders read this field at click time, so a
     * listener set after binding still receives clicks.
     */
    private ScheduleListener listener;

    /**
     * Fills items with up to three sections, each a header string followed by its sorted entries,
     * and leaves a section out when it has nothing to show. Both databases stay open only while
     * the constructor reads them.
     */
    public DashboardAdapter(Activity context) {
        this.activity = context;

        Calendar current = Calendar.getInstance();
        // future becomes the last millisecond of today: midnight at the start of today, plus one
        // day, minus one millisecond, e.g. 23:59:59.999 of the current date. Each later section
        // moves current to future + 1 and pushes future on by whole days.
        Calendar future = new GregorianCalendar(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        future.set(Calendar.MILLISECOND, 0);
        future.add(Calendar.DAY_OF_YEAR, 1);
        future.add(Calendar.MILLISECOND, -1);

        // Both stores are opened before any query and closed once all three sections are read.
        DatabaseTimetable databaseTimetable = new DatabaseTimetable(activity);
        SchoolDatabase database = new SchoolDatabase(activity);
        database.openReadable(true);
        databaseTimetable.openCurrentTerm(true);

        // Today
        List<Object> todayItems = new ArrayList<>();
        // Set when today or tomorrow gets a Day card; while it stays false, the upcoming section
        // adds the next day with lessons instead.
        boolean hadLessonToday = false;
        Day today = databaseTimetable.getDaySubjects(CalendarUtils.getDateKey(current.getTimeInMillis()));
        // Today's timetable is shown only if it has lessons and CalendarUtils.getCurrentTime() is
        // still below getLastEndTime() of that day, so the card drops off once that value is passed.
        if (today.size() > 0 && CalendarUtils.getCurrentTime() < today.getLastEndTime()) {
            todayItems.add(today);
            hadLessonToday = true;
        }

        // Tasks use -1 as the lower bound, while both kinds of events start at the current moment;
        // all of them end at the last millisecond of today.
        todayItems.addAll(collectItems(database.getTasksInRange(-1, future.getTimeInMillis()),
                database.getEventsInRange(current.getTimeInMillis(), future.getTimeInMillis(), true),
                CalendarUtils.getCalendarEvents(activity, current.getTimeInMillis(), future.getTimeInMillis())
        ));

        sortItems(todayItems);
        // The tutorial step is inserted after sorting, so it always sits at the top of today's
        // section; its Integer value is what getItemViewType turns into view type -2. Steps above
        // 3 are never added.
        if (Preferences.getDashboardTutorial(activity) <= 3)
            todayItems.add(0, Preferences.getDashboardTutorial(activity));

        // Because the tutorial step counts as an entry, the today header appears while the
        // tutorial runs even when nothing else is due.
        if (todayItems.size() > 0) {
            items.add(resolveString(R.string.dashboard_category_title_today));
            items.addAll(todayItems);
        }

        // Tomorrow
        current.setTimeInMillis(future.getTimeInMillis() + 1);
        // current now holds the midnight that starts tomorrow, and future moves to the last
        // millisecond of tomorrow.
        future.add(Calendar.DAY_OF_YEAR, 1);

        List<Object> tomorrowItems = new ArrayList<>();
        Day tomorrow = databaseTimetable.getDaySubjects(CalendarUtils.getDateKey(current.getTimeInMillis()));
        // Unlike today's card, tomorrow's timetable has no time check: any Day with lessons is
        // added, and it also sets hadLessonToday.
        if (tomorrow.size() > 0) {
            tomorrowItems.add(tomorrow);
            hadLessonToday = true;
        }

        // Events here are queried with false as the last flag, whereas today's query passes true.
        tomorrowItems.addAll(collectItems(database.getTasksInRange(current.getTimeInMillis(), future.getTimeInMillis()),
                database.getEventsInRange(current.getTimeInMillis(), future.getTimeInMillis(), false),
                CalendarUtils.getCalendarEvents(activity, current.getTimeInMillis(), future.getTimeInMillis())
        ));

        sortItems(tomorrowItems);
        if (tomorrowItems.size() > 0) {
            items.add(resolveString(R.string.dashboard_category_title_tomorrow));
            items.addAll(tomorrowItems);
        }

        // Upcoming
        current.setTimeInMillis(future.getTimeInMillis() + 1);
        // The upcoming window starts the day after tomorrow and spans as many days as the
        // preference gives; for a value of 7 it covers days 2 through 8, counting today as day 0.
        future.add(Calendar.DAY_OF_YEAR, Preferences.getDeviceCalendarDashboardAhead(activity));

        // Tasks have -1 as their upper bound, so only the two event queries are limited by the
        // window.
        List<Object> upcomingItems = collectItems(database.getTasksInRange(current.getTimeInMillis(), -1),
                database.getEventsInRange(current.getTimeInMillis(), future.getTimeInMillis(), false),
                CalendarUtils.getCalendarEvents(activity, current.getTimeInMillis(), future.getTimeInMillis())
        );

        // Without a timetable for today or tomorrow, show the next day that has lessons
        if (!hadLessonToday) {
            // getNextLesson(-1) supplies the next lesson's range, and the date of its start picks
            // the Day to show; nothing is added when it returns null.
            TimeRange range = databaseTimetable.getNextLesson(-1);
            if (range != null) {
                Day day = databaseTimetable.getDaySubjects(CalendarUtils.toDateNumber(range.getStart()));
                upcomingItems.add(day);
            }
        }

        sortItems(upcomingItems);
        if (upcomingItems.size() > 0) {
            items.add(resolveString(R.string.dashboard_category_title_upcoming));
            items.addAll(upcomingItems);
        }

        database.close();
        databaseTimetable.close();
        // With no section at all, a "now" header and a null row are added; getItemViewType maps
        // null to view type -1, which shows the empty card with its refresh button.
        if (items.size() == 0) {
            items.add(resolveString(R.string.dashboard_category_title_now));
            items.add(null);
        }
    }

    /**
     * Groups a section's entries so each kind takes few rows. The passed lists are changed:
     * ownEvents is emptied when the device calendar preference is off and is then appended to
     * events. Tasks whose hasMultipleTasks() is true stay single rows, and the rest are folded
     * into one EntryList when there are two or more. For example tasks A (multiple), B and C give
     * A followed by EntryList(B, C), and three events give one EntryList.
     */
    private List<Object> collectItems(List<Homework> tasks, List<Lesson> events, List<Lesson> ownEvents) {
        List<Object> items = new ArrayList<>();
        if (!Preferences.isDeviceCalendarDashboard(activity))
            ownEvents.clear();
        events.addAll(ownEvents);
        // A lone task is kept as it is, whether or not it has multiple tasks.
        if (tasks.size() == 1)
            items.add(tasks.get(0));
        if (tasks.size() > 1) {
            List<Homework> plainTasks = new ArrayList<>();
            for (Homework task : tasks) {
                if (task.hasMultipleTasks())
                    items.add(task);
                else plainTasks.add(task);
            }
            // When only one task without multiple tasks remains, it stays a plain Homework row
            // instead of a one-entry list.
            if (plainTasks.size() > 0) {
                if (plainTasks.size() == 1)
                    items.add(plainTasks.get(0));
                else items.add(EntryList.fromHomework(plainTasks));
            }
        }
        if (events.size() == 1)
            items.add(events.get(0));
        if (events.size() > 1)
            items.add(EntryList.fromLessons(events));
        return items;
    }

    /**
     * Orders rows by a date key. ScheduleEntry and EntryList use their date divided by 1000, a Day
     * uses CalendarUtils.toMillis of its date divided by 1000, and any other row (header string,
     * tutorial Integer, null) gets -1. Collections.sort is stable, so rows with equal keys keep
     * their order.
     */
    private void sortItems(List<Object> items) {
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // The checks run in the order ScheduleEntry, EntryList, Day, and each later match
                // replaces the earlier value, so a Day key wins over the others.
                int entryKey1 = o1 instanceof ScheduleEntry ? (int) (((ScheduleEntry) o1).getDate() / 1000) : -1;
                int listKey1 = o1 instanceof EntryList ? (int) (((EntryList) o1).getFirstDate() / 1000) : entryKey1;
                int key1 = o1 instanceof Day ? (int) (CalendarUtils.toMillis(((Day) o1).getDate()) / 1000) : listKey1;

                int entryKey2 = o2 instanceof ScheduleEntry ? (int) (((ScheduleEntry) o2).getDate() / 1000) : -1;
                int listKey2 = o2 instanceof EntryList ? (int) (((EntryList) o2).getFirstDate() / 1000) : entryKey2;
                int key2 = o2 instanceof Day ? (int) (CalendarUtils.toMillis(((Day) o2).getDate()) / 1000) : listKey2;

                // The result is the plain difference of the two int keys.
                return key1 - key2;
            }
        });
    }

    public void setListener(ScheduleListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case -2:
                View tutorialView = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_tutorial, viewGroup, false);
                holder = new TutorialViewHolder(tutorialView);
                break;
            case -1:
                View empty = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_empty, viewGroup, false);
                holder = new EmptyViewHolder(empty);
                break;
            case 0:
                View title = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_title, viewGroup, false);
                holder = new TitleViewHolder(title);
                break;
            case 1:
                View timetable = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_timetable, viewGroup, false);
                holder = new TimetableViewHolder(timetable);
                break;
            case 2:
                View task = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_base_item, viewGroup, false);
                holder = new HomeworkViewHolder(task);
                break;
            case 3:
                View event = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_base_item, viewGroup, false);
                holder = new EventViewHolder(event);
                break;
            case 4:
                View note = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_note_item, viewGroup, false);
                holder = new NoteViewHolder(note);
                break;
            case 5:
                View daySummary = LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_summary, viewGroup, false);
                holder = new SummaryViewHolder(daySummary);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        switch (getItemViewType(position)) {
            case -2:
                ((TutorialViewHolder) holder).showStep((Integer) item);
                break;
            case -1:
                ((EmptyViewHolder) holder).refresh();
                break;
            case 0:
                ((TitleViewHolder) holder).bindTitle(item.toString());
                break;
            case 1:
                ((TimetableViewHolder) holder).bindDay((Day) items.get(position));
                break;
            case 2:
                ((HomeworkViewHolder) holder).bindItem((Homework) item);
                break;
            case 3:
                ((EventViewHolder) holder).bindItem((Lesson) item);
                break;
            case 4:
                ((NoteViewHolder) holder).bindTask((Homework) item);
                break;
            case 5:
                ((SummaryViewHolder) holder).bindSummary((EntryList) items.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        return item instanceof Integer ? -2 : item instanceof String ? 0 :
                item instanceof Day ? 1 :
                        item instanceof Homework ? ((Homework) item).hasMultipleTasks() ? 4 : 2 :
                                item instanceof Lesson ? 3 :
                                        item instanceof EntryList ? 5 : -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Removes the row at index and, when that leaves a header with no rows under it, removes the
     * header too and returns its text; otherwise it returns null. The returned text fits
     * insertItem's header argument: with the same index, insertItem puts the header back at index
     * - 1 and the item at index.
     */
    public String removeItem(int index) {
        items.remove(index);
        String removedHeader = null;
        // Drop the category header as well when its section became empty
        if (index - 1 >= 0 && index - 1 < items.size() && items.get(index - 1) instanceof String
                && (index >= items.size() || items.get(index) instanceof String)) {
            removedHeader = ((String) items.remove(index - 1));
            // If that was the last section, the constructor's empty-state pair is restored so the
            // list never stays blank.
            if (items.size() == 0) {
                items.add(resolveString(R.string.dashboard_category_title_now));
                items.add(null);
                notifyDataSetChanged();
            } else notifyItemRangeRemoved(index - 1, 2);
        } else {
            notifyItemRemoved(index);
        }
        return removedHeader;
    }

    /**
     * Puts item at index, first trying to merge it into the row already there. A Homework without
     * multiple tasks joins an EntryList that starts with homework or another such Homework; a
     * Lesson joins an EntryList that does not start with homework or another Lesson. A merge
     * replaces that row with a new EntryList and returns early, so header is ignored then. Without
     * a merge, header, when given, goes to index - 1 and item to index.
     */
    public void insertItem(int index, Object item, String header) {
        // The empty-state pair that removeItem added for the last row gives way to the item
        if (items.size() == 2 && items.get(1) == null) {
            items.clear();
            notifyDataSetChanged();
        }
        // Merge into a neighbouring entry of the same kind when possible
        if (index < items.size() && ((item instanceof Homework && !((Homework) item).hasMultipleTasks()) || item instanceof Lesson)) {
            Object itemAtPosition = items.get(index);
            if (item instanceof Homework) {
                if (itemAtPosition instanceof EntryList && ((EntryList) itemAtPosition).startsWithHomework()) {
                    // The old list's entries are extended and wrapped in a fresh EntryList, so the
                    // old list object no longer appears in items.
                    List<ScheduleEntry> entries = ((EntryList) items.remove(index)).getEntries();
                    entries.add((Homework) item);
                    items.add(index, new EntryList(entries));
                    notifyItemChanged(index);
                    return;
                } else if (itemAtPosition instanceof Homework && !((Homework) itemAtPosition).hasMultipleTasks()) {
                    List<ScheduleEntry> entries = new ArrayList<>();
                    entries.add((Homework) items.remove(index));
                    entries.add((Homework) item);
                    items.add(index, new EntryList(entries));
                    notifyItemChanged(index);
                    return;
                }
            } else {
                if (itemAtPosition instanceof EntryList && !((EntryList) itemAtPosition).startsWithHomework()) {
                    List<ScheduleEntry> entries = ((EntryList) items.remove(index)).getEntries();
                    entries.add((Lesson) item);
                    items.add(index, new EntryList(entries));
                    notifyItemChanged(index);
                    return;
                } else if (itemAtPosition instanceof Lesson) {
                    List<ScheduleEntry> entries = new ArrayList<>();
                    entries.add((Lesson) items.remove(index));
                    entries.add((Lesson) item);
                    items.add(index, new EntryList(entries));
                    notifyItemChanged(index);
                    return;
                }
            }
        }
        if (header != null) {
            // Inserting the header first shifts the old row at index - 1 forward, so item lands
            // directly under it; for index 3 the header goes to 2 and the item to 3.
            items.add(index - 1, header);
            items.add(index, item);
            notifyItemRangeInserted(index - 1, 2);
        } else {
            items.add(index, item);
            notifyItemInserted(index);
        }
    }

    /**
     * Falls back to an empty string when there is no activity.
     */
    private String resolveString(int resId) {
        return activity != null ? activity.getString(resId) : "";
    }

    /**
     * Used by the expand and collapse animations to scale their duration by screen density.
     */
    private Resources getResources() {
        return activity.getResources();
    }

    /**
     * Base for dashboard cards: it registers itself as click listener for the whole card and, when
     * getContentId() names a LinearLayout in the card, animates that layout open and closed on
     * each click. With the default id -1, findViewById returns null and clicks do nothing here.
     * Only TimetableViewHolder supplies an id, and subclasses that override onClick replace this
     * behaviour.
     */
    public abstract class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout collapsible;

        private CardViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            collapsible = (LinearLayout) itemView.findViewById(getContentId());
        }

        @Override
        public void onClick(View v) {
            // Opening measures the content to learn its full height, starts it at height 0 and
            // grows it in step with the interpolated time; a 300 px panel is 150 px tall halfway
            // through. On the last frame the height becomes WRAP_CONTENT, so later content changes
            // still resize it.
            if (collapsible != null) {
                if (collapsible.getVisibility() == View.GONE) {
                    collapsible.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final int height = collapsible.getMeasuredHeight();
                    collapsible.getLayoutParams().height = 0;
                    collapsible.setVisibility(View.VISIBLE);
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            collapsible.getLayoutParams().height = interpolatedTime == 1
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : (int) (height * interpolatedTime);
                            collapsible.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    // The duration in milliseconds is height divided by screen density, so a 300
                    // px panel at density 2 takes 150 ms, the same speed per density-independent
                    // pixel on every screen.
                    animation.setDuration((int) (height / getResources().getDisplayMetrics().density));
                    collapsible.startAnimation(animation);
                } else {
                    // Closing starts from the last measured height and shrinks it linearly. On the
                    // last frame the panel is hidden with GONE instead of being set to 0, and the
                    // next opening resets the height to 0 anyway.
                    final int height = collapsible.getMeasuredHeight();
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            if (interpolatedTime == 1) {
                                collapsible.setVisibility(View.GONE);
                            } else {
                                collapsible.getLayoutParams().height = height - (int) (height * interpolatedTime);
                                collapsible.requestLayout();
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    animation.setDuration((int) (height / getResources().getDisplayMetrics().density));
                    collapsible.startAnimation(animation);
                }
            }
        }

        /**
         * The remaining members describe the bound row; the defaults are key 0, latest task id -1,
         * not swipeable and no collapsible content id.
         */
        public abstract int getViewType();

        public abstract Object getItem();

        public long getItemKey() {
            return 0;
        }

        public long getLatestTaskId() {
            return -1;
        }

        public boolean isSwipeable() {
            return false;
        }

        public int getContentId() {
            return -1;
        }
    }

    /**
     * Shown for the null row; its button reports onAddClicked to the listener.
     */
    private class EmptyViewHolder extends CardViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.adapter_dashboard_empty_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onAddClicked();
                }
            });
        }

        @Override
        public int getViewType() {
            return -1;
        }

        @Override
        public Object getItem() {
            return null;
        }

        void refresh() {
        }
    }

    /**
     * Shows one tutorial step with a description and an action button. Step numbers come from the
     * Integer row in items, which starts at Preferences.getDashboardTutorial, and the card
     * disappears once the stored step passes 3.
     */
    private class TutorialViewHolder extends CardViewHolder {
        private TextView description;
        private Button actionButton;
        private int tutorialStep = -1;

        TutorialViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.adapter_dashboard_tutorial_description);
            actionButton = (Button) itemView.findViewById(R.id.adapter_dashboard_tutorial_button);
            actionButton.setOnClickListener(this);
        }

        @Override
        public int getViewType() {
            return -2;
        }

        @Override
        public boolean isSwipeable() {
            return true;
        }

        @Override
        public Object getItem() {
            return tutorialStep;
        }

        @Override
        public void onClick(View v) {
            // The action button shares this listener, so its id separates a button press from a
            // click on the card. Other clicks go to the base handler, which does nothing here
            // because no content id is set.
            switch (v.getId()) {
                case R.id.adapter_dashboard_tutorial_button:
                    // Takes the step out of items at getAdapterPosition(), reports it to the
                    // listener, then stores step + 1. For steps 0 to 2 the next step is put back at
                    // the same index.
                    // Pressing on step 3 stores 4, the row is not put back, and the constructor
                    // stops adding the tutorial because 4 is above 3.
                    int step = (int) items.remove(getAdapterPosition());
                    if (listener != null)
                        listener.onTutorialStep(step);
                    step++;
                    Preferences.setDashboardTutorial(activity, step);
                    if (step <= 3) {
                        items.add(getAdapterPosition(), step);
                        DashboardAdapter.this.notifyItemChanged(getAdapterPosition());
                    } else DashboardAdapter.this.notifyItemRemoved(getAdapterPosition());
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }

        void showStep(int step) {
            tutorialStep = step;
            description.setText(getDescriptionText(step));
            actionButton.setText(getButtonLabel(step));
        }

        /**
         * Steps 0 to 3 each have a text; any other step leaves the description empty.
         */
        private String getDescriptionText(int step) {
            String text = "";
            switch (step) {
                case 0:
                    text = resolveString(R.string.dashboard_tutorial_expand_cards);
                    break;
                case 1:
                    text = resolveString(R.string.dashboard_tutorial_costumization_preferences);
                    break;
                case 2:
                    text = resolveString(R.string.dashboard_tutorial_edit_profile);
                    break;
                case 3:
                    text = resolveString(R.string.dashboard_tutorial_completed);
                    break;
            }
            return text;
        }

        /**
         * Uses the same step range as getDescriptionText; step 3 shows the platform's OK label.
         */
        private String getButtonLabel(int step) {
            String text = "";
            switch (step) {
                case 0:
                    text = resolveString(R.string.welcome_navigate_forward);
                    break;
                case 1:
                    text = resolveString(R.string.button_open_settings);
                    break;
                case 2:
                    text = resolveString(R.string.button_open_profile);
                    break;
                case 3:
                    text = resolveString(android.R.string.ok);
                    break;
            }
            return text;
        }
    }

    /**
     * Header rows extend RecyclerView.ViewHolder directly rather than CardViewHolder, so they get
     * no click handling.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_dashboard_title_text);
        }

        public void bindTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Renders one Day: a weekday title, the start of the first and the end of the last lesson that
     * are not cancelled, and one row per time slot. Rows from one before the current lesson onward
     * fill collapsedLayout up to a count and then expandedLayout, which is the content the base
     * class opens and closes on click.
     */
    private class TimetableViewHolder extends CardViewHolder {
        private Day day;
        private Calendar date;

        private TextView titleView;
        private TextView startView;
        private TextView endView;

        private LinearLayout collapsedLayout;
        private LinearLayout expandedLayout;

        TimetableViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_dashboard_timetable_title);
            startView = (TextView) itemView.findViewById(R.id.adapter_dashboard_timetable_lessonStart);
            endView = (TextView) itemView.findViewById(R.id.adapter_dashboard_timetable_lessonEnd);
            collapsedLayout = (LinearLayout) itemView.findViewById(R.id.adapter_dashboard_timetable_collapsed_lessons);
            expandedLayout = (LinearLayout) itemView.findViewById(R.id.adapter_dashboard_timetable_expanded_lessons);
        }

        void bindDay(Day day) {
            // Both layouts are cleared first because the holder is reused for other days.
            expandedLayout.removeAllViews();
            collapsedLayout.removeAllViews();

            this.day = day;
            this.date = CalendarUtils.toCalendar(day.getDate());
            // Six days in milliseconds is 518,400,000, which still fits an int. Dates before that
            // point show only the weekday name; later dates add the day and the short month.
            boolean near = System.currentTimeMillis() + 6 * 24 * 3600 * 1000 > date.getTimeInMillis();
            titleView.setText(new SimpleDateFormat(near ? "EEEE" : "EEEE, d. MMM", Locale.getDefault()).format(date.getTime()));

            // First lesson that is not cancelled
            int i = 0;
            boolean cancelled = true;
            while (i < day.getLessons().size() && cancelled) {
                cancelled = day.getLesson(i).isCancelled();
                if (cancelled) i++;
            }
            // When every lesson is cancelled or the day has none, i ends at size and the start
            // shows "--:--".
            startView.setText(activity.getString(R.string.dashboard_lesson_startTime,
                    i < day.getLessons().size() && i >= 0
                            ? CalendarUtils.formatTime(activity, day.getLesson(i).getStartTime()) : "--:--"
            ));

            // Last lesson that is not cancelled
            i = day.getLessons().size() - 1;
            cancelled = true;
            while (i < day.getLessons().size() && i >= 0 && cancelled) {
                cancelled = day.getLesson(i).isCancelled();
                if (cancelled) i--;
            }
            // Scanning backwards, i ends at -1 when every lesson is cancelled or the list is
            // empty, which again shows "--:--".
            endView.setText(activity.getString(R.string.dashboard_lesson_endTime,
                    i < day.getLessons().size() && i >= 0
                            ? CalendarUtils.formatTime(activity, day.getLesson(i).getEndTime()) : "--:--"
            ));

            boolean isToday;
            int currentLesson = -1;
            // Only today's card tracks a current lesson and lesson progress; the match compares
            // the date key strings.
            isToday = CalendarUtils.getDateKeyOffset(0).equals(String.valueOf(day.getDate()));
            if (isToday) {
                // currentLesson becomes the first lesson for which getMinutesBetween(current time,
                // its start) is not negative. If none qualifies, the last lesson is taken when the
                // same test against its end holds; otherwise it stays -1.
                int k = 0;
                while (k < day.size() && currentLesson == -1) {
                    if (CalendarUtils.getMinutesBetween(CalendarUtils.getCurrentTime(), day.getLesson(k).getStartTime()) >= 0)
                        currentLesson = k;
                    k++;
                }
                if (currentLesson == -1 && CalendarUtils.getMinutesBetween(CalendarUtils.getCurrentTime(), day.getLesson(day.size() - 1).getEndTime()) >= 0)
                    currentLesson = day.size() - 1;
            }

            // Start one lesson before the upcoming one
            int startIndex = currentLesson > 0 ? currentLesson - 1 : 0;

            // For currentLesson 3 the rows start at lesson 2; for 0 or -1 they start at lesson 0.
            int lessonsAdded = 0;
            for (i = startIndex; i < day.getLessons().size(); i++) {
                List<SchoolEntry> adjacentLessons = new ArrayList<>();
                SchoolEntry lesson = day.getLesson(i);
                // Lessons that share a slot with the next one are gathered into one row, and i is
                // advanced past them so the for loop resumes at the next slot.
                while (i + 1 < day.size() && lesson.isSameSlot(day.getLesson(i + 1))) {
                    adjacentLessons.add(day.getLesson(++i));
                }
                adjacentLessons.add(0, lesson);

                // A one-pixel grey line separates rows.
                View separator = new View(activity);
                separator.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.grey));
                separator.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                // lessonsAdded counts rows rather than lessons, and the first three rows from
                // startIndex go to the collapsed list, the rest to the expanded one. Every expanded
                // row gets a separator before it, while the collapsed list adds none as long as i
                // equals startIndex.
                if (lessonsAdded >= 3) {
                    expandedLayout.addView(separator);
                    addLessons(expandedLayout, adjacentLessons, isToday);
                } else {
                    if (i != startIndex) collapsedLayout.addView(separator);
                    addLessons(collapsedLayout, adjacentLessons, isToday);
                }
                lessonsAdded++;
            }
        }

        @Override
        public long getItemKey() {
            // -1 before any day is bound; afterwards the day's date number.
            return day == null ? -1 : day.getDate();
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public Object getItem() {
            return day;
        }

        @Override
        public int getContentId() {
            return R.id.adapter_dashboard_timetable_expanded_lessons;
        }

        @Override
        public boolean isSwipeable() {
            return true;
        }

        /**
         * Builds one slot row. The time labels and progress bar follow the group's first lesson,
         * and each lesson in the slot adds a PeriodView under a weight sum equal to the group
         * size. The bar's maximum is that lesson's length in minutes; on today's card its progress
         * is the minutes since its start, elsewhere 0.
         */
        private void addLessons(LinearLayout layout, List<SchoolEntry> lessons, boolean isToday) {
            LinearLayout lessonLayout = ((LinearLayout) LayoutInflater.from(activity).inflate(R.layout.adapter_dashboard_lesson_item, null));
            ProgressBar progressBar = (ProgressBar) lessonLayout.findViewById(R.id.adapter_dashboard_item_lessonProgress);
            progressBar.setMax(CalendarUtils.getMinutesBetween(lessons.get(0).getStartTime(), lessons.get(0).getEndTime()));
            progressBar.setProgress(isToday ? CalendarUtils.getMinutesBetween(lessons.get(0).getStartTime(), CalendarUtils.getCurrentTime()) : 0);
            LinearLayout periods = (LinearLayout) lessonLayout.findViewById(R.id.adapter_dashboard_item_add);
            TextView startTimeText = (TextView) lessonLayout.findViewById(R.id.adapter_dashboard_item_lessonIndicatorStart);
            startTimeText.setText(CalendarUtils.formatTime(activity, lessons.get(0).getStartTime()));
            TextView endTimeText = (TextView) lessonLayout.findViewById(R.id.adapter_dashboard_item_lessonIndicatorEnd);
            endTimeText.setText(CalendarUtils.formatTime(activity, lessons.get(0).getEndTime()));

            periods.setWeightSum(lessons.size());

            for (SchoolEntry lesson : lessons) {
                PeriodView periodView = new PeriodView(activity);
                periodView.setPeriodItem(lesson);
                periodView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view's tag must be a Long for this cast. The date key is formatted
                        // from this holder's date when clicked and parsed as a number.
                        if (listener != null)
                            listener.openPeriod((long) view.getTag(), Long.parseLong(CalendarUtils.getDateKeyFormat().format(date.getTime())));
                    }
                });
                periods.addView(periodView);
            }

            layout.addView(lessonLayout);
        }
    }

    /**
     * Card for a single Homework or Lesson: colours follow the entry's period, the description
     * falls back to a fixed label when getKind() is blank, and the time line shows the long date
     * and the time.
     */
    abstract class BaseItemViewHolder extends CardViewHolder {
        private CardView card;
        private TextView titleView;
        private TextView descriptionView;
        private TextView timeView;
        private TextView subjectView;

        private ScheduleEntry item;

        BaseItemViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            titleView = (TextView) itemView.findViewById(R.id.adapter_dashboard_basic_item_title);
            descriptionView = (TextView) itemView.findViewById(R.id.adapter_dashboard_base_item_description);
            timeView = (TextView) itemView.findViewById(R.id.adapter_dashboard_base_item_startTime);
            subjectView = (TextView) itemView.findViewById(R.id.adapter_dashboard_base_item_subject);
        }

        void bindItem(ScheduleEntry task) {
            item = task;

            card.setCardBackgroundColor(ThemeColors.translucentColor(item.getColor()));

            titleView.setText(item.getTitle());
            // The text colour is chosen for contrast against the same translucent colour
            // the card uses.
            titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, ThemeColors.getContrastTextColor(ThemeColors.translucentColor(item.getColor()))));
            String kindLabel = item.getDescription();
            if (kindLabel == null || kindLabel.trim().length() <= 0)
                kindLabel = resolveString(R.string.label_task_missing_description);
            descriptionView.setText(kindLabel);

            timeView.setText(activity.getString(R.string.label_date_time_separator,
                    DateFormat.getLongDateFormat(activity).format(new Date(item.getDate())),
                    DateFormat.getTimeFormat(activity).format(new Date(item.getDate()))));

            subjectView.setText(item.getSubjectNameOrEmpty());
        }

        @Override
        public long getItemKey() {
            return item != null ? item.getId() : -1;
        }

        @Override
        public Object getItem() {
            return item;
        }

        /**
         * Replaces the base expand behaviour. A Lesson goes to openEvent with its device-calendar
         * flag and a Homework to openTask; both pass the entry id, or -1 when nothing is bound.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                if (item instanceof Lesson)
                    listener.openEvent(((Lesson) item).isDeviceCalendarEvent(), getItemKey());
                if (item instanceof Homework) // tasks
                    listener.openTask(getItemKey());
            }
        }
    }

    private class HomeworkViewHolder extends BaseItemViewHolder {
        HomeworkViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType() {
            return 2;
        }

        @Override
        public long getLatestTaskId() {
            // Uses the latest task id when a Homework is bound, otherwise the base default of -1.
            return getItem() instanceof Homework ? ((Homework) getItem()).getLatestTaskId() : super.getLatestTaskId();
        }

        @Override
        public boolean isSwipeable() {
            return true;
        }
    }

    private class EventViewHolder extends BaseItemViewHolder {
        EventViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getViewType() {
            return 3;
        }
    }

    /**
     * Card for a Homework whose hasMultipleTasks() is true, listing up to four of its tasks as
     * notes under an optional subject title.
     */
    private class NoteViewHolder extends CardViewHolder {
        private final int viewType = 4;

        private Homework task;

        private CardView card;
        private TextView titleView;
        private TextView timeView;
        private TextView subjectView;
        private LinearLayout notesLayout;

        NoteViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            titleView = (TextView) itemView.findViewById(R.id.adapter_dashboard_note_item_title);
            timeView = (TextView) itemView.findViewById(R.id.adapter_dashboard_note_item_startTime);
            subjectView = (TextView) itemView.findViewById(R.id.adapter_dashboard_note_item_subject);
            notesLayout = (LinearLayout) itemView.findViewById(R.id.adapter_dashboard_note_item_layout);
        }

        void bindTask(Homework task) {
            this.task = task;

            titleView.setVisibility(TextUtils.isEmpty(task.getTitle()) ? View.GONE : View.VISIBLE);
            titleView.setText(task.getTitle());

            notesLayout.removeAllViews();
            // At most four notes are shown; the notes layout is cleared first because the holder
            // is reused.
            for (int i = 0; i < 4 && i < task.getTasks().size(); i++) {
                addNote(task.getTasks().get(i));
            }

            card.setCardBackgroundColor(ThemeColors.translucentColor(task.getColor()));

            timeView.setText(activity.getString(R.string.label_date_time_separator,
                    DateFormat.getLongDateFormat(activity).format(new Date(this.task.getDate())),
                    DateFormat.getTimeFormat(activity).format(new Date(this.task.getDate()))));

            subjectView.setText(this.task.getSubjectNameOrEmpty());
        }

        private void addNote(Task note) {
            TextView entry = ((TextView) LayoutInflater.from(activity).inflate(R.layout.adapter_task_item_note, notesLayout, false));
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.ic_action_check_box_outline_blank_24dp);
            // Grey 800 is used on a light base theme or when the activity is not a
            // ColorThemedActivity, the lighter grey otherwise; the same colour goes to the
            // checkbox drawable and the text.
            int color = activity instanceof ColorThemedActivity
                    ? android.support.v4.content.ContextCompat.getColor(activity, ((ColorThemedActivity) activity).isBaseThemeLight() ? R.color.materialGrey800 : R.color.lightergrey)
                    : android.support.v4.content.ContextCompat.getColor(activity, R.color.materialGrey800);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, color);
            entry.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            entry.setText(note.getTitle());
            entry.setTextColor(color);
            // The note's id is kept as the view tag.
            entry.setTag(note.getId());
            notesLayout.addView(entry);
        }

        @Override
        public int getViewType() {
            return viewType;
        }

        @Override
        public boolean isSwipeable() {
            return false;
        }

        @Override
        public long getItemKey() {
            return task.getId();
        }

        @Override
        public long getLatestTaskId() {
            return task.getLatestTaskId();
        }

        @Override
        public Object getItem() {
            return task;
        }

        /**
         * Clicks pass the task id to openTask and replace the base expand behaviour.
         */
        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.openTask(getItemKey());
        }
    }

    /**
     * Card that lists an EntryList through its own DashboardSummaryAdapter, titled for tasks or
     * events depending on whether the list starts with homework.
     */
    private class SummaryViewHolder extends CardViewHolder {
        private EntryList summary;

        private ListDividerDecoration dividerDecoration = new ListDividerDecoration(activity, null, true, true);

        private TextView titleView;
        private Button moreButton;
        private RecyclerView recycler;

        SummaryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_dashboard_summary_title);
            moreButton = (Button) itemView.findViewById(R.id.adapter_dashboard_summary_events);
            moreButton.setOnClickListener(this);
            recycler = (RecyclerView) itemView.findViewById(R.id.adapter_dashboard_summary_recycler);
            recycler.setLayoutManager(new LinearLayoutManager(activity));
            recycler.addItemDecoration(dividerDecoration);

            // Only task entries of the summary can be swiped away
            android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback swipeCallback = new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(48, 48) {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Entries other than tasks of DashboardSummaryAdapter get 0 from this method;
                    // tasks get the parent implementation's value.
                    return viewHolder instanceof DashboardSummaryAdapter.SummaryViewHolder && ((DashboardSummaryAdapter.SummaryViewHolder) viewHolder).isTask()
                            ? super.getMovementFlags(recyclerView, viewHolder)
                            : 0;
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // Takes this card's EntryList out of items at getAdapterPosition(), picks the
                    // entry at the inner holder's getAdapterPosition(), and lets the summary adapter
                    // remove it. When removeItemAt returns true, the card is replaced by the first
                    // item left in the summary adapter as a plain row; otherwise a new EntryList of
                    // the remaining items goes back at the same index. The listener then receives
                    // the index and the removed entry.
                    if (recycler.getAdapter() instanceof DashboardSummaryAdapter) {
                        DashboardSummaryAdapter adapter = (DashboardSummaryAdapter) recycler.getAdapter();
                        ScheduleEntry entry = ((EntryList) items.remove(SummaryViewHolder.this.getAdapterPosition())).getEntry(viewHolder.getAdapterPosition());
                        if (adapter.removeItemAt(viewHolder.getAdapterPosition())) {
                            items.add(SummaryViewHolder.this.getAdapterPosition(), adapter.getItems().get(0));
                            DashboardAdapter.this.notifyItemChanged(SummaryViewHolder.this.getAdapterPosition());
                        } else {
                            items.add(SummaryViewHolder.this.getAdapterPosition(), new EntryList(adapter.getItems()));
                        }
                        if (listener != null)
                            listener.onEntrySwiped(SummaryViewHolder.this.getAdapterPosition(), entry);
                    }
                }
            };
            new android.support.v7.widget.helper.ItemTouchHelper(swipeCallback).attachToRecyclerView(recycler);
        }

        void bindSummary(EntryList list) {
            summary = list;
            titleView.setText(list.startsWithHomework() ? R.string.listview_dashboard_title_tasks : R.string.listview_dashboard_title_events);
            moreButton.setText(list.startsWithHomework() ? R.string.button_card_display_more_tasks : R.string.button_card_display_more_events);
            // A new DashboardSummaryAdapter is made on every bind, so the inner list always
            // reflects list.getEntries().
            DashboardSummaryAdapter summaryAdapter = new DashboardSummaryAdapter(activity, list.getEntries());
            summaryAdapter.setClickListener(new DashboardSummaryAdapter.SummaryClickListener() {
                                 @Override
                                 public void onSummaryClick(final int type, final long itemId) {
                                     // Type 0 goes to openTask; types 1 and 2 match what
                                     // BaseItemViewHolder sends for a Lesson whose isFreePeriod()
                                     // is false or true.
                                     if (listener != null) switch (type) {
                                         case 0:
                                             listener.openTask(itemId);
                                             break;
                                         case 1:
                                             listener.openEvent(false, itemId);
                                             break;
                                         case 2:
                                             listener.openEvent(true, itemId);
                                             break;
                                     }
                                 }
                             }
            );
            recycler.setAdapter(summaryAdapter);
        }

        @Override
        public int getViewType() {
            return 5;
        }

        @Override
        public Object getItem() {
            return null;
        }

        @Override
        public void onClick(View view) {
            // The more button switches the listener to the tasks or calendar view depending on the
            // list. Other clicks reach the base handler, which finds no content in this card.
            switch (view.getId()) {
                case R.id.adapter_dashboard_summary_events:
                    if (listener != null)
                        listener.showDrawerItem(summary.startsWithHomework() ? R.id.menu_drawer_main_fragments_tasks : R.id.menu_drawer_main_fragments_calendar);
                    break;
                default:
                    super.onClick(view);
                    break;
            }
        }

    }
}
