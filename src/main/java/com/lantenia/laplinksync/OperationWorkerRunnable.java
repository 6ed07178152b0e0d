/*
 * Runs the operation in activity.nextOperation, and every case ends by awaiting stopBarrier to
 * release OperationQueueRunnable. Type 22 scans the local folder of each button in localButtons,
 * adds its counts, sizes and any missing thumbnail to the pair, then posts
 * refreshLocalButtonsTask. Type 25 creates the directories named by "filename".
 */
package com.lantenia.laplinksync;

import android.widget.Button;

import java.io.File;
import java.util.concurrent.BrokenBarrierException;

class OperationWorkerRunnable implements Runnable {

	final FoldersActivity activity;

	OperationWorkerRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.savedOpCode = activity.nextOperation.getType();

		switch (activity.savedOpCode) {
			case 22: {
				boolean allPathsSet = true;

				// The loop stops early once secondaryCancelled is set, after the current folder
				// has been finished.
				for (Button localButton : activity.localButtons) {
					int folderIndex = (Integer) localButton.getTag();
					FileInfo folderPair = BaseActivity.mAllFolderpairs.get(folderIndex);
					String path = folderPair.path;

					if (path != null) {
						FileSystemItem fsi = new FileSystemItem(
								activity.getApplicationContext(),
								DeviceUtils.iconSize32,
								path);

						fsi.setStatus(
								!BaseActivity.mbSmallScreenDevice && folderPair.thumbnail == null,
								folderPair.position);

						// add up the folder's counts and sizes
						folderPair.fileCount += fsi.state;
						// Values are added, not assigned, so they accumulate on the pair.
						// CreateSubfolderConfirmListener zeroes them when the path changes.
						folderPair.folderCount += fsi.count;
						folderPair.totalBytes += fsi.totalBytes;

						if (folderPair.thumbnail == null) {
							folderPair.thumbnail = fsi.icon;
						}
					} else {
						allPathsSet = false;
					}

					// allPathsSet never turns back to true inside the loop. For buttons A (path),
					// B (null) and C (path), hidden becomes true, false, false.
					folderPair.hidden = allPathsSet;

					if (activity.secondaryCancelled) {
						break;
					}
				}
				activity.dialogHandler.post(activity.refreshLocalButtonsTask);
				try {
					activity.stopBarrier.await();
				} catch (BrokenBarrierException | InterruptedException ie) {
				}
			}
			break;
			case 25: {
				String path = activity.nextOperation.getParam("filename");
				File dirPath = new File(path);
				// The barrier is awaited whether or not mkdirs creates anything.
				dirPath.mkdirs();
				try {
					activity.stopBarrier.await();
				} catch (BrokenBarrierException | InterruptedException ex) {
				}
			}
			break;
			default:
				// nothing to do here; just release the waiting queue thread
				try {
					activity.stopBarrier.await();
				} catch (BrokenBarrierException | InterruptedException ex) {
				}
				break;
		}
	}
}
