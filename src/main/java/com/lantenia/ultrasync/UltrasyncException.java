/*
 * A checked exception that carries an UltrasyncExceptionType alongside its message. The
 * one-argument constructor uses the type's name as the message, and the two-argument one uses
 * caller-supplied text.
 */
package com.lantenia.ultrasync;

public class UltrasyncException extends Exception
{
	public UltrasyncException.UltrasyncExceptionType getType() { return type; }
	
	/**
	 * Both constructors overwrite this default.
	 */
	private UltrasyncException.UltrasyncExceptionType type = UltrasyncException.UltrasyncExceptionType.InvalidObject;
	
	private static final long serialVersionUID = 1L;

	UltrasyncException(UltrasyncException.UltrasyncExceptionType t)
	{
		super(t.toString());
		type = t;
	}
	
	UltrasyncException(UltrasyncException.UltrasyncExceptionType t, String msg)
	{
		super(msg);
		type = t;
	}

	public enum UltrasyncExceptionType
	{
		InvalidObject,
		InvalidParameter,
		InvalidState,
		NullPointer,
		OutOfMemory,
		NotImplemented
	}
}
