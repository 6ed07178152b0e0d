/*
 * Shows the sync-started toast on the activity when run.
 */
package com.lantenia.laplinksync;

    class SyncStartedToastRunnable implements Runnable {
    	
    	final SyncActivity syncActivity;

        SyncStartedToastRunnable(SyncActivity syncActivity){
    		this.syncActivity = syncActivity;
    	}


        @Override
        public void run() {
            syncActivity.showToast(R.string.sync_started_toast);
        }
    }
