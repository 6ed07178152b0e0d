/*
 * Names the transport kinds with the int codes passed to native code, where AllConnectionTypes
 * uses -1. EnumHelpers.intToConnectionType maps a code back to its constant and gives
 * UnknownConnectionType when no code matches.
 */
package com.lantenia.ultrasync;

public enum ConnectionType 
{
	UnknownConnectionType	( 0, "UnknownConnectionType"),
	UDPConnectionType		( 1, "UDPConnectionType"),
	TCPConnectionType		( 2, "TCPConnectionType"),
	LLSSLConnectionType		( 3, "LLSSLConnectionType"),
	ReservedConnectionType	( 4, "ReservedConnectionType"),
	USBConnectionType		( 5, "USBConnectionType"),
	IntelSTCConnectionType	( 6, "IntelSTCConnectionType"),
	AllConnectionTypes		(-1, "AllConnectionTypes");
	
	private final int    val;
    private final String desc;

	public int     value() {return val;}
	
	public String toString() { return desc; }

	ConnectionType(int val, String s) 
	{
	    this.val = val;
	    desc=s;	    
	}
}
