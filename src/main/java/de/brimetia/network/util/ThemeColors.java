/*
 * Static, stateless colour helpers for theming. They build selector colour lists, choose readable
 * text colours by luminance, and derive darker or translucent shades. They also pick a random
 * palette colour and tint menu icons.
 */
package de.brimetia.network.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.view.Menu;
import android.view.MenuItem;

import de.brimetia.network.ColorChooserDialog;
import de.brimetia.network.R;

import java.util.Random;

public class ThemeColors {

    /**
     * Uses selected for both the activated and the checked state.
     */
    public static ColorStateList createColorStateList(int normal, int selected) {
        return createColorStateList(normal, selected, selected);
    }

    public static ColorStateList createColorStateList(int normal, int pressed, int selected) {
        int[][] states = new int[3][];
        int[] colors = new int[3];
        int i = 0;
        // ColorStateList picks the first state set that matches. An item that is both activated
        // and checked therefore gets pressed, and the final empty set is the fallback that yields
        // normal.
        states[i] = new int[] { android.R.attr.state_activated };
        colors[i] = pressed;
        states[++i] = new int[] { android.R.attr.state_checked };
        colors[i] = selected;
        states[++i] = new int[] {};
        colors[i] = normal;
        return new ColorStateList(states, colors);
    }

    public static int getContrastTextColor(int color) {
        // Returns a colour resource id, not a colour value, so callers must resolve it.
        return isColorLight(color) ? R.color.textColorDark : R.color.white;
    }

    public static boolean isColorLight(int color) {
        return isLightColor(color);
    }

    public static boolean isLightColor(int color) {
        // Darkness derived from the weighted RGB luminance
        double darkness = 1.0D - (0.299D * Color.red(color) + 0.587D * Color.green(color)
                + 0.114D * Color.blue(color)) / 255.0D;

        // Alpha is ignored. For example, yellow gives luminance (0.299·255 + 0.587·255)/255 ≈
        // 0.886, so darkness is 0.114 and it counts as light. Pure blue gives darkness 0.886 and
        // counts as dark.
        return darkness < 0.5D;
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value, so hue and saturation are kept; for example, value 1.0
        // becomes 0.8.
        hsv[2] *= 0.8F;
        return Color.HSVToColor(hsv);
    }

    public static int translucentColor(int color) {
        // Keeps 60% of the existing alpha: opaque 255 becomes 153, and repeated calls compound.
        return ColorUtils.setAlphaComponent(color, (int) (Color.alpha(color) * 0.6F));
    }

    public static int getRandomColor(Context context) {
        int[] colors = ColorChooserDialog.primaryColors;
        // Palette entries are colour resource ids, resolved here to a colour value.
        return android.support.v4.content.ContextCompat.getColor(context, colors[new Random().nextInt(colors.length)]);
    }

    public static void tintMenuIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item == null) continue;
            Drawable drawable = item.getIcon();
            if (drawable == null) continue;
            // Mutating first stops the tint from leaking to other drawables that share the same
            // icon state.
            drawable.mutate();
            android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, color);
            item.setIcon(drawable);
        }
    }

}
