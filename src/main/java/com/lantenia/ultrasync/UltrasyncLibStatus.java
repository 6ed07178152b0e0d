/*
 * Named status codes with fixed integer values. fromInt maps native integers to them by scanning
 * all constants and returns UnknownStatus when none match. For example, fromInt(87) gives
 * InvalidParameter and fromInt(4) gives UnknownStatus.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

public enum UltrasyncLibStatus  
{
    Success(0),
    FileNotFound(2),
    PathNotFound(3),
    AccessDenied(5),
    InsufficientMemory(8),
    NoMoreFiles(18),
    NotReady(21),
    GenericError(31),
    FileInUse(32),
    FileExists(80),
    InvalidParameter(87),
    DiskFull(112),
    Timeout(121),
    Busy(170),
    AlreadyExists(183),
    Pending(997),
    Cancelled(1223),
    ErrorNotAuthenticated(1244),
    CommunicationError(10057),
    ImpersonationFailed(-2146893045),
    UnknownStatus(-6),
    DuplicateFolderMapping(-5),
    InvalidSnapshot(-4),
    None(-3),
    CancelAllStatus(-2),
    ProtocolError(-1);
	
	
    public int value() {
        return val;
    }

    private final int val;

    UltrasyncLibStatus(int value) {
        val = value;
    }
    
    public static UltrasyncLibStatus fromInt(int value)
    {
    	EnumSet<UltrasyncLibStatus> statusSet = EnumSet.allOf(UltrasyncLibStatus.class);
    	for (UltrasyncLibStatus f : statusSet)
    	{
    		if (value == f.value())
    			return f;
    	}
    	// UnknownStatus is also what -6 maps to, so the result is the same for an explicit -6 and
    	// for an unmatched code.
    	return UnknownStatus;
    }
}
