/*
 * Immutable wrapper for one int, fixed at construction and only read afterward.
 */
package de.brimetia.network.model;

public class IntValue {
    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
