/*
 * Preference for the height of a timetable lesson, showing a seek bar and a live preview of two
 * hour labels beside it. onBindView restores the saved height into the bar and registers itself as
 * the listener. Every progress change rebuilds the preview, but the value is written to
 * preferences only when the user lets go of the bar.
 */
package de.brimetia.network.custom;

import android.content.Context;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.Preferences;

import java.util.Calendar;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private LinearLayout hourIndicator;

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_timetable_lesson);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_timetable_lesson);
    }

    public SeekBarPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_timetable_lesson);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        hourIndicator = (LinearLayout) view.findViewById(R.id.preference_timetable_hourIndicator);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.preference_timetable_seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // setProgress calls the listener only when the value changes, so the preview for the
        // stored value is built here as well.
        seekBar.setProgress(Preferences.getTimetableLessonHeight(getContext()));
        onProgressChanged(seekBar, seekBar.getProgress(), false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The preview is rebuilt from scratch on every change, so the labels from the previous
        // value are removed first.
        hourIndicator.removeAllViews();
        int margin = AndroidVersion.dpToPx(getContext(), 2.0F);
        // The calendar starts at midnight today, so the two labels show the locale's time format
        // for 0:00 and then 1:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The correction is half the 11sp label text size in pixels plus the padding margin.
        // Example: scaledDensity 2 and a margin of 4 pixels give 11 + 4 = 15 pixels.
        int correction = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * 11.0F / 2.0F) + margin;
        for (int i = 0; i < 2; i++) {
            // Each cell is progress + 40 dp tall, so progress 0 gives 40 dp and progress 60 gives
            // 100 dp.
            int cellSize = AndroidVersion.dpToPx(getContext(), progress + 40.0F);
            // The correction is subtracted only at the minimum height. Example: if 40 dp is 80
            // pixels, the cell becomes 80 - 15 = 65 pixels.
            if (progress == 0) {
                cellSize -= correction;
            }
            TextView dailyHour = new TextView(getContext());
            dailyHour.setLayoutParams(new ViewGroup.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.timetableHourIndicatorWidth), cellSize));
            java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
            dailyHour.setText(format.format(calendar.getTime()));
            dailyHour.setGravity(Gravity.CENTER_HORIZONTAL);
            dailyHour.setPadding(margin, margin, margin, margin);
            dailyHour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            hourIndicator.addView(dailyHour);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is saved only at the end of a drag, not for each intermediate progress value.
        Preferences.setTimetableLessonHeight(getContext(), seekBar.getProgress());
    }
}
