package com.lantenia.ultrasync;

/**
 * Conflict resolution for Briefcase sync jobs.
 */
public enum SyncJob$ConflictResolution {
	/**
	 * Each constant has its own bit, running from 0x01 to 0x40. Only a single constant is passed
	 * at a time, as its int value.
	 */
	eConflictAlwaysAsk(0x01), ///<Always ask when a conflict occurs.
	eConflictAlwaysSkip(0x02), ///<Always skip conflicting items.
	eConflictAlwaysCopyNewest(0x04), ///<Always copy the newer version from one side to the other. 
	eConflictAlwaysCopyFromLocal(0x08), ///<Always copy from Local to Remote. 
	eConflictAlwaysCopyFromRemote(0x10), ///<Always copy from Remote to Local. 
	eConflictAlwaysOverwrite(0x20), ///<Always overwrite one file with another, even if it is older.
	eConflictMakeCopy(0x40); ///<Create a versioned copy of the file.
	
	/**
	 * Int value exchanged with the native layer. It must stay in step with the native definitions.
	 */
	private final int val;
	
	public int value() {
		return val;
	}

	/**
	 * Values are fixed per constant and used in both directions, to and from native ints.
	 */
	SyncJob$ConflictResolution(int val) {
        this.val = val;
    }
}
