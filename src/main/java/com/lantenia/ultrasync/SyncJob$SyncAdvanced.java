package com.lantenia.ultrasync;

/**
 * Advanced attributes for Briefcase sync jobs.
 */
public enum SyncJob$SyncAdvanced {
	/**
	 * Bits from 0x01 to 0x100, combined into one int when a set is stored, for example eSyncHidden
	 * | eSyncSkipDeletes = 0x84.
	 */
	eSyncSame(0x01),	///<Not sending, already there
	eSyncPreviousSkipped(0x02),  ///<Skipped, already there
	eSyncHidden(0x04), ///<Hidden file
	eSyncSystem(0x08), ///<System file, so hiding
	eSyncReadOnly(0x10), ///<Read only file, can't copy onto
	eSyncSkipOnError(0x20), ///<General skip on error flag.
	eSyncSkipSubFolders(0x40), ///<Skip sub folders, do not create.
	eSyncSkipDeletes(0x80), ///<Skip all delete operations.
	eSyncReEvaluateConflicts(0x100);
	
	/**
	 * Bit value used when a set of attributes is turned into an int.
	 */
	private final int val;
	
	public int value() {
		return val;
	}

	SyncJob$SyncAdvanced(int val) {
        this.val = val;
    }
}
