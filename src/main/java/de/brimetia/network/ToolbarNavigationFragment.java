/*
 * Toolbar fragment that adds a navigation icon and a title to the bound toolbar, and answers the
 * subpage and drawer queries asked by parent navigation fragments.
 */
package de.brimetia.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;

/**
 * Allows navigation between its child fragment(s), if a ToolbarFragment is used as a child
 */
public abstract class ToolbarNavigationFragment extends ToolbarFragment {

    /**
     * Null until bindToolbar runs with a toolbar. A new instance is created each time a toolbar is
     * bound.
     */
    private DrawerArrowDrawable navigationIcon;

    /**
     * @return The parent navigation fragment if it exists, else null
     */
    ToolbarNavigationFragment getParentNavigation() {

        Fragment parent = getParentFragment();
        if (parent instanceof ToolbarNavigationFragment) {
            return (ToolbarNavigationFragment) parent;
        } else {
            return null;
        }
    }

    @Override
    void bindToolbar(View root) {
        super.bindToolbar(root);

        if (getToolbar() != null) {
            navigationIcon = new DrawerArrowDrawable(getActivity());
            navigationIcon.setColor(toolbarIconColor);
            if (navigationIcon != null) {
                getToolbar().setNavigationIcon(navigationIcon);
            }
        }
        // Runs even when there is no toolbar; setToolbarTitle then does nothing.
        setToolbarTitle(getTitleResId());
    }

    /**
     * By default no arguments are passed to children.
     */
    public Bundle getChildArguments() {
        return null;
    }

    public abstract int getTitleResId();
    
    /**
     * True when a page below the root is shown. DeepNavigationFragment uses it for back navigation
     * and the icon state.
     */
    public abstract boolean isShowingSubpage();

    public boolean isChildDrawerOpen() {
        return false;
    }

    public DrawerArrowDrawable getNavigationIcon() {
        return navigationIcon;
    }
}
