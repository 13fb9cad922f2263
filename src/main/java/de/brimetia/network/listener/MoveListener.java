/*
 * Contract for reporting that an item moved from one position to another.
 */
package de.brimetia.network.listener;

public interface MoveListener {
	boolean moveItem(int from, int to);
}
