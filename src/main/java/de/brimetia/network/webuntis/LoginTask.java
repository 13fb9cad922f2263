/*
 * Checks the stored login against the server. On success it can also wipe the stored timetable
 * tables, and it then reports the outcome. The constructor cancels the task when offline and only
 * creates the progress dialog when online, so every use of the dialog checks for null.
 * performLogin publishes step 0 (logging in) and step 1 (removing the old timetable).
 * updateProgress turns these steps into dialog messages on the UI thread. onLoginFinished
 * dismisses the dialog and passes the ConnectionFinishedEvent to the callback. Code 0 means
 * success, and -1 marks missing login data or a failed login without a server error.
 */
package de.brimetia.network.webuntis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.brimetia.network.R;
import de.brimetia.network.api.WebUntisApi;
import de.brimetia.network.provider.DatabaseTimetable;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.ConnectivityUtil.ConnectionFinishedEvent;
import de.brimetia.network.util.Preferences;

class LoginTask extends AsyncTask<String, Integer, ConnectionFinishedEvent> {
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * When true, a successful login deletes the stored timetable, teacher and subject rows before
     * the callback runs.
     */
    private boolean clearOnSuccess;
    private LoginCallback callback;

    LoginTask(Context context, boolean clearOnSuccess, LoginCallback callback) {
        this.context = context;
        this.clearOnSuccess = clearOnSuccess;
        this.callback = callback;

        if (!ConnectivityUtil.isConnected(context))
            // Dialog shouldn't be shown.
            cancel(true);
        else {
            progressDialog = new ProgressDialog(context);
            // The user cannot dismiss the dialog, so it stays up until onLoginFinished closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.dialog_progress_waiting_for_connection));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    protected ConnectionFinishedEvent doInBackground(String... params) {
        return performLogin(params);
    }

    @Override
    protected void onPostExecute(ConnectionFinishedEvent event) {
        onLoginFinished(event);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);

        if (progressDialog != null) {
            // values[0] picks the message: 0 means logging in and 1 means removing the old
            // timetable. Any other value leaves the current message unchanged.
            switch (values[0]) {
                case 0:
                    progressDialog.setMessage(context.getString(R.string.dialog_progress_login));
                    break;
                case 1:
                    progressDialog.setMessage(context.getString(R.string.dialog_progress_removing_former_timetable));
                    break;
            }
        }
    }

    protected ConnectionFinishedEvent performLogin(String... params) {
        WebUntisApi client = new WebUntisApi(
                Preferences.getWebuntisUserSchoolUrl(context),
                Preferences.getWebuntisUserSchoolName(context),
                Preferences.getWebuntisUserUsername(context),
                Preferences.getWebuntisUserPassword(context)
        );
        // A null result means there is no usable login data, so no request is made.
        String[] loginData = WebUntisApi.getLoginParams(context);

        // Publish first message
        publishProgress(0);
        ConnectionFinishedEvent event;
        if (loginData == null) {
            event = new ConnectionFinishedEvent();
            // The event is built locally with code -1 so the callback still receives a failure.
            event.setCode(-1);
        } else {
            // If login returns -1 while the client reports code 0, the code is forced to -1.
            // Callers can then rely on code 0 meaning a real success.
            int elementId = client.login(Preferences.getWebuntisUserType(context), loginData);
            event = client.getError();
            if (elementId == -1 && event.getCode() == 0)
                event.setCode(-1);
            // Rows are only deleted after a successful login, so a failed attempt keeps the
            // existing timetable.
            if (event.getCode() == 0 && clearOnSuccess) {
                // Publish the second message because the first request went successfully and we are on clearing the old timetable data
                publishProgress(1);
                DatabaseTimetable database = new DatabaseTimetable(context);
                // The database is opened for writing, cleared across four tables and closed again,
                // all on the worker thread.
                database.openWritableDatabase();
                database.deleteRowsMatching("timetableManager_Table", DatabaseTimetable.TIMETABLE_MANAGER_COLUMNS, null);
                database.deleteRowsMatching("subject_Table", DatabaseTimetable.SUBJECT_COLUMNS, null);
                database.deleteRowsMatching("teacher_table", DatabaseTimetable.TEACHER_COLUMNS, "teacherID");
                database.deleteRowsMatching("subject_name_Table", DatabaseTimetable.SUBJECT_NAME_COLUMNS, "subject_name_id");
                database.close();
            }
        }

        return event;
    }

    protected void onLoginFinished(ConnectionFinishedEvent result) {
        super.onPostExecute(result);
        // The dialog is only dismissed if it exists and is still visible. It is null when the task
        // was created offline.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The callback gets the same event object that performLogin returned, with its code
        // already adjusted.
        if (callback != null)
            callback.onLoginResult(result);
    }

    interface LoginCallback {
        void onLoginResult(ConnectionFinishedEvent result);
    }
}
