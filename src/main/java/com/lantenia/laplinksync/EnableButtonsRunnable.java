package com.lantenia.laplinksync;

    /**
     * Enables the cancel button, and the start button when the preview found files or folders to
     * sync, the same test that decides whether the sync waits for the user.
     */
    class EnableButtonsRunnable implements Runnable {
    	
    	final SyncActivity syncActivity;

    	EnableButtonsRunnable(SyncActivity syncActivity){
    		this.syncActivity = syncActivity;
    	}

        @Override
        public void run() {
        	syncActivity.enableMenuItem(R.id.menu_startsync, BaseActivity.mDisplayItemsList.fileCount + BaseActivity.mDisplayItemsList.folderCount > 0);
        	syncActivity.enableMenuItem(R.id.menu_cancelsync, true);
        }
    }
