/*
 * Stand-in for the Play licensing library's exception for text that cannot be unobfuscated.
 */
package com.google.android.vending.licensing;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
