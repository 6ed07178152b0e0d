package com.lantenia.laplinksync;

import android.content.Context;
import android.os.Handler;

/**
 * Registration for installs from the Play store: package types 1 and 2 (ll) and 5 (aos). Types 1
 * and 5 run the 30-day trial and register online. The paid type 2 runs only with the store's
 * licence, whose answer comes back through registrationReturned.
 */
public class TrialLicense extends RegistrationBase implements Runnable {

	public TrialLicense(final Context context, final int type) {
		super(context, type);
		BaseActivity.mPackageUseage = 0;
		// 30 days in milliseconds
		trialOffset = 2592000000L;

		// A first run starts the trial, e.g. now + 2,592,000,000 ms.
		if (expiryMillis == 0L) {
			expiryMillis = nowMillis + trialOffset;
			AuthClient.setRegGoodUntil(context, expiryMillis);
		}
	}

	boolean isActivated() {
		return true;
	}

	boolean isLicensed() {
		return expiryMillis != Long.MAX_VALUE;
	}

	@Override
	int setDaysLeft(int returncode) {
		int stepId = 7;
		switch (returncode) {
		case 1:
			if (this.productType == 2) {
				// Step 10 keeps the wait dialog up until the licence answer is posted.
				stepId = 10;
				new Handler().post(this);
			} else if (isExpired()) {
				BaseActivity.mPackageUseage = 0;
				this.errorCode = R.string.register_hardluck;
			} else if (registrationPending) {
				// Pending registration goes to step 2 when no email is stored, and to step 3 when
				// one is.
				if ((email == null) || (email.length() == 0)) {
					stepId = 2;
				} else {
					stepId = 3;
				}
			} else if (!isLicensed()) {
				// Registered for good: the stored details are sent again in the background.
				stepId = 4;
			}
			break;
		case 2:
			stepId = 5;
			break;
		case 7:
			if (isExpired()) {
				BaseActivity.mPackageUseage = 0;
				this.errorCode = R.string.register_hardluck;
				stepId = 10;
			} else {
				stepId = 5;
			}
			break;
		default:
			stepId = 10;
			break;
		}

		return stepId;
	}

	/**
	 * The licence check of the paid package. No licence service answers on this device, so the
	 * install counts as not bought: step 9 shows the error and only the buy button.
	 */
	public void run() {
		this.errorCode = R.string.register_hardluck;
		listener.registrationReturned(true);
	}

	@Override
	int getLicenseType() {
		return getDaysRemaining(30);
	}

	@Override
	void refreshLicense() {
	}
}
