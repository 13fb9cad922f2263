package de.brimetia.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

public class ActivitySchoolTerm extends ColorThemedActivity implements android.support.v4.app.x.a<SemesterData>,
        View.OnClickListener, BillingHelper.BillingListener {

    private RecyclerView recyclerView;
    private SemesterData term;

    private FloatingActionButton fab;

    private BillingHelper billingHelper;

    @Override
    public void onPremiumChecked(boolean isPremium) {
        Preferences.setPremium(getApplicationContext(), isPremium);
        findViewById(R.id.activity_school_term_non_premium).setVisibility(isPremium ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPurchaseFinished(boolean purchaseWasSuccessful) {
        if (purchaseWasSuccessful) { // purchase successful
            Toast.makeText(getApplicationContext(), getString(R.string.toast_purchase_completed_now_ad_free),
                    Toast.LENGTH_SHORT).show();
            Preferences.setPremium(getApplicationContext(), true);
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
        a(toolbar);

        android.support.v7.app.a actionBar = h();
        if (actionBar != null) {
            actionBar.c(true);
            actionBar.a(true);
        }

        billingHelper = new BillingHelper(this);
        boolean premium = Preferences.isPremium(this);
        if (!premium) {
            try {
                billingHelper.startSetup((Context) this);
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        } else {
            billingHelper.dispose();
        }

        findViewById(R.id.activity_school_term_non_premium)
                .setVisibility(premium ? View.GONE : View.VISIBLE);
        if (!premium) {
            findViewById(R.id.activity_school_term_buy_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    billingHelper.launchPurchase(ActivitySchoolTerm.this);
                }
            });
        }

        fab = (FloatingActionButton) findViewById(R.id.activity_school_term_fab);

        recyclerView = (RecyclerView) findViewById(R.id.activity_school_term_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        onShowHidden();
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
                a_();
                break;
            case R.id.menu_school_term_delete:
                SchoolDatabase database = new SchoolDatabase(this);
                database.openReadable(false);
                boolean oneTerm = database.countTerms() == 1;
                database.close();
                if (!oneTerm) {
                    final boolean isActiveTerm = Preferences.getActiveTermId(this) == getTermId();

                    final View view = View.inflate(this,
                            R.layout.dialog_school_term_delete,
                            new LinearLayout(this));
                    view.findViewById(R.id.dialog_school_term_delete_active_term)
                            .setVisibility(isActiveTerm ? View.VISIBLE : View.GONE);

                    new android.support.v7.app.b.a(this).a(isActiveTerm ? R.string.dialog_title_school_term_active_delete
                            : R.string.dialog_title_school_term_delete)
                            .b(view)
                            .a(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SchoolDatabase database = new SchoolDatabase(ActivitySchoolTerm.this);
                                    database.openWritable();
                                    database.deleteTerm(getTermId());
                                    if (isActiveTerm) {
                                        database.endCurrentTerm();
                                        // the active term is gone, notify subscribers
                                        EventBus.getDefault().post(new IntValue(238000));
                                    }
                                    database.close();

                                    DatabaseTimetable timetable = new DatabaseTimetable(ActivitySchoolTerm.this);
                                    timetable.openWritableDatabase();
                                    timetable.deleteTerm(getTermId());
                                    timetable.close();

                                    finish();
                                }
                            }).b(android.R.string.cancel, null).b().show();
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

    private void onShowHidden() {
        if (term == null) {
            g().a(12, null, this);
        } else {
            g().b(12, null, this);
        }
    }

    private long getTermId() {
        return term != null && term.getSemester() != null ? term.getSemester().getId() : -1;
    }

    @Override
    public android.support.v4.a.c<SemesterData> a(int id, Bundle bundle) {
        return new TermLoader(this, getIntent().getLongExtra("school_term_id", -1L));
    }

    @Override
    public void a(android.support.v4.a.c<SemesterData> loader, SemesterData data) {
        term = data;
        if (term == null || term.getSemester() == null) {
            Toast.makeText(this, R.string.toast_error_school_term_not_found, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setTitle(term.getSemester().getName());
            recyclerView.setAdapter(new SchoolTermBaseAdapter(this, term));
            fab.setVisibility(term.isCurrent() ? View.GONE : View.VISIBLE);
            fab.setOnClickListener(this);
        }
    }

    @Override
    public void a(android.support.v4.a.c<SemesterData> loader) {

    }

    public static class TermLoader extends android.support.v4.a.a_2 {

        long termId;

        SemesterData term;

        public TermLoader(Context context, long termId) {
            super(context);
            this.termId = termId;
        }

        @Override
        protected void l() {
            if (term != null) {
                deliverTerm(term);
            }
            if (u() || term == null) {
                n();
            }
        }

        @Override
        public Object d() {
            return loadTermData();
        }

        public SemesterData loadTermData() {
            SemesterData term;
            SchoolDatabase database = new SchoolDatabase(h());
            database.openReadable(true);
            term = new SemesterData(database.getTerm(termId));
            if (term.getSemester() == null) {
                database.close();
                term = new SemesterData(null);
            } else {
                database.setCurrentTermId(termId);
                term.setHomework(database.queryTasksOrdered(null, "task_timestamp DESC", false));
                term.setLessons(database.queryEvents(null));

                DatabaseTimetable timetable = new DatabaseTimetable(h());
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
        public void b(Object data) {
            deliverTerm((SemesterData) data);
        }

        public void deliverTerm(SemesterData term) {
            if (!j()) {
                this.term = term;
                super.b(this.term);
            }
        }

        @Override
        protected void t() {
            p();
            term = null;
        }

        @Override
        protected void p() {
            m();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) { // result not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        billingHelper.dispose();
        super.onDestroy();
    }
}
