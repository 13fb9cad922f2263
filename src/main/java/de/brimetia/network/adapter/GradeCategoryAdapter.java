/*
 * Lists grade categories in one RecyclerView as up to four row kinds: an optional first-start
 * notice, the subject's own categories, a header, then the categories of other subjects.
 * getItemViewType, onBindViewHolder and getItemCount each re-read
 * Preferences.isGradeCategoryFirstStart, so they agree on whether a notice row shifts every later
 * position by one. The adapter is the click listener of the notice button and of category rows,
 * and it reports choices through GradeListener using the category id that bind stores in a view
 * tag. Own categories offer an edit and delete popup, while other-subject categories are chosen by
 * tapping the row.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Course;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;

import java.util.List;

public class GradeCategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private Context context;
	/**
	 * The subject's own categories, shown first, each with a grade count and a context menu.
	 */
	private List<Course> categories;
	/**
	 * Categories from other subjects; when this list is empty, getItemCount leaves out both these
	 * rows and their header.
	 */
	private List<Course> otherCategories;
	private GradeListener listener;

	public void setListener(GradeListener listener) {
		this.listener = listener;
	}

	public GradeCategoryAdapter(Context context, List<Course> categories, List<Course> otherCategories) {
		this.context = context;
		this.categories = categories;
		this.otherCategories = otherCategories;
	}

	/**
	 * Maps a position to 0 notice, 1 own category, 2 header or 3 other category. Example with the
	 * notice shown and 2 own categories: position 0 gives 0; positions 1 and 2 become 0 and 1 and
	 * give 1; position 3 becomes 2, minus 2 is 0, so header; position 4 gives 3.
	 */
	@Override
	public int getItemViewType(int position) {
		if (Preferences.isGradeCategoryFirstStart(context)) {
			if (position == 0) {
				return 0;
			}

			position--;
		}

		if (position < categories.size()) {
			return 1;
		}

		position -= categories.size();

		if (position == 0) {
			return 2;
		}

		return 3;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		// Types 1 and 3 share one layout, and the ownCategory flag passed to bind sets their
		// differences; any other type leaves the holder null.
		switch (viewType) {
			case 0:
				holder = new NotifyViewHolder(inflater.inflate(R.layout.adapter_subject_category_notify, parent, false));
				break;

			case 2:
				holder = new HeaderViewHolder(inflater.inflate(R.layout.adapter_grade_detail_category, parent, false));
				break;

			case 1: case 3:
				holder = new CategoryViewHolder(inflater.inflate(R.layout.adapter_grade_detail_grade, parent, false));
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only category rows need binding, because the notice and header rows set their content in
		// their constructors.
		switch (getItemViewType(position)) {

			case 1:
				if (Preferences.isGradeCategoryFirstStart(context)) {
					position--;
				}

				((CategoryViewHolder) holder).bind(categories.get(position), true);
				break;

			case 3:
				// Skips the own categories and the header row; e.g. with no notice and 2 own
				// categories, position 3 minus 3 is index 0 of otherCategories.
				position -= (categories.size() + 1);

				if (Preferences.isGradeCategoryFirstStart(context)) {
					position--;
				}

				((CategoryViewHolder) holder).bind(otherCategories.get(position), false);
				break;

		}
	}

	@Override
	public int getItemCount() {
		int otherCount = otherCategories.size();
		// The header counts only when other categories exist, and the notice only while the
		// first-start flag is set.
		return (otherCount > 0 ? 1 : 0) + otherCount + categories.size() + (Preferences.isGradeCategoryFirstStart(context) ? 1 : 0);
	}

	@Override
	public void onClick(final View view) {
		// Dispatches by the clicked view's id; the tags read as long here are the course ids that
		// CategoryViewHolder.bind put on that view.
		switch (view.getId()) {
			case R.id.adapter_subject_category_notify_ok:
				Preferences.resetGradeCategoryFirstStart(context);

				if (listener != null) {
					// The notice reports -1 in place of a category id.
					listener.onSelect(-1L);
				}

				break;

			case R.id.adapter_grade_detail_grade_layout:
				if (listener != null) {
					listener.onSelect((long) view.getTag());
				}

				break;

			case R.id.adapter_grade_detail_grade_context:
				// The popup is anchored at the clicked context view and uses the task menu
				// resource with its delete and edit items.
				PopupMenu popupMenu = new PopupMenu(context, view);

				popupMenu.inflate(R.menu.adapter_task);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.menu_adapter_task_delete:
								if (listener != null) {
									// view is the clicked context view, captured final, so its tag
									// is the id of that own category.
									listener.onDelete((long) view.getTag());
								}

								break;

							case R.id.menu_adapter_task_edit:
								if (listener != null) {
									listener.onEdit((long) view.getTag());
								}

								break;
						}

						return true;
					}
				});

				popupMenu.show();
				break;

		}
	}

	/**
	 * Header above the other-subjects section, with a fixed title.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		public HeaderViewHolder(View itemView) {
			super(itemView);

			((TextView) itemView.findViewById(R.id.adapter_grade_detail_category_title)).setText(R.string.adapter_grade_category_from_other_subjects);
		}
	}

	/**
	 * Its OK button routes to the adapter's onClick, which clears the first-start flag.
	 */
	private class NotifyViewHolder extends RecyclerView.ViewHolder {

		public NotifyViewHolder(View itemView) {
			super(itemView);

			itemView.findViewById(R.id.adapter_subject_category_notify_ok).setOnClickListener(GradeCategoryAdapter.this);
		}
	}

	/**
	 * Row shared by own and other-subject categories; the grade field shows the category weight,
	 * and the date field is hidden for every category.
	 */
	private class CategoryViewHolder extends RecyclerView.ViewHolder {

		private TextView titleView;
		private TextView gradeView;
		private View contextView;
		private TextView weightView;
		private View gradeLayout;

		public CategoryViewHolder(View itemView) {
			super(itemView);

			gradeLayout = itemView.findViewById(R.id.adapter_grade_detail_grade_layout);
			titleView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_title);
			gradeView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_grade);
			contextView = itemView.findViewById(R.id.adapter_grade_detail_grade_context);
			itemView.findViewById(R.id.adapter_grade_detail_grade_date).setVisibility(View.GONE);
			weightView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_weight);

			contextView.setOnClickListener(GradeCategoryAdapter.this);
		}

		/**
		 * Own categories get the context button and a grade count read from SchoolDatabase;
		 * other-subject rows hide the button and become clickable as a whole.
		 */
		public void bind(Course course, boolean ownCategory) {
			titleView.setText(course.getName());
			gradeView.setText(String.valueOf(course.getWeight()));
			contextView.setVisibility(ownCategory ? View.VISIBLE : View.GONE);

			// The database is opened and closed on every bind, and the grade count is its only
			// read.
			SchoolDatabase schoolDatabase = new SchoolDatabase(context);
			schoolDatabase.openReadable(false);

			if (ownCategory) {
				weightView.setText(context.getString(R.string.adapter_grade_category_listed_grades_colon) + " " +
						schoolDatabase.countGradesInCategory(course.getId()));
			}

			schoolDatabase.close();

			// Holders are recycled, so own rows clear the row listener; otherwise a holder last
			// bound to an other-subject row would keep its row click.
			gradeLayout.setOnClickListener(ownCategory ? null : GradeCategoryAdapter.this);

			// The id goes on whichever view is clickable for this kind of row, since onClick reads
			// the tag from the clicked view.
			if (ownCategory) {
				contextView.setTag(course.getId());
			} else {
				gradeLayout.setTag(course.getId());
			}
		}

	}

	/**
	 * Each id comes from a view tag set in bind, except the -1 that onSelect gets from the notice.
	 */
	public interface GradeListener {
		void onSelect(long id);

		void onEdit(long id);

		void onDelete(long id);
	}
}
