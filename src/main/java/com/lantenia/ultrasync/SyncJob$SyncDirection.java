package com.lantenia.ultrasync;

/**
 * The sync direction for Briefcase sync jobs.
 */
public enum SyncJob$SyncDirection {
	/**
	 * The low bits hold the direction and the disabled flag. Bit 0x08 is unassigned. The eSyncUI
	 * values take 0x10 to 0x80.
	 */
	eSyncLocalToRemote(0x01), ///<Sync from Local to Remote
	eSyncRemoteToLocal(0x02), ///<Sync from Remote to Local
	eSyncDisabled(0x04), ///<Sync folder is disabled
	eSyncUI0(0x10),	///<No specific UI until first sync
	eSyncUI1(0x20),
	eSyncUI2(0x40),
	eSyncUI3(0x80);
	
	/**
	 * Bit value used when a direction set is turned into an int, for example both directions =
	 * 0x03.
	 */
	private final int val;
	
	public int value() {
		return val;
	}

	SyncJob$SyncDirection(int val) {
        this.val = val;
    }
}
