/*
 * Checks the registration form when it is submitted and, if every check passes, saves the details
 * and starts a RegistrationTask. Blank name or email fields are cleared and tinted with the error
 * hint color, and focus goes to the first blank one. After that the email format and the serial
 * number rules are checked in order, and each failure shows a toast and stops. The entered serial
 * is kept in activity.mStrSerialnum, which RegistrationResultRunnable reads later.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.EditText;

class RegisterClickListener2 implements View.OnClickListener {
	final WrapperActivity activity;
	final EditText mFirstNameField;
	final EditText mLastNameField;
	final EditText mEmailField;
	final boolean showSerialField;

	RegisterClickListener2(final WrapperActivity activity,
			final EditText firstNameField, final EditText lastNameField,
			final EditText emailField, final boolean showSerialField) {
		this.activity = activity;
		mFirstNameField = firstNameField;
		mLastNameField = lastNameField;
		mEmailField = emailField;
		this.showSerialField = showSerialField;
	}

	public void onClick(View view) {
		String str1 = mFirstNameField.getText().toString();
		String str2 = mLastNameField.getText().toString();
		String str3 = mEmailField.getText().toString();
		boolean bBadSettings = false;
		// Reset first, so a serial from an earlier attempt is not reused when the field is hidden
		// or left blank; only a trimmed, non-empty value replaces it.
		activity.mStrSerialnum = "";
		if (showSerialField) {
			String strSerial = activity.mSerialNumberField.getText().toString();
			if ((strSerial != null) && (strSerial.trim().length() > 0))
				activity.mStrSerialnum = strSerial.trim().toString();
		}

		if ((str1 == null) || (str1.trim().length() == 0)) {
			bBadSettings = true;
			mFirstNameField.setText("");
			mFirstNameField.setHintTextColor(activity.getResources().getColor(
					R.color.llserror));
			mFirstNameField.requestFocus();
		}

		// Each blank field is marked even when an earlier one failed. bBadSettings only decides
		// focus, so focus lands on the first blank field in form order.
		if ((str2 == null) || (str2.trim().length() == 0)) {
			mLastNameField.setText("");
			mLastNameField.setHintTextColor(activity.getResources().getColor(
					R.color.llserror));
			if (!bBadSettings) {
				bBadSettings = true;
				mLastNameField.requestFocus();
			}
		}

		if ((str3 == null) || (str3.trim().length() == 0)) {
			mEmailField.setText("");
			mEmailField.setHintTextColor(activity.getResources().getColor(
					R.color.llserror));
			if (!bBadSettings) {
				bBadSettings = true;
				mEmailField.requestFocus();
			}
		}

		if (bBadSettings) {
			activity.showToast(R.string.error_register_fields_blank_toast);
		} else {
			// matches() must cover the whole string: a local part of letters, digits, dot,
			// underscore or hyphen, then @, a domain, one or more dots and trailing letters. A
			// value with no dot after the @ fails. The test runs on the untrimmed text, so a
			// leading or trailing space fails even though setUserInfo later gets the trimmed
			// value.
			if (!str3.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.+[a-zA-Z]+")) {
				mEmailField.requestFocus();
				activity.showToast(R.string.error_register_email_format_toast);
				return;
			}

			// When the serial field is shown and mbExpired is set, a serial is required.
			if ((showSerialField) && (activity.mbExpired)
					&& ((activity.mStrSerialnum == null) || (activity.mStrSerialnum.length() == 0))) {
				activity.mSerialNumberField.requestFocus();
				activity.mSerialNumberField.setText("");
				activity.mSerialNumberField.setHintTextColor(activity.getResources()
						.getColor(R.color.llserror));
				activity.showToast(R.string.error_register_need_serialnumber_toast);
				return;
			}

			// For mRegType 3, a non-empty serial must start with the fixed prefix; toUpperCase
			// makes the comparison ignore case. Unlike the type 8 check below, this check also
			// clears the field.
			if ((showSerialField)
					&& (activity.mRegType == 3)
					&& (activity.mStrSerialnum != null)
					&& (activity.mStrSerialnum.length() > 0)
					&& (!activity.mStrSerialnum.toUpperCase().startsWith(
							"SYAENAP"))) {
				activity.mSerialNumberField.requestFocus();
				activity.mSerialNumberField.setText("");
				activity.mSerialNumberField.setHintTextColor(activity.getResources()
						.getColor(R.color.llserror));
				activity.showToast(R.string.error_register_need_valid_serialnumber_toast);
				return;
			}

			// Type 8 checks the serial with RegistrationBase.isValidSerial instead. This check
			// does not test showSerialField, but mStrSerialnum can only be non-empty here when the
			// field is shown, because it was reset above.
			if ((activity.mRegType == 8) && (activity.mStrSerialnum != null)
					&& (activity.mStrSerialnum.length() > 0)
					&& (!RegistrationBase.isValidSerial(activity.mStrSerialnum))) {
				activity.mSerialNumberField.requestFocus();
				activity.mSerialNumberField.setHintTextColor(activity.getResources()
						.getColor(R.color.llserror));
				activity.showToast(R.string.error_register_need_valid_serialnumber_toast);
				return;
			}

			// A type 3 registration that has a serial is switched to type 5 before
			// RegistrationTask reads mRegType.
			if ((activity.mRegType == 3) && (activity.mStrSerialnum != null)
					&& (activity.mStrSerialnum.length() > 0))
				activity.mRegType = 5;

			activity.showWaitDialog(activity.getResources().getString(
					R.string.register_wait_title), activity.getResources().getString(
					R.string.register_wait_details), false);
			activity.mRegistration.setUserInfo(str1.trim(), str2.trim(), str3.trim(),
					null);
			// mRegCode is replaced only when the serial field is shown; otherwise the task sends
			// whatever mRegCode already held.
			if (showSerialField)
				activity.mRegCode = activity.mStrSerialnum;

			// The settings are saved on the UI thread before RegistrationTask calls
			// registerWithMode in the background with mRegCode and mRegType.
			activity.mRegistration.saveSettings(activity);
			new RegistrationTask(activity).execute(new Void[0]);
		}
	}

}
