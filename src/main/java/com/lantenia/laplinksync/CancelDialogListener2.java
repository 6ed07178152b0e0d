package com.lantenia.laplinksync;

import android.content.DialogInterface;

/**
 * Handles cancelling the progress dialog. It tells the engine to cancel, runs closeDialogTask on a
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
        LanteniaSyncApplication.syncEngine.cancelSync (activity);
        
        Thread dialogTask = new Thread (activity.closeDialogTask);
        dialogTask.start();
        
        activity.statusText1.set (activity.getResources().getString(R.string.sync_canceled));
        activity.instructionLine1.setText (activity.statusText1.get());
        activity.instructionLine2.setText (activity.statusText2.get());
        
        if ( activity.progressDialog != null )
        {
            activity.removeWaitDialog();
            // Cleared so later dismiss attempts skip it.
            activity.progressDialog = null;
        }
        
        activity.showResultsDialog();
    }
}
