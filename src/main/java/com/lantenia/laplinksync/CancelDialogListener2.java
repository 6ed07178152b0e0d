package com.lantenia.laplinksync;

import android.content.DialogInterface;

/**
 * Handles cancelling the progress dialog. It tells the engine to cancel, runs fillProgressBarTask on a
 * new thread, shows the cancelled text and then the results.
 */
class CancelDialogListener2 implements DialogInterface.OnCancelListener {

    final SyncActivity activity;
    
    CancelDialogListener2(SyncActivity activity_arg) {
        activity = activity_arg;
    }
    
    @Override
    public void onCancel (DialogInterface a_progressDialog)
    {
        LanteniaSyncApplication.syncEngine.cancelAllTransfers ();
        
        Thread dialogTask = new Thread (activity.fillProgressBarTask);
        dialogTask.start();
        
        activity.mInstructionsLine1String.set (activity.getResources().getString(R.string.sync_canceled));
        activity.mInstructionsLine1.setText (activity.mInstructionsLine1String.get());
        activity.mInstructionsLine2.setText (activity.mInstructionsLine2String.get());
        
        if ( activity.mWaitDialog != null )
        {
            activity.removeWaitDialog();
            // Cleared so later dismiss attempts skip it.
            activity.mWaitDialog = null;
        }
        
        activity.showResultsDialog();
    }
}
