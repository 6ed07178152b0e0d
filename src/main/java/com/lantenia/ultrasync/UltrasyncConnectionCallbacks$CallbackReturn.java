package com.lantenia.ultrasync;

/**
 * Callers return ordinal(), so the declaration order is the value native code sees.
 */
public enum UltrasyncConnectionCallbacks$CallbackReturn
{
	CancelAllTransfers,
	ContinueOperation,
	CancelCurrentFile
}
