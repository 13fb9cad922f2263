/*
 * Renders the theme preview layout in the host's current theme by inflating through an inflater
 * copy wrapped in that theme, so the host must be a ColorThemedActivity.
 */
package de.brimetia.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ThemePreviewFragment extends Fragment {

    public static ThemePreviewFragment newInstance() {
        return new ThemePreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only this inflation uses the wrapped theme.
        LayoutInflater lf = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), ((ColorThemedActivity) getActivity()).getThemeResource()));
        return lf.inflate(R.layout.fragment_theme_preview, container, false);
    }
}
