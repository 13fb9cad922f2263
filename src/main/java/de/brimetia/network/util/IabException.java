/*
 * A checked exception that carries a PurchaseResult. Every constructor ends in the
 * (PurchaseResult, Exception) one, which takes its message from the result. Response and message
 * pairs are first wrapped in a new PurchaseResult.
 */
package de.brimetia.network.util;

/**
 * Fehler mit Kaufabwicklungen.
 *
 */
public class IabException extends Exception {
	PurchaseResult result;

	public IabException(PurchaseResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new PurchaseResult(response, message));
	}

	public IabException(PurchaseResult r, Exception cause) {
		// r must not be null, because its message is read here.
		super(r.getMessage(), cause);
		result = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new PurchaseResult(response, message), cause);
	}

	/**
	 * Kaufergebnis.
	 */
	public PurchaseResult getResult() {
		return result;
	}
}
