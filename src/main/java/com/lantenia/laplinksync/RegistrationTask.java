/*
 * Runs registerWithMode off the UI thread through AsyncTask. doInBackground hands off to
 * runRegistration, which stores the return code in activity.mLLRegResult. onPostExecute then calls
 * showResults, which queues mLLRegResults on the UI thread. The progress, pre-execute and cancel
 * hooks do nothing.
 */
package com.lantenia.laplinksync;

import android.os.AsyncTask;


class RegistrationTask extends AsyncTask<Void, Void, Void> {
	final WrapperActivity activity;

	RegistrationTask(final WrapperActivity activity) {
		this.activity = activity;
	}

	protected Void runRegistration(Void... params) {
		activity.mLLRegResult = activity.mRegistration.registerWithMode(activity.mRegCode, activity.mRegType,
				BaseActivity.mPkgSource);
		return null;
	}

	protected void showResults(Void result) {
		activity.runOnUiThread(activity.mLLRegResults);
	}

	protected void onUpdateProgress(Void[] values) {
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Void result) {
		showResults(result);
	}

	protected void onProgressUpdate(Void[] values) {
		onUpdateProgress(values);
	}

	protected void onCancelled() {
	}

	@Override
	protected Void doInBackground(Void[] params) {
		return runRegistration(params);
	}
}
