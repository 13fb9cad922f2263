/*
 * Shows a grade overview for each subject of the current timetable term and passes subject clicks
 * to the enclosing SubjectFragment. onCreateView starts the first load by calling
 * onGradeItemsChanged directly; later the event bus values 238000 and 238103 trigger reloads.
 * GradeLoader builds a complete GradeDashboardAdapter in the background, and onLoadFinished
 * installs it with this fragment as its click listener. Each reload replaces the adapter rather
 * than updating it.
 */
package de.brimetia.network;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.brimetia.network.adapter.GradeDashboardAdapter;
import de.brimetia.network.custom.ListDividerDecoration;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.GroupOverview;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GradesFragment
        extends ToolbarNavigationFragment
        implements LoaderManager.LoaderCallbacks<GradeDashboardAdapter>,
        GradeDashboardAdapter.SubjectClickListener {
    private ActivityMain activity;
    private RecyclerView recycler;

    public static GradesFragment newInstance() {
        return new GradesFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_item_grades;
    }

    @Override
    public boolean isShowingSubpage() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is an ActivityMain.
        this.activity = (ActivityMain) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentNavigation() != null) {
            getParentNavigation().inflateMenu(-1);
        }
        Bundle bundle = new Bundle();
        bundle.putString("Fragment_Type", "FragmentGradeDashboard");
        AnalyticsHelper.logAnalyticsEvent(this.activity, "FragmentView", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler is the whole layout root, so it is returned as the view.
        this.recycler = (RecyclerView) inflater.inflate(R.layout.fragment_grade_recycler, container, false);
        this.recycler.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recycler.addItemDecoration(new ListDividerDecoration(getActivity(), null, true, true));
        // Reuses the event handler to start the first load before registering with the bus.
        onGradeItemsChanged(new IntValue(238103));
        EventBus.getDefault().register(this);
        return this.recycler;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onGradeItemsChanged(IntValue value) {
        switch (value.getValue()) {
            case 238000:
            case 238103:
                if (this.recycler != null) {
                    // No adapter yet means no load has finished, so initLoader reuses an existing
                    // loader and its cached result; otherwise restartLoader forces a rebuild.
                    if (this.recycler.getAdapter() == null) {
                        getLoaderManager().initLoader(1221, null, this);
                        return;
                    } else {
                        getLoaderManager().restartLoader(1221, null, this);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onSubjectClick(long subjectId) {
        // Clicks only navigate when the parent is a SubjectFragment; otherwise they are ignored.
        if (getParentNavigation() != null && (getParentNavigation() instanceof SubjectFragment)) {
            ((SubjectFragment) getParentNavigation()).showSubject(subjectId);
        }
    }

    @Override
    public Loader<GradeDashboardAdapter> onCreateLoader(int id, Bundle args) {
        return new GradeLoader(this.activity);
    }

    @Override
    public void onLoadFinished(Loader<GradeDashboardAdapter> loader, GradeDashboardAdapter result) {
        // Null results or a destroyed view leave the current adapter in place.
        if (this.recycler != null && result != null) {
            result.setListener(this);
            this.recycler.setAdapter(result);
        }
    }

    @Override
    public void onLoaderReset(Loader<GradeDashboardAdapter> loader) {
    }

    private static class GradeLoader extends AsyncTaskLoader<GradeDashboardAdapter> {
        private GradeDashboardAdapter cachedGrades;
        private Context context;

        public GradeLoader(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onStartLoading() {
            // Shows the cached adapter at once, then reloads only if content changed or nothing is
            // cached yet.
            if (this.cachedGrades != null) {
                deliverGrades(this.cachedGrades);
            }
            if (takeContentChanged() || this.cachedGrades == null) {
                forceLoad();
            }
        }

        @Override
        public GradeDashboardAdapter loadInBackground() {
            return buildGrades();
        }

        public GradeDashboardAdapter buildGrades() {
            List<GroupOverview> data = new ArrayList();
            DatabaseTimetable timetable = new DatabaseTimetable(getContext());
            timetable.openCurrentTerm(false);
            // The timetable is closed before SchoolDatabase is opened, so the two are never open
            // together.
            List<Group> subjects = timetable.getSubjectNames(true);
            timetable.close();
            SchoolDatabase database = new SchoolDatabase(getContext());
            database.openReadable(false);
            for (Group subject : subjects) {
                // One overview per subject; with no subjects the adapter gets an empty list.
                data.add(new GroupOverview(subject, database.getGradeCategoriesWithGrades(subject.getId())));
            }
            database.close();
            return new GradeDashboardAdapter(this.context, data);
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        public void deliverGrades(GradeDashboardAdapter grades) {
            if (!isReset()) {
                // Caches the adapter so a restarted fragment can show it without waiting.
                this.cachedGrades = grades;
                super.deliverResult(this.cachedGrades);
            }
        }

        @Override
        protected void onReset() {
            onStopLoading();
            this.cachedGrades = null;
        }

        @Override
        public void deliverResult(GradeDashboardAdapter data) {
            deliverGrades(data);
        }
    }
}
