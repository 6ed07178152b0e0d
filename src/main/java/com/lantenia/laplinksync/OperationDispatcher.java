package com.lantenia.laplinksync;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BrokenBarrierException;

class OperationDispatcher implements Runnable {
	private final FilesystemChooserActivity activity;
	
	OperationDispatcher(FilesystemChooserActivity owner) {
		activity = owner;
	}
	
	/**
	 * Runs one dequeued operation, then meets the worker at loadBarrier. Types 1 and 2 compute
	 * entry statistics, 5 creates a folder, and 3 relists a path into dirMap.
	 */
	@Override
	public void run() {
		activity.ready.set(false);
		activity.currentOperationType=activity.currentOperation.getType();
		switch (activity.currentOperationType) {
		case 1:
		case 2:
			Collection<DeviceEntry> collection = activity.dirMap.values();
			Iterator<DeviceEntry> it = collection.iterator();
			DeviceEntry entry;
			boolean loadThumbnail=!BaseActivity.mbSmallScreenDevice;
			while (it.hasNext()) {
				entry = it.next();
				entry.setStatus(loadThumbnail, BaseActivity.mFolderpairInfo.position);
				// Stops as soon as stopRequested is set, and then skips the UI refresh.
				if (activity.stopRequested)
					break;
			}
			// Refresh the view on the UI thread
			if (!activity.stopRequested)
				activity.refreshHandler.post(activity.redrawTask);
			break;
		case 5:
			String folderPath = activity.currentOperation.getParam("filename");
			File file = new File(folderPath);
			// mkdirs also creates missing parents. On failure a toast is shown and nothing is
			// queued.
			if (!file.mkdirs()) {
				activity.uiHandler.post(new CreateDirectoryErrorRunnable2(activity));
			} else {
				// A media list has no open folder; the new folder's parent is opened, as the
				// remote chooser goes home.
				if (activity.currentDir == null)
					activity.currentDir = activity.createNode(file.getParent());
				OperationData opData = new OperationData();
				opData.setType(3);
				opData.putParam("filename", activity.currentDir.getDescription());
				// After a folder is created, the current directory is relisted through a queued
				// type-3 operation.
				FilesystemChooserActivity.operationQueue.offer(opData);
			}
			break;
		case 3:
			String filepath = activity.currentOperation.getParam("filename");
			DeviceEntry dir = new FileSystemItem(activity.getApplicationContext(), activity.thumbnailSize, filepath);
			activity.dirMap=activity.listChildren(dir);
			// Refresh the file list on the UI thread
			if (!activity.stopRequested)
				activity.uiHandler.post(activity.listingTask);
			else
				activity.uiHandler.post(activity.removeWaitDialogTask);
			break;
		}
		// Interruption and a broken barrier are ignored so the task always finishes.
		try {
			activity.loadBarrier.await();
		} catch (InterruptedException e) {
		} catch (BrokenBarrierException e) {
		}
	}

}
