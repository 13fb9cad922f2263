/*
 * Gives a developer screen that lists WebUntis API calls, runs the tapped one in the background
 * and shows its raw reply in a dialog. onCreate builds a WebUntisApi client from the school URL,
 * school name, username and password stored in Preferences, and keeps it in a static field that
 * ApiCallTask reads. A tap passes the row position to a new ApiCallTask. The task shows a progress
 * dialog, maps the position to a request in callApi off the main thread, then dismisses the dialog
 * and shows the text. The order of labels must match the switch cases in callApi.
 */
package de.brimetia.network.webuntis;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.api.WebUntisApi;
import de.brimetia.network.util.Preferences;

public class ActivityAdvanced extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * Static so that the static nested ApiCallTask can reach it; it is rebuilt on every onCreate,
     * so it carries the credentials stored at that moment.
     */
    private static WebUntisApi apiClient;

    /**
     * A label's index is the position handed to callApi, e.g. "Rooms" at index 5 runs getRooms;
     * adding or reordering entries needs the same change in callApi's switch.
     */
    private String[] labels = {
		    "Authenticate",
		    "Logout",
		    "Teachers",
		    "Classes",
		    "Subjects",
		    "Rooms",
		    "Departments",
		    "Holidays",
		    "TimeGrid",
		    "Status Data",
		    "School Year",
		    "School Years",
		    "Timetable for Element",
		    "Last Import",
		    "Substitutions",
		    "Class Reg Events",
		    "Exams"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the adapter and click listener are set, so no row can be tapped while
        // apiClient is still unset.
        apiClient = new WebUntisApi(Preferences.getWebuntisUserSchoolUrl(this),
                Preferences.getWebuntisUserSchoolName(this),
                Preferences.getWebuntisUserUsername(this),
                Preferences.getWebuntisUserPassword(this));
        setContentView(R.layout.activity_developer);

        getListView().setAdapter(new DeveloperAdapter(this, labels, 0));
        getListView().setOnItemClickListener(this);
        getListView().setFastScrollEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap starts its own task with its own progress dialog; the position is boxed into an
        // Integer array because doInBackground casts its params to Integer[].
        new ApiCallTask(this).execute(new Integer[]{position});
    }

    private static class DeveloperAdapter extends BaseAdapter {

        Context context;
        String[] labels;
        int itemId;

        public DeveloperAdapter(Context context, String[] labels, int itemId) {
            this.context = context;
            this.labels = labels;
            this.itemId = itemId;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int i) {
            return labels[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id given to the constructor (0 here); onItemClick goes by
            // position, not by id.
            return itemId;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Inflates only when the list offers no recycled row; a reused row just gets its text
            // replaced.
            if(convertView == null) {
                // With a non-null root and no attach flag, inflate attaches the layout to the new
                // LinearLayout and returns that LinearLayout, so the row view is the wrapper and
                // the TextView is looked up inside it.
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_developer, new LinearLayout(context));
            }

            TextView tv = (TextView) convertView.findViewById(R.id.adapter_developer_tv);
            // A layout without this id leaves the row blank instead of throwing.
            if(tv != null) {
                tv.setText(labels[i]);
            }
            return convertView;
        }

    }

    /**
     * Raw AsyncTask, so params and result are plain Objects; doInBackground casts them to
     * Integer[] and onPostExecute casts the result to String.
     */
    private static class ApiCallTask extends AsyncTask {

	    private ProgressDialog progressDialog;
        private Context context;

	    public ApiCallTask(Context context) {
            this.context = context;
        }

	    @Override
	    protected void onPreExecute() {
		    super.onPreExecute();

		    // Created on the main thread before the background work starts; showResult dismisses
		    // it.
		    progressDialog = new ProgressDialog(context);
		    progressDialog.show();
	    }

	    @Override
	    protected Object doInBackground(Object[] params) {
		    //noinspection unchecked
		    return callApi((Integer[]) params);
	    }

	    @Override
	    protected void onPostExecute(Object result) {
        	showResult((String) result);
	    }

	    /**
	     * Position 0 logs in with the stored user type and login params and prefixes the result
	     * with "LOGIN: ". Position 1 logs out and reports "OK". Positions 2 to 11 and 13 send a
	     * named method through requestRaw, and 12 and 14 to 16 use dedicated client calls. Any
	     * other position leaves message null.
	     */
	    protected String callApi(Integer... params) {
		    String message = null;

            if(params[0] == 0) {
	            message = "LOGIN: " + apiClient.login(Preferences.getWebuntisUserType(context), WebUntisApi.getLoginParams(context));
            }else {
		    	switch (params[0]) {
				    case 1:
	                    apiClient.logout();
					    message = "OK";
	                    break;
				    case 2:
					    message = apiClient.requestRaw("getTeachers");
					    break;
				    case 3:
					    message = apiClient.requestRaw("getKlassen");
					    break;
				    case 4:
					    message = apiClient.requestRaw("getSubjects");
					    break;
				    case 5:
					    message = apiClient.requestRaw("getRooms");
					    break;
				    case 6:
					    message = apiClient.requestRaw("getDepartments");
					    break;
				    case 7:
					    message = apiClient.requestRaw("getHolidays");
					    break;
				    case 8:
					    message = apiClient.requestRaw("getTimegridUnits");
					    break;
				    case 9:
					    message = apiClient.requestRaw("getStatusData");
					    break;
				    case 10:
					    message = apiClient.requestRaw("getCurrentSchoolyear");
					    break;
				    case 11:
					    message = apiClient.requestRaw("getSchoolyears");
					    break;
				    case 12:
					    message = apiClient.getSampleTimetable();
					    break;
				    case 13:
					    message = apiClient.requestRaw("getLatestImportTime");
					    break;
				    case 14:
					    message = apiClient.getSampleSubstitutions();
					    break;
				    case 15:
					    message = apiClient.getClassRegEvents().toString();
					    break;
	                case 16:
		                message = apiClient.getExams().toString();
		                break;
			    }
		    }
		    return message;
	    }

	    /**
	     * Runs on the main thread through onPostExecute, so it can touch the dialogs.
	     */
	    protected void showResult(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Concatenating with "" turns a null result into the text "null" rather than passing
            // null to setMessage.
            new AlertDialog.Builder(context)
                    .setMessage("" + result)
                    .create()
                    .show();
        }
    }
}
