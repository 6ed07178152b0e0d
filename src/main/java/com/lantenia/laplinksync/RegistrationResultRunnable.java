/*
 * Handles the result of a registration attempt: it saves settings, removes the wait dialog, then
 * reads mLLRegResult to decide whether the attempt counts as good. Result 1 while mbExpired is
 * set, or result 1 or 2 with a serial entered, marks the serial field as an error and shows a
 * toast, and the form stays open. Every other case dismisses the ad dialog, gets the next step
 * from setDaysLeft and calls handleNextStep.
 */
package com.lantenia.laplinksync;

class RegistrationResultRunnable implements Runnable {
	final WrapperActivity activity;

	RegistrationResultRunnable(final WrapperActivity activity) {
		this.activity = activity;
	}

	public void run() {
		boolean bGoodTrial = false;
		activity.mRegistration.saveSettings(activity);
		activity.removeWaitDialog();
		if (activity.mLLRegResult == 1) {
			if (activity.mbExpired) {
				activity.mSerialNumberField.requestFocus();
				activity.mSerialNumberField.setHintTextColor(activity.getResources()
						.getColor(R.color.llserror));
				activity.showToast(R.string.error_register_need_valid_serialnumber_toast);
			} else {
				if ((activity.mStrSerialnum != null) && (activity.mStrSerialnum.length() > 0)) {
					activity.mSerialNumberField.requestFocus();
					activity.mSerialNumberField.setHintTextColor(activity.getResources()
							.getColor(R.color.llserror));
					activity.showToast(R.string.error_register_need_valid_serialnumber_toast);
				} else
					bGoodTrial = true;
			}
		} else
			if ((activity.mLLRegResult == 2)) {
				if ((activity.mStrSerialnum != null) && (activity.mStrSerialnum.length() > 0)) {
					activity.mSerialNumberField.requestFocus();
					activity.mSerialNumberField.setHintTextColor(activity.getResources()
							.getColor(R.color.llserror));
					activity.showToast(R.string.error_register_need_valid_serialnumber_toast);
				} else
					bGoodTrial = true;
			} else
				bGoodTrial = true;

		// Example: mLLRegResult 2 with an empty serial, or any result other than 1 or 2, reaches
		// this branch.
		if (bGoodTrial) {
			if (activity.ad != null) {
				activity.ad.dismiss();
				activity.ad = null;
			}

			activity.mNextStep = activity.mRegistration.setDaysLeft(activity.mNextStep);
			activity.handleNextStep();
		}
	}

}
