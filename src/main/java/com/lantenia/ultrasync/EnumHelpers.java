/*
 * Converts between the library's enums and the int codes or bit masks used by native code.
 * Single-value lookups scan every constant and fall back to a default when no code matches. Set
 * conversions either OR each member's value into a mask or test each constant's bits against a
 * mask. Sync direction is special: a mask with both low bits set and a mask with neither are
 * treated as the same two-way setting.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

import com.lantenia.ultrasync.BaseFolderList.BaseFolder.BaseFolderID;
import com.lantenia.ultrasync.SyncJob.ConflictResolution;
import com.lantenia.ultrasync.SyncJob.SyncAdvanced;
import com.lantenia.ultrasync.SyncJob.SyncDirection;
import com.lantenia.ultrasync.UltrasyncConnection.ListFlags;

class EnumHelpers 
{
	
	/**
	 * Returns null, not a default, when no constant has the code.
	 */
	public static BaseFolderID intToBaseFolderID(int val)
	{
		BaseFolderID result = null;
		
		for(BaseFolderID type : EnumSet.allOf(BaseFolderID.class))
		{
			if(type.value() == val)
			{
				result = type;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * A constant is added when its value shares at least one bit with val, so a constant whose
	 * value is 0 is never added.
	 */
	public static EnumSet intToCapabilitiesSet(int val)
	{
		EnumSet results = EnumSet.noneOf(LanteniaCapabilities.class);
		
		for(LanteniaCapabilities capability : EnumSet.allOf(LanteniaCapabilities.class))
		{
			if ((capability.value() & val) != 0)
			{
				results.add(capability);
			}
		}	
		
		return results;
	}

	/**
	 * Elements must be LanteniaCapabilities or the cast throws; an empty set gives 0.
	 */
	public static int capabilitiesToInt(EnumSet s)
	{
		int result = 0;
		
		for (Object o : s)
		{
			LanteniaCapabilities capability = (LanteniaCapabilities)o;
			result |= capability.value();
		}
		
		return result;
	}
	
	/**
	 * An unmatched code gives UnknownConnectionType.
	 */
	public static ConnectionType intToConnectionType(int val)
	{
		ConnectionType result = ConnectionType.UnknownConnectionType;
		
		for(ConnectionType type : EnumSet.allOf(ConnectionType.class))
		{
			if(val == type.value())
			{
				result = type;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * An unmatched code gives UnknownStatus.
	 */
	public static UltrasyncLibStatus intToUltrasyncLibStatus(int val)
	{
		UltrasyncLibStatus result = UltrasyncLibStatus.UnknownStatus;
		
        for(UltrasyncLibStatus type : EnumSet.allOf(UltrasyncLibStatus.class))
        {
            if (type.value() == val)
            {
                result = type;
                break;
            }
        }
        
        return result;
		
	}
	
	/**
	 * ORs each flag's value. Elements must be ListFlags or the cast throws, and an empty set gives
	 * 0.
	 */
	public static int listFlagsSetToInt(EnumSet s)
	{
		int result = 0;
		
		for (Object o : s)
		{
			ListFlags listFlags = (ListFlags)o;
			result |= listFlags.value();
		}
		
		return result;
	}
    
    /**
     * ORs the direction values, then encodes the two-way case as no direction bits.
     */
    public static int syncDirectionToInt(EnumSet s)
    {
        int result = 0;
        
        for (Object o : s)
        {
            SyncDirection direction = (SyncDirection)o;
            result |= direction.value();
        }
        
        // both direction bits set means no direction bits
        if ((result & 3) == 3)
        {
            // Example: mask 0x13 becomes 0x10, and bits above the low two are kept.
            result = result & ~3;
        }
        
        return result;
    }
    
    /**
     * Decodes a mask by adding each SyncDirection whose value shares a bit with it, after first
     * widening a mask that has neither low bit set.
     */
    public static EnumSet intToSyncDirection(int value)
    {
        // no direction bits means both directions
        if ((value & 3) == 0)
        {
            // Example: 0x10 becomes 0x13 before matching, so 0x10 and 0x13 decode to the same set.
            value |= 3;
        }
        
        EnumSet all = EnumSet.allOf(SyncDirection.class);
        EnumSet results = EnumSet.noneOf(SyncDirection.class);
        
        for (Object o : all)
        {
            SyncDirection direction = (SyncDirection)o;
            if ((direction.value() & value) != 0)
            {
                results.add(direction);
            }
        }
        
        return results;
    }
    
    /**
     * Uses the same OR pattern as the other set encoders. Elements must be SyncAdvanced, and an
     * empty set gives 0.
     */
    public static int advancedAttributesSetToInt(EnumSet s)
    {
        int result = 0;
        
        for (Object o : s)
        {
            SyncAdvanced advanced = (SyncAdvanced)o;
            result |= advanced.value();
        }
        
        return result;
    }
    
    /**
     * Adds each SyncAdvanced constant whose value overlaps the mask; a mask of 0 gives an empty
     * set.
     */
    public static EnumSet intToAdvancedAttributesSet(int value)
    {
        EnumSet all = EnumSet.allOf(SyncAdvanced.class);
        EnumSet results = EnumSet.noneOf(SyncAdvanced.class);
        
        for (Object o : all)
        {
            SyncAdvanced advanced = (SyncAdvanced)o;
            if ((advanced.value() & value) != 0)
            {
                results.add(advanced);
            }
        }
        
        return results;
    }
    
    /**
     * ORs the members' values, and an empty set gives 0.
     */
    public static int conflictResolutionSetToInt(EnumSet s)
    {
        int result = 0;
        
        for (Object o : s)
        {
            ConflictResolution resolution = (ConflictResolution)o;
            result |= resolution.value();
        }
        
        return result;
    }
    
    /**
     * Matches an exact code only; any other value falls back to eConflictAlwaysAsk.
     */
    public static ConflictResolution intToConflictResolution(int value)
    {
        ConflictResolution result = ConflictResolution.eConflictAlwaysAsk;
        
        for(ConflictResolution type : EnumSet.allOf(ConflictResolution.class))
        {
            if(value == type.value())
            {
                result = type;
                break;
            }
        }
        
        return result;
    }
	

}
