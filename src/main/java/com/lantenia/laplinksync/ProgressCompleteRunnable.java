/*
 * Sets SyncActivity's overall progress bar to 100 when run.
 */
package com.lantenia.laplinksync;

    class ProgressCompleteRunnable implements Runnable {
    	
    	final SyncActivity syncActivity;

    	ProgressCompleteRunnable(SyncActivity syncActivity){
    		this.syncActivity = syncActivity;
    	}

        @Override
        public void run() {
        	syncActivity.mOverallProgressBar.setProgress(100);
        }
    }
