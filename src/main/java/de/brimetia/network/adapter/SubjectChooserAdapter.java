/*
 * Lists the current term's subjects, read once in the constructor from DatabaseTimetable, plus a
 * trailing add-subjects row. Each holder remembers the Group it shows and passes it to
 * SubjectListener on click; the trailing row passes null. Because the list is only filled in the
 * constructor, later database changes appear only in a new adapter.
 */
package de.brimetia.network.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.Group;
import de.brimetia.network.provider.DatabaseTimetable;

import java.util.ArrayList;
import java.util.List;

public class SubjectChooserAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<Group> subjects;
	private SubjectListener listener;

	public SubjectChooserAdapter(Context context, SubjectListener listener) {
		this.context = context;
		this.listener = listener;
		subjects = new ArrayList<>();

		// The timetable database is opened, read and closed here, on the constructing thread.
		DatabaseTimetable databaseTimetable = new DatabaseTimetable(context);
		databaseTimetable.openCurrentTerm(false);

		subjects.addAll(databaseTimetable.getSubjectNames(false));

		databaseTimetable.close();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return new SubjectViewHolder(inflater.inflate(R.layout.adapter_subject_name_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((SubjectViewHolder) holder).bind(position < subjects.size() ? subjects.get(position) : null);
	}

	@Override
	public int getItemCount() {
		// One more than the subjects, for the add row.
		return subjects.size() + 1;
	}

	private class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView titleView;
		private View imageView;
		private Group subject;

		private SubjectViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.adapter_subject_name_item_title);
			imageView = itemView.findViewById(R.id.adapter_subject_name_item_image);

			itemView.setOnClickListener(this);
		}

		/**
		 * The strike-through flag is set or cleared on every bind because holders are recycled
		 * between hidden and visible subjects.
		 */
		private void bind(Group subject) {
			this.subject = subject;

			titleView.setText(subject != null ? subject.getShortName() : context.getString(R.string.menu_subject_add_subjects));

			if (subject != null && subject.isHidden()) {
				titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// The image shows only on the add row; INVISIBLE keeps its space on subject rows so
			// titles line up.
			imageView.setVisibility(subject != null ? View.INVISIBLE : View.VISIBLE);
		}

		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onSubjectSelected(subject);
			}
		}
	}

	public interface SubjectListener {
		void onSubjectSelected(Group subject);
	}
}
