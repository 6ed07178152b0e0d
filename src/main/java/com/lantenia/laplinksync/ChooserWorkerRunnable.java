/*
 * Runs one chooser operation in the background, picked by the type of activity.currentOperation,
 * and passes results back to the UI through the activity's handlers. Type 2 drains
 * pendingOperations: it lists each entry remotely and, unless the screen is small, downloads the
 * entry to make a square thumbnail. Type 3 refills dirMap with a remote folder listing. Type 5
 * uploads a folder and then reopens or extends the grid. Each handled type clears the ready flag
 * and then waits on loadBarrier before the thread ends, and stopRequested is checked between steps
 * to cut the work short.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.BrokenBarrierException;

class ChooserWorkerRunnable implements Runnable {
	final RemoteFilesystemChooserActivity activity;

	ChooserWorkerRunnable(RemoteFilesystemChooserActivity activity) {
		this.activity = activity;
	}
	public void run() {
      // The type is copied into a field before the switch, and type 2 writes it back into
      // currentOperation for each entry.
      activity.currentOperationType = activity.currentOperation.getType();

      switch (activity.currentOperationType) {
         case 2:
            // The loop ends when the map is empty or a stop is requested, and a stop leaves any
            // remaining entries in the map.
            while (!activity.pendingOperations.isEmpty() && !activity.stopRequested) {
               // Removes whichever key the map's iterator yields first, so entries are handled in
               // the map's own iteration order, each one once.
               activity.selectedNode = (DeviceEntry) activity.pendingOperations.remove(activity.pendingOperations.keySet().iterator().next());

               // Skip the root and system folders
               if (activity.selectedNode.getDescription().equals("/") || activity.selectedNode.getDescription().equals("/System"))
                  continue;
               
               // The shared currentOperation is reused for every entry. Its type is reset and its
               // filename param replaced, so downloadFile works on the entry just removed.
               activity.currentOperation.setType(activity.currentOperationType);
               activity.currentOperation.putParam("filename", activity.selectedNode.getDescription());
               StringBuilder lastError = new StringBuilder();

               // Lists the entry's remote children into selectedNode itself, then posts
               // gridNotifyTask so the grid redraws the changed entry.
               if (!activity.stopRequested)
                  LanteniaSyncApplication.syncEngine.listRemoteFiles(activity.selectedNode.getDescription(), lastError, activity.selectedNode);

               if (!activity.stopRequested)
                  activity.refreshHandler.post(activity.gridNotifyTask);

               // Download the file
               if (!BaseActivity.mbSmallScreenDevice && !activity.stopRequested)
                  if (LanteniaSyncApplication.syncEngine.downloadFile(activity.currentOperation, true)) {
                     // Prepare for display
                     String tempFilename = activity.currentOperation.getParam("tempfilename");
                     
                     // downloadFile leaves the local copy's path in the tempfilename param, and a
                     // missing or empty value means there is nothing to decode.
                     if (tempFilename != null && tempFilename.length() > 0) {
                        File cacheFile = new File(tempFilename);
                        if (cacheFile.exists()) {
                           // Protect against null entries and adjust image size to square shape
                           if (activity.selectedNode != null) {
                        	   // Decodes a reduced-size bitmap for thumbnailSize, then scales it
                        	   // to an exact thumbnailSize square regardless of its aspect ratio.
                        	   Bitmap bitmap = BitmapLoader.decodeSampledBitmap(cacheFile.getAbsolutePath(), activity.thumbnailSize);

                              if (bitmap != null) {
                            	  activity.selectedNode.icon = Bitmap.createScaledBitmap(bitmap, activity.thumbnailSize, activity.thumbnailSize, true);
                            	  // createScaledBitmap can return its source when no scaling is
                            	  // needed, so the source is recycled only when a new bitmap was
                            	  // made.
                            	  if (activity.selectedNode.icon != bitmap) bitmap.recycle();
                              }

                              // Discard original
                              LanteniaSyncApplication.syncEngine.deleteTempFile(tempFilename);
                           }
                        }
                     }

                     if (!activity.stopRequested)
                        activity.refreshHandler.post(activity.gridNotifyTask);
                  }
            }

            // All operations complete; we can idle
            activity.ready.set(false);

            try {
               // A broken or interrupted wait is ignored, and the worker then simply ends.
               activity.loadBarrier.await();
            }
            catch (BrokenBarrierException e) {
               // Ignore
            }
            catch (InterruptedException e) {
               // Ignore
            }
            break;

         case 3:
         {
            StringBuilder lastError = new StringBuilder();

            // The map is created on first use and otherwise emptied, so the new listing replaces
            // the previous folder's entries rather than merging with them.
            if (activity.dirMap == null) {
            	activity.dirMap = new HashMap<String, DeviceEntry>();
            }
            else
               activity.dirMap.clear();

            // Fills dirMap with the folders found under the path in the operation's filename
            // param.
            LanteniaSyncApplication.syncEngine.listRemoteFolders(activity.currentOperation.getParam("filename"), lastError, activity.dirMap);

            // All operations complete; we can idle
            activity.ready.set(false);

            // When a stop was requested, only the wait dialog is removed; otherwise updateTask is
            // posted.
            if (activity.stopRequested)
            	activity.uiHandler.post(activity.removeWaitDialogTask);
            else
               activity.uiHandler.post(activity.updateTask);
            try {
               activity.loadBarrier.await();
            }
            catch (BrokenBarrierException e) {
               // Ignore
            }
            catch (InterruptedException e) {
               // Ignore
            }
         }
         break;

         case 5:
         {
            // A failed upload posts createDirErrorTask. A successful one updates the view unless
            // pendingCancel is set.
            if (!LanteniaSyncApplication.syncEngine.uploadFolder(activity.currentOperation)) {
               // All operations complete; we can idle
               activity.ready.set(false);
               activity.handler.post(activity.createDirErrorTask);
            }
            else {
               // All operations complete; we can idle
               activity.ready.set(false);

               // Still executing?
               if (!activity.pendingCancel.get()) {
                  // At depth 0 the whole directory is reopened, and a null currentDir is first set
                  // to homeDir when locationMode equals the folder pair's position. Deeper down,
                  // the new folder is added locally without a fresh listing.
                  if (activity.navigationDepth == 0) {
                     // Go home
                     if (activity.currentDir == null && activity.locationMode == BaseActivity.mFolderpairInfo.position) {
                    	 activity.currentDir = activity.homeDir;
                     }

                     activity.dialogHandler.post(activity.openCurrentDirTask);
                  }
                  else {
                     // The new folder is shown as a busy placeholder with icon index 6, named from
                     // the last part of the uploaded path.
                     VirtualFileItem vfi = new VirtualFileItem(activity.thumbnailSize, activity.currentOperation.getParam("filename"), activity.currentDir != null);
                     vfi.busy.set(true);
                     vfi.iconIndex = 6;
                     vfi.setNameFromPath(activity.currentOperation.getParam("filename"));
                     // The entry is keyed by its description, so an existing entry with the same
                     // description is replaced.
                     activity.dirMap.put(vfi.getDescription(), vfi);

                     if (!activity.stopRequested)
                        activity.uiHandler.post(activity.rebuildGridTask);
                  }
               }
            }

            try {
               activity.loadBarrier.await();
            }
            catch (BrokenBarrierException e) {
               // Ignore
            }
            catch (InterruptedException e) {
               // Ignore
            }
         }
         break;
      }
	}
}
