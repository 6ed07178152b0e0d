/*
 * Resumes the shared sync engine's session in an AsyncTask's background thread. It does nothing
 * while the application's static syncEngine is still null.
 */
package com.lantenia.laplinksync;

import android.os.AsyncTask;

class ConnectivityStartTask extends AsyncTask<Void, Void, Void> {

    final ConnectivityMonitor monitor;
    
    ConnectivityStartTask(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (LanteniaSyncApplication.syncEngine != null)
            LanteniaSyncApplication.syncEngine.resumeSession();
        return null;
    }        
};
