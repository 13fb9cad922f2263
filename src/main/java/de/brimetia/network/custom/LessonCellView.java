/*
 * Cell view for one timetable lesson. bind sets the background color and opacity, may add a status
 * marker in a corner, and fills the cell with text labels for subject, room and teacher. The
 * lesson and date are kept so callers can read them back through getSubjectPeriodId and getDate.
 * Status colors come from CalendarUtils, keyed by the lesson note, and are used either as a corner
 * marker or as the whole background, depending on the color passed to bind.
 */
package de.brimetia.network.custom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import de.brimetia.network.R;
import de.brimetia.network.model.SchoolEntry;
import de.brimetia.network.util.AndroidVersion;
import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class LessonCellView extends RelativeLayout {

    /**
     * Stays -1 until bind is called.
     */
    private long date = -1;
    private SchoolEntry lesson;

    public LessonCellView(Context context, ViewGroup.LayoutParams params) {
        super(context);
        setLayoutParams(params);
    }

    public void bind(SchoolEntry lesson, long date, boolean removeInformation,
                     int color, boolean isOld, boolean fullSubjectName) {
        this.lesson = lesson;
        this.date = date;
        // Farbe anpassen wenn gewünscht
        int textColor;
        // A color of -1 means the lesson's own color is used, falling back to the preferred
        // normal-status color when that color is 0. Any other value becomes the background unless
        // the note maps to a status color.
        if (color == -1) {
            color = this.lesson.getColor();
            if (color == 0) {
                color = Preferences.getTimetableColorStatusNormal(getContext());
            }
            setBackgroundColor(color);
            // Past lessons are drawn at 0.6 alpha and all others at 0.9.
            setAlpha(isOld ? 0.6f : 0.9f);
            addColorMarker(this.lesson.getChangeType());
            // Text uses the normal text color on light backgrounds and white on dark ones.
            int colorId = ThemeColors.isLightColor(color) ? R.color.textColorNormal : R.color.white;
            textColor = ContextCompat.getColor(getContext(), colorId);
        } else {
            // In this branch the status color replaces the background instead of appearing as a
            // marker; the passed color is the fallback when the note has no status color.
            color = lookupColor(this.lesson.getChangeType(), color);
            setBackgroundColor(color);
            setAlpha(isOld ? 0.6f : 0.9f);
            int textColorId = ThemeColors.isLightColor(color) ? R.color.textColorNormal : R.color.white;
            textColor = ContextCompat.getColor(getContext(), textColorId);
        }

        // Labels erstellen und hinzufügen
        List<TextView> labels = new ArrayList<>();
        // removeInformation hides room and teacher but never the subject. Cancelled lessons get
        // crossed-out labels.
        if (this.lesson.hasSubjectInfo()) {
            labels.add(createLabel(true, this.lesson.getSubjectText(fullSubjectName),
                    textColor, this.lesson.isCancelled()));
        }
        if (this.lesson.hasRoom() && !removeInformation) {
            labels.add(createLabel(false, this.lesson.getDisplayRoom(),
                    textColor, this.lesson.isCancelled()));
        }
        if (this.lesson.hasTeacher() && !removeInformation) {
            labels.add(createLabel(false, this.lesson.getTeacherName(),
                    textColor, this.lesson.isCancelled()));
        }

        // Wenn nur ein Label, Text über die ganze Fläche setzen
        if (labels.size() == 1) {
            // A single label fills the whole cell. With zero or several labels a vertical
            // container is added, which stays empty when there are none.
            TextView label = labels.get(0);
            label.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(label);
        } else {
            LinearLayout labelContainer = new LinearLayout(getContext());
            labelContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            labelContainer.setOrientation(LinearLayout.VERTICAL);
            for (TextView label : labels) {
                // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so a weight of 1
                // splits the cell height evenly among the labels.
                label.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f));
                labelContainer.addView(label);
            }
            addView(labelContainer);
        }
    }

    /**
     * Subject labels are bold at 14sp and the others 13sp; all are centered and limited to one
     * line.
     */
    private TextView createLabel(boolean isSubject, String text, int textColor, boolean crossedOut) {
        TextView label = new TextView(getContext());
        label.setTextColor(textColor);
        if (isSubject) {
            label.setTypeface(null, Typeface.BOLD);
        }
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSubject ? 14.f : 13.f);
        label.setGravity(Gravity.CENTER);
        label.setLines(1);
        label.setText(text);
        if (crossedOut) {
            label.setPaintFlags(label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return label;
    }

    private void addColorMarker(String note) {
        // Passing -1 as the fallback lets a result of -1 signal that the note has no status color,
        // in which case no marker is added.
        int color = lookupColor(note, -1);
        if (color != -1) {
            View colorMarker = new View(getContext());
            colorMarker.setBackgroundColor(color);

            // A 30dp square, rotated 45 degrees and shifted 15dp up and 15dp past the end edge, so
            // its center sits on the top end corner of the cell.
            LayoutParams params = new LayoutParams(
                    AndroidVersion.dpToPx(getContext(), 30.0F),
                    AndroidVersion.dpToPx(getContext(), 30.0F));
            params.setMargins(0, AndroidVersion.dpToPx(getContext(), -15.0F), AndroidVersion.dpToPx(getContext(), -15.0F), 0);
            // From API 17 the marker aligns to the end edge, which respects right-to-left layouts;
            // older versions align it to the right edge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //noinspection WrongConstant
                params.addRule(ALIGN_PARENT_END);
                params.setMarginEnd(AndroidVersion.dpToPx(getContext(), -15.0F));
            } else {
                //noinspection deprecation
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            colorMarker.setLayoutParams(params);
            colorMarker.setRotation(45.f);

            addView(colorMarker);
        }
    }

    private int lookupColor(String status, int fallback) {
        return CalendarUtils.getStatusColor(getContext(), status, fallback);
    }

    public long getSubjectPeriodId() {
        // Returns -1 if bind has not been called yet.
        return this.lesson != null ? this.lesson.getId() : -1L;
    }

    public long getDate() {
        return this.date;
    }
}
