/*
 * Lists timetable periods in a RecyclerView, with a leading row that is either a week header with
 * an add button or an empty-state row. The constructor records the index of the first synced
 * period. getItemViewType and onBindViewHolder shift positions by the leading row and, from that
 * index on, by one sync header row. Unsynced periods show a week-cycle label in letters, and
 * synced ones show a full date range. When showHidden is set, only a single row is shown, and its
 * button asks the listener to show the hidden entries. Edit, delete and add actions are reported
 * through an optional TimetableListener.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.SchoolEntry;

import java.util.List;

public class TimetableAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType. Both TYPE_ITEM and TYPE_SYNC_ITEM use the same
     * period row layout.
     */
    private final int TYPE_HIDDEN_HEADER = -2;
    private final int TYPE_WEEK_HEADER = 0;
    private final int TYPE_WEEK_EMPTY = -1;
    private final int TYPE_ITEM = 1;
    private final int TYPE_SYNC_HEADER = 10;
    private final int TYPE_SYNC_ITEM = 11;

    /**
     * Index of the first period with a sync id, or -1 when there is none. Every period from this
     * index on is treated as a synced item placed after the sync header.
     */
    private int syncPosition = -1;
    private Context context;
    private List<SchoolEntry> periods;
    private boolean showHidden;
    private TimetableListener listener;

    public TimetableAdapter(Context context, List<SchoolEntry> periods, boolean showHidden) {
        this.context = context;
        this.periods = periods;
        this.showHidden = showHidden;

        // The loop condition stops at the first synced period.
        for (int i = 0; i < this.periods.size() && syncPosition == -1; i++) {
            if (this.periods.get(i).hasSyncId()) {
                syncPosition = i;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Each type getItemViewType can return has a case here, and the two item types share
        // PeriodViewHolder.
        switch (viewType) {
            case TYPE_HIDDEN_HEADER:
                holder = new HiddenHeaderViewHolder(inflater.inflate(
                        R.layout.adapter_timetable_period_hidden_header, parent, false));
                break;

            case TYPE_WEEK_HEADER:
                holder = new WeekHeaderViewHolder(inflater.inflate(
                        R.layout.adapter_timetable_period_week_header, parent, false));
                break;

            case TYPE_WEEK_EMPTY:
                holder = new EmptyViewHolder(inflater.inflate(
                        R.layout.adapter_timetable_period_week_empty, parent, false));
                break;

            case TYPE_ITEM:
            case TYPE_SYNC_ITEM:
                holder = new PeriodViewHolder(inflater.inflate(
                        R.layout.adapter_timetable_period_item, parent, false));
                break;

            case TYPE_SYNC_HEADER:
                holder = new SyncHeaderViewHolder(inflater.inflate(
                        R.layout.adapter_timetable_period_sync_header, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Removes the leading week header or empty row from the position.
        position--;

        // Past the sync header, one more row is removed. With 3 periods and syncPosition 1,
        // adapter position 3 becomes 2, then 1, which is periods[1].
        if (position >= syncPosition && syncPosition != -1) {
            position--;
        }

        // Header and empty rows have nothing to bind, so only period rows are filled.
        if (holder instanceof PeriodViewHolder) {
            ((PeriodViewHolder) holder).bindPeriod(periods.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // showHidden or an empty list gives one row. Otherwise there is one row per period plus
        // the leading row, plus a sync header when the last period is synced. For example, 3
        // periods with the last two synced give 5 rows.
        return showHidden || periods.size() == 0 ? 1 : (periods.get(periods.size() - 1).hasSyncId()
                ? periods.size() + 2 : periods.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the hidden header, and later positions are shifted by one for it.
        if (showHidden) {
            if (position == 0) {
                return TYPE_HIDDEN_HEADER;
            }

            position--;
        }

        position--;

        if (position == -1) {
            // The leading row becomes the empty-state row when there are no periods, or when the
            // first one is already synced and so no unsynced periods exist.
            if (periods.size() == 0 || periods.get(0).hasSyncId()) {
                return TYPE_WEEK_EMPTY;
            } else {
                return TYPE_WEEK_HEADER;
            }
        } else if (position >= syncPosition && syncPosition != -1) {
            return position == syncPosition ? TYPE_SYNC_HEADER : TYPE_SYNC_ITEM;
        }

        return TYPE_ITEM;
    }

    public void setListener(TimetableListener listener) {
        this.listener = listener;
    }

    private class WeekHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WeekHeaderViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.adapter_timetable_period_week_header_add).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.adapter_timetable_period_week_header_add &&
                    listener != null) {
                // Passes -1 rather than a period id.
                listener.onEdit(-1);
            }
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private EmptyViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.adapter_timetable_period_week_empty_add)
                    .setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.adapter_timetable_period_week_empty_add &&
                    listener != null) {
                listener.onEdit(-1);
            }
        }
    }

    private class PeriodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Remembered from bindPeriod so the popup in onClick can hide edit and delete for synced
         * periods.
         */
        private boolean synced = false;

        private View moreButton;
        private TextView dateView;
        private TextView teacherView;
        private TextView roomView;

        private PeriodViewHolder(View itemView) {
            super(itemView);

            moreButton = itemView.findViewById(R.id.adapter_timetable_period_week_item_more);
            moreButton.setOnClickListener(this);
            dateView = (TextView) itemView.findViewById(R.id.adapter_timetable_period_item_date);
            teacherView = (TextView) itemView.findViewById(R.id.adapter_timetable_period_item_teacher);
            roomView = (TextView) itemView.findViewById(R.id.adapter_timetable_period_item_room);
        }

        private void bindPeriod(SchoolEntry periodItem) {
            moreButton.setTag(periodItem.getId());

            // INVISIBLE rather than GONE hides the menu button on synced periods while keeping its
            // space in the layout.
            moreButton.setVisibility(periodItem.hasSyncId() ? View.INVISIBLE : View.VISIBLE);

            if (periodItem.hasSyncId()) {
                dateView.setText(DateUtils.formatDateRange(context, periodItem.getStartMillis(),
                        periodItem.getEndMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_MONTH));
            } else {
                StringBuilder builder = new StringBuilder();

                // The tens part of getDate() minus one. Values 0 to 9 give -1, which is shown as
                // "every week".
                int weekIndex = (int) (periodItem.getDate() / 10L) - 1;

                if (weekIndex == -1) {
                    builder.append(context.getString(R.string.label_week_type_every));
                } else {
                    // Turns the week index into letters: A..Z, AA, AB, ...
                    String weekLetters = "";
                    char letter;

                    // Bijective base 26: index 0 is "A", 25 is "Z", and 26 takes one pass (26 % 26
                    // = 0 gives 'A', then 26 / 26 - 1 = 0 gives 'A') to make "AA". Index 27 gives
                    // "AB".
                    while (weekIndex >= 26) {
                        letter = (char) ((weekIndex % 26) + 'A');
                        weekLetters = letter + weekLetters;
                        weekIndex = (weekIndex / 26) - 1;
                    }

                    letter = (char) (weekIndex + 'A');
                    weekLetters = letter + weekLetters;

                    builder.append(context.getString(R.string.label_week_prefix, weekLetters));
                }

                // The cycle label is followed by the weekday and time range, without a calendar
                // date.
                builder.append(" / ").append(DateUtils.formatDateRange(context,
                        periodItem.getStartMillis(), periodItem.getEndMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY));

                dateView.setText(builder.toString());
            }

            // An empty room or teacher is shown as " - ".
            roomView.setText(context.getString(R.string.label_subject_room_colon_prefix,
                    TextUtils.isEmpty(periodItem.getDisplayRoom()) ? " - " : periodItem.getDisplayRoom()));
            teacherView.setText(context.getString(R.string.label_subject_teacher_colon_prefix,
                    TextUtils.isEmpty(periodItem.getTeacherName()) ? " - " : periodItem.getTeacherName()));

            synced = periodItem.hasSyncId();
        }

        @Override
        public void onClick(final View view) {
            PopupMenu popupMenu = new PopupMenu(context, view);

            // The first two menu items follow the synced flag, and the third is always hidden.
            popupMenu.inflate(R.menu.adapter_subject_edit);

            MenuItem menuItem = popupMenu.getMenu().getItem(0);
            if (menuItem != null) {
                menuItem.setVisible(!synced);
            }

            menuItem = popupMenu.getMenu().getItem(1);
            if (menuItem != null) {
                menuItem.setVisible(!synced);
            }

            menuItem = popupMenu.getMenu().getItem(2);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The clicked view is the more button, whose tag holds the period id set in
                    // bindPeriod. Returning true marks the item as handled.
                    switch (item.getItemId()) {
                        case R.id.menu_adapter_subject_edit:
                            if (listener != null) {
                                listener.onEdit((Long) view.getTag());
                            }

                            return true;

                        case R.id.menu_adapter_subject_delete:
                            if (listener != null) {
                                listener.onDelete((Long) view.getTag());
                            }

                            return true;
                    }

                    return false;
                }
            });

            popupMenu.show();
        }
    }

    private class HiddenHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private HiddenHeaderViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.adapter_timetable_period_hidden_header_appear)
                    .setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.adapter_timetable_period_hidden_header_appear &&
                    listener != null) {
                // Asks the listener to show the hidden entries. This is the only action from the
                // single row shown when showHidden is set.
                listener.onShowHidden();
            }
        }
    }

    /**
     * Has no bindings or listeners, because the sync header layout is static.
     */
    private class SyncHeaderViewHolder extends RecyclerView.ViewHolder {

        private SyncHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onEdit receives a period id, or -1 from the add buttons. onDelete receives a period id from
     * the popup menu.
     */
    public interface TimetableListener {
        void onEdit(long id);
        void onDelete(long id);
        void onShowHidden();
    }
}
