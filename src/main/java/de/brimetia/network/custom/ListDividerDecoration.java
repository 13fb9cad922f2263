/*
 * Draws the theme's list divider between the items of a RecyclerView that uses a
 * LinearLayoutManager, in either orientation. getItemOffsets reserves room for a divider in front
 * of each item. The drawing override paints one divider above, or left of, each visible child,
 * plus optionally one before the first and one after the last. getOrientation picks the axis for
 * both. If the theme provides no listDivider drawable, nothing is reserved or drawn.
 */
package de.brimetia.network.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Zeichnet Trennlinien zwischen die Einträge einer RecyclerView.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Boolean to determine whether the first item should have top divider
     */
    private boolean drawAboveFirst = false;

    /**
     * Boolean to determine whether the last item should have bottom divider
     */
    private boolean drawBelowLast = false;

    /**
     * Drawable displayed as a divider between items
     */
    private Drawable divider;

    /**
     * Konstruktor fügt einen Dividerer hinzu abhängig vom Standard-Dividerer im aktuellen Theme
     */
    public ListDividerDecoration(Context context, AttributeSet attrs) {
        // Only android listDivider is requested, so index 0 below refers to this single entry.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.listDivider
        });
        divider = array.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been read; the drawable itself
        // stays in use.
        array.recycle();
    }

    /**
     * The flags are set after the main constructor has already resolved the divider.
     */
    public ListDividerDecoration(Context context, AttributeSet attrs, boolean drawAboveFirst, boolean drawBelowLast) {
        this(context, attrs);
        this.drawAboveFirst = drawAboveFirst;
        this.drawBelowLast = drawBelowLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // Views whose adapter position is less than 1 get no offset, so no space is reserved in front of
        // them.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Vertical lists reserve space above the item equal to the divider's height;
            // horizontal lists reserve space on the left equal to its width.
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        int size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        // Across the list's axis the divider spans the parent minus its padding; its position
        // along the axis is computed per child below.
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // Starting at index 1 skips the line above the first visible child unless drawAboveFirst
        // is set. Example, vertical: child top 100, topMargin 8 and divider height 2 give bounds
        // from 90 to 92, the gap reserved just outside the margin.
        for (int i = drawAboveFirst ? 0 : 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            } else { //horizontal
                left = child.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // show last divider
        if (drawBelowLast && childCount > 0) {
            // The extra divider sits just past the last visible child's bottom or right margin;
            // with no children nothing is drawn.
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else { // horizontal
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }

    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            // Any other layout manager, including none, makes both the offset and the draw calls
            // throw.
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

}
