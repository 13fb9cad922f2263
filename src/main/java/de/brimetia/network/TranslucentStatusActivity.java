/*
 * Activity base that uses the translucent-status variant of the user's themed style, named like
 * the parent's style with TranslucentStatus inserted before the inverse suffix.
 */
package de.brimetia.network;

import de.brimetia.network.util.Preferences;

/**
 * A color themed activity which uses the translucent status variant of the user's theme
 */
public class TranslucentStatusActivity extends ColorThemedActivity {

    @Override
    public int getThemeResource() {
        // Example: base theme 0, primary 4, accent 0 and no inverse give
        // AppThemeLightIndigoRedTranslucentStatus.
        String resource = "AppTheme" + getBaseThemeName(Preferences.getUserBaseTheme(this)) + getColorName(Preferences.getUserPrimaryColorPosition(this)) + getColorName(Preferences.getUserAccentColorPosition(this)) + "TranslucentStatus" + getInverseSuffix(Preferences.isUserThemeInversive(this));
        int themeResId = R.style.AppThemeLightIndigoRedTranslucentStatus;
        try {
            themeResId = getResources().getIdentifier(resource, "style", getPackageName());
        } catch (Exception e) {
        }
        // getIdentifier returns 0 for a missing style: the default style is used then.
        if (themeResId == 0) {
            themeResId = R.style.AppThemeLightIndigoRedTranslucentStatus;
        }
        return themeResId;
    }

}
