/*
 * Drag handling for a RecyclerView that forwards reorders to a MoveListener. The boolean overrides
 * a() and b() both return false. The flags chosen depend on whether the layout manager is a grid.
 * A move between two holders is passed on as positions from e(). While an item is swiped it fades
 * by distance, and note holders are highlighted in any non-idle state. When d() runs, the alpha is
 * reset and the highlight removed.
 */
package de.brimetia.network.listener;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import de.brimetia.network.adapter.NoteAdapter;

public class SwipeCallback extends android.support.v7.widget.a.a.a_2 {
	private final MoveListener moveListener;

	public SwipeCallback(MoveListener moveListener) {
		super();
		this.moveListener = moveListener;
	}

	@Override
	public boolean a() {
		return false;
	}

	@Override
	public boolean b() {
		return false;
	}

	@Override
	public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
			return b(15, 0); // up, down, left, right
		else
			return b(3, 0); // up, down
	}

	@Override
	public boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target) {
		// Holders whose h() values differ are refused before the listener is called, so items are
		// never moved across different h() values.
		if (source.h() != target.h())
			return false;
		// Inform the listener that the order has changed.
		moveListener.moveItem(source.e(), target.e());
		return true;
	}

	@Override
	public void a(RecyclerView.w viewHolder, int direction) {}

	@Override
	public void a(Canvas c, RecyclerView recyclerView, RecyclerView.w viewHolder,
			float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// 1: item is being swiped
		if (actionState == 1) {
			// Opacity falls linearly with the swipe distance. A dX of 150 on a 300-pixel-wide view
			// gives 0.5, and a full-width swipe in either direction gives 0.
			float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.a_4.getWidth();
			viewHolder.a_4.setAlpha(alpha);
			viewHolder.a_4.setTranslationX(dX);
		} else {
			// Every state other than 1 keeps the superclass drawing.
			super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	@Override
	public void b(RecyclerView.w viewHolder, int actionState) {
		// 0: idle
		if (actionState != 0) {
			if (viewHolder instanceof NoteAdapter.NoteItemHolder)
				((NoteAdapter.NoteItemHolder) viewHolder).highlight();
		}
		// The superclass runs for every state, including idle, after the optional highlight.
		super.b(viewHolder, actionState);
	}

	@Override
	public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
		super.d(recyclerView, viewHolder);
		// Restores the opacity that the swipe branch may have lowered, so the view is opaque again
		// when reused.
		viewHolder.a_4.setAlpha(1.0f);
		if (viewHolder instanceof NoteAdapter.NoteItemHolder)
			((NoteAdapter.NoteItemHolder) viewHolder).unhighlight();
	}
}
