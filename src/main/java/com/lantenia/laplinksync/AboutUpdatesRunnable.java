/*
 * Builds and shows the result dialog of an update check on the about screen, after the check has
 * set activity.updatesAvailable. It closes the wait dialog, stores the title and text on the
 * activity, fills a yes/no layout and wires its two buttons to listeners that receive this
 * runnable. The dialog, its view, title and details are kept in the activity fields dialog,
 * dialogView, dialogTitle and dialogDetails.
 */
package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.content.res.Resources;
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

class AboutUpdatesRunnable implements Runnable {
	final AboutActivity activity;

	AboutUpdatesRunnable(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.removeWaitDialog();

		// Resource id for the dismiss button's label: the later label when an update exists, the
		// OK label otherwise.
		int yesTitle;
		if (this.activity.updatesAvailable) {
			this.activity.dialogTitle = this.activity.getString(R.string.about_updates_details_title);
			// The details string takes the download and later button labels as format arguments,
			// so its text names the buttons as they appear.
			this.activity.dialogDetails = this.activity.getString(
				R.string.about_updates_details,
				this.activity.getString(R.string.btn_download),
				this.activity.getString(R.string.btn_later));
			yesTitle = R.string.btn_later;
		} else {
			this.activity.dialogTitle = this.activity.getString(R.string.about_no_updates_title);
			this.activity.dialogDetails = this.activity.getString(R.string.about_no_updates_details);
			yesTitle = R.string.btn_ok;
		}

		Resources res = this.activity.getResources();
		// Both drawables are placed above the button text as top compound drawables, not set as
		// backgrounds.
		Drawable yesBtnBackground = res.getDrawable(R.drawable.btn_circle_alertaccept_custom);
		Drawable noBtnBackground = res.getDrawable(R.drawable.btn_circle_alertdownload_custom);
		ViewGroup root = (ViewGroup)this.activity.findViewById(R.id.linearLayout1);
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(AboutActivity.LAYOUT_INFLATER_SERVICE);
		// The root only lends its layout params; the layout is not attached to it, so the dialog
		// gets a view without a parent.
		View dialogContent = inflater.inflate(R.layout.yesnoquestion_dialog, root, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setView(dialogContent);
		this.activity.dialogView = dialogContent;

		EditText title = dialogContent.findViewById(R.id.title);
		title.setText(this.activity.dialogTitle);
		ImageView iconView = dialogContent.findViewById(R.id.icon);
		iconView.setImageResource(R.drawable.ic_dialog_alert);
		TextView msg = dialogContent.findViewById(R.id.YesNoQuestion);
		msg.setText(this.activity.dialogDetails.toCharArray(), 0, this.activity.dialogDetails.length());

		// btn_no becomes the download button; it is hidden when no update exists, leaving only the
		// dismiss button.
		Button viewUpdates = dialogContent.findViewById(R.id.btn_no);
		viewUpdates.setText(this.activity.getString(R.string.btn_download));
		viewUpdates.setCompoundDrawablesWithIntrinsicBounds(null, noBtnBackground, null, null);
		viewUpdates.setOnClickListener(new OpenUrlClickListener(this));
		if (!this.activity.updatesAvailable) {
			viewUpdates.setVisibility(View.GONE);
		}
		Button dismiss = dialogContent.findViewById(R.id.btn_yes);
		dismiss.setText(this.activity.getString(yesTitle));
		dismiss.setCompoundDrawablesWithIntrinsicBounds(null, yesBtnBackground, null, null);
		dismiss.setOnClickListener(new DismissCurrentDialogListener(this));

		this.activity.dialog = builder.create();

		/* The dialog fills the whole screen and can only be closed with its buttons. */
		this.activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the window's current attributes first means only width and height change when lp
		// is applied.
		lp.copyFrom(this.activity.dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		// lp is applied only after show, and setCancelable(false) keeps the back key from closing
		// the dialog.
		this.activity.dialog.show();
		this.activity.dialog.setCancelable(false);
		this.activity.dialog.getWindow().setAttributes(lp);
	}
}
