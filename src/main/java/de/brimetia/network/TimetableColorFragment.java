/*
 * Lets the user pick timetable colors for regular, changed, cancelled and extra lessons. Each
 * choice is saved through Preferences and shown on the matching ColorPreference swatch. Without a
 * WebUntis user, only the regular color stays on screen. The sync entry runs ColorTask and redraws
 * the swatches from Preferences when it reports completion. Leaving the view posts 238100, which
 * TimetableFragment handles by rebuilding its pages.
 */
package de.brimetia.network;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import de.brimetia.network.custom.ColorPreference;
import de.brimetia.network.model.IntValue;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.webuntis.ColorTask;

import org.greenrobot.eventbus.EventBus;

public class TimetableColorFragment extends PreferenceFragment {

    /**
     * Filled by whichever onAttach runs; used by the dialogs, Preferences and ColorTask.
     */
    private Context context;
    private ColorPreference regularColor;
    private ColorPreference changedColor;
    private ColorPreference cancelledColor;
    private ColorPreference extraColor;

    /**
     * Below API 23 the platform calls only this overload, so keeping both fills context on every
     * level.
     */
    @SuppressWarnings({"deprecation", "RedundantSuppression"})
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_timetable);

        // The casts rely on these keys being ColorPreference entries in preference_timetable.
        regularColor = (ColorPreference) findPreference("timetable_color_regular");
        changedColor = (ColorPreference) findPreference("timetable_color_changed");
        cancelledColor = (ColorPreference) findPreference("timetable_color_cancelled");
        extraColor = (ColorPreference) findPreference("timetable_color_extra");
        Preference webUntisSyncColors = findPreference("timetable_color_sync_webuntis");

        // The four entries are only detached from the screen. The fields still point at them, so
        // the listeners and updateColorPreviews below still act on them without anything being
        // shown.
        if (!Preferences.hasWebuntisUser(context)) {
            getPreferenceScreen().removePreference(changedColor);
            getPreferenceScreen().removePreference(cancelledColor);
            getPreferenceScreen().removePreference(extraColor);
            getPreferenceScreen().removePreference(webUntisSyncColors);
        }

        // Loads the stored colors into the swatches before any listener is attached.
        updateColorPreviews();

        CheckBoxPreference enable = (CheckBoxPreference) findPreference("timetable_enable_color");

        // The listener sees the new value before it is saved, so regularColor follows it directly.
        // Ticking the box disables the regular color picker and unticking enables it; returning
        // true lets the change be stored.
        enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                regularColor.setEnabled(!(boolean) newValue);
                return true;
            }
        });

        // Sets the starting enabled state from the saved checkbox, since the listener only fires
        // on later changes.
        regularColor.setEnabled(!enable.isChecked());

        regularColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is saved unless the dialog calls back with a color; then the swatch and
                // the stored value change together.
                ColorChooserDialog dialog = new ColorChooserDialog(context, new ColorChooserDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        regularColor.setColor(color);
                        Preferences.setTimetableColorStatusNormal(context, color);
                    }
                });

                dialog.show();
                // Returning false leaves the click unhandled, so the preference's default click
                // handling continues.
                return false;
            }
        });

        changedColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ColorChooserDialog dialog = new ColorChooserDialog(context, new ColorChooserDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        changedColor.setColor(color);
                        // Changed lessons are stored through the Changed setter.
                        Preferences.setTimetableColorStatusChanged(context, color);
                    }
                });

                dialog.show();
                return false;
            }
        });

        cancelledColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ColorChooserDialog dialog = new ColorChooserDialog(context, new ColorChooserDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        cancelledColor.setColor(color);
                        // The cancelled swatch is stored through setTimetableColorStatusDropped.
                        Preferences.setTimetableColorStatusDropped(context, color);
                    }
                });

                dialog.show();
                return false;
            }
        });

        extraColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ColorChooserDialog dialog = new ColorChooserDialog(context, new ColorChooserDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        extraColor.setColor(color);
                        // The extra swatch is stored through setTimetableColorStatusIrregular.
                        Preferences.setTimetableColorStatusIrregular(context, color);
                    }
                });

                dialog.show();
                return false;
            }
        });

        webUntisSyncColors.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ColorTask runs asynchronously; the screen is only redrawn once its callback
                // fires.
                new ColorTask(context, new ColorTask.ColorCallback() {
                    @Override
                    public void onComplete() {
                        updateColorPreviews();
                    }
                }).execute();
                return false;
            }
        });
    }

    /**
     * Reads every color from Preferences rather than from the swatches, so it shows whatever was
     * stored last.
     */
    private void updateColorPreviews() {
        regularColor.setColor(Preferences.getTimetableColorStatusNormal(context));
        changedColor.setColor(Preferences.getTimetableColorStatusChanged(context));
        cancelledColor.setColor(Preferences.getTimetableColorStatusDropped(context));
        extraColor.setColor(Preferences.getTimetableColorStatusIrregular(context));
    }

    @Override
    public void onDestroyView() {
        // Posted before the view goes away; TimetableFragment reacts to 238100 by setting its FAB
        // item and rebuilding pages.
        EventBus.getDefault().post(new IntValue(238100));
        super.onDestroyView();
    }
}
