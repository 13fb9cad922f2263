/*
 * Fragment base that keeps a reference to a toolbar in its layout, routes the toolbar's navigation
 * clicks and menu selections to itself and tints its menu icons. The tint color is fixed in
 * onCreate, from the hosting themed activity or otherwise the white color resource. bindToolbar
 * and inflateMenu should therefore run after onCreate, for example through setupToolbar.
 */
package de.brimetia.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.brimetia.network.util.ThemeColors;

/**
 * Provides toolbar functionality to its subclasses.
 * Use the bindToolbar method to bind the toolbar, onClick to react to
 * back button presses and onMenuItemSelected to react to menu item selections.
 */
public abstract class ToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Null when the bound root is not a Toolbar. Every method checks this before use.
     */
    Toolbar toolbar = null;
    /**
     * Tint color for the menu icons; -1 until onCreate resolves it.
     */
    int toolbarIconColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use the toolbar icon color of the current theme
        if (toolbarIconColor == -1) {
            if (getActivity() instanceof ColorThemedActivity) {
                toolbarIconColor = ((ColorThemedActivity) getActivity()).getToolbarIconColor();
            } else {
                // Hosts that are not themed activities get the white color resource.
                toolbarIconColor = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white);
            }
        }
    }

    void inflateMenu(int newMenuId) {
        // Inflate a menu to be displayed in the toolbar
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();

            // Menu id 0 leaves the current menu untouched, -1 only clears it, and any other id
            // clears the menu and inflates that one. Tinting happens in every case.
            if (newMenuId != 0) {
                if (menu != null)
                    menu.clear();
                if (newMenuId != -1)
                    toolbar.inflateMenu(newMenuId);
            }
        }
        refreshMenu();
    }

    void tintMenu(Menu menu) {
        ThemeColors.tintMenuIcons(menu, toolbarIconColor);
    }

    void refreshMenu() {
        // Tints the current menu with the toolbar color, if a toolbar and a menu exist.
        if (toolbar != null && toolbar.getMenu() != null) {
            tintMenu(toolbar.getMenu());
        }
    }

    @Override
    public void onClick(View v) {
        // Forward toolbar home button clicks to the activity
        if (v.getId() == View.NO_ID && getActivity() instanceof View.OnClickListener) {
            ((View.OnClickListener) getActivity()).onClick(v);
        }
    }

    /**
     * Toolbar menu clicks go to onMenuItemSelected, which subclasses override.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onMenuItemSelected(item);
    }

    /**
     * Handles a click on an item of this fragment's toolbar menu.
     *
     * @return true if the click was handled
     */
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public int getToolbarIconColor() {
        return toolbarIconColor;
    }

    void setupToolbar(View root, int newMenuId) {
        bindToolbar(root);
        inflateMenu(newMenuId);
    }

    /**
     * Any root that is not a Toolbar clears the reference, so later toolbar calls do nothing.
     */
    void bindToolbar(View root) {
        // Obtain reference to toolbar
        if (root instanceof Toolbar) {
            toolbar = (Toolbar) root;
        } else {
            toolbar = null;
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this);
            toolbar.setOnMenuItemClickListener(this);
        }

        //noinspection ConstantConditions
        getActivity().supportInvalidateOptionsMenu();
    }

    void setToolbarTitle(int res) {

        // -1 means no title, following the getTitleResId convention.
        if (toolbar != null && res != -1) {
            toolbar.setTitle(res);
        }
    }

    void setToolbarTitle(String s) {

        if (toolbar != null && s != null) {
            toolbar.setTitle(s);
        }
    }

    /**
     * Change the subtitle of the toolbar, set to null to remove the subtitle
     *
     * @param s title of the new subtitle or null to make it invisible
     */
    void setToolbarSubtitle(String s) {
        if (toolbar != null) {
            // Blank strings count as no subtitle, and an empty string is set in that case.
            if (s != null && s.trim().length() > 0) {
                toolbar.setSubtitle(s);
            } else {
                toolbar.setSubtitle("");
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
