/*
 * Copies the two instruction strings, held in the activity's atomic holders, into their text
 * views. When the screen-lock flag is set, it schedules enableButtonsTask on the status handler
 * 2000 ms later.
 */
package com.lantenia.laplinksync;

    class UpdateStatusRunnable implements Runnable {
    	
    	final SyncActivity syncActivity;
    	
    	UpdateStatusRunnable(SyncActivity syncActivity){
    		this.syncActivity = syncActivity;
    	}

    	@Override
        public void run() {
            syncActivity.mInstructionsLine1.setText(syncActivity.mInstructionsLine1String.get());
            syncActivity.mInstructionsLine2.setText(syncActivity.mInstructionsLine2String.get());
            if (syncActivity.mbScreenLockReleased.get()) {
            	syncActivity.mStatusHandler.postDelayed(syncActivity.enableButtonsTask, 2000);
            }
        }
    }
