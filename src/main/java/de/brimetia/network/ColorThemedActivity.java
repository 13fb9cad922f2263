/*
 * Base activity that builds its theme from user preferences and can repaint its primary color at
 * runtime. Before super.onCreate it looks up a style by name, built from the base theme, the
 * primary and accent color positions and an inverse flag, and it tints the navigation bar.
 * setPrimaryColor darkens a color for the status bar, and applyColors paints the action bar, the
 * content background and the system bars. applyColors also caches the primary color, which
 * getPrimaryColor otherwise reads from the theme. The remaining getters each resolve one theme
 * attribute, for text, divider and toolbar icon colors.
 */
package de.brimetia.network;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;

import de.brimetia.network.util.Preferences;
import de.brimetia.network.util.ThemeColors;

/**
 * Allows an activity to show a different primary color by updating its action bar background color.
 * Updates the status and navigation bar color on Android 5.0 and later.
 * <p/>
 * The theme style is looked up by its resource name, which is built according to:
 * AppTheme[BaseColor][primary][accent][Inverse]
 * Subclasses may override the getThemeResource method to return a different style's resource id
 */
public class ColorThemedActivity extends AppCompatActivity {

    /**
     * Color resources in the same order as the positions in getColorName, from 0 (red) to 18 (blue
     * grey).
     */
    final static int[] COLORS_500 = new int[]{R.color.materialRed500, R.color.materialPink500,
            R.color.materialPurple500, R.color.materialDeepPurple500, R.color.materialIndigo500,
            R.color.materialBlue500, R.color.materialLightBlue500, R.color.materialCyan500,
            R.color.materialTeal500, R.color.materialGreen500, R.color.materialLightGreen500,
            R.color.materialLime500, R.color.materialYellow500, R.color.materialAmber500,
            R.color.materialOrange500, R.color.materialDeepOrange500, R.color.materialBrown500,
            R.color.materialGrey500, R.color.materialBlueGrey500};
    /**
     * Lighter shades in that same order, so one color position indexes both arrays.
     */
    final static int[] COLORS_300 = new int[]{R.color.materialRed300, R.color.materialPink300,
            R.color.materialPurple300, R.color.materialDeepPurple300, R.color.materialIndigo300,
            R.color.materialBlue300, R.color.materialLightBlue300, R.color.materialCyan300,
            R.color.materialTeal300, R.color.materialGreen300, R.color.materialLightGreen300,
            R.color.materialLime300, R.color.materialYellow300, R.color.materialAmber300,
            R.color.materialOrange300, R.color.materialDeepOrange300, R.color.materialBrown300,
            R.color.materialGrey300, R.color.materialBlueGrey300};

