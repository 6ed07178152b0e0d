package com.lantenia.laplinksync;

import android.content.SharedPreferences;

/**
 * Every value, whatever its type, is stored as a String made by crypto from the value and its key,
 * and the keys stay plain text. Read a key back with the getter that matches the type it was
 * written with.
 */
public class EncryptedPreferences {
	private final SharedPreferences	 prefs;
	private final com.google.android.vending.licensing.Obfuscator crypto;
	/**
	 * Holds the pending edits between the first put and commit. Null means nothing is pending.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Wraps the SharedPreferences so that all values are stored encrypted by
	 * the given cryptographic object.
	 * 
	 * @param prefs
	 *            SharedPreferences that hold the encrypted data
	 * @param crypto
	 *            Cryptographic object used to protect data
	 */
	public EncryptedPreferences(final SharedPreferences prefs,
			final com.google.android.vending.licensing.Obfuscator crypto) {
		this.prefs = prefs;
		this.crypto = crypto;
		this.editor = null;
	}

	/**
	 * Set a String value in the preferences editor. Even though the values that
	 * are saved in the SharedPreferences are encrypted, the keys are plain
	 * text. Do not submit the names of keys that should not be exposed.
	 * 
	 * Always call {@link #commit} after setting values, e.g.:
	 * 
	 * <pre>
	 * {@code prefs.putString("Some Key", "Some Value");}{@code prefs.commit();}
	 * </pre>
	 * 
	 * @param key
	 *            The name of the preference to modify.
	 * @param valueToEncrypt
	 *            The new value for the preference.
	 */
	public void putString(final String key, final String valueToEncrypt) {
		// Lazy editor creation
		if (this.editor == null) {
			// One editor collects every put until commit, so several puts are written together.
			this.editor = prefs.edit();
		}

		// Encrypt the value with our cryptographic system
		String cipherValue = crypto.obfuscate(valueToEncrypt, key);
		
		// Nothing reaches storage yet; the value waits for commit. Putting the same key twice
		// before commit keeps the later value.
		editor.putString(key, cipherValue);

	}

	/**
	 * Set a long value in the preferences editor. To support saving long
	 * values, the long is converted to a String representation before
	 * encrypting and saving. All values are saved in the SharedPreferences as
	 * encrypted String values. Even though the values that are saved in the
	 * SharedPreferences are encrypted, the keys are plain text. Do not submit
	 * the names of keys that should not be exposed.
	 * 
	 * Always call {@link #commit} after setting values, e.g.:
	 * 
	 * <pre>
	 * {@code prefs.putLong("Some Key", 42);}
	 * {@code prefs.commit();}
	 * </pre>
	 * 
	 * @param key
	 *            The name of the preference to modify.
	 * @param valueToEncrypt
	 *            The new value for the preference.
	 */
	public void putLong(final String key, final long valueToEncrypt) {
		// Lazy editor creation
		if (editor == null) {
			this.editor = prefs.edit();
		}

		// To support saving long values, first convert the long
		// to a String representation
		final String stringValue = Long.toString(valueToEncrypt);

		// Then encrypt the string
		final String cipherValue = crypto.obfuscate(stringValue, key);

		editor.putString(key, cipherValue);
	}

	/**
	 * Set a boolean value in the preferences editor. To support saving boolean
	 * values, the boolean is converted to a String representation before
	 * encrypting and saving. All values are saved in the SharedPreferences as
	 * encrypted String values. Even though the values that are saved in the
	 * SharedPreferences are encrypted, the keys are plain text. Do not submit
	 * the names of keys that should not be exposed.
	 * 
	 * Always call {@link #commit} after setting values, e.g.:
	 * 
	 * <pre>
	 * {@code prefs.putBoolean("Some Key", true);}
	 * {@code prefs.commit();}
	 * </pre>
	 * 
	 * @param key
	 *            The name of the preference to modify.
	 * @param value
	 *            The new value for the preference.
	 */
	public void putBoolean(final String key, final boolean value) {
		// Lazy editor creation
		if (editor == null) {
			this.editor = prefs.edit();
		}

		// To support saving boolean values, first convert the boolean
		// to a String representation
		final String stringValue = Boolean.toString(value);

		// Then encrypt the string
		final String cipherValue = crypto.obfuscate(stringValue, key);

		editor.putString(key, cipherValue);
	}

