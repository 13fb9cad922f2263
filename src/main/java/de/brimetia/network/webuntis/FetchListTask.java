/*
 * Loads the list of classes from the server in the background and hands it to a listener on the UI
 * thread. The constructor cancels the task straight away when there is no connection, and the
 * listener is then not called. loadList builds a new client from the stored credentials, logs in,
 * fetches the classes and logs out.
 */
package de.brimetia.network.webuntis;

import android.content.Context;
import android.os.AsyncTask;

import de.brimetia.network.api.WebUntisApi;
import de.brimetia.network.model.NamedItem;
import de.brimetia.network.util.ConnectivityUtil;
import de.brimetia.network.util.Preferences;

import java.util.List;

public class FetchListTask extends AsyncTask<String, Void, List<NamedItem>> {
    private Context context;
    private ResultListener listener;

    FetchListTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;

        // Cancelling before execute means onCancelled runs in place of onPostExecute, so
        // deliverResult is skipped.
        if (!ConnectivityUtil.isConnected(context))
            cancel(true);
    }

    @Override
    protected List<NamedItem> doInBackground(String... params) {
        return loadList(params);
    }

    @Override
    protected void onPostExecute(List<NamedItem> result) {
        deliverResult(result);
    }

    /**
     * The params are ignored. The list from getClasses is returned as is, even if login failed.
     */
    protected List<NamedItem> loadList(String... params) {
        WebUntisApi client = new WebUntisApi(
                Preferences.getWebuntisUserSchoolUrl(context),
                Preferences.getWebuntisUserSchoolName(context),
                Preferences.getWebuntisUserUsername(context),
                Preferences.getWebuntisUserPassword(context)
        );
        client.login(Preferences.getWebuntisUserType(context), WebUntisApi.getLoginParams(context));
        List<NamedItem> data = client.getClasses();
        client.logout();
        return data;
    }

    /**
     * Runs on the UI thread. The result may be whatever getClasses returns after a failed login.
     */
    protected void deliverResult(List<NamedItem> result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onResult(result);
    }

    interface ResultListener {
        void onResult(List<NamedItem> result);
    }
}
