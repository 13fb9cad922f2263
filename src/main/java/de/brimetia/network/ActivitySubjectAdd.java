/*
 * Adds subjects to the current term. Lists the sample subjects and the user's own ones in the
 * subject picker (SubjectNameAdapter); the save item stores every selected subject and returns
 * RESULT_OK when at least one was stored. Started by ActivitySubject for result and by
 * ActivityGrade when no subjects exist yet.
 */
package de.brimetia.network;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import de.brimetia.network.adapter.SubjectNameAdapter;
import de.brimetia.network.model.Group;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.DatabaseTimetable;

import org.greenrobot.eventbus.EventBus;

public class ActivitySubjectAdd extends ColorThemedActivity implements SubjectNameAdapter.LoginRequestListener {

    private SubjectNameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject_add);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_subject_add_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_subject_add_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubjectNameAdapter(this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_subject_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_subject_add_save:
                saveSubjects();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the selected subjects: Group.getName() holds the full name and Group.getShortName()
     * the acronym, which becomes the subject's short id.
     */
    private void saveSubjects() {
        if (adapter.hasSelectedSubject()) {
            DatabaseTimetable database = new DatabaseTimetable(this);
            database.openWritableDatabase();
            for (Group subject : adapter.getSubjects()) {
                if (subject != null && subject.isSelected() && !TextUtils.isEmpty(subject.getName())) {
                    database.saveSubjectName(subject.getShortName(), subject.getName(), subject.getColor());
                }
            }
            database.close();

            EventBus.getDefault().post(new IntValue(238100));
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onLoginRequested() {
        startActivity(new android.content.Intent(this, de.brimetia.network.webuntis.ActivityLogin.class));
    }
}
