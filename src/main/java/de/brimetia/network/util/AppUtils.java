/*
 * Two small UI helpers: one starts ServiceWearSync, the other shows a yes/no dialog asking the
 * user to rate the app. Either button calls Preferences.disableRateApp, so one answer of either
 * kind records that the prompt should be turned off. Cancelling the dialog without pressing a
 * button does not call it.
 */
package de.brimetia.network.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.brimetia.network.R;
import de.brimetia.network.ServiceWearSync;

public class AppUtils {

    public static void startWearSync(Context context) {
        context.startService(new Intent(context, ServiceWearSync.class));
    }

    public static void showRateAppDialog(final Context context) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_rate_app)
                .setMessage(R.string.dialog_message_rate_app)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored before the store page is opened, so it is kept even
                        // if startActivity fails.
                        Preferences.disableRateApp(context);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=de.brimetia.network")));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.disableRateApp(context);
                    }
                })
                .create()
                .show();
    }

}
