/*
 * Wraps a native sync-engine handle and caches two result file names: the preview file is read
 * after a successful initializeSync, and the errors file after each performSync. Their getters
 * return the cached value and throw InvalidObject when the handle is 0, as it is after release or
 * after the no-argument constructor.
 */
package com.lantenia.ultrasync;

class SyncEngineImpl implements SyncEngine {
	private long impl;
	private String errorsFile = null;
	private String previewFile = null;

	private native boolean initializeSync(long impl, boolean randomAccess);

	private native String getPreviewFile(long impl);

	private native boolean resolveConflict(long impl, int conflictID,
			int resolution, boolean applyToAll, boolean canContinue);

	private native boolean performSync(long impl, boolean doPurge);

	private native String getErrorsFile(long impl);

	private native int getLastError(long impl);

	private native void cancel(long impl);

	private native void delete(long impl);

	public SyncEngineImpl(long impl) {
		this.impl = impl;
	}

	SyncEngineImpl() {
		this.impl = 0;
	}

	@Override
	public boolean initializeSync(boolean randomAccess) {
		boolean initGoodInd = initializeSync(impl, randomAccess);

		if (initGoodInd) {
			// Read only on success, so previewFile stays null until an initializeSync call
			// succeeds.
			previewFile = getPreviewFile(impl);
		}

		return initGoodInd;
	}

	@Override
	public String getPreviewFile() throws UltrasyncException {
		if (impl == 0) {
			throw new UltrasyncException(
					UltrasyncException.UltrasyncExceptionType.InvalidObject);
		}

		return previewFile;
	}

	@Override
	public boolean resolveConflict(int conflictID,
			SyncJob.ConflictResolution resolution, boolean applyToAll,
			boolean canContinue) {
		return resolveConflict(impl, conflictID, resolution.value(),
				applyToAll, canContinue);
	}

	@Override
	public boolean performSync(boolean doPurge) {
		boolean performGoodInd = performSync(impl, doPurge);

		// Refreshed whether or not the sync succeeded, so errors can still be read after a failed
		// run.
		errorsFile = getErrorsFile(impl);

		return performGoodInd;
	}

	@Override
	public String getErrorsFile() throws UltrasyncException {
		if (impl == 0) {
			throw new UltrasyncException(
					UltrasyncException.UltrasyncExceptionType.InvalidObject);
		}

		return errorsFile;
	}

	@Override
	public UltrasyncLibStatus getLastError() {
		// The native status code is mapped to an UltrasyncLibStatus constant.
		return EnumHelpers.intToUltrasyncLibStatus(getLastError(impl));
	}

	@Override
	public void cancel() {
		cancel(impl);
	}

	@Override
	public void release() {
		// Zeroing impl makes later release calls no-ops and blocks a second delete in finalize.
		if (impl != 0) {
			delete(impl);
			impl = 0;
		}
	}

	@Override
	protected void finalize() {
		if (impl != 0) {
			delete(impl);
		}
	}
}
