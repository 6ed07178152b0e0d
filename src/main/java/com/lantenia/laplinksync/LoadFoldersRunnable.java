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
		syncActivity.mSYNCRESULT_CODE = 611;
		ArrayList syncJobs = new ArrayList<>();
		DeviceUtils.addSyncJobs(SyncActivity.mRemoteDeviceUUID, syncJobs);

		HashMap<String, String> issuedCmds = LanteniaSyncApplication.syncEngine.initializeSyncEngines(syncActivity, syncJobs);
		if (issuedCmds != null && issuedCmds.size() > 0) {
			// syncJobTotal starts at the number of issued commands, and each empty command is
			// subtracted again. For example, 4 issued with 1 empty leaves 3.
			SyncActivity.syncJobTotal.set(issuedCmds.size());
			for (String cmd : issuedCmds.values()) {
				if (cmd.length() > 0) {
					syncActivity.mSyncThread.useItemParser = true;
					SyncActivity.mCommandQueue.offer(cmd);
				} else {
                    SyncActivity.syncJobTotal.decrementAndGet();
                }
			}
		} else {
			// No commands were issued, so show the results
			syncActivity.mHandler.post(syncActivity.showResultsTask);
		}
	}

}
