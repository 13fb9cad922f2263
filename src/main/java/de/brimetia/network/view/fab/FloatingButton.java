/*
 * Subclass of the support library's FloatingActionButton with no behaviour of its own; its
 * constructors pass straight through, so it can be created in code, as the menu rows are, or
 * inflated from XML.
 */
package de.brimetia.network.view.fab;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * Floating action button of the app's screens.
 */
public class FloatingButton extends FloatingActionButton {

    public FloatingButton(Context context) {
        super(context);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
