/*
 * A vertical LinearLayout that turns its last inflated child into a toggle button and lists menu
 * rows above it. setMenuItem builds each row as a label and a mini FloatingButton, inserts it in
 * front of that button, and records item and row at the same index in two parallel lists. The
 * expanded flag decides whether rows are visible, both for rows added later and on every toggle.
 * Every click from the button, a row, a label or a mini button comes to onClick. There a button
 * click toggles the rows, and any other click is traced back to its row's index, which collapses
 * the menu and passes the matching item to the listener.
 */
package de.brimetia.network.view.fab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.util.AndroidVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of labelled small buttons above a floating button: a click on the floating button (the
 * last child in the layout) shows or hides the items, a click on an item reports it to the
 * listener and hides the items again.
 */
public class FloatingActionMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Parallel to itemViews: items.get(i) belongs to itemViews.get(i), and onClick relies on that
     * pairing to turn a clicked row back into its item.
     */
    private final List<FabMenuItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private View menuButton;
    /**
     * Starts collapsed, so rows added before the first toggle are created hidden.
     */
    private boolean expanded = false;
    private OnFabMenuItemClickListener listener;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // END|BOTTOM keeps the rows and the toggle button right-aligned and packed at the bottom
        // of the layout.
        setGravity(Gravity.END | Gravity.BOTTOM);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Without children, menuButton stays null: rows are then appended at the end and no view
        // toggles the menu.
        if (getChildCount() > 0) {
            menuButton = getChildAt(getChildCount() - 1);
            menuButton.setOnClickListener(this);
        }
    }

    public void setOnFabMenuItemClickListener(OnFabMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the item, or replaces the item that has the same id.
     */
    public void setMenuItem(FabMenuItem item) {
        // An item with an existing id is removed from the layout and from both lists at the same
        // index, so the lists stay aligned. Its replacement is added at the end of the list, just
        // above the button, not at its old place.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                removeView(itemViews.get(i));
                items.remove(i);
                itemViews.remove(i);
                break;
            }
        }
        View view = createItemView(item);
        items.add(item);
        itemViews.add(view);
        // Rows go right before the toggle button: with two rows plus the button (three children),
        // the new row is inserted at index 2 and the button stays last. Without a button, the
        // index is the child count and the row is appended.
        addView(view, getChildCount() - (menuButton != null ? 1 : 0), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setVisibility(expanded ? VISIBLE : GONE);
    }

    public List<FabMenuItem> getMenuItems() {
        // Returns the internal list itself, the same one onClick indexes into.
        return items;
    }

    public View getMenuButton() {
        return menuButton;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    /**
     * Only the item rows change visibility; the toggle button always stays shown.
     */
    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (View view : itemViews) {
            view.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == menuButton) {
            toggle();
            return;
        }
        // A click may come from the row itself or from its label or mini button, whose parent is
        // the row. For a label click, indexOf(label) is -1, so the parent row is looked up and
        // gives that item's index.
        int index = itemViews.indexOf(v);
        if (index == -1 && v.getParent() instanceof View) {
            index = itemViews.indexOf((View) v.getParent());
        }
        // Clicks on views that belong to no row give -1 and are ignored.
        if (index != -1) {
            // Collapses before calling the listener, so the listener already sees isExpanded() as
            // false.
            collapse();
            if (listener != null) {
                listener.onFabMenuItemClick(items.get(index));
            }
        }
    }

    private View createItemView(FabMenuItem item) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // 8 dp in pixels, used as the horizontal gap; half of it is the vertical gap around both
        // the label and the mini button.
        int margin = AndroidVersion.dpToPx(getContext(), 8);

        TextView label = new TextView(context);
        label.setText(item.getLabel());
        label.setPadding(margin, margin / 2, margin, margin / 2);
        // The label, the mini button and the row all report to this menu's onClick, which maps
        // each of them back to the row.
        label.setOnClickListener(this);
        row.addView(label);

        FloatingButton button = new FloatingButton(context);
        button.setSize(FloatingButton.SIZE_MINI);
        button.setImageDrawable(item.getIcon());
        // The mini button shows only an icon, so the label text is also its content description.
        button.setContentDescription(item.getLabel());
        button.setOnClickListener(this);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(margin, margin / 2, margin, margin / 2);
        row.addView(button, buttonParams);
        row.setOnClickListener(this);
        return row;
    }

    /**
     * Receives the FabMenuItem object that setMenuItem stored, so the callee can tell entries
     * apart by getId().
     */
    public interface OnFabMenuItemClickListener {
        void onFabMenuItemClick(FabMenuItem item);
    }

    /**
     * One entry of the menu: its label, its icon and the id its click reports.
     */
    public static class FabMenuItem {
        private final String label;
        private final Drawable icon;
        private final int id;

        public FabMenuItem(String label, Drawable icon, int id) {
            this.label = label;
            this.icon = icon;
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }
    }
}
