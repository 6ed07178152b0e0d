package com.lantenia.ultrasync;

/**
 * InvalidObject signals a missing engine, and InvalidParameter a rejected or empty native result.
 */
public enum UltrasyncException$UltrasyncExceptionType
{
	InvalidObject,
	InvalidParameter,
	InvalidState,
	NullPointer,
	OutOfMemory,
	NotImplemented
}
