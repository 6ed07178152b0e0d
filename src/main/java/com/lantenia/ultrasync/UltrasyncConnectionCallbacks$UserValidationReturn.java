package com.lantenia.ultrasync;

/**
 * IsThisUserAllowed returns ordinal(), so reordering changes the meaning native code sees.
 */
public enum UltrasyncConnectionCallbacks$UserValidationReturn
{
	DisallowUser,
	AcceptUser,
	UseUserList,
	ValidationCancelled
}
