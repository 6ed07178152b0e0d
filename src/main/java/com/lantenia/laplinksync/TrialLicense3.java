/*
 * Trial license. The constructor fills in expiryMillis when the base class leaves it 0, and
 * setDaysLeft turns a return code into the next step id. BaseActivity.mPackageUseage is set here
 * as a side effect.
 */
package com.lantenia.laplinksync;

import android.content.Context;


public class TrialLicense3 extends RegistrationBase {

	public TrialLicense3(final Context context, final int type) {
		super(context, type);
		BaseActivity.mPackageUseage = 0;
		// 30 days in milliseconds
		trialOffset = 2592000000L;
		// Product type 3 with no stored expiry gets an expiry of Long.MAX_VALUE and mPackageUseage
		// 1. Because expiryMillis is then non-zero, the trial branch below is skipped for it.
		if ((expiryMillis == 0L) && (this.productType == 3)) {
			expiryMillis = Long.MAX_VALUE;
			BaseActivity.mPackageUseage = 1;
			if (!registrationPending)
				saveSettings(context);
		}

		// Otherwise the trial ends trialOffset after nowMillis, and that time is also passed to
		// AuthClient.setRegGoodUntil. Example: nowMillis 1,000,000 gives 2,592,001,000,000.
		if (expiryMillis == 0L) {
			expiryMillis = nowMillis + trialOffset;
			AuthClient.setRegGoodUntil(context, expiryMillis);
		}
	}

	boolean isActivated() {
		return false;
	}

	/**
	 * True for any finite expiry, trial ones included; false only for the Long.MAX_VALUE expiry.
	 */
	boolean isLicensed() {
		return expiryMillis != Long.MAX_VALUE;
	}

	@Override
	int setDaysLeft(int returncode) {
		int stepId = 7;
		// Code 1 gives 7 unless the license is expired, checked first, which keeps 7 but sets
		// errorCode and mPackageUseage 0. A pending registration gives 2 without an email and 3
		// with one, and an expiry of Long.MAX_VALUE gives 6. Code 7 gives 10 when expired and 5
		// otherwise.
		switch (returncode) {
		case 1:
			if (isExpired()) {
				BaseActivity.mPackageUseage = 0;
				this.errorCode = R.string.register_amazon_hardluck;
			} else if (registrationPending) {
				if ((email == null) || (email.length() == 0)) {
					stepId = 2;
				} else {
					stepId = 3;
				}
			} else if (!isLicensed()) {
				stepId = 6;
			} else if (isExpired()) {
				BaseActivity.mPackageUseage = 0;
				this.errorCode = R.string.register_amazon_hardluck;
			}
			break;
		case 2:
			stepId = 5;
			break;
		case 7:
			if (isExpired()) {
				BaseActivity.mPackageUseage = 0;
				this.errorCode = R.string.register_amazon_hardluck;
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

	@Override
	int getLicenseType() {
		return getDaysRemaining(30);
	}

	@Override
	void refreshLicense() {
	}
}
