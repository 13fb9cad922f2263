/*
 * Loads the UI preference screen. Below Lollipop it removes the navigation bar color entry; from
 * Lollipop on, clicking that entry shows a toast saying the change needs a restart. Destroying the
 * fragment posts 238100, which TimetableFragment handles by rebuilding its pages.
 */
package de.brimetia.network;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import de.brimetia.network.model.IntValue;

import org.greenrobot.eventbus.EventBus;

public class UiPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_ui);
        Preference navColor = findPreference("navigationBar_color");

        // Navigation bar coloring is only available from Lollipop on, so the entry would have no
        // effect on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PreferenceCategory category = (PreferenceCategory) findPreference("ui_general_category");
            category.removePreference(navColor);
        } else {
            navColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Toast.makeText(getActivity(), getString(R.string.preference_ui_change_restart), Toast.LENGTH_SHORT).show();
                    // Returning false lets the preference's default click handling continue after
                    // the toast.
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new IntValue(238100));
    }
}
