/*
 * Stand-in for com.google.android.gms.common.data.Freezable of Google Play services: an object
 * that can give a copy of itself that stays valid after its buffer is released.
 */
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
