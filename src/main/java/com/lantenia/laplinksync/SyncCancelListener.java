/*
 * Turns a cancel of the attached dialog, such as a Back press, into a confirmation question about
 * cancelling the sync, with request code 2.
 */
package com.lantenia.laplinksync;

import android.content.DialogInterface;

    class SyncCancelListener implements DialogInterface.OnCancelListener {
    	
    	final SyncActivity syncActivity;

    	SyncCancelListener (SyncActivity syncActivity ) {
    		this.syncActivity = syncActivity;
        }
    	
        @Override
        public void onCancel(DialogInterface dialog) {
            syncActivity.showConfirmDialog(syncActivity.getString(R.string.areusure_cancelsync_question),
                    2);
        }

    }
