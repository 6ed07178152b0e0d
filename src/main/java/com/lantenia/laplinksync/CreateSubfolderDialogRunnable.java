/*
 * Builds and shows a full-screen question dialog offering to create a subfolder for the selected
 * pair. The new path joins the pair's base directory to the name from the other side. The create
 * button gets a CreateSubfolderConfirmListener holding that path, and the other button gets a
 * CreateSubfolderCancelListener. The dialog is stored in activity.yesNoDialog, and both listeners
 * dismiss it and null the field.
 */
package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

class CreateSubfolderDialogRunnable implements Runnable {

	final FoldersActivity activity;

	CreateSubfolderDialogRunnable(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Drawable okIcon = activity.getResources().getDrawable(
				R.drawable.btn_circle_alertaccept_custom);
		Drawable newFolderIcon = activity.getResources().getDrawable(
				R.drawable.btn_circle_alertnewfolder_custom);

		// basePath is kept apart from the joined path because the message names both the base
		// folder and the new one.
		final StringBuilder sb = new StringBuilder(1024);
		final String basePath;

		// Expanded pairs join path with remoteName; others join remotePath with displayName.
		// Example: path "/sdcard/Music" and remoteName "Live" give "/sdcard/Music/Live".
		if (BaseActivity.mSelectedFolderpair.expanded) {
			basePath = BaseActivity.mSelectedFolderpair.path;

			sb.append(basePath).append("/").append(BaseActivity.mSelectedFolderpair.remoteName);
		} else {
			basePath = BaseActivity.mSelectedFolderpair.remotePath;
			sb.append(basePath).append("/").append(BaseActivity.mSelectedFolderpair.displayName);
		}

		final String folderPath = sb.toString();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.yesnoquestion_dialog,
				(ViewGroup) activity.findViewById(R.id.linearLayout1));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);

		activity.dialogView = layout;

		String okLabel = activity.getString(R.string.btn_ok);

		// configure title
		String titleStr = activity.getString(R.string.folders_create_subfolder_title);

		EditText titleText = (EditText) layout.findViewById(R.id.title);
		titleText.setText(titleStr);

		ImageView imgView = (ImageView) layout.findViewById(R.id.icon);
		imgView.setImageResource(R.drawable.ic_dialog_alert);

		TextView textView = (TextView) layout.findViewById(R.id.YesNoQuestion);
		// Splitting on "/" yields the last segment of each path for the message. For example,
		// "/sdcard/Music" gives "Music" and "/sdcard/Music/Live" gives "Live". Java's split drops
		// trailing empty strings, so a trailing slash still leaves the folder name last.
		String[] baseParts = basePath.split("/");
		String[] folderParts = folderPath.split("/");

		String source;

		// An expanded pair is described with the remote location string, and any other pair with
		// the local one.
		if (BaseActivity.mSelectedFolderpair.expanded) {
			source = activity.getString(R.string.folders_location_remote);
		} else {
			source = activity.getString(R.string.folders_location_local);
		}

		String yesStr = activity.getString(R.string.btn_create);

		// Build the question text from the folder names
		String msgString = activity.getString(R.string.folders_create_subfolder,
				folderParts[folderParts.length - 1], okLabel, folderParts[folderParts.length - 1],
				source, baseParts[baseParts.length - 1], yesStr);

		// The format arguments are, in order: new folder name, OK label, new folder name again,
		// location, base folder name and create label. Where each appears depends on the
		// folders_create_subfolder resource.
		textView.setText(msgString.toCharArray(), 0, msgString.length());

		Button btnyes = (Button) layout.findViewById(R.id.btn_yes);
		btnyes.setText(activity.getString(R.string.btn_create));
		btnyes.setCompoundDrawablesWithIntrinsicBounds(null, newFolderIcon, null, null);
		btnyes.setOnClickListener(new CreateSubfolderConfirmListener(this, folderPath));

		Button btnno = (Button) layout.findViewById(R.id.btn_no);
		// The no button is labelled OK and carries the accept icon. It leads to
		// CreateSubfolderCancelListener, which refreshes the pair instead of creating a folder.
		btnno.setText(activity.getString(R.string.btn_ok));
		btnno.setCompoundDrawablesWithIntrinsicBounds(null, okIcon, null, null);
		btnno.setOnClickListener(new CreateSubfolderCancelListener(this));

		activity.yesNoDialog = builder.create();
		activity.yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The window's current attributes are copied and stretched to MATCH_PARENT in both
		// directions. They are applied only after show(), once the dialog window exists on screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(activity.yesNoDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		activity.yesNoDialog.show();
		// Once not cancellable, back presses and outside taps do not close it, so one of the two
		// buttons must end it.
		activity.yesNoDialog.setCancelable(false);

		activity.yesNoDialog.getWindow().setAttributes(lp);
	}

}
