/*
 * Preference row that shows a color swatch through a ColorButton found in its own layout. The
 * color lives in a field, so setColor can be called before the row is bound. onBindView then
 * applies it to the button, and later setColor calls update the bound button directly.
 */
package de.brimetia.network.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import de.brimetia.network.R;
import de.brimetia.network.view.ColorButton;

public class ColorPreference extends Preference {

    private int color;
    private ColorButton colorButton;

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_color);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_color);
    }

    public ColorPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_color);
    }

    public void setColor(int color) {
        this.color = color;
        // Before the first bind there is no button yet; the stored value is applied in onBindView
        // instead.
        if(colorButton != null) {
            colorButton.setChosenColor(color);
        }
    }

    @Override
    protected void onBindView(View view) {
        // Only the button of the most recently bound view is kept and updated by setColor.
        colorButton = (ColorButton) view.findViewById(R.id.preference_color_colorButton);
        if(colorButton != null) {
            colorButton.setChosenColor(color);
        }
        super.onBindView(view);
    }
}
