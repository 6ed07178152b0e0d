package com.lantenia.laplinksync;

    class UpdateStatusRunnable implements Runnable {
    	
    	final SyncActivity syncActivity;
    	
    	UpdateStatusRunnable(SyncActivity syncActivity){
    		this.syncActivity = syncActivity;
    	}

    	@Override
        public void run() {
            syncActivity.instructionLine1.setText(syncActivity.statusText1.get());
            syncActivity.instructionLine2.setText(syncActivity.statusText2.get());
            // Each run while screenLockReleased is set posts another enableButtonsTask, 2000 ms
            // later.
            if (syncActivity.screenLockReleased.get()) {
            	syncActivity.timerHandler.postDelayed(syncActivity.enableButtonsTask, 2000);
            }
        }
    }
