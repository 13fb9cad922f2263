package de.brimetia.network;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Hosts the settings: SettingsFragment as the main screen and its sub-screens, opened through
 * showPreferenceFragment (1 UI, 2 Android Wear, 3 device calendar, 4 timetable colours). The extra
 * preference_fragment_position opens one sub-screen directly; Back returns to the main screen.
 */
public class ActivityPreference extends ColorThemedActivity {

    public static final String EXTRA_POSITION = "preference_fragment_position";

    private GoogleApiClient wearClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_preference_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.activity_preference_container, new SettingsFragment(), "settings")
                    .commit();
            int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            if (position > 0) {
                showPreferenceFragment(position);
            }
        }
    }

    public void showPreferenceFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new UiPreferenceFragment();
                break;
            case 2:
                fragment = new WearPreferenceFragment();
                break;
            case 3:
                fragment = new CalendarSettingsFragment();
                break;
            case 4:
                fragment = new TimetableColorFragment();
                break;
            default:
                return;
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.activity_preference_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Called by SettingsFragment once the main screen is set up: its Android Wear entry shows the
     * connection to the watch (connecting, then connected or failed).
     */
    public void connectWearClient() {
        final SettingsFragment settings = (SettingsFragment) getFragmentManager()
                .findFragmentByTag("settings");
        settings.updateWearStatus(0);
        wearClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        settings.updateWearStatus(1);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        settings.updateWearStatus(2);
                    }
                }).build();
        wearClient.connect();
    }

    @Override
    protected void onDestroy() {
        if (wearClient != null) {
            wearClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
