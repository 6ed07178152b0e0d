package com.lantenia.ultrasync;

public class UltrasyncLibFactory
{
	/**
	 * Creates a new UltrasyncLib object, this object should be released via UltrasyncLib.release().
	 * @return UltrasyncLib object
	 */
	public static UltrasyncLib create()
	{
		// Each call creates a new instance, but all instances share one engine handle.
		return new UltrasyncLibImpl();
	}
}
