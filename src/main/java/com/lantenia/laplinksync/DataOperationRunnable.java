/*
 * Runs as a consumer loop on SyncActivity.mItemOpQueue. A type 3 operation ends the loop, and a
 * type 2 operation clears mSyncCancelled. Any other type runs refreshThumbnailsTask on the shared
 * thread pool and blocks on mSyncBarrier until that barrier trips. On exit it drops whatever is
 * still queued and clears mItemOpQueueThread.
 */
package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

    class DataOperationRunnable implements Runnable {
    	
    	final SyncActivity syncActivity;
    	private boolean running;

    	DataOperationRunnable(SyncActivity syncActivity){
    		this.syncActivity = syncActivity;
    		this.running = true;
    	}


    	public void run() {
    	    // Process anything in our data list queue
    	    OperationData nextItemPtr;
    	    running = true;
		    while (running) {
                try {
	                // take() blocks until an item arrives; an interrupt only restarts the wait, so
	                // only a type 3 item ends the loop.
	                nextItemPtr = SyncActivity.mItemOpQueue.take();
                } catch (InterruptedException e) {
                    // Just poll again
                    continue;
                }
                if (nextItemPtr.getType() == 3) {
                    running = false;
                } else if (nextItemPtr.getType() == 2) {
                	syncActivity.mSyncCancelled.set(false);
                } else {
    	            // The barrier is reset before the task starts, so the await below works on a
    	            // fresh barrier.
    	            syncActivity.mSyncBarrier.reset();
	                SyncActivity.mThreadPool.execute(syncActivity.refreshThumbnailsTask);
	                // Wait for the ack to come back from the posted cancel task
		                try {
	                        syncActivity.mSyncBarrier.await();
		                } catch (BrokenBarrierException | InterruptedException e) {
		                	
		                }
                }
		    }
		    // Items queued after the type 3 stop are discarded, not run.
		    SyncActivity.mItemOpQueue.clear();
		    syncActivity.mItemOpQueueThread = null;
    	}
    }
