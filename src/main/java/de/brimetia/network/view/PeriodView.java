package de.brimetia.network.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.ThemeColors;

/**
 * One lesson of a time slot on the dashboard's timetable card: the subject on the subject's color,
 * sharing the slot's width equally with the other lessons of the slot. Its tag is the lesson's
 * period id (a Long).
 */
public class PeriodView extends TextView {

    public PeriodView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        int padding = AndroidVersion.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);
    }

    public void setPeriodItem(SchoolEntry lesson) {
        int color = lesson.getColor();
        if (color == 0) {
            color = Preferences.getTimetableColorStatusNormal(getContext());
        }
        setBackgroundColor(color);
        setTextColor(ContextCompat.getColor(getContext(), ThemeColors.getContrastTextColor(color)));
        setText(lesson.getSubject());
        setTag(Long.valueOf(lesson.getId()));
    }
}
