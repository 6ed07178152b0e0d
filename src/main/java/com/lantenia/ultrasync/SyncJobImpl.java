/*
 * Wraps a native sync-job handle held in impl and forwards each SyncJob call to a native method
 * with that handle. Sets of SyncDirection and SyncAdvanced values and the ConflictResolution
 * choice are converted to and from native int codes through EnumHelpers or value(). Fileset
 * entries are read by index, with one native call per field, but are added, removed and edited by
 * their left path. release deletes the handle once and zeroes it, and finalize deletes it only if
 * release was not called.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

class SyncJobImpl implements SyncJob {

	/**
	 * Native job handle; it is 0 after release.
	 */
	private long impl = 0;

	private native String getName(long impl);

	private native String getPath(long impl);

	private native int getSyncDirection(long impl);

	private native void setSyncDirection(long impl, int dir);

	private native int getConflictResolution(long impl);

	private native void setConflictResolution(long impl, int dir);

	private native String getFilesTypes(long impl);

	private native boolean setFilesTypes(long impl, String filesTypes,
			boolean excludeFilesTypes);

	private native boolean getExcludeFilesTypes(long impl);

	private native int getAdvancedAttributes(long impl);

	private native void setAdvancedAttributes(long impl, int attr);

	private native boolean writeSyncJob(long impl);

	private native boolean deleteSyncJob(long impl);

	private native String getDisplayName(long impl);

	private native boolean setDisplayName(long impl, String displayName);

	private native int filesetLength(long impl);

	/**
	 * Per-field readers for the fileset entry at an index, combined by getFilesetEntry.
	 */
	private native String getFilesetEntryLeftPath(long impl, int index);

	private native String getFilesetEntryRightPath(long impl, int index);

	private native String getFilesetEntryLeftDisplayName(long impl, int index);

	private native String getFilesetEntryRightDisplayName(long impl, int index);

	private native int getFilesetEntryDirection(long impl, int index);

	private native String getFilesetEntryFilter(long impl, int index);

	private native String getFilesetEntryData(long impl, int index);

	/**
	 * These writers identify an entry by its left path instead of an index.
	 */
	private native boolean addFilesetEntry(long impl, String leftPath,
			String rightPath, int eDirection);

	private native boolean removeFilesetEntry(long impl, String leftPath);

	private native void setFilesetEntryDisplayNames(long impl, String leftPath,
			String leftDisplayName, String rightDisplayName);

	private native void setFilesetEntryDirection(long impl, String leftPath,
			int eDirection);

	private native void setFilesetEntryFilter(long impl, String leftPath,
			String filter);

	private native void setFilesetEntryData(long impl, String leftPath,
			String data);

	private native boolean saveAsDefault(long impl);

	private native void delete(long impl);

	public SyncJobImpl(long impl) {
		this.impl = impl;
	}

	/**
	 * Returns the raw native handle, which is 0 after release.
	 */
	public long getImpl() {
		return impl;
	}

	@Override
	public String getName() {
		return getName(impl);
	}

	@Override
	public String getPath() {
		return getPath(impl);
	}

	@Override
	public EnumSet getSyncDirection() {
		// The native bit mask is expanded into a set of SyncJob.SyncDirection.
		int dir = getSyncDirection(impl);
		return EnumHelpers.intToSyncDirection(dir);
	}

	@Override
	public void setSyncDirection(EnumSet direction) {
		// The set is packed into the native direction bit mask, which a later getSyncDirection
		// unpacks again.
		setSyncDirection(impl, EnumHelpers.syncDirectionToInt(direction));
	}

	@Override
	public SyncJob.ConflictResolution getConflictResolution() {
		// EnumHelpers maps the native int code back to its ConflictResolution constant.
		return EnumHelpers.intToConflictResolution(getConflictResolution(impl));
	}

	@Override
	public void setConflictResolution(SyncJob.ConflictResolution action) {
		// value() gives the native code, for example 0x04 for eConflictAlwaysCopyNewest.
		setConflictResolution(impl, action.value());
	}

	@Override
	public String getFilesTypes() {
		return getFilesTypes(impl);
	}

	@Override
	public boolean SetFilesTypes(String filesTypes, boolean exclude) {
		return setFilesTypes(impl, filesTypes, exclude);
	}

	@Override
	public boolean getExcludeFilesTypes() {
		return getExcludeFilesTypes(impl);
	}

	@Override
	public EnumSet getAdvancedAttributes() {
		int attr = getAdvancedAttributes(impl);
		// The mask bits follow the SyncAdvanced values, such as 0x01 for eSyncSame and 0x20 for
		// eSyncSkipOnError.
		return EnumHelpers.intToAdvancedAttributesSet(attr);
	}

	@Override
	public void setAdvancedAttributes(EnumSet advAttr) {
		setAdvancedAttributes(impl,
				EnumHelpers.advancedAttributesSetToInt(advAttr));
	}

	@Override
	public boolean writeSyncJob() {
		return writeSyncJob(impl);
	}

	@Override
	public boolean deleteSyncJob() {
		return deleteSyncJob(impl);
	}

	@Override
	public String getDisplayName() {
		return getDisplayName(impl);
	}

	@Override
	public boolean setDisplayName(String displayName) {
		return setDisplayName(impl, displayName);
	}

	@Override
	public int filesetLength() {
		return filesetLength(impl);
	}

	@Override
	public SyncJob.FilesetEntry getFilesetEntry(int index)
			throws UltrasyncException {

		// An index at or past the native count is rejected before any field is read; with 3
		// entries, index 3 throws InvalidParameter.
		if (index >= filesetLength(impl)) {
			throw new UltrasyncException(
					UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		}

		// The entry is a new object filled from seven separate native reads, so editing its fields
		// has no effect on the job; the setFilesetEntry methods keyed by leftPath change the job
		// instead.
		SyncJob.FilesetEntry entry = new SyncJob.FilesetEntry();
		entry.leftPath = getFilesetEntryLeftPath(impl, index);
		entry.rightPath = getFilesetEntryRightPath(impl, index);
		entry.leftName = getFilesetEntryLeftDisplayName(impl, index);
		entry.rightName = getFilesetEntryRightDisplayName(impl, index);
		// The entry's direction mask is expanded into a SyncDirection set, the same way
		// getSyncDirection does it for the whole job.
		entry.direction = EnumHelpers.intToSyncDirection(getFilesetEntryDirection(impl, index));
		entry.filter = getFilesetEntryFilter(impl, index);
		entry.userData = getFilesetEntryData(impl, index);

		return entry;
	}

	@Override
	public boolean addFilesetEntry(String leftPath, String rightPath,
			EnumSet direction) {
		// The mask bits follow SyncDirection: 0x01 for local to remote and 0x02 for remote to
		// local, so both directions give 0x03.
		return addFilesetEntry(impl, leftPath, rightPath,
				EnumHelpers.syncDirectionToInt(direction));
	}

	@Override
	public boolean removeFilesetEntry(String leftPath) {
		// The entry is found by its left path, the same key that the setFilesetEntry methods use.
		return removeFilesetEntry(impl, leftPath);
	}

	@Override
	public void setFilesetEntryDisplayNames(String leftPath,
			String leftDisplayName, String rightDisplayName) {
		setFilesetEntryDisplayNames(impl, leftPath, leftDisplayName,
				rightDisplayName);
	}

	@Override
	public void setFilesetEntryDirection(String leftPath, EnumSet eDirection) {
		setFilesetEntryDirection(impl, leftPath,
				EnumHelpers.syncDirectionToInt(eDirection));
	}

	@Override
	public void setFilesetEntryFilter(String leftPath, String filter) {
		setFilesetEntryFilter(impl, leftPath, filter);
	}

	@Override
	public void setFilesetEntryData(String leftPath, String data) {
		setFilesetEntryData(impl, leftPath, data);
	}

	@Override
	public boolean saveAsDefault() {
		return saveAsDefault(impl);
	}

	@Override
	public void release() {
		// Zeroing impl makes a second release a no-op and keeps finalize from deleting the handle
		// again.
		if (impl != 0) {
			delete(impl);
			impl = 0;
		}
	}

	@Override
	protected void finalize() {
		// Frees the native job only when release was not called first.
		if (impl != 0) {
			delete(impl);
		}
	}
}
