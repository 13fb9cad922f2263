/*
 * Shows one school term, picked by the "school_term_id" intent extra, and loads it off the main
 * thread through TermLoader. TermLoader reads the term with its tasks, events and per-group grade
 * overviews from SchoolDatabase and DatabaseTimetable. onLoadFinished stores the result in the
 * term field, which getTermId and the delete action read later; if no term is found, the screen
 * closes. The options menu deletes the term from both databases when more than one term exists. A
 * BillingHelper runs alongside, showing or hiding a non-premium panel and receiving purchase
 * results through onActivityResult.
 */
package de.brimetia.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import de.brimetia.network.adapter.SchoolTermBaseAdapter;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.GroupOverview;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.model.SemesterData;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.BillingHelper;
import de.brimetia.network.util.Preferences;

public class ActivitySchoolTerm extends ColorThemedActivity implements LoaderManager.LoaderCallbacks<SemesterData>,
        View.OnClickListener, BillingHelper.BillingListener {

    private RecyclerView recyclerView;
    /**
     * Null until the first load finishes. loadTerm checks it to choose between initLoader and
     * restartLoader, and getTermId returns -1 while it is null.
     */
    private SemesterData term;

    private FloatingActionButton fab;

    /**
     * Always created in onCreate, even for premium users, because onActivityResult and onDestroy
     * call it without a null check.
     */
    private BillingHelper billingHelper;

    @Override
    public void onPremiumChecked(boolean isPremium) {
        Preferences.setRemoveAdsProVersion(getApplicationContext(), isPremium);
        findViewById(R.id.activity_school_term_non_premium).setVisibility(isPremium ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPurchaseFinished(boolean purchaseWasSuccessful) {
        if (purchaseWasSuccessful) { // purchase successful
            Toast.makeText(getApplicationContext(), getString(R.string.toast_purchase_completed_now_ad_free),
                    Toast.LENGTH_SHORT).show();
            Preferences.setRemoveAdsProVersion(getApplicationContext(), true);
            findViewById(R.id.activity_school_term_non_premium).setVisibility(View.GONE);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_purchase_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_term);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_school_term_toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        billingHelper = new BillingHelper(this);
        boolean premium = Preferences.isRemoveAdsProVersion(this);
        if (!premium) {
            try {
                // Setup runs only for non-premium users. A NullPointerException is printed instead
                // of thrown, so the screen still opens with the purchase panel visible.
                billingHelper.startSetup((Context) this);
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        } else {
            // Premium users need no billing connection, but the helper object is kept so later
            // calls on it still have a target.
            billingHelper.dispose();
        }

        findViewById(R.id.activity_school_term_non_premium)
                .setVisibility(premium ? View.GONE : View.VISIBLE);
        if (!premium) {
            // The purchase button is wired only when the panel is visible.
            findViewById(R.id.activity_school_term_buy_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    billingHelper.launchPurchase(ActivitySchoolTerm.this);
                }
            });
        }

        fab = (FloatingActionButton) findViewById(R.id.activity_school_term_fab);

        recyclerView = (RecyclerView) findViewById(R.id.activity_school_term_recycler);
        // A span count of 1 lays the term's cards out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        loadTerm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_school_term, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_school_term_delete);
        if (item != null) {
            // This is queried each time the menu is prepared. The delete item is hidden unless
            // more than one term exists, so the last remaining term cannot be deleted: a count of
            // 1 hides it, 2 shows it.
            SchoolDatabase database = new SchoolDatabase(this);
            database.openReadable(false);
            item.setVisible(database.countTerms() > 1);
            database.close();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            case R.id.menu_school_term_delete:
                SchoolDatabase database = new SchoolDatabase(this);
                database.openReadable(false);
                // The count is checked again at selection time, because the menu may have been
                // prepared before another term was removed.
                boolean oneTerm = database.countTerms() == 1;
                database.close();
                if (!oneTerm) {
                    // Compares the stored active school-year id with this screen's term. If the
                    // term never loaded, getTermId gives -1 here.
                    final boolean isActiveTerm = Preferences.getPersonSchoolYearId(this) == getTermId();

                    final View view = View.inflate(this,
                            R.layout.dialog_school_term_delete,
                            new LinearLayout(this));
                    view.findViewById(R.id.dialog_school_term_delete_active_term)
                            .setVisibility(isActiveTerm ? View.VISIBLE : View.GONE);

                    new AlertDialog.Builder(this).setTitle(isActiveTerm ? R.string.dialog_title_school_term_active_delete
                            : R.string.dialog_title_school_term_delete)
                            .setView(view)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deletion runs in the school database first. If the deleted
                                    // term was the active one, the current term is ended and
                                    // reloaded and subscribers are notified before the database
                                    // closes.
                                    SchoolDatabase database = new SchoolDatabase(ActivitySchoolTerm.this);
                                    database.openWritable();
                                    database.deleteTerm(getTermId());
                                    if (isActiveTerm) {
                                        database.endCurrentTerm();
                                        database.loadCurrentTerm();
                                        // the active term is gone, notify subscribers
                                        EventBus.getDefault().post(new IntValue(238000));
                                    }
                                    database.close();

                                    // The timetable keeps its own data per term, so the same id is
                                    // deleted there separately.
                                    DatabaseTimetable timetable = new DatabaseTimetable(ActivitySchoolTerm.this);
                                    timetable.openWritableDatabase();
                                    timetable.deleteTerm(getTermId());
                                    timetable.close();

                                    // The term no longer exists, so the screen closes instead of
                                    // showing stale data.
                                    finish();
                                }
                            }).setNegativeButton(android.R.string.cancel, null).create().show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Both branches use loader id 12. initLoader reuses an existing loader and its cached result,
     * for example after rotation, while restartLoader discards it and reads the database again.
     */
    private void loadTerm() {
        if (term == null) {
            getSupportLoaderManager().initLoader(12, null, this);
        } else {
            getSupportLoaderManager().restartLoader(12, null, this);
        }
    }

    private long getTermId() {
        return term != null && term.getSemester() != null ? term.getSemester().getId() : -1;
    }

    /**
     * The loader id and bundle are ignored; the term id comes from the intent, defaulting to -1
     * when the extra is missing.
     */
    @Override
    public Loader<SemesterData> onCreateLoader(int id, Bundle bundle) {
        return new TermLoader(this, getIntent().getLongExtra("school_term_id", -1L));
    }

    @Override
    public void onLoadFinished(Loader<SemesterData> loader, SemesterData data) {
        term = data;
        // A SemesterData whose semester is null is how TermLoader reports that no term matches the
        // id.
        if (term == null || term.getSemester() == null) {
            Toast.makeText(this, R.string.toast_error_school_term_not_found, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setTitle(term.getSemester().getName());
            recyclerView.setAdapter(new SchoolTermBaseAdapter(this, term));
            // The floating button is hidden when the loaded term is the current one.
            fab.setVisibility(term.isCurrent() ? View.GONE : View.VISIBLE);
            fab.setOnClickListener(this);
        }
    }

    @Override
    public void onLoaderReset(Loader<SemesterData> loader) {

    }

    /**
     * Static, so it holds no reference to the activity across configuration changes. The term
     * field caches the last delivered result.
     */
    public static class TermLoader extends AsyncTaskLoader<SemesterData> {

        long termId;

        SemesterData term;

        public TermLoader(Context context, long termId) {
            super(context);
            this.termId = termId;
        }

        @Override
        protected void onStartLoading() {
            // Any cached term is handed back at once; a background reload follows only if content
            // changed or nothing is cached yet.
            if (term != null) {
                deliverTerm(term);
            }
            if (takeContentChanged() || term == null) {
                forceLoad();
            }
        }

        @Override
        public SemesterData loadInBackground() {
            return loadTermData();
        }

        public SemesterData loadTermData() {
            SemesterData term;
            SchoolDatabase database = new SchoolDatabase(getContext());
            database.openReadable(true);
            // getTerm(termId) is wrapped first. A null semester closes the database and returns an
            // empty SemesterData without running the other queries.
            term = new SemesterData(database.getTerm(termId));
            if (term.getSemester() == null) {
                database.close();
                term = new SemesterData(null);
            } else {
                // The current term id is set to termId before the task and event queries below
                // run.
                database.setCurrentTermId(termId);
                // Tasks are sorted by task_timestamp descending, so the newest come first.
                term.setHomework(database.queryTasksOrdered(null, "task_timestamp DESC", false));
                term.setLessons(database.queryEvents(null));

                DatabaseTimetable timetable = new DatabaseTimetable(getContext());
                // Each group from the timetable is paired with its grade categories from the
                // school database, so both databases stay open through the loop and close only
                // afterwards.
                timetable.openTerm(termId, false);
                List<GroupOverview> overviews = new ArrayList<>();
                for (Group group : timetable.getSubjectNames(true)) {
                    overviews.add(new GroupOverview(group, database.getGradeCategoriesWithGrades(group.getId())));
                }
                term.setOverviews(overviews);
                timetable.close();
                database.close();
            }
            return term;
        }

        @Override
        public void deliverResult(SemesterData data) {
            deliverTerm(data);
        }

        public void deliverTerm(SemesterData term) {
            // After a reset, a late background result is dropped instead of refilling the cache.
            // Both fresh results and the cached path in onStartLoading pass through here.
            if (!isReset()) {
                this.term = term;
                super.deliverResult(this.term);
            }
        }

        @Override
        protected void onReset() {
            // Cancels any running load and clears the cache, so the next start always reads the
            // database again.
            onStopLoading();
            term = null;
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to the helper first; only results it does not claim reach the
        // default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) { // result not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The billing connection is released before the activity is torn down.
        billingHelper.dispose();
        super.onDestroy();
    }
}
