package com.lantenia.laplinksync;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BrokenBarrierException;

/**
 * Runs the operation held in currentOperation on the sync engine; types 21 and 22 release the
 * queue thread waiting on startBarrier.
 */
class OperationHandlerRunnable implements Runnable {
	final FoldersActivity activity;

	OperationHandlerRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.expectedOpCode = activity.currentOperation.getType();

		switch (activity.expectedOpCode) {
			case 21:
				// iterate through collection and populate UI as we go
				for (DeviceEntry child : (Iterable<DeviceEntry>) BaseActivity.mCsidlList.values()) {

					StringBuilder sb = new StringBuilder();

					// The UI update for each entry is posted to dialogHandler only while cancelAll
					// is false.
					if (LanteniaSyncApplication.syncEngine.listRemoteFiles(child.getDescription(), sb, child)) {

						if (!activity.cancelAll) {
							activity.dialogHandler.post(new ThumbnailLoadedRunnable(
									activity, child.getDescription(), child));
						}
					}

					// Thumbnails are fetched only on large screens and only for entries without an
					// icon; the same currentOperation is reused with its filename param replaced
					// each pass.
					if (!BaseActivity.mbSmallScreenDevice && child.icon == null) {
						activity.currentOperation.putParam("filename", child.getDescription());
						if (LanteniaSyncApplication.syncEngine.downloadFile(activity.currentOperation, true)) {
							String thumbPath = activity.currentOperation.getParam("tempfilename");

							if (thumbPath != null && thumbPath.length() > 0) {
								File f = new File(thumbPath);
								if (f.exists() && child != null) {
									// Decoded with sampling, then scaled to a thumbnailSize square;
									// the temp file is deleted whenever it exists, even if
									// decoding fails.
									Bitmap bm = BitmapLoader.decodeSampledBitmap(f.getAbsolutePath(), activity.thumbnailSize);
									if (bm != null) {
										child.icon = Bitmap.createScaledBitmap(bm, activity.thumbnailSize, activity.thumbnailSize, true);
										if (child.icon != bm) bm.recycle();
									}

									LanteniaSyncApplication.syncEngine.deleteTempFile(thumbPath);
								}
							}
						}
					}
				}
				activity.operationActive.set(false);
				// release the queue thread waiting on the barrier
				try {
					activity.startBarrier.await();
				} catch (BrokenBarrierException | InterruptedException ie) {
				}
				break;
			case 22: {
				Set<String> remotePaths;
				synchronized (activity.remoteButtonsByPath) {
					remotePaths = activity.remoteButtonsByPath.keySet();
				}

				Iterator<String> iterator = remotePaths != null ? remotePaths.iterator() : null;

				while (iterator != null && iterator.hasNext()) {
					String remotePath = iterator.next();

					synchronized (activity.remoteButtonsByPath) {
						// Each button is looked up by path again under the lock.
						activity.pendingButton = activity.remoteButtonsByPath.get(remotePath);
					}

					if (activity.pendingButton != null) {
						int folderIndex = (Integer) activity.pendingButton.getTag();

						FileInfo folderPair = BaseActivity.mAllFolderpairs.get(folderIndex);
						// The type is reset to the expected code before every reuse of the
						// operation.
						activity.currentOperation.setType(activity.expectedOpCode);
						StringBuilder sb = new StringBuilder();

						VirtualFileItem vfi = new VirtualFileItem();
						boolean success = LanteniaSyncApplication.syncEngine.listRemoteFiles(remotePath, sb, vfi);

						// operationActive is cleared after every engine call.
						activity.operationActive.set(false);

						if (success) {
							folderPair.sortKey = vfi.state;
							folderPair.state = vfi.count;
							folderPair.modifiedTime = vfi.totalBytes;
							// Setting readOnly makes CreateSubfolderCancelListener skip the remote
							// rescan for this pair.
							folderPair.readOnly = true;
							if (!BaseActivity.mbSmallScreenDevice && folderPair.largeThumbnail == null) {
								// The thumbnail is requested at thumbnailSize size, then decoded and
								// scaled to an iconSize32 square.
								activity.currentOperation.setSize(activity.thumbnailSize);
								activity.currentOperation.putParam("filename", remotePath);
								success = LanteniaSyncApplication.syncEngine.downloadFile(
										activity.currentOperation, true);

								activity.operationActive.set(false);
								if (success) {
									String thumbPath = activity.currentOperation.getParam("tempfilename");
									if (thumbPath != null && thumbPath.length() > 0) {
										File f = new File(thumbPath);
										if (f.exists()) {
											if (folderPair != null) {
												Bitmap bmp = BitmapLoader.decodeSampledBitmap(
														f.getAbsolutePath(), DeviceUtils.iconSize32);
												if (bmp != null) {
													folderPair.largeThumbnail =
															Bitmap.createScaledBitmap(bmp,
																	DeviceUtils.iconSize32,
																	DeviceUtils.iconSize32,
																	true);
													if (folderPair.largeThumbnail != bmp) bmp.recycle();
												}
											}
											LanteniaSyncApplication.syncEngine.deleteTempFile(thumbPath);
										}
									}
								}
							}
						}
					}
				}

				// refreshRemoteButtonsTask is posted once after all paths are processed; the queue thread is
				// released afterwards.
				activity.dialogHandler.post(activity.refreshRemoteButtonsTask);
				try {
					activity.startBarrier.await();
				} catch (BrokenBarrierException | InterruptedException ie) {
				}
			}
			break;
			case 25:
				// On failure, createDirErrorTask is posted to the main handler.
				if (!LanteniaSyncApplication.syncEngine.uploadFolder(activity.currentOperation)) {
					activity.mainHandler.post(activity.createDirErrorTask);
				}
				// The engine reports no completion of its own for 25, so it is handed on here;
				// onOperationComplete then releases the queue thread waiting on startBarrier.
				activity.onOperationComplete(activity.currentOperation);
				break;
			default:
				break;
		}
	}
}
