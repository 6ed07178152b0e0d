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
	public abstract SyncJob$ConflictResolution getConflictResolution();
	
	/**
	 * What action to perform when a conflict is detected.
	 */
	public abstract void setConflictResolution(SyncJob$ConflictResolution action);
	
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
	public abstract EnumSet getAdvancedAttributes();
	
	/**
	 * SyncAdvanced type bitmask
	 */
	public abstract void setAdvancedAttributes(EnumSet advAttr);

	/**
	 * Writes the current sync job data to disk.
	 */
	public abstract boolean writeSyncJob();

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
	public abstract int filesetLength();

	/**
	 * Throws InvalidParameter when index is not below filesetLength().
	 */
	public abstract SyncJob$FilesetEntry getFilesetEntry(int index) throws UltrasyncException;

	/**
	 * The direction set is turned into a single bit mask before it is stored.
	 */
	public abstract boolean addFilesetEntry(String leftPath, String rightPath, EnumSet eDirection);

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

}
