/*
 * Hosts GradesFragment by default and swaps in GradeDetailFragment when both subject and grade ids
 * are given. showSubject opens a subject's detail with no grade chosen.
 */
package de.brimetia.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SubjectFragment extends DeepNavigationFragment {
    public static SubjectFragment newInstance(Bundle args) {
        SubjectFragment fragment = new SubjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    Fragment createDefaultFragment() {
        return GradesFragment.newInstance();
    }

    @Override
    Fragment createAlternateFragment() {
        // A missing id becomes -1.
        return GradeDetailFragment.newInstance(getArguments().getLong("subject_extra_subject_id", -1), getArguments().getLong("subject_extra_grade_id", -1));
    }

    @Override
    boolean shouldShowAlternate(Bundle arguments) {
        // Both keys must be present; either one alone keeps the grade overview.
        return arguments != null && arguments.containsKey("subject_extra_subject_id") && arguments.containsKey("subject_extra_grade_id");
    }

    public void showSubject(long subjectId) {
        // -1 passes no grade id, only the subject.
        showChildFragment(GradeDetailFragment.newInstance(subjectId, -1));
    }
}
