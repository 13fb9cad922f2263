/*
 * Activity base that keeps one toolbar color across recreation and picks a neutral theme whose
 * inverse variant follows the brightness of that color. Subclasses call initWithColor from
 * onCreate instead of super.onCreate, so the color is known before the theme is chosen. Switching
 * to a color of different brightness stores that color and recreates the activity.
 * onSaveInstanceState writes the color together with the subclass's edit state, so the new
 * instance restores both.
 */
package de.brimetia.network;

import android.os.Bundle;

import de.brimetia.network.util.CalendarUtils;
import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.ThemeColors;

/**
 * A color themed activity which keeps its toolbar color across recreation and picks a
 * neutral theme matching the brightness of that color
 */
public abstract class ToolbarColorActivity extends ColorThemedActivity {

    private final String toolbarColorKey = "toolbar_color";
    private boolean lightToolbar = false;
    private int toolbarColor = -1;

    /**
     * Color priority: the saved color, then the passed color, then CalendarUtils.getSubjectColor.
     * This must replace the call to super.onCreate so that lightToolbar is set before
     * getThemeResource runs.
     */
    protected void initWithColor(int color, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            toolbarColor = savedInstanceState.getInt(toolbarColorKey, -1);
        }
        if (toolbarColor == -1) {
            toolbarColor = color;
        }
        if (toolbarColor == -1) {
            toolbarColor = CalendarUtils.getSubjectColor(this);
        }
        // Chooses the theme variant: a light toolbar selects the Inverse style.
        lightToolbar = ThemeColors.isColorLight(toolbarColor);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Setup ActionBar with default values
        setPrimaryColor(toolbarColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The subclass's edit state is restored before the framework restores the view state.
        restoreEditState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    abstract void restoreEditState(Bundle savedInstanceState);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putInt(toolbarColorKey, toolbarColor);
        // Subclass keys are merged into the same bundle, so they must not reuse the toolbar_color
        // key.
        outState.putAll(getEditState());
        super.onSaveInstanceState(outState);
    }

    abstract Bundle getEditState();

    @Override
    public int getThemeResource() {
        // Example: a Dark base theme with a light toolbar gives
        // AppThemeDarkNeutralTranslucentStatusInverse.
        String resource = "AppTheme" + getBaseThemeName(Preferences.getUserBaseTheme(this)) + "NeutralTranslucentStatus" + getInverseSuffix(lightToolbar);
        int themeResId = R.style.AppThemeLightNeutralTranslucentStatus;
        try {
            themeResId = getResources().getIdentifier(resource, "style", getPackageName());
        } catch (Exception e) {
        }
        // getIdentifier returns 0 for a missing style: the default style is used then.
        if (themeResId == 0) {
            themeResId = R.style.AppThemeLightNeutralTranslucentStatus;
        }
        return themeResId;
    }

    @Override
    public boolean setPrimaryColor(int color) {
        // With the same brightness the color is repainted in place. Otherwise the current theme
        // variant no longer fits, so the color is kept, the activity is recreated, and false
        // signals that no repaint has happened yet.
        if (lightToolbar == ThemeColors.isColorLight(color)) {
            super.setPrimaryColor(color);
            return true;
        } else {
            toolbarColor = color;
            recreate();
            return false;
        }
    }

}
