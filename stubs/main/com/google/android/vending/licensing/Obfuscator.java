/*
 * Stand-in for the Play licensing library's obfuscator interface, which the app's settings cipher
 * implements and which no registry serves. Written from the app's callers.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
	/** Returns original made unreadable; key names the value, so each key's text differs. */
	String obfuscate(String original, String key);

	/** Returns the original of obfuscated; throws if it was not made by obfuscate with this key. */
	String unobfuscate(String obfuscated, String key) throws ValidationException;
}
