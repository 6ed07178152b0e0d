package com.lantenia.laplinksync;

import java.util.ArrayList;
import java.util.HashMap;

class LoadFoldersRunnable implements Runnable {

	final SyncActivity syncActivity;

	LoadFoldersRunnable(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
	}

	@Override
	public void run() {
		syncActivity.resultCode = 611;
		ArrayList sr = new ArrayList<>();
		DeviceUtils.addSyncJobs(SyncActivity.remoteDeviceUuid, sr);

		HashMap<String, String> issuedCmds = LanteniaSyncApplication.syncEngine.issueSyncCommands(syncActivity, sr);
		if (issuedCmds != null && issuedCmds.size() > 0) {
			// itemsStarted starts at the number of issued commands, and each empty command is
			// subtracted again. For example, 4 issued with 1 empty leaves 3.
			SyncActivity.itemsStarted.set(issuedCmds.size());
			for (String cmd : issuedCmds.values()) {
				if (cmd.length() > 0) {
					syncActivity.syncWorker.commandsPending = true;
					SyncActivity.commandQueue.offer(cmd);
				} else {
                    SyncActivity.itemsStarted.decrementAndGet();
                }
			}
		} else {
			// No commands were issued, so show the results
			syncActivity.mainHandler.post(syncActivity.showResultsTask);
		}
	}

}
