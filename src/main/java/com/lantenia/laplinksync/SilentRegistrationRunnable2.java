/*
 * Holds registration details and, when run, puts them into an Intent and starts
 * SilentRegistrationService with it. The extras use the keys pkgtype, firstname, lastname, email,
 * specialreg and regtype. pkgtype is read from BaseActivity.mPackageType when run() executes, not
 * when the object is built.
 */
package com.lantenia.laplinksync;

import android.content.Intent;

public class SilentRegistrationRunnable2 implements Runnable {
	String firstName;
	String lastName;
	String email;
	String specialReg;
	int regType;
	final WrapperActivity activity;

	public SilentRegistrationRunnable2(final WrapperActivity paramActivity, final String paramFirstName,
			final String paramLastName, final String paramEmail, final String paramSpecialReg, final int paramRegType) {
		// These defaults are overwritten at once, except specialReg. It stays empty when null is
		// passed, so a null argument reaches the service as an empty string.
		this.firstName = "";
		this.lastName = "";
		this.email = "";
		this.specialReg = "";
		this.regType = 0;
		this.firstName = paramFirstName;
		this.lastName = paramLastName;
		this.email = paramEmail;
		if (paramSpecialReg != null)
			this.specialReg = paramSpecialReg;

		this.regType = paramRegType;
		activity = paramActivity;
	}

	public void run() {
		Intent svc = new Intent(activity, SilentRegistrationService.class);
		svc.putExtra("pkgtype", BaseActivity.mPackageType);
		svc.putExtra("firstname", this.firstName);
		svc.putExtra("lastname", this.lastName);
		svc.putExtra("email", this.email);
		svc.putExtra("specialreg", this.specialReg);
		svc.putExtra("regtype", this.regType);
		activity.startService(svc);
	}
}
