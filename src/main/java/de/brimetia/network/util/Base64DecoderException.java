/*
 * A checked exception carrying an optional message and no other state.
 */
package de.brimetia.network.util;

/**
 * Fehler beim Dekodieren.
 *
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String s) {
		super(s);
	}
}
