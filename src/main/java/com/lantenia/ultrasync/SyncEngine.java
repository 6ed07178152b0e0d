/*
 * Operations of a sync run in the order SyncEngineImpl expects: initializeSync before the preview
 * file, performSync before the errors file, and release to end use.
 */
package com.lantenia.ultrasync;

public interface SyncEngine {

	boolean initializeSync(boolean randomAccess);

	String getPreviewFile() throws UltrasyncException;

	boolean resolveConflict(int conflictID, SyncJob.ConflictResolution resolution,
			boolean applyToAll, boolean canContinue) throws UltrasyncException;

	boolean performSync(boolean doPurge);

	String getErrorsFile() throws UltrasyncException;

	UltrasyncLibStatus getLastError();

	void cancel();
	
	void release();
}
