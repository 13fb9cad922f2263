/*
 * Shows a list of homework entries in a RecyclerView, with section header rows placed between the
 * task rows. The constructor computes a sparse map from adapter position to header title, grouping
 * by first title letter, priority or due day depending on sortMode. Each grouping stops at the
 * first fully completed entry with a single "done" header. getItemViewType, taskIndex and
 * onBindViewHolder all use that map to tell header rows from task rows and to turn an adapter
 * position into a list index. Entries with several subtasks get a note-style row, and single ones
 * get a plain row. Clicks are passed to an optional TaskListener.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Homework;
import de.brimetia.network.model.Task;
import de.brimetia.network.util.Logger;
import de.brimetia.network.view.ColorButton;

import java.util.Calendar;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter {

	/**
	 * Keys are adapter positions, not task indices: each header key equals the index of the first
	 * task under it plus the number of headers placed before it.
	 */
	private SparseArrayCompat<String> headers = new SparseArrayCompat<>();
	private List<Homework> tasks;
	private Context context;
	/**
	 * Selects the grouping in buildHeaders: 0 groups by title initial, 1 by priority, 2 by
	 * calendar day, and any other value adds no headers.
	 */
	private int sortMode;
	private TaskListener listener;

	public TaskAdapter(Context context, List<Homework> tasks, int sortMode) {
		this.context = context;
		this.tasks = tasks;
		this.sortMode = sortMode;

		// Headers are computed once, here, from the list's current order, so every later position
		// lookup depends on that order.
		buildHeaders();
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Scans tasks in order and adds a header whenever the grouping value changes. The scan stops
	 * at the first entry whose tasks are all completed, so every task from there on sits under one
	 * "done" header.
	 */
	private void buildHeaders() {
		int currentPosition = 0;
		String lastSortData = null;

		// An empty list still produces a single header row with the "no tasks" message, which
		// makes getItemCount return 1.
		if (headers.size() == 0 && tasks.size() == 0) {
			headers.put(currentPosition, context.getString(R.string.listview_task_no_tasks_to_show));
		} else {
			switch (sortMode) {

				case 0:
					for (int i = 0; i < tasks.size(); i++) {
						if (tasks.get(i).allTasksCompleted()) {
							currentPosition = i;
							// headers.size() counts the headers already placed. For titles
							// "Apple", "Avocado", "Banana", "A" goes at key 0 and "B" at 1 + 2 =
							// 3, giving rows A, Apple, Avocado, B, Banana.
							headers.put(headers.size() + currentPosition, context.getString(R.string.listview_task_done_tasks));
							break;
						}

						String newSortData = tasks.get(i).getTitle();

						// Only the first character is compared. An empty title stays "" and still
						// differs from the initial null, so it gets a header with an empty label.
						// A null title adds no header and joins the previous group.
						if (newSortData != null && newSortData.length() > 0) {
							newSortData = newSortData.substring(0, 1);
						}

						// equalsIgnoreCase makes "a" and "A" one group, and the label is
						// upper-cased.
						if (newSortData != null && !newSortData.equalsIgnoreCase(lastSortData)) {
							currentPosition = i;
							headers.put(headers.size() + currentPosition, newSortData.toUpperCase());
							lastSortData = newSortData;
						}

					}

					break;

				case 2:
					Calendar cal = Calendar.getInstance();
					int lastDay = -1, lastMonth = -1, lastYear = -1;

					for (int i = 0; i < tasks.size(); i++) {
						// Day, month and year are read in the default time zone, so two timestamps
						// on the same local day share one header.
						cal.setTimeInMillis(tasks.get(i).getDate());
						int newDay = cal.get(Calendar.DAY_OF_MONTH);
						int newMonth = cal.get(Calendar.MONTH);
						int newYear = cal.get(Calendar.YEAR);

						if (tasks.get(i).allTasksCompleted()) {
							currentPosition = i;
							headers.put(headers.size() + currentPosition, context.getString(R.string.listview_task_done_tasks));
							break;
						}

						if (lastDay != newDay || lastMonth != newMonth || lastYear != newYear) {
							currentPosition = i;

							// The header label is the first timestamp of the group in the locale's
							// long date format.
							headers.put(headers.size() + currentPosition, DateFormat.getLongDateFormat(
									context).format(cal.getTime()));

							lastDay = newDay;
							lastMonth = newMonth;
							lastYear = newYear;
						}
					}

					break;

				case 1:
					// Starts at -1 so the first task always opens a priority header.
					int lastPriority = -1;

					for (int i = 0; i < tasks.size(); i++) {
						int newPriority = tasks.get(i).getPriority();

						if (tasks.get(i).allTasksCompleted()) {
							currentPosition = i;
							headers.put(headers.size() + currentPosition, context.getString(R.string.listview_task_done_tasks));
							break;
						}

						if (lastPriority != newPriority) {
							currentPosition = i;

							// The priority is used directly as an index into the priorities string
							// array, so it must lie within that array's bounds.
							headers.put(headers.size() + currentPosition,
									context.getResources().getStringArray(R.array.priorities)[newPriority]);

							lastPriority = newPriority;
						}
					}

					break;

				default:
					Logger.log(TaskAdapter.class.getSimpleName(), "INVALID SORT MODE");
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;

		// getItemViewType returns -2 for note rows, -1 for plain task rows and a header's index (0
		// or more) for headers, so every non-negative type lands in the default branch.
		switch (viewType) {
			case -2:
				holder = new NoteViewHolder(LayoutInflater.from(
						context).inflate(R.layout.adapter_task_note, parent, false));
				break;

			case -1:
				holder = new TaskViewHolder(LayoutInflater.from(
						context).inflate(R.layout.adapter_task_item, parent, false));
				break;

			default:
				holder = new HeaderViewHolder(LayoutInflater.from(
						context).inflate(R.layout.adapter_task_header, parent, false));
				break;
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// A header position returns its index in the map, which is never negative, so header types
		// cannot collide with the -1 and -2 task types.
		int type = headers.indexOfKey(position);

		if (type < 0) {
			int conv = taskIndex(position);

			if (conv >= 0 && conv < tasks.size()) {
				// Entries with several subtasks use the note layout, and all others use the
				// single-task layout.
				return tasks.get(conv).hasMultipleTasks() ? -2 : -1;
			} else {
				throw new IllegalArgumentException("Error when converting view type " +
						"Pos: " + type + " Converted Position: " + conv + " Size:" + tasks.size());
			}
		}

		return type;
	}

	// Maps an adapter position to a task index by subtracting the headers before it
	private int taskIndex(int position) {
		// Walks back to the nearest header at or before the position. In the example above,
		// position 4 stops at key 3 (header index 1), giving 2 headers and task index 2, "Banana".
		int headerPosition = position;
		int headerCount;

		while (headerPosition > 0 && headers.indexOfKey(headerPosition) < 0) {
			headerPosition--;
		}

		// If the walk reaches 0 without a header there, indexOfKey returns -1 for the missing
		// smallest key, so no headers are subtracted.
		headerCount = 1 + headers.indexOfKey(headerPosition);

		return position - headerCount;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case -2:
				((NoteViewHolder) holder).bind(tasks.get(taskIndex(position)));
				break;

			case -1:
				((TaskViewHolder) holder).bind(tasks.get(taskIndex(position)));
				break;

			default:
				((HeaderViewHolder) holder).setTitle(headers.get(position));
				break;

		}
	}

	@Override
	public int getItemCount() {
		// Each header takes its own row in addition to one row per task.
		return tasks.size() + headers.size();
	}

	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		private TextView titleView;

		HeaderViewHolder(View itemView) {
			super(itemView);

			// The header layout's root is used directly as the TextView.
			titleView = (TextView) itemView;
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}
	}

	private class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView titleView;
		private TextView subjectView;
		private TextView descView;
		private ColorButton colorView;
		private View rootView;
		private View checkedView;
		private View checkTaskView;

		TaskViewHolder(View itemView) {
			super(itemView);

			rootView = itemView;
			rootView.setOnClickListener(this);

			titleView = (TextView) itemView.findViewById(R.id.adapter_task_item_title);
			subjectView = (TextView) itemView.findViewById(R.id.adapter_task_item_subject);
			descView = (TextView) itemView.findViewById(R.id.adapter_task_item_desc);
			colorView = (ColorButton) itemView.findViewById(R.id.adapter_task_item_color);
			checkedView = itemView.findViewById(R.id.adapter_task_item_checked);
			checkTaskView = itemView.findViewById(R.id.adapter_task_item_checkTask);

			checkTaskView.setOnClickListener(this);
		}

		void bind(Homework homework) {
			titleView.setText(homework.getTitle());

			// Shows only the first letter of the subject, and only when a subject id is set and
			// its name is non-empty. Otherwise the field is cleared, so a recycled row keeps no
			// old letter.
			if (homework.getSubjectId() != -1 && homework.getSubjectNameOrEmpty().length() > 0) {

				subjectView.setText(homework.getSubjectNameOrEmpty().substring(0, 1));
			} else {
				subjectView.setText("");
			}

			descView.setText(homework.getDescription());

			colorView.setChosenColor(homework.getColor());
			// Completed entries hide the subject letter and show the checked marker instead.
			subjectView.setVisibility(homework.allTasksCompleted() ? View.GONE : View.VISIBLE);
			rootView.setTag(homework.getId());
			rootView.setOnClickListener(this);
			checkedView.setVisibility(homework.allTasksCompleted() ? View.VISIBLE : View.GONE);
			// Resource ids serve as keys for the keyed tags. onClick reads back the completion
			// state and the latest task id saved at bind time.
			checkTaskView.setTag(R.string.listview_task_done_tasks, homework.allTasksCompleted());
			checkTaskView.setTag(R.string.listview_task_id, homework.getLatestTaskId());
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// Matches only when the row's root view carries this id in the item layout. The
				// tag holds the homework id set in bind.
				case R.id.adapter_task_item_id:
					listener.onTaskClick((Long) view.getTag());
					break;

				case R.id.adapter_task_item_checkTask:
					if (listener != null) {
						// The latest task id and the completion state recorded at bind time are
						// passed on, so the callback reflects the state shown in the row.
						listener.onTaskChecked(
								(long) view.getTag(R.string.listview_task_id),
								(boolean) view.getTag(R.string.listview_task_done_tasks));
					}

					break;

			}
		}
	}

	private class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView titleView;
		private LinearLayout noteLayout;
		private View rootView;

		NoteViewHolder(View itemView) {
			super(itemView);

			rootView = itemView;
			rootView.setOnClickListener(this);

			titleView = (TextView) itemView.findViewById(R.id.adapter_task_note_title);
			noteLayout = (LinearLayout) itemView.findViewById(R.id.adapter_task_note_layout);
		}

		void bind(Homework homework) {
			titleView.setVisibility(TextUtils.isEmpty(homework.getTitle()) ? View.GONE : View.VISIBLE);
			titleView.setText(homework.getTitle());

			// Recycled holders still contain the previous entry's note views, so they are removed
			// before new ones are added.
			noteLayout.removeAllViews();
			TextView noteView;

			// At most five subtasks are shown, and fewer if the entry has fewer.
			for (int i = 0; i < 5 && i < homework.getTasks().size(); i++) {
				noteView = (TextView) LayoutInflater.from(context).inflate(
						R.layout.adapter_task_item_note, noteLayout, false);

				Task note = homework.getTasks().get(i);

				// The strike-through flag is set or cleared on each bind, so completed subtasks
				// are struck through and open ones are not.
				if (note.isCompleted()) {
					noteView.setPaintFlags(noteView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					noteView.setPaintFlags(noteView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}

				Drawable drawable = ContextCompat.getDrawable(context,
						note.isCompleted() ? R.drawable.ic_action_check_box_24dp :
								R.drawable.ic_action_check_box_outline_blank_24dp);

				DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.materialGrey800));
				noteView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				// Completed subtasks are also dimmed to 70% opacity.
				noteView.setAlpha(note.isCompleted() ? 0.7F : 1.0F);

				noteView.setText(note.getTitle());
				noteLayout.addView(noteView);
			}

			// Keeps the entry's color but scales its alpha to 60%. An opaque color (alpha 255)
			// gets alpha 153.
			rootView.setBackgroundColor(ColorUtils.setAlphaComponent(homework.getColor(),
					(int) (Color.alpha(homework.getColor()) * 0.6f)));
			rootView.setTag(homework.getId());
			rootView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.adapter_task_item_id:
					listener.onTaskClick((Long) view.getTag());
					break;

			}
		}
	}

	/**
	 * Callbacks for row clicks and for the check control. Implementations receive the homework id,
	 * or the latest task id together with the completion state shown.
	 */
	public interface TaskListener {
		void onTaskClick(long id);

		void onTaskChecked(long id, boolean shouldCheck);
	}
}
