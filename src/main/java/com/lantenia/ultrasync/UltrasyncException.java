package com.lantenia.ultrasync;

/**
 * The type defaults to InvalidObject, but both constructors overwrite it. The one-argument
 * constructor uses the type name as the message.
 */
public class UltrasyncException extends Exception
{
	public UltrasyncException$UltrasyncExceptionType getType() { return type; }
	
	private UltrasyncException$UltrasyncExceptionType type = UltrasyncException$UltrasyncExceptionType.InvalidObject;
	
	private static final long serialVersionUID = 1L;

	UltrasyncException(UltrasyncException$UltrasyncExceptionType t)
	{
		super(t.toString());
		type = t;
	}
	
	UltrasyncException(UltrasyncException$UltrasyncExceptionType t, String msg)
	{
		super(msg);
		type = t;
	}
}
