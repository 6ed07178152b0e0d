/*
 * Shows the lost-link dialog only when activity.yesNoDialog is null, so an already open question
 * dialog is neither replaced nor stacked. The message names the device. The dialog's OK button is
 * handled by ReturnToDevicesListener, which saves and returns to the device list.
 */
package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Presents a modal dialog indicating the link to the remote device has been
 * lost. Offers a single confirmation that returns the user to the device
 * list activity.
 */
class DisconnectedDialogRunnable implements Runnable {
	final FoldersActivity activity;

	DisconnectedDialogRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.yesNoDialog == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.ok_dialog,
					(ViewGroup) activity.findViewById(R.id.layout_root));

			// dialogView is set to this layout so the activity can reach the dialog's views, as
			// the subfolder dialog also does.
			activity.dialogView = layout;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(layout);

			TextView titleText = (TextView) layout.findViewById(R.id.title);
			titleText.setText(activity.getString(R.string.folders_disconnected_title));
			TextView messageText = (TextView) layout.findViewById(R.id.text);
			messageText.setText(activity.getString(R.string.folders_disconnected_message,
					activity.deviceName));

			Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new ReturnToDevicesListener(this));

			activity.yesNoDialog = builder.create();
			activity.yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancellable, so the OK button is the only way to leave the dialog.
			activity.yesNoDialog.setCancelable(false);
			activity.yesNoDialog.show();
		}
	}
}
