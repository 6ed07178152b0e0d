package com.lantenia.laplinksync;

import java.util.concurrent.BrokenBarrierException;

/**
 * Long-running consumer of mCommandQueue. It runs one loader thread per path and waits at
 * mGateBarrier for it. When the matching counter reaches zero it posts results or finish.
 */
class FileQueueWorker implements Runnable {

    private boolean running;
    final SyncActivity activity;
    private Runnable currentTask;
    /**
     * True selects ItemXmlLoader and false selects SettingsXmlLoader. SyncStarter sets it to
     * false.
     */
    public boolean useItemParser;
    
    public FileQueueWorker(SyncActivity activity_arg) {
        activity = activity_arg;
        this.running = true;
        this.useItemParser = true;
    }
    
    @Override
    public void run() 
    {
        String currentFilePath;
        
        running = true;
        
        while ( running )
        {
            try 
            {
                currentFilePath = (String) SyncActivity.mCommandQueue.take();
                // mbCanStartSync stays false from take until the loader has finished.
                activity.mbCanStartSync.set(false);
                // The stop flag is checked only after take returns, so the loop wakes to stop only
                // when an item is queued.
                if ( SyncActivity.stopIssued )
                {
                    running = false;
                    continue;
                }
            }
            catch (InterruptedException ie)
            {
                // An interrupt does not end the loop; take is retried.
                continue;
            }
            // Reset for each path so this round's two parties start fresh.
            activity.mGateBarrier.reset();
            
            if ( useItemParser )
            {
                currentTask = new ItemXmlLoader (activity, currentFilePath);
            }
            else
            {
                currentTask = new SettingsXmlLoader (activity, currentFilePath);
            }
            
            Thread loaderThread = new Thread (currentTask);
            loaderThread.start();
            try 
            {
                // Will wait until thread finishes
                activity.mGateBarrier.await();
            }
            catch (BrokenBarrierException|InterruptedException be)
            {
            }
            activity.mbCanStartSync.set (true);
            
            // Results follow the last settings file, and finish follows the last preview file.
            if ( !useItemParser && SyncActivity.mAckCounter.get() == 0 )
            {
                activity.mProgressHandler.post (activity.showResultsTask);
            }
            else if ( useItemParser && SyncActivity.syncJobTotal.get() == 0 )
            {
                activity.mHandler.post (activity.updateItemsTask);
            }
        }
        
        // If we're stopping, clear remaining items
        SyncActivity.mCommandQueue.clear();
        activity.mbCanStartSync.set(true);
    }
    
}
