/*
 * Keeps a tint color and applies it in the overridden setNavigationIcon, so icons set after the
 * tint are tinted too. setNavigationIconTint passes the current icon through that override again
 * so it is tinted at once. Until a tint is set, icons pass through unchanged.
 */
package de.brimetia.network.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * Toolbar whose navigation icon is tinted with one color, also when the icon is replaced later.
 */
public class TintToolbar extends Toolbar {

    private int navigationIconTint = 0;
    /**
     * A separate flag is needed because every int, including 0, is a valid color.
     */
    private boolean hasNavigationIconTint = false;

    public TintToolbar(Context context) {
        super(context);
    }

    public TintToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNavigationIconTint(int color) {
        navigationIconTint = color;
        hasNavigationIconTint = true;
        setNavigationIcon(getNavigationIcon());
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        if (icon != null && hasNavigationIconTint) {
            // mutate keeps the tint from changing the state shared with other drawables of the
            // same resource, and wrap lets DrawableCompat apply the tint on older platforms as
            // well.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, navigationIconTint);
        }
        super.setNavigationIcon(icon);
    }
}