    /**
     * Stays -1 until a color is applied or first read from the theme.
     */
    private int primaryColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views inflated afterwards use it.
        setTheme(getThemeResource());
        // Runs after setTheme, so getPrimaryColor reads the primary color of the chosen style.
        setupNavigationBarColor();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu icons are tinted again with the theme's toolbar icon color each time the menu is
        // prepared.
        ThemeColors.tintMenuIcons(menu, getToolbarIconColor());
        return super.onPrepareOptionsMenu(menu);
    }

    public int getThemeResource() {
        // Example: base theme 0, primary 4, accent 0 and no inverse give the style name
        // AppThemeLightIndigoRed. getIdentifier then looks that style up in this package.
        String resource = "AppTheme" + getBaseThemeName(Preferences.getUserBaseTheme(this)) + getColorName(Preferences.getUserPrimaryColorPosition(this)) + getColorName(Preferences.getUserAccentColorPosition(this)) + getInverseSuffix(Preferences.isUserThemeInversive(this));
        int themeResId;
        try {
            themeResId = getResources().getIdentifier(resource, "style", getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup throws, the light indigo and red style is used.
            themeResId = R.style.AppThemeLightIndigoRed;
        }
        // getIdentifier returns 0 for a missing style: the light indigo and red style is used then too.
        if (themeResId == 0) {
            themeResId = R.style.AppThemeLightIndigoRed;
        }
        return themeResId;
    }

    /**
     * Maps 0 to Light and 1 to Dark. Any other position yields null.
     */
    String getBaseThemeName(int baseThemePosition) {
        String themeName = null;

        switch (baseThemePosition) {
            case 0:
                themeName = "Light";
                break;
            case 1:
                themeName = "Dark";
                break;
        }
        return themeName;
    }

    /**
     * Maps color positions 0 to 18 to the name fragments used in style names, in the order of
     * COLORS_500. Any other position yields null.
     */
    String getColorName(int position) {
        String colorName = null;
        switch (position) {
            case 0:
                colorName = "Red";
                break;
            case 1:
                colorName = "Pink";
                break;
            case 2:
                colorName = "Purple";
                break;
            case 3:
                colorName = "DeepPurple";
                break;
            case 4:
                colorName = "Indigo";
                break;
            case 5:
                colorName = "Blue";
                break;
            case 6:
                colorName = "LightBlue";
                break;
            case 7:
                colorName = "Cyan";
                break;
            case 8:
                colorName = "Teal";
                break;
            case 9:
                colorName = "Green";
                break;
            case 10:
                colorName = "LightGreen";
                break;
            case 11:
                colorName = "Lime";
                break;
            case 12:
                colorName = "Yellow";
                break;
            case 13:
                colorName = "Amber";
                break;
            case 14:
                colorName = "Orange";
                break;
            case 15:
                colorName = "DeepOrange";
                break;
            case 16:
                colorName = "Brown";
                break;
            case 17:
                colorName = "Grey";
                break;
            case 18:
                colorName = "BlueGrey";
                break;
        }
        return colorName;
    }

    String getInverseSuffix(boolean inversiveTheme) {
        return inversiveTheme ? "Inverse" : "";
    }

    private void setupNavigationBarColor() {
        // Setup navigation bar color
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && Preferences.isNavigationBarColor(this)) {
            // Only on API 21 and later, where Window offers navigation bar colors, and only when
            // the user enabled that preference.
            getWindow().setNavigationBarColor(getPrimaryColor());
        }
    }

    /**
     * Returns the accent color of the current theme
     *
     * @return color which is used in the current theme
     */
    public int getAccentColor() {
        TypedValue outValue = new TypedValue();
        int identifiers[] = {R.attr.colorAccent};
        // Resolves colorAccent from the activity's theme. getColor returns 0 if the attribute is
        // missing.
        TypedArray a = obtainStyledAttributes(outValue.data, identifiers);

        int accentColor = a.getColor(0, 0);
        a.recycle();
        return accentColor;
    }

    /**
     * Change the appearance of the activity through updating the primary color throughout the UI.
     * Includes updating the status and navigation bar color on LOLLIPOP devices.
     *
     * @param color RGB value as int to use
     * @return always true
     */
    public boolean setPrimaryColor(int color) {
        // The status bar gets a darker variant of the color, computed by ThemeColors.darkenColor.
        int darkPrimaryColor = ThemeColors.darkenColor(color);
        applyColors(color, darkPrimaryColor);
        return true;
    }

    /**
     * Change the background and primary color of the activity
     */
    public void applyColors(int primaryColor, int statusBarColor) {
        // Cached so that getPrimaryColor returns the applied color rather than the theme's.
        this.primaryColor = primaryColor;

        // Change color
        setActionBarColor(primaryColor);
        // The content root is painted too, so any area not covered by child views shows the
        // primary color.
        findViewById(android.R.id.content).setBackgroundColor(primaryColor);
        // System bar colors exist only from API 21. On older versions only the action bar and the
        // background change.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().setStatusBarColor(statusBarColor);
            if (Preferences.isNavigationBarColor(this)) {
                getWindow().setNavigationBarColor(primaryColor);
            }
        }
    }

    /**
     * Resets the activity to the theme's own primary and dark primary colors.
     */
    void applyThemeColors() {
        TypedValue outValue = new TypedValue();
        int identifiers[] = {R.attr.colorPrimary, R.attr.colorPrimaryDark};
        TypedArray a = obtainStyledAttributes(outValue.data, identifiers);

        applyColors(a.getColor(0, 0), a.getColor(1, 0));
        a.recycle();
    }


    /**
     * Get the currently active primary color
     *
     * @return color which is used in the current theme
     */
    public int getPrimaryColor() {
        // The theme is read only when no color has been cached yet, and the result is cached.
        if (primaryColor != -1) {
            return primaryColor;
        } else {
            TypedValue outValue = new TypedValue();
            int identifiers[] = {R.attr.colorPrimary};
            TypedArray a = obtainStyledAttributes(outValue.data, identifiers);
            primaryColor = a.getColor(0, 0);
            a.recycle();
            return primaryColor;
        }
    }

    /**
     * This getter and the ones below each resolve a single theme attribute and return 0 when it is
     * missing.
     */
    int getTextColor() {
        TypedValue typedValue = new TypedValue();
        int identifiers[] = {android.R.attr.textColor};
        TypedArray a = obtainStyledAttributes(typedValue.data, identifiers);
        int textColor = a.getColor(0, 0);
        a.recycle();
        return textColor;
    }

    public int getSecondaryTextColor() {
        TypedValue typedValue = new TypedValue();
        int identifiers[] = {R.attr.styleSecondaryTextColor};
        TypedArray a = obtainStyledAttributes(typedValue.data, identifiers);
        int textColor = a.getColor(0, 0);
        a.recycle();
        return textColor;
    }

    int getDividerColor() {
        TypedValue typedValue = new TypedValue();
        int identifiers[] = {R.attr.styleDividerColor};
        TypedArray a = obtainStyledAttributes(typedValue.data, identifiers);
        int dividerColor = a.getColor(0, 0);
        a.recycle();
        return dividerColor;
    }

    int getDividerColorLight() {
        TypedValue typedValue = new TypedValue();
        int identifiers[] = {R.attr.styleDividerColorLight};
        TypedArray a = obtainStyledAttributes(typedValue.data, identifiers);
        int dividerColor = a.getColor(0, 0);
        a.recycle();
        return dividerColor;
    }

    /**
     * Does nothing when the lookup returns null.
     */
    private void setActionBarColor(int newColor) {
        android.support.v7.app.ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setBackgroundDrawable(new ColorDrawable(newColor));
        }
    }

    /**
     * Returns the appropriate color to tint toolbar icons on the current theme
     *
     * @return ARGB int value
     */
    public int getToolbarIconColor() {
        TypedValue outValue = new TypedValue();
        int identifiers[] = {R.attr.styleToolbarIconColor};
        TypedArray a = obtainStyledAttributes(outValue.data, identifiers);

        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * A styleBaseTheme value of 0 marks a light base theme. A missing attribute also reads as 0
     * and so counts as light.
     */
    public boolean isBaseThemeLight() {
        TypedValue outValue = new TypedValue();
        int identifiers[] = {R.attr.styleBaseTheme};
        TypedArray a = obtainStyledAttributes(outValue.data, identifiers);

        int baseTheme = a.getInt(0, 0);
        a.recycle();
        return baseTheme == 0;
    }
}
