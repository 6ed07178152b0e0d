/*
 * Shows a modal notice that the remote folders are disconnected. It first stops keeping the screen
 * on, clears the screen-lock flag, cancels any toast and starts LocalFSSummaryService. It then
 * inflates the shared ok_dialog layout, fills in the title and a message naming
 * SyncActivity.mRemoteDeviceName, and wires OK to DialogOkClickListener. The created dialog is
 * stored in mResultDialog, which keeps later runs from showing a second one.
 */
package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

class DisconnectedDialogRunnable2 implements Runnable {

	final SyncActivity syncActivity;

	DisconnectedDialogRunnable2(SyncActivity syncActivity) {
		this.syncActivity = syncActivity;
	}


	@Override
	public void run() {
		// Acts only while no result dialog exists, so repeated posts show at most one notice,
		// because mResultDialog is set below.
		if (syncActivity.mResultDialog == null) {
			// Just clear our "Stay Awake" flag
			syncActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Resetting this flag keeps UpdateStatusRunnable from scheduling enableButtonsTask.
			syncActivity.mbScreenLockReleased.set(false);
            syncActivity.cancelToast();
			// Start the local file system summary service
            Intent localDataIntent = new Intent(syncActivity, LocalFSSummaryService.class);
            // The service receives the phone-device flag under the "SMALLDEVICE" key.
            localDataIntent.putExtra("SMALLDEVICE", BaseActivity.mbPhoneDevice);
            syncActivity.startService(localDataIntent);

			LayoutInflater inflater = (LayoutInflater) syncActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated against the activity's layout_root view, and the view is kept
			// in mDialogView so the lookups below find its widgets.
			syncActivity.mDialogView = inflater.inflate(R.layout.ok_dialog,
					(ViewGroup) syncActivity.findViewById(R.id.layout_root));
			AlertDialog.Builder builder = new AlertDialog.Builder(
					syncActivity);
			builder.setView(syncActivity.mDialogView);

			TextView titleText = (TextView) syncActivity.mDialogView
					.findViewById(R.id.title);
			titleText.setText(syncActivity
					.getString(R.string.folders_disconnected_title));
			TextView messageText = (TextView) syncActivity.mDialogView
					.findViewById(R.id.text);
			messageText.setText(syncActivity
					.getString(R.string.folders_disconnected_message,
                            SyncActivity.mRemoteDeviceName));

			Button okBtn = (Button) syncActivity.mDialogView
					.findViewById(R.id.btn_ok);
			// The listener receives this runnable and reaches the activity through its
			// syncActivity field.
			okBtn.setOnClickListener(new DialogOkClickListener(this));

			syncActivity.mResultDialog = builder.create();
			// The title feature is removed before show(), as the dialog's own layout supplies the
			// title text.
			syncActivity.mResultDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so Back does not close the dialog and OK is the only way out.
			syncActivity.mResultDialog.setCancelable(false);
			syncActivity.mResultDialog.show();
		}
	}


}
