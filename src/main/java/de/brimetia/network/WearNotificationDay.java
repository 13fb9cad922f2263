/*
 * Wearable notification page for the whole day, opened from the third notification page and
 * showing a fixed layout. getLaunchIntent hands back the intent it receives unchanged, so this
 * activity starts with no extras.
 */
package de.brimetia.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.brimetia.network.list.PeriodItem;

import java.util.List;

public class WearNotificationDay extends Activity {

    public static final String WEAR_KEY_DETAIL_START_TIME = "wear_sc_or_d_st";
    public static final String WEAR_KEY_DETAIL_END_TIME = "wear_sc_or_d_et";
    public static final String WEAR_KEY_DETAIL_HEADER = "wear_sc_or_d_he";
    public static final String WEAR_KEY_DETAIL_DETAIL1 = "wear_sc_or_d_d1";
    public static final String WEAR_KEY_DETAIL_DETAIL2 = "wear_sc_or_d_d2";

    /**
     * Ignores periodItems and returns the same intent object, so callers can use it the same way
     * as NotificationHelper.getLaunchIntent.
     */
    public static Intent getLaunchIntent(Intent intent, List<PeriodItem> periodItems) {
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_day);
    }
}
