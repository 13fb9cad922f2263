/*
 * Fragment that hosts one child fragment in a container below its own toolbar and swaps between a
 * default child and an alternate one. onCreateView binds the toolbar and shows the alternate child
 * if the arguments call for it. Menu clicks, tinting and the drawer and subpage queries are passed
 * to the current child when it is a ToolbarNavigationFragment. Each swap animates a value between
 * 0 and 1 over 300 ms, with this fragment as listener, and passes it to the navigation icon.
 */
package de.brimetia.network;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provides deep navigation support by embedding a default child fragment
 * and an alternate child which the user can navigate to.
 */
public abstract class DeepNavigationFragment extends ToolbarNavigationFragment implements
        ValueAnimator.AnimatorUpdateListener {

    @Override
    public int getTitleResId() {
        // -1 makes setToolbarTitle leave the title unchanged. The child's title is applied in
        // showChildFragment instead.
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_deep_navigation, container, false);
        Fragment fragment;

        bindToolbar(baseView.findViewById(R.id.navigation_toolbar));
        if (shouldShowAlternate(getArguments())) {
            fragment = createAlternateFragment();
        } else {
            fragment = createDefaultFragment();
        }
        showChildFragment(fragment);
        return baseView;
    }

    @Override
    void tintMenu(Menu menu) {
        super.tintMenu(menu);
        // The child's menu is tinted after this fragment's own tint has been applied.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.navigation_container);
        if (fragment instanceof ToolbarNavigationFragment) {
            ((ToolbarNavigationFragment) fragment).tintMenu(menu);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.navigation_container);
        // Menu clicks are only handled by a navigation child. Otherwise false is returned.
        return fragment instanceof ToolbarNavigationFragment && ((ToolbarNavigationFragment) fragment).onMenuItemClick(item);
    }

    @Override
    public void onClick(View v) {
        // A view without an id (View.NO_ID, -1), such as the toolbar's navigation button, returns
        // to the default child while a subpage is shown. Otherwise the click goes on to the
        // activity.
        if (v.getId() == View.NO_ID && isShowingSubpage()) {
            navigateToRoot();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean isChildDrawerOpen() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.navigation_container);
        return fragment instanceof ToolbarNavigationFragment && ((ToolbarNavigationFragment) fragment).isChildDrawerOpen();
    }

    @Override
    public boolean isShowingSubpage() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.navigation_container);
        return fragment instanceof ToolbarNavigationFragment && ((ToolbarNavigationFragment) fragment).isShowingSubpage();
    }

    /**
     * Navigate to the default child
     */
    public boolean navigateToRoot() {
        // Returns false without swapping when no subpage is shown.
        if (!isShowingSubpage()) {
            return false;
        } else {
            showChildFragment(createDefaultFragment());
            return true;
        }
    }

    public void showChildFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.navigation_container, fragment).commit();
        // The subclass hook runs right after the child is placed in the container, before the
        // toolbar is updated.
        onChildFragmentChanged(fragment);

        // Change top left ActionBar home button look
        if (getNavigationIcon() != null) {
            if (fragment instanceof ToolbarNavigationFragment) {
                setToolbarTitle(((ToolbarNavigationFragment) fragment).getTitleResId());
            }

            // An animation starts only when the icon's current value has not yet reached the
            // target end (1 for a subpage, 0 otherwise). Repeated swaps to the same kind of child
            // therefore do not restart it.
            if (fragment instanceof ToolbarNavigationFragment && ((ToolbarNavigationFragment) fragment).isShowingSubpage()) {
                // Need to switch to an arrow
                if (getNavigationIcon().getProgress() < 1) {
                    ValueAnimator anim = new ValueAnimator();
                    anim.setFloatValues(0, 1f);
                    anim.setDuration(300);
                    anim.addUpdateListener(this);
                    anim.start();
                }
            } else {
                // Need to switch to a burger
                if (getNavigationIcon().getProgress() > 0) {
                    ValueAnimator anim = new ValueAnimator();
                    anim.setFloatValues(1f, 0f);
                    anim.setDuration(300);
                    anim.addUpdateListener(this);
                    anim.start();
                }
            }
        }
    }

    /**
     * Hook for subclasses; empty by default.
     */
    void onChildFragmentChanged(Fragment fragment) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame passes the animated float, between 0 and 1, to the navigation icon.
        if (getNavigationIcon() != null)
            getNavigationIcon().setProgress((Float) animation.getAnimatedValue());
    }

    abstract Fragment createDefaultFragment();

    abstract boolean shouldShowAlternate(Bundle args);

    abstract Fragment createAlternateFragment();

}
