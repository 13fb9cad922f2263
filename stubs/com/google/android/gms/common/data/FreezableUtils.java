/*
 * Stand-in for com.google.android.gms.common.data.FreezableUtils of Google Play services: copies
 * each element of a buffer (freeze) into a list that outlives the buffer's release().
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (E item : iterable) {
            list.add(item.freeze());
        }
        return list;
    }
}
