/*
 * Builds the main settings screen from a preference resource and wires its entries. Some entries
 * open an activity or a dialog, and others ask the hosting ActivityPreference to show another
 * preference screen by number. The change-notification entry is removed unless
 * Preferences.isWebuntisTerm is true, two debug entries are always removed, and the app version is
 * shown as a summary. Finally the host is asked to connect its wear client. The host later reports
 * the connection state through updateWearStatus, which enables or disables the wear entry and sets
 * its summary.
 */
package de.brimetia.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import de.brimetia.network.util.Logger;
import de.brimetia.network.util.Preferences;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Every listener here goes through this field, so the host must be an ActivityPreference or
     * the cast in onAttach throws.
     */
    private ActivityPreference activity;
    private Preference wearPreference;
    private CheckBoxPreference checkBoxPreference;

    /**
     * Both overloads store the same cast, covering platforms that call only the Activity version
     * as well as those that call the Context version.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ActivityPreference) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (ActivityPreference) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_main);

        // Each listener returns false, leaving the preference's default click handling in place.
        findPreference("openThemeActivity").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(activity, ActivityThemeChooser.class);
                startActivity(intent);
                return false;
            }
        });

        findPreference("feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail,
                // with the app name as subject.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "feedback@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(emailIntent,
                        getString(R.string.preference_send_feedback)));
                return false;
            }
        });
        findPreference("openSource").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                OpenSourceDialog dialog = new OpenSourceDialog(activity);
                // The layout is inflated against a throwaway LinearLayout, which only provides
                // layout parameters and is never shown.
                dialog.setView(View.inflate(activity, R.layout.dialog_opensource, new LinearLayout(activity)));
                dialog.show();
                return false;
            }
        });

        findPreference("openCalendarPreference").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each of these entries passes its own number to showPreferenceFragment, which
                // chooses the screen to show.
                activity.showPreferenceFragment(3);
                return false;
            }
        });

        findPreference("openTimetablePreference").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                activity.showPreferenceFragment(4);
                return false;
            }
        });

        // Kept in a field so updateWearStatus can change this entry later.
        wearPreference = findPreference("openWearPreference");
        wearPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                activity.showPreferenceFragment(2);
                return false;
            }
        });

        findPreference("openUiPreferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                activity.showPreferenceFragment(1);
                return false;
            }
        });

        findPreference("translation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_title_translation)
                        .setView(View.inflate(getActivity(), R.layout.dialog_translation,
                                new LinearLayout(getActivity()))).create().show();
                return false;
            }
        });

        // The entry is removed from its category rather than disabled, so it does not appear at
        // all.
        if (!Preferences.isWebuntisTerm(getActivity())) {
            Preference preference = findPreference("changesNotify");
            PreferenceCategory category = (PreferenceCategory)
                    findPreference("category_notification");
            category.removePreference(preference);
        }

        String version = "";

        // If the version cannot be read, the stack trace is printed and the summary stays empty.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        findPreference("version").setSummary(version);

        PreferenceGroup hiddenPrefs = (PreferenceGroup) findPreference("category_information");
        hiddenPrefs.removePreference(findPreference("debugWebUntis"));

        // Remove debug info
        hiddenPrefs.removePreference(findPreference("debugAdvanced"));

        // Called last, after wearPreference is set, so a status reported back through
        // updateWearStatus finds the field filled.
        activity.connectWearClient();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // If either result array is empty, the permission is recorded as asked through Logger.
            // Otherwise checkBoxPreference is unchecked when it is set.
            case 132342:
                if (permissions.length < 1 || grantResults.length < 1) {
                    Logger.setPermissionAsked(getActivity(), true);
                } else if (checkBoxPreference != null) {
                    checkBoxPreference.setChecked(false);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Status 1 is the only one that enables the wear entry; 0 and 2 disable it with their own
     * summaries, and any other value changes nothing.
     */
    void updateWearStatus(int status) {
        switch (status) {
            case 0:
                wearPreference.setEnabled(false);
                wearPreference.setSummary(activity.getString(R.string.preference_android_wear_connecting));
                break;
            case 1:
                wearPreference.setEnabled(true);
                wearPreference.setSummary(activity.getString(R.string.preference_android_wear_connected));
                break;
            case 2:
                wearPreference.setEnabled(false);
                wearPreference.setSummary(activity.getString(R.string.preference_android_wear_connection_failed));
                break;
            default:
                break;
        }
    }
}
