package de.brimetia.network;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.brimetia.network.adapter.ProfileAdapter;
import de.brimetia.network.task.DataSyncTask;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.webuntis.ActivityLogin;

/**
 * The person's profile (opened by the dashboard tutorial): name, class and school, saved when the
 * screen is left; the subjects, hidden subjects and teachers of the current term; the grading
 * system; the school terms, with a new term started by DataSyncTask; the WebUntis account when one
 * is set up.
 */
public class ActivityProfile extends ColorThemedActivity implements ProfileAdapter.ProfileListener {

    private RecyclerView recyclerView;
    private ProfileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_profile_toolbar);
        toolbar.setTitle(R.string.activity_profile_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.activity_profile_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subjects, grading system and terms may have changed in the screens opened from here
        adapter = new ProfileAdapter(this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        if (adapter != null && adapter.hasChanges()) {
            adapter.saveProfile();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTermClicked(long id) {
        Intent intent = new Intent(this, ActivitySchoolTerm.class);
        intent.putExtra("school_term_id", id);
        startActivity(intent);
    }

    @Override
    public void onTeacherClicked(long id) {
        // The program has no screen for a single teacher.
    }

    @Override
    public void onSubjectClicked(long id) {
        startActivity(ActivitySubject.newIntent(this, id));
    }

    @Override
    public void onAddTermClicked() {
        // Values, categories, subjects and teachers of the current term are copied into the new
        // one; a WebUntis user then logs in again, anybody else goes on to the subjects.
        new DataSyncTask(this, new int[]{100, 101, 102, 103},
                Preferences.hasWebuntisUser(this) ? 1 : 0).execute();
    }

    @Override
    public void onWebUntisClicked() {
        startActivity(new Intent(this, ActivityLogin.class));
    }

    @Override
    public void onGradingSystemEditClicked() {
        startActivity(new Intent(this, ActivityGradingSystem.class));
    }
}
