/*
 * Drag handling for a RecyclerView that forwards reorders to a MoveListener. The boolean overrides
 * isLongPressDragEnabled() and isItemViewSwipeEnabled() both return false. The flags chosen depend on whether the layout manager is a grid.
 * A move between two holders is passed on as adapter positions. While an item is swiped it fades
 * by distance, and note holders are highlighted in any non-idle state. When clearView() runs, the alpha is
 * reset and the highlight removed.
 */
package de.brimetia.network.listener;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import de.brimetia.network.adapter.NoteAdapter;

public class SwipeCallback extends ItemTouchHelper.Callback {
	private final MoveListener moveListener;

	public SwipeCallback(MoveListener moveListener) {
		super();
		this.moveListener = moveListener;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
		else
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Holders whose view types differ are refused before the listener is called, so items are
		// never moved across different view types.
		if (source.getItemViewType() != target.getItemViewType())
			return false;
		// Inform the listener that the order has changed; a move it refuses is not made.
		return moveListener.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
			float dX, float dY, int actionState, boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Opacity falls linearly with the swipe distance. A dX of 150 on a 300-pixel-wide view
			// gives 0.5, and a full-width swipe in either direction gives 0.
			float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			// Every state other than swiping keeps the superclass drawing.
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof NoteAdapter.NoteItemHolder)
				((NoteAdapter.NoteItemHolder) viewHolder).highlight();
		}
		// The superclass runs for every state, including idle, after the optional highlight.
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Restores the opacity that the swipe branch may have lowered, so the view is opaque again
		// when reused.
		viewHolder.itemView.setAlpha(1.0f);
		if (viewHolder instanceof NoteAdapter.NoteItemHolder)
			((NoteAdapter.NoteItemHolder) viewHolder).unhighlight();
	}
}
