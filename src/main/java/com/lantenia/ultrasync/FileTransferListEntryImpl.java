/*
 * Gives a Java view of one entry in a native transfer list, identified by the list handle and an
 * entry value returned by the list's native addEntry or entryAtIndex. Every getter and setter
 * forwards both values to a native method, so reads and writes go straight to the native entry
 * with no Java-side copy. Statuses are converted through EnumHelpers, and an unmatched code gives
 * UnknownStatus. dispose deletes the entry and zeroes the list handle, and finalize deletes only
 * if dispose has not already run.
 */
package com.lantenia.ultrasync;

class FileTransferListEntryImpl implements FileTransferList.FileTransferListEntry {

	/**
	 * entryIndex is the long returned by the list's native addEntry or entryAtIndex. It is stored
	 * unchanged and passed back on every later call.
	 */
	FileTransferListEntryImpl(long pListImpl, long entryIndex) {
		m_pListImpl = pListImpl;
		m_entryIndex = entryIndex;
	}

	public String getLeftPath() {
		return getLeftPath(m_pListImpl, m_entryIndex);
	}

	public String getRightPath() {
		return getRightPath(m_pListImpl, m_entryIndex);
	}

	/**
	 * Each call re-reads the native status and nothing is cached, unlike the cached fields in
	 * DiscoveredDeviceImpl.
	 */
	public UltrasyncLibStatus getLocalStatus() {
		return EnumHelpers.intToUltrasyncLibStatus(getLocalStatus(m_pListImpl,
				m_entryIndex));
	}

	public UltrasyncLibStatus getRemoteStatus() {
		return EnumHelpers.intToUltrasyncLibStatus(getRemoteStatus(m_pListImpl,
				m_entryIndex));
	}

	public boolean getIsFolder() {
		return getIsFolder(m_pListImpl, m_entryIndex);
	}

	/**
	 * Setters write straight through to the native entry and keep no state or checks on the Java
	 * side.
	 */
	public void setIsFolder(boolean value) {
		setIsFolder(m_pListImpl, m_entryIndex, value);
	}

	public boolean getAttributesOnly() {
		return getAttributesOnly(m_pListImpl, m_entryIndex);
	}

	public void setAttributesOnly(boolean value) {
		setAttributesOnly(m_pListImpl, m_entryIndex, value);
	}

	public boolean getAllowCompression() {
		return getAllowCompression(m_pListImpl, m_entryIndex);
	}

	public void setAllowCompression(boolean allowCompression) {
		setAllowCompression(m_pListImpl, m_entryIndex, allowCompression);
	}

	public boolean getRemoteOperation() {
		return getRemoteOperation(m_pListImpl, m_entryIndex);
	}

	public void setRemoteOperation(boolean remoteOperation) {
		setRemoteOperation(m_pListImpl, m_entryIndex, remoteOperation);
	}

	public boolean getMove() {
		return getMove(m_pListImpl, m_entryIndex);
	}

	public void setMove(boolean move) {
		setMove(m_pListImpl, m_entryIndex, move);
	}

	public boolean getAllowOverwrite() {
		return getAllowOverwrite(m_pListImpl, m_entryIndex);
	}

	public void setAllowOverwrite(boolean allowOverwrite) {
		setAllowOverwrite(m_pListImpl, m_entryIndex, allowOverwrite);
	}

	public boolean getContinueOnError() {
		return getContinueOnError(m_pListImpl, m_entryIndex);
	}

	public void setContinueOnError(boolean continueOnError) {
		setContinueOnError(m_pListImpl, m_entryIndex, continueOnError);
	}

	public boolean getRenameOriginal() {
		return getRenameOriginal(m_pListImpl, m_entryIndex);
	}

	public void setRenameOriginal(boolean renameOriginal) {
		setRenameOriginal(m_pListImpl, m_entryIndex, renameOriginal);
	}

	public int getThumbnailFlags() {
		return getThumbnailFlags(m_pListImpl, m_entryIndex);
	}

	/**
	 * The int is passed through unchanged, with no range check.
	 */
	public void setThumbnailFlags(int thumbnailFlags) {
		setThumbnailFlags(m_pListImpl, m_entryIndex, thumbnailFlags);
	}

	/**
	 * Zeroing this object's copy of the list handle makes later dispose and finalize calls skip
	 * deletion. The list object keeps its own copy of the handle.
	 */
	public void dispose() {
		if (m_pListImpl != 0) {
			delete(m_pListImpl, m_entryIndex);
			m_pListImpl = 0;
		}
	}

	/**
	 * Deletes the entry only when dispose was never called.
	 */
	protected void finalize() {
		if (m_pListImpl != 0) {
			delete(m_pListImpl, m_entryIndex);
		}
	}

	private native String getLeftPath(long pListImpl, long nIndex);

	private native String getRightPath(long pListImpl, long nIndex);

	private native int getLocalStatus(long pListImpl, long nIndex);

	private native int getRemoteStatus(long pListImpl, long nIndex);

	private native boolean getIsFolder(long pListImpl, long nIndex);

	private native void setIsFolder(long pListImpl, long nIndex, boolean value);

	private native boolean getAttributesOnly(long pListImpl, long nIndex);

	private native void setAttributesOnly(long pListImpl, long nIndex,
			boolean attributesOnly);

	private native boolean getRemoteOperation(long pListImpl, long nIndex);

	private native void setRemoteOperation(long pListImpl, long nIndex,
			boolean value);

	private native boolean getMove(long pListImpl, long nIndex);

	private native void setMove(long pListImpl, long nIndex, boolean move);

	private native boolean getAllowOverwrite(long pListImpl, long nIndex);

	private native void setAllowOverwrite(long pListImpl, long nIndex,
			boolean allowOverwrite);

	private native boolean getContinueOnError(long pListImpl, long nIndex);

	private native void setContinueOnError(long pListImpl, long nIndex,
			boolean continueOnError);

	private native boolean getRenameOriginal(long pListImpl, long nIndex);

	private native void setRenameOriginal(long pListImpl, long nIndex,
			boolean renameOriginal);

	private native boolean getAllowCompression(long pListImpl, long nIndex);

	private native void setAllowCompression(long pListImpl, long nIndex,
			boolean allowCompression);

	private native int getThumbnailFlags(long pListImpl, long nIndex);

	private native void setThumbnailFlags(long pListImpl, long nIndex,
			int thumbnailFlags);

	private native void delete(long pListImpl, long nIndex);

	/**
	 * The owning list's native handle, shared by value; only this object's copy is zeroed by
	 * dispose.
	 */
	private long m_pListImpl = 0;
	/**
	 * Set once in the constructor and never changed.
	 */
	private long m_entryIndex = 0;

}
