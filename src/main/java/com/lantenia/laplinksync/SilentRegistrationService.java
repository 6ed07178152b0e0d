/*
 * Runs a background registration started by an intent. onStartCommand picks a registrar class from
 * the "pkgtype" extra, copies the name, email, special code and registration type extras into
 * fields, and then hands the work to registrationTask on a new thread.
 */
package com.lantenia.laplinksync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class SilentRegistrationService extends Service implements RegistrationListener
{
	int registrationType;

	RegistrationBase registrar = null;
	String specialRegCode = "";
	int regType = 0;
	
	Context appContext = null;
	
	final Runnable registrationTask = new SilentRegistrationRunnable(this);

	@Override
	public IBinder onBind(Intent intent)
	{
		return null; //This is not bound.
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		registrationType = 0;
		int packageType = intent.getIntExtra("pkgtype", 0);
		switch(packageType)
		{
			// Package type 5 sets registrationType to 1 and then falls through to case 0, so both
			// use TrialLicense2.
			case 5:
				registrationType = 1;
			case 0:
				registrar = new TrialLicense2(this, packageType);
				break;
			
			case 3:
			case 4:
				registrar = new TrialLicense3(this, packageType);
				break;
				
			case 1:
			case 2:
				registrar = new TrialLicense(this, packageType);
				break;

			default:
				break;
		}

		registrar.firstName = intent.getStringExtra("firstname");
		registrar.lastName = intent.getStringExtra("lastname");
		registrar.email = intent.getStringExtra("email");
		specialRegCode = intent.getStringExtra("specialreg");
		regType = intent.getIntExtra("regtype", 0);
		
		appContext = this;
		(new Thread(registrationTask)).start();

	    // Not sticky: if the process is killed, the system does not restart the service to
	    // redeliver this command.
	    return START_NOT_STICKY;
	}

	@Override
	public void registrationReturned(boolean success)
	{
		
	}
}
