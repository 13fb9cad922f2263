/*
 * Downloads the school's status data from the server and stores its lesson background colours in
 * preferences. onPreExecute runs on the UI thread: it shows a progress dialog and builds the API
 * client from the stored credentials. The background step uses that same client to log in, read
 * the status data and log out. applyColors then parses and saves the colours, dismisses the dialog
 * and notifies the callback. The client field is only set in onPreExecute, so fetchColors depends
 * on running after it.
 */
package de.brimetia.network.webuntis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import de.brimetia.network.api.WebUntisApi;
import de.brimetia.network.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorTask extends AsyncTask<Integer, Void, JSONObject> {
    private ProgressDialog progressDialog;
    private ColorCallback listener;
    private WebUntisApi client;
    private Context context;

    public ColorTask(Context context, ColorCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.show();

        // Credentials are read from preferences when the task starts executing, not when it is
        // constructed.
        client = new WebUntisApi(
                Preferences.getWebuntisUserSchoolUrl(context),
                Preferences.getWebuntisUserSchoolName(context),
                Preferences.getWebuntisUserUsername(context),
                Preferences.getWebuntisUserPassword(context));
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
        return fetchColors(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        applyColors(result);
    }

    /**
     * Login, fetch and logout run in sequence on the worker thread, and the params are ignored.
     * The status data is returned whatever login returned, because its result is not checked.
     */
    protected JSONObject fetchColors(Integer... params) {
        client.login(Preferences.getWebuntisUserType(context), WebUntisApi.getLoginParams(context));
        JSONObject data = client.getStatusData();
        client.logout();
        return data;
    }

    protected void applyColors(JSONObject result) {
        // This method takes the place of the onPostExecute body, so it calls the base
        // implementation itself.
        super.onPostExecute(result);
        try {
            // Each "lstypes" entry that has an "ls" object overwrites the normal-lesson colour, so
            // the last matching entry wins.
            if (result.has("lstypes")) {
                JSONArray types = result.getJSONArray("lstypes");
                for (int i = 0; i < types.length(); i++) {
                    JSONObject type = types.getJSONObject(i);
                    if (type.has("ls")) {
                        JSONObject ls = type.getJSONObject("ls");
                        Preferences.setTimetableColorStatusNormal(context, parseColor(ls.getString("backColor")));
                    }
                }
            }

            if (result.has("codes")) {
                JSONArray codes = result.getJSONArray("codes");
                for (int i = 0; i < codes.length(); i++) {
                    JSONObject code = result.getJSONArray("codes").getJSONObject(i);
                    if (code.has("cancelled")) {
                        JSONObject cancelled = code.getJSONObject("cancelled");
                        Preferences.setTimetableColorStatusDropped(context, parseColor(cancelled.getString("backColor")));
                    }
                    // The irregular colour is stored twice, as the irregular status colour and as
                    // the changed status colour.
                    if (code.has("irregular")) {
                        JSONObject irregular = code.getJSONObject("irregular");
                        Preferences.setTimetableColorStatusIrregular(context, parseColor(irregular.getString("backColor")));
                        Preferences.setTimetableColorStatusChanged(context, parseColor(irregular.getString("backColor")));
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON or colour-parse error stops the remaining updates. Colours already stored
            // stay in place, and the dialog and callback below still run.
            e.printStackTrace();
        }

        if (progressDialog != null)
            progressDialog.dismiss();
        if (listener != null)
            listener.onComplete();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The server sends colours as hex digits without a leading '#'. For example, "FF0000" becomes
     * "#FF0000", which is opaque red. An invalid string makes Color.parseColor throw, and
     * applyColors catches that.
     */
    private int parseColor(String backColor) {
        return Color.parseColor("#" + backColor);
    }

    /**
     * Called on the UI thread after the colours are applied, including when parsing failed.
     */
    public interface ColorCallback {
        void onComplete();
    }
}
