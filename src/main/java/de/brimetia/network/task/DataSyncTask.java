/*
 * Runs a list of numbered copy actions against the school and timetable databases on a background
 * thread while a blocking loading dialog is shown, then opens the next screen. The constructor
 * prepares the dialog, onPreExecute shows it, applyActions does the database work, and
 * finishAndNavigate dismisses the dialog, starts an activity and posts an event. targetScreen
 * serves two purposes: it is passed to startTerm to create the term that every action writes into,
 * and it selects the activity opened at the end.
 */
package de.brimetia.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import de.brimetia.network.ActivitySubject;
import de.brimetia.network.R;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.provider.SchoolDatabase;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.webuntis.ActivityLogin;

import org.greenrobot.eventbus.EventBus;

public class DataSyncTask extends AsyncTask<Integer, Integer, Integer> {

    private Context context;
    private ProgressDialog progressDialog;
    private int[] actionCodes;
    private int targetScreen;

    @Override
    protected Integer doInBackground(Integer... params) {
        return applyActions(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        finishAndNavigate(result);
    }

    public DataSyncTask(Context context, int[] actionCodes, int targetScreen) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.dialog_title_loading_just_a_sec));
        // With setCancelable(false), the back key cannot dismiss the dialog while the databases
        // are being written.
        progressDialog.setCancelable(false);
        this.targetScreen = targetScreen;
        this.context = context;
        this.actionCodes = actionCodes;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    protected Integer applyActions(Integer... param) {
        SchoolDatabase schoolDB = new SchoolDatabase(context);
        DatabaseTimetable timetableDB = new DatabaseTimetable(context);
        schoolDB.openWritable();
        timetableDB.openWritableDatabase();

        // Für alle Aktionen notwendige Objekte und Werte wiederverwendbar belegen
        long personSchoolYearId = Preferences.getPersonSchoolYearId(context);
        // The term is created once, before the loop, so every action copies into the same term id,
        // taking data from the person school year stored in preferences.
        long schoolTermId = schoolDB.startTerm(targetScreen);

        // Actions run in array order. Codes other than 100 to 103 are ignored, and a repeated code
        // runs its copy again.
        for (int actionCode : actionCodes) {
            switch (actionCode) {
                case 100:
                    schoolDB.copyGradeValues(personSchoolYearId, schoolTermId);
                    break;
                case 101:
                    schoolDB.copyGradeCategories(personSchoolYearId, schoolTermId);
                    break;
                case 102:
                    timetableDB.copySubjectNames(personSchoolYearId, schoolTermId);
                    break;
                case 103:
                    timetableDB.copyTeachers(personSchoolYearId, schoolTermId);
                    break;
            }
        }

        timetableDB.close();
        schoolDB.close();
        // The result is always null, so onPostExecute always receives null.
        return null;
    }

    protected void finishAndNavigate(Integer result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        // A value of 0 opens the subject screen and 1 opens the login screen; any other value
        // opens no activity, but the event below is still posted.
        switch (targetScreen) {
            case 0:
                context.startActivity(new Intent(context, ActivitySubject.class));
                break;
            case 1:
                context.startActivity(new Intent(context, ActivityLogin.class));
                break;
        }
        // This event is posted on the default EventBus in every case, after any navigation has
        // started.
        EventBus.getDefault().post(new IntValue(238000));
    }
}
