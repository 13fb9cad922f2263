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
	private List<Course> grades;
	private List<Course> categories;
	private GradeListener listener;

	public void setListener(GradeListener listener) {
		this.listener = listener;
	}

	public GradeCategoryAdapter(Context context, List<Course> grades, List<Course> categories) {
		this.context = context;
		this.grades = grades;
		this.categories = categories;
	}

	@Override
	public int getItemViewType(int position) {
		if (Preferences.isGradeCategoryFirstStart(context)) {
			if (position == 0) {
				return 0;
			}

			position--;
		}

		if (position < grades.size()) {
			return 1;
		}

		int tmp = 2;
		position -= grades.size();

		if (position == 0) {
			return tmp;
		}

		return 3;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		switch (viewType) {
			case 0:
				holder = new NotifyViewHolder(inflater.inflate(R.layout.adapter_subject_category_notify, parent, false));
				break;

			case 2:
				holder = new CategoryViewHolder(inflater.inflate(R.layout.adapter_grade_detail_category, parent, false));
				break;

			case 1: case 3:
				holder = new GradeViewHolder(inflater.inflate(R.layout.adapter_grade_detail_grade, parent, false));
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {

			case 1:
				if (Preferences.isGradeCategoryFirstStart(context)) {
					position--;
				}

				((GradeViewHolder) holder).bind(grades.get(position), true);
				break;

			case 3:
				position -= (grades.size() + 1);

				if (Preferences.isGradeCategoryFirstStart(context)) {
					position--;
				}

				((GradeViewHolder) holder).bind(categories.get(position), false);
				break;

		}
	}

	@Override
	public int getItemCount() {
		int tmp = categories.size();
		return (tmp > 0 ? 1 : 0) + tmp + grades.size() + (Preferences.isGradeCategoryFirstStart(context) ? 1 : 0);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.adapter_subject_category_notify_ok:
				Preferences.resetGradeCategoryFirstStart(context);

				if (listener != null) {
					listener.onSelect(-1L);
				}

				break;

			case R.id.adapter_grade_detail_grade_layout:
				if (listener != null) {
					listener.onSelect((long) view.getTag());
				}

				break;

			case R.id.adapter_grade_detail_grade_context:
				PopupMenu popupMenu = new PopupMenu(context, view);

				popupMenu.inflate(R.menu.adapter_task);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.menu_adapter_task_delete:
								if (listener != null) {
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

	private class CategoryViewHolder extends RecyclerView.ViewHolder {

		public CategoryViewHolder(View itemView) {
			super(itemView);

			((TextView) itemView.findViewById(R.id.adapter_grade_detail_category_title)).setText(R.string.adapter_grade_category_from_other_subjects);
		}
	}

	private class NotifyViewHolder extends RecyclerView.ViewHolder {

		public NotifyViewHolder(View itemView) {
			super(itemView);

			itemView.findViewById(R.id.adapter_subject_category_notify_ok).setOnClickListener(GradeCategoryAdapter.this);
		}
	}

	private class GradeViewHolder extends RecyclerView.ViewHolder {

		private TextView titleView;
		private TextView gradeView;
		private View contextView;
		private TextView weightView;
		private View gradeLayout;

		public GradeViewHolder(View itemView) {
			super(itemView);

			gradeLayout = itemView.findViewById(R.id.adapter_grade_detail_grade_layout);
			titleView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_title);
			gradeView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_grade);
			contextView = itemView.findViewById(R.id.adapter_grade_detail_grade_context);
			itemView.findViewById(R.id.adapter_grade_detail_grade_date).setVisibility(View.GONE);
			weightView = (TextView) itemView.findViewById(R.id.adapter_grade_detail_grade_weight);

			contextView.setOnClickListener(GradeCategoryAdapter.this);
		}

		public void bind(Course course, boolean grade) {
			titleView.setText(course.getName());
			gradeView.setText(String.valueOf(course.getWeight()));
			contextView.setVisibility(grade ? View.VISIBLE : View.GONE);

			SchoolDatabase schoolDatabase = new SchoolDatabase(context);
			schoolDatabase.openReadable(false);

			if (grade) {
				weightView.setText(context.getString(R.string.adapter_grade_category_listed_grades_colon) + " " +
						schoolDatabase.countGradesInCategory(course.getId()));
			}

			schoolDatabase.close();

			gradeLayout.setOnClickListener(grade ? null : GradeCategoryAdapter.this);

			if (grade) {
				contextView.setTag(course.getId());
			} else {
				gradeLayout.setTag(course.getId());
			}
		}

	}

	public interface GradeListener {
		void onSelect(long id);

		void onEdit(long id);

		void onDelete(long id);
	}
}
