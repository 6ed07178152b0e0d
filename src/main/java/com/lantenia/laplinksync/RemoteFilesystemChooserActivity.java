/*
 * Lets the user pick a remote folder for a folder pair on the connected sync engine. The activity
 * is built on the generic chooser and fills in its hooks for remote paths. While it is resumed it
 * is a listener on the sync engine and asks for listings by putting OperationData on the shared
 * queue. Changing mode rebuilds the directory map and the grid adapter from the remote libraries.
 * An operation of type 1001 closes the screen.
 */
package com.lantenia.laplinksync;

import android.os.Handler;
import android.os.SystemClock;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RemoteFilesystemChooserActivity extends FilesystemChooserActivity implements OperationListener {
	Handler handler = new Handler();
	final Runnable refreshTask2 = new ChooserRefreshRunnable(this);
    final Runnable updateTask = new ChooserRefreshQueueRunnable(this);
    final Runnable resumeTask = new ChooserListRefreshRunnable(this);
    final Runnable rebuildGridTask = new ChooserListUpdateRunnable(this);
    final Runnable createDirErrorTask = new CreateDirectoryErrorRunnable2(this);
    final Runnable gridNotifyTask = new AdapterRefreshRunnable(this);
    final Runnable openCurrentDirTask = new ChooserNavigateRunnable(this);
    final Runnable remoteOperationTask = new ChooserWorkerRunnable(this);
    
	@Override
    public void onBackPressed() {
    	pendingCancel.set(true);
    	stopOperations();
    	// Blocks the calling thread, checking every 100 ms, until the worker reports that it has
    	// exited. Only then does the activity go back.
    	while (!workerExited.get()) {
    		SystemClock.sleep(100L);
    	}
        super.onBackPressed();
    }

    @Override
	protected void onDestroy() {
        // Undoes the addListener call made in onResume. Without it, a destroyed activity would
        // keep getting operation callbacks.
        if (LanteniaSyncApplication.syncEngine != null) {
        	LanteniaSyncApplication.syncEngine.removeListener(this);
        }
        super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LanteniaSyncApplication.syncEngine.addListener(this);
	}
	
	@Override
	protected DeviceEntry createNode(String name) {
		// The last argument is true whenever a current directory is already set.
		return new VirtualFileItem(thumbnailSize, name, currentDir != null);
	}

	@Override
	protected void setupPaths() {
		String remotePath = null;
		String localPath = null;
		if (mFolderpairInfo != null) {
	        	localPath = mFolderpairInfo.hasPath() ? mFolderpairInfo.path : getResources().getString(R.string.fschooser_no_path);
	        	
	        	if (mFolderpairInfo.hasRemotePath()){
	        		remotePath =  mFolderpairInfo.remotePath;
	        		// homeDir is filled from the folder pair: state from sortKey, count from
	        		// state, totalBytes from modifiedTime, and busy from readOnly.
	        		homeDir = new VirtualFileItem(thumbnailSize, remotePath, false); 
	        		((VirtualFileItem)homeDir).setName(mFolderpairInfo.remoteName);
	        		homeDir.state = mFolderpairInfo.sortKey;
	        		homeDir.count = mFolderpairInfo.state;
	        		homeDir.totalBytes = mFolderpairInfo.modifiedTime;
	        		homeDir.busy.set(mFolderpairInfo.readOnly); 
	        		currentDir = homeDir;
	        		
	        		// With a remote path, the location mode follows the pair's position only when
	        		// the path is at the remote top. Without one, it always follows the position.
	        		if (atRemoteTop(remotePath, mFolderpairInfo.position)) {
	        			locationMode = mFolderpairInfo.position;
	        		}
	        	} else {
	        		
	        		locationMode = mFolderpairInfo.position;
	        	}
		}
		updatePathLabels(remotePath, localPath);
	}
	
	@Override
	protected void updatePathLabels(String remotePath, String localPath) {
		remotePathView.setTextColor(getResources().getColor(R.color.llshighlight));
		
		
        if (localPath != null && localPath.length() != 0) {
        	localPathView.setText(ViewUtils.normalizePath(localPath));
        } else {
        	// When there is no local path, the default location name for the pair's position is
        	// shown instead.
        	localPathView.setText(getResources().getString(DeviceUtils.defaultLocationStrings[mFolderpairInfo.position]));
        }
        if (remotePath != null && remotePath.length() != 0) {
        	remotePathView.setText(ViewUtils.normalizePath(remotePath));
        } else {
        	remotePathView.setText("");
        }
        // Later setLocationText calls write into the remote label.
        activePathView = remotePathView;
	}

	@Override
	protected void requestListing() {
		// homeDir is queued first, so the size check below only ever tests stopRequested.
		pendingOperations.put(homeDir.getDescription(), homeDir);
		
		OperationData data = new OperationData();
		if (pendingOperations.size() > 0 && !stopRequested) {
			// When a stop has been requested, the type stays at the default -1, but the data is
			// still offered to the queue.
			data.setType(2);
		}
		operationQueue.offer(data);
	}
	
	@Override
    protected void navigateUp() {
	    // When the current directory has a name and depth stays above 0, depth is decremented
	    // twice before navigateTo. For example, it goes from 3 to 1. The new node is made from the
	    // current directory's own name.
	    navigationDepth--;
		String label = currentDir.getName();
        if (label != null && label.length() != 0) {
			if(navigationDepth == 0){
				upButton.setEnabled(false);
				switchMode(locationMode);
				currentDir = null;
			} else {
				upButton.setEnabled(true);
				DeviceEntry newDir = createNode(label);
		        if (newDir != null) {
		            previousDir = currentDir;
		            currentDir = newDir;
		            navigationDepth--;
		            navigateTo(currentDir);
		        }
			}
        } else if (locationMode == 5 && navigationDepth == 0) {
        	refreshGrid();
        } else {
        	upButton.setEnabled(false);
        	switchMode(locationMode);
        	currentDir = null;
        }
    }
	
	@Override
	protected void goHome() {
		switchMode(4);
		setLocationText(getResources().getString(DeviceUtils.defaultLocationStrings[4]));
	}
	@Override
	protected DeviceEntry getDefaultNode() {
		return getRemoteLib(mFolderpairInfo.position);
	}

	@Override
	protected void setLocationText(String label) {
		// The available width is measured once and then reused. Ellipsizing from the start keeps
		// the end of the path visible.
		if (pathWidth == 0) {
			measureAvailableWidth(locationLabel);
		}
		String newLabel = ViewUtils.ellipsizeStart(getApplicationContext(), ViewUtils.normalizePath(label), activePathView.getTextSize(), pathWidth, 0, 0);
		activePathView.setText(newLabel);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_actionbar_item_help:
				showHelpDialog(R.string.fschooser_help);
				break;
			case R.id.menu_next:
				boolean validSelection = true;
				// The next action needs a grid item to be selected. With no selection, a toast is
				// shown and nothing is returned.
				if (selectedIndex != -1) {
					currentDir = (DeviceEntry) gridAdapter.items.get(selectedIndex);
				} else {
					validSelection = false;
					showToast(R.string.error_no_folder_selected_toast);
				}
				if (validSelection) {
					// Operations are stopped before the chosen directory is handed to
					// returnResultTask on the executor.
					stopOperations();
					mDirInfo = currentDir;
					executor.execute(returnResultTask);
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void switchMode(int mode) {
		// Pending work is cancelled first, so results from the old mode do not arrive in the new
		// directory map.
		cancelOperations();
		locationMode = mode;
		dirMap = new HashMap<String, DeviceEntry>();
		
		switch (mode) {
            case 4:
                newButton.setEnabled(false);
                currentDir = null;
            
                // Mode 4 lists the miscellaneous remote libraries, all unselected. The new-folder
                // button is disabled there.
                ArrayList<DeviceEntry> nodes = getRemoteLibMisc();
		        for (DeviceEntry node : nodes) {
		        	node.selected = false;
		            dirMap.put(node.getDescription(), node);
		        }
                break;
            default:
            	currentDir = null;
            	// Other modes show one entry, the mode's remote library, or homeDir if there is
            	// none. The grid is empty when both are null.
            	DeviceEntry entry = getRemoteLib(mode);
            	if (entry == null) {
            		entry = homeDir;
            	}
            	if (entry != null) {
            		dirMap.put(entry.getDescription(), entry);
            	}
                break;
        }
        previousSelectedIndex = selectedIndex;
        // The selection is cleared, so the next action needs a fresh pick after every mode change.
        // mode also indexes the location label array.
        selectedIndex = -1; 
		upButton.setEnabled(false);
		boolean isDarkTheme = updateActionState();
		setLocationText(getResources().getString(DeviceUtils.defaultLocationStrings[mode]));
		ArrayList<DeviceEntry> list = new ArrayList(dirMap.values());
		// Entries are shown in DeviceEntry's natural order.
		Collections.sort(list);
		gridAdapter = new FileItemAdapter(this, getApplicationContext(), R.layout.fsitem_grid, list, isDarkTheme);
		gridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
	}

    @Override
    public void onOperationComplete(OperationData data) {
    	// Type 1001 closes the chooser. Every other completed operation is ignored here.
    	if (data.getType() == 1001) {
    		finish();
    	}
    }

	@Override
	protected Runnable getRefreshTask() {
		return remoteOperationTask;
	}
}
