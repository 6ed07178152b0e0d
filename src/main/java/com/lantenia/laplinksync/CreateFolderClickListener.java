/*
 * Checks the folder name typed in the dialog and builds its path under parentItem. It then queues
 * a type-5 operation, which the worker turns into a directory with mkdirs. An empty or invalid
 * name shows a toast and leaves the dialog open.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.EditText;

class CreateFolderClickListener implements View.OnClickListener {
	private final FilesystemChooserActivity activity;
	private final EditText nameInput;
	private final DeviceEntry parentItem;

	CreateFolderClickListener(FilesystemChooserActivity owner,
			EditText edittext, DeviceEntry item) {
		activity = owner;
		nameInput = edittext;
		parentItem = item;
	}

	@Override
	public void onClick(View view) {
		String foldername = nameInput.getText().toString();
		if (foldername != null && foldername.length() > 0) {
			// Passed to validateFileName, and its text is shown in the illegal-character toast.
			StringBuffer illegalChar = new StringBuffer(16);
			if (activity.validateFileName(foldername, illegalChar)) {
				StringBuffer path = new StringBuffer(128);
				if (parentItem != null) {
					path.append(parentItem.getDescription());
					// A separator is added only when the parent lacks one: parent /sdcard with
					// name Photos gives /sdcard/Photos, and parent / gives /Photos.
					if (!parentItem.getDescription().endsWith("/"))
						path.append("/");
					path.append(foldername);
				}
				OperationData opData = new OperationData();
				opData.putParam("filename", path.toString());
				opData.setType(5);
				FilesystemChooserActivity.operationQueue.offer(opData);
				// The dialog is closed only after a valid name has been queued.
				if (activity.dialog != null) {
					activity.dialog.dismiss();
					activity.dialog = null;
				}
			} else {
				activity.showToast(activity.getString(
						R.string.error_illegal_char, illegalChar.toString()));
			}
		} else {
			activity.showToast(activity
					.getString(R.string.error_foldername_empty_toast));
		}
	}
}