	/**
	 * Retrieve a String encrypted value from the preferences. All values are
	 * saved in the SharedPreferences as encrypted String values. Even though the
	 * values that are saved in the SharedPreferences are encrypted, the keys are
	 * plain text. Do not submit the names of keys that should not be exposed.
	 * 
	 * @param key
	 *            The name of the preference to retrieve.
	 * @param defaultValue
	 *            Value to return if this preference does not exist.
	 * 
	 * @return The preference value if it exists and can be decrypted, or
	 *         defaultValue.
	 */
	public String getString(final String key, final String defaultValue) {
		// Get the encrypted value from storage
		// If the key does not exist, return the default
		String value = defaultValue;
		// The null default tells a missing key apart from a stored one. A value stored under
		// another type through the plain SharedPreferences API throws ClassCastException here.
		String cipherText = prefs.getString(key, null);

		if (cipherText != null) {
			try {
				// The key is passed here just as putString passed it when writing. Any
				// ValidationException from this call leaves the default in place.
				value = crypto.unobfuscate(cipherText, key);
			} catch (com.google.android.vending.licensing.ValidationException e) {
				// If decryption fails, return the default
			}
		}
		return value;
	}

	/**
	 * Retrieve a long encrypted value from the preferences. To support saving
	 * long values, the long is converted to a String representation before
	 * encrypting and saving. All values are saved in the SharedPreferences as
	 * encrypted String values. Even though the values that are saved in the
	 * SharedPreferences are encrypted, the keys are plain text. Do not submit
	 * the names of keys that should not be exposed.
	 * 
	 * @param key
	 *            The name of the preference to retrieve.
	 * @param defaultValue
	 *            Value to return if this preference does not exist.
	 * 
	 * @return The preference value if it exists and can be decrypted and
	 *         parsed, or defaultValue.
	 */
	public long getLong(final String key, final long defaultValue) {
		// Get the encrypted value from storage
		// If the key does not exist, return the default
		long value = defaultValue;
		final String cipherText = prefs.getString(key, null);

		if (cipherText != null) {
			try {
				// Decrypt, then parse the string to a long
				final String decryptedValue = crypto.unobfuscate(cipherText, key);
				// Only decimal longs parse, e.g. "42" or "-7". Text such as "4.2", or a number too
				// large for a long, falls back to the default.
				value = Long.parseLong(decryptedValue);
			} catch (com.google.android.vending.licensing.ValidationException e) {
				// If decryption fails, return the default
			} catch (final NumberFormatException nfe) {
				// If conversion fails, return the default
			}
		}
		return value;
	}

	/**
	 * Retrieve a boolean encrypted value from the preferences. To support
	 * saving boolean values, the boolean is converted to a String representation
	 * before encrypting and saving. All values are saved in the
	 * SharedPreferences as encrypted String values. Even though the values that
	 * are saved in the SharedPreferences are encrypted, the keys are plain text.
	 * Do not submit the names of keys that should not be exposed.
	 * 
	 * @param key
	 *            The name of the preference to retrieve.
	 * @param defaultValue
	 *            Value to return if this preference does not exist.
	 * 
	 * @return The preference value if it exists and can be decrypted, or
	 *         defaultValue.
	 */
	public boolean getBoolean(final String key, final boolean defaultValue) {
		// Get the encrypted value from storage
		// If the key does not exist, return the default
		boolean value = defaultValue;
		final String cipherText = prefs.getString(key, null);

		if (cipherText != null) {
			try {
				// Decrypt, then parse the string to a boolean
				final String decryptedValue = crypto.unobfuscate(cipherText, key);
				// parseBoolean never fails. Only "true", in any case, gives true, and any other
				// decrypted text gives false rather than the default.
				value = Boolean.parseBoolean(decryptedValue);
			} catch (com.google.android.vending.licensing.ValidationException e) {
				// If decryption fails, return the default
			} catch (final NumberFormatException nfe) {
				// If conversion fails, return the default
			}
		}
		return value;
	}

	/**
	 * Commits the changes made through this object, if any edits have been made
	 * since the last commit. If a value should be dropped, simply don't call
	 * {@link #commit}.
	 * 
	 * See {@link android.content.SharedPreferences.Editor#commit()} for more
	 * information.
	 * 
	 * <pre>
	 * {@code prefs.putString("Some Key", "Some Value");}
	 * {@code prefs.commit();}
	 * </pre>
	 * 
	 * @return {@literal true} if the new values were successfully written to
	 *         persistent storage, else {@literal false}.
	 */
	public boolean commit() {
		boolean result = false;
		// Without pending edits nothing is written and the result is false.
		if (this.editor != null) {
			result = this.editor.commit();
			// Dropping the editor makes the next put start a fresh one, so each batch of edits is
			// committed at most once.
			this.editor = null;
		}
		return result;
	}
}
