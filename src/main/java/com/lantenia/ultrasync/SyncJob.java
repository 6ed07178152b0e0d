package com.lantenia.ultrasync;

import java.util.EnumSet;

/**
 * Fileset entries are addressed by index for reads and by left path for changes and removal.
 */
public interface SyncJob {

	/**
	 * The Sync job file name.
	 */
	public abstract String getName();

	/**
	 * The path to the Sync job file.
	 */
	public abstract String getPath();

	/**
	 * The default sync direction to use between the left and right paths.
	 */
	public abstract EnumSet getSyncDirection();
	
	/**
	 * The default sync direction to use between the left and right paths.
	 */
	public abstract void setSyncDirection(EnumSet direction);
	
	/**
	 * What action to perform when a conflict is detected.
	 */
	public abstract SyncJob.ConflictResolution getConflictResolution();
	
	/**
	 * What action to perform when a conflict is detected.
	 */
	public abstract void setConflictResolution(SyncJob.ConflictResolution action) throws UltrasyncException;
	
	/**
	 * Semicolon delimited string of file types to apply to the sync operation.
	 */
	public abstract String getFilesTypes();
	
	/**
	 * Set the semicolon delimited string of file types to apply to the sync operation.
	 */
	public abstract boolean SetFilesTypes(String filesTypes, boolean exclude);
	
	/**
	 * True if the getFilesTypes member should be used to exclude 
	 * files from the sync job. False if it should be used to include files.
	 */
	public abstract boolean getExcludeFilesTypes();
	
	/**
	 * SyncAdvanced type bitmask
	 */
	public abstract EnumSet getAdvancedAttributes() throws UltrasyncException;
	
	/**
	 * SyncAdvanced type bitmask
	 */
	public abstract void setAdvancedAttributes(EnumSet advAttr);

	/**
	 * Writes the current sync job data to disk.
	 */
	public abstract boolean writeSyncJob() throws UltrasyncException;

	/**
	 * Deletes the sync job file from disk and detaches the sync job from the 
	 * sync manager. It cannot be used after this call.
	 */
	public abstract boolean deleteSyncJob();

	/**
	 * Gets the current display name of this sync job.
	 */
	public abstract String getDisplayName();

	/**
	 * Sets the current display name of this sync job. This only updates the 
	 * sync job in memory. Use writeSyncJob to persist the change to disk.
	 */
	public abstract boolean setDisplayName(String displayName);

	/**
	 * Number of fileset entries. Valid indexes for getFilesetEntry are below this value.
	 */
	public abstract int filesetLength() throws UltrasyncException;

	/**
	 * Throws InvalidParameter when index is not below filesetLength().
	 */
	public abstract SyncJob.FilesetEntry getFilesetEntry(int index) throws UltrasyncException;

	/**
	 * The direction set is turned into a single bit mask before it is stored.
	 */
	public abstract boolean addFilesetEntry(String leftPath, String rightPath, EnumSet eDirection) throws UltrasyncException;

	/**
	 * The left path is the key that identifies an entry.
	 */
	public abstract boolean removeFilesetEntry(String leftPath);

	public abstract void setFilesetEntryDisplayNames(String leftPath,
			String leftDisplayName, String rightDisplayName);

	/**
	 * Replaces the direction of the entry whose left path matches.
	 */
	public abstract void setFilesetEntryDirection(String leftPath, EnumSet eDirection);

	public abstract void setFilesetEntryFilter(String leftPath, String filter);

	public abstract void setFilesetEntryData(String leftPath, String data);

	/**
	 * Saves the sync job data as the default sync job for the path given in the
	 * <code>getPath</code> method.
	 * 
	 * @return true if the save operation was successful.
	 */
	public abstract boolean saveAsDefault();
	
	/**
	 * Call this method when you are done with the object.
	 */
	public abstract void release();

	/**
	 * Conflict resolution for Briefcase sync jobs.
	 */
	public enum ConflictResolution {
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
		ConflictResolution(int val) {
	        this.val = val;
	    }
	}

	/**
	 * Contains file and directory information for a single file set.
	 */
	public static class FilesetEntry {

		/**
		 * Full path to the left side of the file set.
		 */
		public String leftPath;
	
		/**
		 * Full path to the right side of the file set.
		 */
		public String rightPath;
	
		/**
		 * Display name for the left side of the file set.
		 * This field is optional.
		 */
		public String leftName;
	
		/**
		 * Display name for the right side of the file set.
		 * This field is optional.
		 */
		public String rightName;
	
		/**
		 * SyncDirection bitmask
		 */
		public EnumSet direction;
	
		/**
		 * The semicolon delimited list of allowed file extensions. Any other files than those specified
		 * here will be ignored in this sync job.
		 */
		public String filter;
	
		/**
		 * Custom user data for this file set.
		 */
		public String userData;
	}

	/**
	 * Advanced attributes for Briefcase sync jobs.
	 */
	public enum SyncAdvanced {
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

		SyncAdvanced(int val) {
	        this.val = val;
	    }
	}

	/**
	 * The sync direction for Briefcase sync jobs.
	 */
	public enum SyncDirection {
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

		SyncDirection(int val) {
	        this.val = val;
	    }
	}
}
