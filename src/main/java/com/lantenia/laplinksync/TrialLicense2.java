/*
 * Trial variant of RegistrationBase: the constructor sets trialOffset and resets mPackageUseage to
 * 0, and setDaysLeft maps a status to a result code while updating mPackageUseage and errorCode.
 * Status 2 gives 5, an unknown status gives 10, and status 1 yields 2, 3, 6 or 7 depending on
 * response, email and license. Licensed means expiryMillis is not Long.MAX_VALUE, activation
 * always returns true, and the license type is getDaysRemaining(30).
 */
package com.lantenia.laplinksync;

import android.content.Context;

public class TrialLicense2 extends RegistrationBase {
	public TrialLicense2(Context ctx, int buildCode) {
		super(ctx, buildCode);
		trialOffset = 2592000000L;
		BaseActivity.mPackageUseage = 0;
	}

	@Override
	void refreshLicense() {
	}

	@Override
	int setDaysLeft(int status) {
		int retVal = 10;
		switch (status) {

		case 1:
			if (responseReceived) {
				
				if (!isLicensed()) {
					BaseActivity.mPackageUseage = 1;
					retVal = 6;
				}
				else {
					retVal = 7;
					if (isExpired()) {
						BaseActivity.mPackageUseage = 0;
						errorCode = R.string.register_hardluck;
					}
				}
			}
			else {
				if (email == null || (email.length() == 0) ) {
					retVal = 2;
				}
				else {
					retVal = 3;
					if (isExpired()) {
						BaseActivity.mPackageUseage = 0;
						errorCode = R.string.register_hardluck;
					}
				}
			}
			break;
		case 2:
			retVal = 5;
			break;
		case 7:
			if (isExpired()) {
				BaseActivity.mPackageUseage = 0;
				errorCode = R.string.register_hardluck;
			}
			else {
				retVal = 5;
			}
			break;
		default :
			break;
		}

		return retVal;
	}
	@Override
	boolean isLicensed() {
		boolean retval = !(expiryMillis == Long.MAX_VALUE);
		return retval;
	}
	@Override
	int getLicenseType() {
		return getDaysRemaining(30);
	}
	@Override
	boolean isActivated() {
		return true;
	}
}
