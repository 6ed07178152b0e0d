/*
 * Runnable that only calls finish on the given conflicts activity.
 */
package com.lantenia.laplinksync;

class FinishRunnable implements Runnable {
	final ConflictsActivity m_cActivity;
	FinishRunnable(ConflictsActivity activity) {
        m_cActivity = activity;
    }

	public void run() {
			m_cActivity.finish();
	}

}
