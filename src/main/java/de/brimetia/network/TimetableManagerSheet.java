/*
 * A bottom sheet dialog that shows a timetable list area and a floating button. newInstance stores
 * the timetable manager id in the arguments. setupDialog inflates the layout, gives the
 * RecyclerView a vertical LinearLayoutManager and queries timetables for the current term. It also
 * hooks the sheet's behavior so that hiding the sheet dismisses the dialog, and the button click
 * dismisses it too.
 */
package de.brimetia.network;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.brimetia.network.provider.DatabaseTimetable;

public class TimetableManagerSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    private RecyclerView recycler;

    /**
     * Set in onAttach and read by setupDialog for the layout manager and the database, so
     * setupDialog depends on attachment having happened first.
     */
    private Context context;

    /**
     * Returns a new instance of {@link TimetableManagerSheet}.
     *
     * @param timetableManagerId The id stored as timetable manager id.
     * @return {@link TimetableManagerSheet}
     */
    public static TimetableManagerSheet newInstance(long timetableManagerId) {
        TimetableManagerSheet sheet = new TimetableManagerSheet();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle so the value is restored if the fragment is recreated.
        args.putLong("timetable_manager_id", timetableManagerId);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Displays the dialog associated to the current manager fragment sheet
        View contentView = View.inflate(getContext(), R.layout.fragment_timetable_manager, null);
        dialog.setContentView(contentView);

        recycler = (RecyclerView) contentView.findViewById(R.id.fragment_timetable_bottom_recycler);
        // Creates layout manager
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
        recycler.setLayoutManager(manager);
        contentView.findViewById(R.id.fragment_timetable_bottom_fab).setOnClickListener(this);

        DatabaseTimetable databaseTimetable = new DatabaseTimetable(context);
        // The database is opened before getTimetables and closed right after it, within this one
        // call.
        databaseTimetable.openCurrentTerm(false);
        databaseTimetable.getTimetables(-1);
        databaseTimetable.close();

        // The sheet's behavior is read from the parent container's CoordinatorLayout params; the
        // callback is attached only when that behavior is a BottomSheetBehavior.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if ((behavior != null) && (behavior instanceof BottomSheetBehavior))
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Swiping the sheet fully down dismisses the fragment, rather than leaving it hidden.
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onClick(View v) {
        // Only the floating button is handled; clicks from any other id fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.fragment_timetable_bottom_fab:
                dismiss();
                break;
            default:
                break;
        }
    }
}
