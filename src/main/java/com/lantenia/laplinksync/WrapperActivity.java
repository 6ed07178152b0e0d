/*
 * Runs the start-up screen: it checks external storage, chooses a licensing path from the reseller
 * code, and builds that path's registration object and button listeners. A step machine in
 * handleNextStep then acts on a step number that comes from setDaysLeft or from
 * registrationReturned. Depending on the step, it posts init runnables to mHandler, shows trial or
 * error status, starts background registration threads or opens the registration dialog.
 * continueInitCommon starts the summary service, scales the shared icon sizes by screen density
 * and marks the activity initialized. A fixed overlay message replaces all of this when storage is
 * missing or the reseller code is unknown.
 */
package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.acra.ACRA;

public class WrapperActivity extends SyncBaseActivity implements RegistrationListener {

	/**
	 * Set to this in onCreate. It is used to load animations and to build the registration
	 * objects.
	 */
	Context mContext = null;

	ImageView mImageBackground1 = null;

	RelativeLayout mMainLayout = null;

	/**
	 * Becomes false when external storage is not mounted. onCreate then shows the no-sdcard
	 * message and creates no registration object.
	 */
	boolean mbContinue = true;

	/**
	 * Read in step 5: when it is set and the registration is licensed, that step skips hiding the
	 * buttons and posting the direct init.
	 */
	AtomicBoolean mbRegBtnPressed = new AtomicBoolean(false);

	/**
	 * Becomes true only at the end of continueInitCommon.
	 */
	boolean mbInitialized = false;

	boolean mbRetried = false;

	/**
	 * Copied from the registration when the dialog is built. It decides whether the serial field
	 * shows the expired hint.
	 */
	boolean mbExpired = false;

	/**
	 * Assigned each time popLanteniaRegistration builds the dialog, and stays null until then.
	 */
	EditText mSerialNumberField = null;

	String mStrSerialnum = "";

	/**
	 * Cleared by steps 3 and 7.
	 */
	boolean mbRunNow = true;

	/**
	 * False when the path hides the register button with GONE. Steps then leave that button alone
	 * instead of showing or hiding it.
	 */
	boolean mbRegButtonAllowed = true;

	/**
	 * Step number acted on by handleNextStep. The steps handled are 2 to 7 and 9, and any other
	 * value does nothing. The initial 1 is replaced by setDaysLeft before it is handled.
	 */
	int mNextStep = 1;

	/**
	 * Passed to the background registration threads in steps 3 and 4. Each init method sets it
	 * from the package type or the license state, and it stays 0 otherwise.
	 */
	int mRegType = 0;

	int mLLRegResult = 0;

	private View adView = null;
	/**
	 * The one dialog the activity holds, either the fatal message or the registration dialog.
	 * onResume shows it again and onDestroy dismisses it.
	 */
	AlertDialog ad = null;
	/**
	 * Created with the activity, so runnables posted here run on the thread that built it after
	 * the current step returns.
	 */
	Handler mHandler = new Handler();

	Handler mAnimHandler = new Handler();
	/**
	 * Posted by continueInit to start the logo animation.
	 */
	Runnable mAnim1Runnable = new AnimationStarter(this);

	private Button mBtnContinueTrial = null;
	private Button mBtnRegister = null;
	private Button mBtnBuy = null;
	private TextView mTextRegStatus = null;
	/**
	 * When non-empty, it fills the dialog's serial field in place of the stored serial number.
	 */
	String mRegCode = null;
	/**
	 * Set by one of the three init methods. It stays null when storage is missing or the reseller
	 * code is unknown, and onDestroy and continueInitCommon check for that.
	 */
	protected RegistrationBase mRegistration = null;

	/**
	 * Each runnable is posted from handleNextStep: the direct init in step 5, the trial init in
	 * steps 3 and 7, and the full init in steps 4 and 6. mHandleNextStep is what
	 * registrationReturned runs on the UI thread.
	 */
	Runnable mInitDirectRunnable = new CommonInitRunnable(this);
	Runnable mInitTrialRunnable = new TrialInitRunnable(this);
	Runnable mInitRunnable = new InitRunnable(this);
	Runnable mMoveScreensRunnable = new OpenHomeRunnable(this);
	Runnable mHandleNextStep = new NextStepRunnable(this);
	Runnable mLLRegResults = new RegistrationResultRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        
        mMainLayout = (RelativeLayout) findViewById(R.id.lowestlayout);
        // Only the exact tag "largedevice" clears mbSmallScreenDevice. A missing tag or any other
        // tag leaves the inherited value.
        String sizeScreen = (String)mMainLayout.getTag();
        if (sizeScreen!=null){
			if (sizeScreen.equals("largedevice")) {
				mbSmallScreenDevice = false;
			}
        }
		System.out.println("mbSmallScreenDevice = " + mbSmallScreenDevice
				+ ", isPhone() = " + isPhone(getApplicationContext()));
        
		// Called before the title and the reseller switch below, which read mAppnameStrId and
		// mPkgReseller.
		determinePackagingInfo();

		// The title is wrapped in HTML so the app name is drawn white in the action bar.
		String htmltext = "<font color='#ffffff'>" + getString(mAppnameStrId)
				+ "</font>";
		getSupportActionBar().setTitle(Html.fromHtml(htmltext));

        mImageBackground1 = (ImageView) mMainLayout.findViewById(R.id.synclogo_background1);
 
        mbContinue = ViewUtils.isExternalStorageMounted();
        mContext = this;

        // Settings are initialized with the application context before any branch, including the
        // no-storage path.
        LanteniaSyncApplication.settings.init(this.getApplicationContext());
        if (mbContinue)
        {
        	// Which type of reg do we need: Google Play, Amazon or Lantenia?
        	switch (mPkgReseller)
        	{
        		case 0:
        		{
        			initPlaystoreReg();
        		}
        		break;
        		
        		case 1:
        		{
        			initAmazonReg();
        		}
        		break;
        		
        		case 2:
        		{
        			initLanteniaReg();
        		}
        		break;
        		
        		// Any reseller code other than 0, 1 or 2 stops start-up with the unknown-package
        		// message, and mRegistration stays null.
        		default:
        			displayFatal(R.string.error_unknown_package);
        			break;
        	}
        }
        else
        	displayFatal(R.string.error_no_sdcard);

    } // end onCreate()
    
    /**
     * Shows a message overlay that cannot be cancelled, with the logo background visible and the
     * status text hidden. It is kept in ad, so onResume brings it back to the front.
     */
    private void displayFatal(int resid)
    {
        mImageBackground1.setVisibility(View.VISIBLE);
        mTextRegStatus = (TextView) mMainLayout.findViewById(R.id.regdetails);
        mTextRegStatus.setVisibility(View.GONE);

        LayoutInflater inflater = getLayoutInflater();
        adView = inflater.inflate(R.layout.message_overlay,
                (ViewGroup) findViewById(R.id.message_overlay_root));
        final TextView text = (TextView) adView.findViewById(R.id.text);
        text.setText(resid);
        
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        adBuilder.setView(adView);
        ad = adBuilder.create();
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = ad.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        params.y = 0;
        // Not cancelable, so the back key does not close the message.
        ad.setCancelable(false);

    	ad.show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (ad != null) {
            // bring the dialog back to the front
            ad.hide();
            ad.show();
        }
    }

	@Override
	protected void onDestroy()
	{
		// refreshLicense runs only when an init path created a registration object. The held
		// dialog is dismissed before the superclass teardown so it does not outlive the activity's
		// window.
		if (mRegistration != null)
		{
			mRegistration.refreshLicense();
		}
		if (ad != null)
		{
			ad.dismiss();
		}
		super.onDestroy();
	}

    /**
     * Full init path: runs the common setup, then hides the status text and posts the first logo
     * animation.
     */
    final void continueInit()
    {
    	continueInitCommon();
        mTextRegStatus.setVisibility(View.GONE);
        mAnimHandler.post(mAnim1Runnable);
    }
    
    /**
     * Trial path: runs the common setup only, so the status text and buttons set by steps 3 and 7
     * stay on screen.
     */
    final void continueInitTrial()
    {
    	continueInitCommon();
    }
    
    /**
     * Setup shared by both init paths. It starts the summary service with the small-device flag,
     * sets the static icon sizes and mScale from the display density, adds the email to crash
     * reports when available, and marks the activity initialized.
     */
    final void continueInitCommon()
    {
		Intent service = new Intent(this, LocalFSSummaryService.class);
		service.putExtra("SMALLDEVICE", mbPhoneDevice);
		startService(service);
        
        // scale icon sizes by the screen density
        float scale = getResources().getDisplayMetrics().density;
		
    	// The casts truncate. At density 1.5, iconSize16 is 24 and iconSize128 is 192; at 1.33, 16
    	// × 1.33 = 21.28, which becomes 21. AboutImageGetter sizes its drawables with iconSize16.
    	DeviceUtils.iconSize128 = (int)((128.0f*scale));
    	DeviceUtils.iconSize64 = (int)((64.0f*scale));
    	DeviceUtils.iconSize48 = (int)((48.0f*scale));
    	DeviceUtils.iconSize36 = (int)((36.0f*scale));
    	DeviceUtils.iconSize32 = (int)((32.0f*scale));
    	DeviceUtils.iconSize24 = (int)((24.0f*scale));
    	DeviceUtils.iconSize16 = (int)((16.0f*scale));
    	
        mScale = scale;
        if (mScale < 0.0f)
        	mScale = 1.0f;

        // Only TrialLicense2 registrations with a non-empty email add it to ACRA's custom data.
        // The instanceof check guards both casts.
        if (mRegistration != null && 
        	mRegistration instanceof TrialLicense2 &&
        	((TrialLicense2)mRegistration).email != null &&
    		((TrialLicense2)mRegistration).email.length() > 0)
        {
        	ACRA.getErrorReporter().putCustomData("llEmail",
    				((TrialLicense2)mRegistration).email);
        }
        
        // Set last, after the service start, icon sizing and crash-report data.
        mbInitialized = true;
    }

    /**
     * Makes the view visible and plays the grow-fade-in animation. Its end listener receives the
     * toggle flag, the view and the shrink-fade-out animation, and the fade-out gets a hide
     * listener for the same view.
     */
    public void startAnimating(ImageView drawableView, boolean toggle)
    {
    	drawableView.setVisibility(View.VISIBLE);
        Animation currentAnimation = null;
        
       	// Both animations are loaded fresh on each call, so every call binds its listeners to its
       	// own animation objects.
       	currentAnimation = AnimationUtils.loadAnimation(mContext, R.anim.grow_fade_in_center);
       	Animation nextAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_fade_out_center);
       	
       	currentAnimation.setAnimationListener(new AnimationEndListener(this, toggle, drawableView, nextAnimation));
       	nextAnimation.setAnimationListener(new AnimationHideListener(this, drawableView));

        drawableView.setVisibility(View.VISIBLE);
        drawableView.startAnimation(currentAnimation);
    }

	private void initPlaystoreReg()
	{
		// Check if we are using the Play Store or if we are using the webpage
		// based purchase with license verification.
		{
			// Checks whether any installed activity handles market: links; the search query only
			// serves as the probe.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
			// With no handler, package type 5 sets mbUseWebPlaystore to false and every other type
			// sets it to true. When a handler exists, the flag keeps its earlier value.
			if (resInfo.isEmpty())
			{
				// no app handles market links
				if (mPackageType == 5)
				{
					mbUseWebPlaystore = false;
				}
				else
				{
					mbUseWebPlaystore = true;
				}
			}
		}

        // The wait dialog stays up until a handled step calls removeWaitDialog. Every step from 2
        // to 7 and 9 does, so only an unhandled step number leaves it showing.
        showWaitDialog(getResources().getString(R.string.register_wait_title),
        		getResources().getString(R.string.register_wait_details), false);

        mRegistration = new TrialLicense(mContext, mPackageType);

        mTextRegStatus = (TextView) mMainLayout.findViewById(R.id.regdetails);

        mBtnRegister = (Button) mMainLayout.findViewById(R.id.btn_register);
		mBtnRegister.setOnClickListener(new RegButtonClickListener(this));

        // Package type 2 removes the register button (GONE) and disallows it. Other types keep it
        // INVISIBLE, still taking its space, until a step shows it.
        switch (mPackageType)
        {
        	case 2:
        	{
        		mBtnRegister.setVisibility(View.GONE);
        		mbRegButtonAllowed = false;
        	}
        	break;
        	
        	default:
        		mBtnRegister.setVisibility(View.INVISIBLE);
        		mbRegButtonAllowed = true;
        	break;
        }
        
		mBtnContinueTrial = (Button) mMainLayout.findViewById(R.id.btn_cont);
		mBtnContinueTrial.setOnClickListener(new RunNowClickListener2(this));
		mBtnContinueTrial.setVisibility(View.INVISIBLE);

		mBtnBuy = (Button) mMainLayout.findViewById(R.id.btn_buy);
		mBtnBuy.setOnClickListener(new PlayStoreClickListener(this));
		mBtnBuy.setVisibility(View.INVISIBLE);
		
    	// Registration type by package type: 1 gives 3, 2 gives 4 and 5 gives 8. Any other type
    	// keeps the default of 0.
    	if (mPackageType == 1)
    		mRegType = 3;
    	else if (mPackageType == 2)
    		mRegType = 4;
    	else if (mPackageType == 5)
    		mRegType = 8;
    	
		// setDaysLeft(1) returns the first step number, which handleNextStep then acts on at once.
		mNextStep = mRegistration.setDaysLeft(1);
		handleNextStep();
	}

	/**
	 * Same flow as the Play Store path, but without the market probe. It uses TrialLicense3, never
	 * shows a register button and has its own continue and buy listeners.
	 */
	private void initAmazonReg()
	{
        showWaitDialog(getResources().getString(R.string.register_wait_title),
        		getResources().getString(R.string.register_wait_details), false);

        mRegistration = new TrialLicense3(mContext, mPackageType);

        mTextRegStatus = (TextView) mMainLayout.findViewById(R.id.regdetails);

        mBtnRegister = (Button) mMainLayout.findViewById(R.id.btn_register);
        mBtnRegister.setVisibility(View.GONE);
        mbRegButtonAllowed = false;
        
		mBtnContinueTrial = (Button) mMainLayout.findViewById(R.id.btn_cont);
		mBtnContinueTrial.setOnClickListener(new RunNowClickListener(this));
		mBtnContinueTrial.setVisibility(View.INVISIBLE);

		mBtnBuy = (Button) mMainLayout.findViewById(R.id.btn_buy);
		mBtnBuy.setOnClickListener(new AmazonClickListener(this));
		mBtnBuy.setVisibility(View.INVISIBLE);
		
		// Package type 4 gives registration type 7, and all other types give 6.
		if (mPackageType == 4)
			mRegType = 7;
		else
			mRegType = 6;
		
		mNextStep = mRegistration.setDaysLeft(1);
		handleNextStep();
	}

	/**
	 * Unlike the other paths it shows no wait dialog. It allows the register button and sets
	 * registration type 1 when already licensed, otherwise 2.
	 */
	private void initLanteniaReg()
	{
        mRegistration = new TrialLicense2(mContext, mPackageType);

        mTextRegStatus = (TextView) mMainLayout.findViewById(R.id.regdetails);

        mBtnRegister = (Button) mMainLayout.findViewById(R.id.btn_register);
		mBtnRegister.setOnClickListener(new RegisterClickListener(this));
		mBtnRegister.setVisibility(View.INVISIBLE);
		mbRegButtonAllowed = true;
        
		mBtnContinueTrial = (Button) mMainLayout.findViewById(R.id.btn_cont);
		mBtnContinueTrial.setOnClickListener(new TrialRunClickListener(this));
		mBtnContinueTrial.setVisibility(View.INVISIBLE);

		mBtnBuy = (Button) mMainLayout.findViewById(R.id.btn_buy);
		mBtnBuy.setOnClickListener(new LitePlayStoreClickListener(this));
		mBtnBuy.setVisibility(View.INVISIBLE);
	
		if (mRegistration.isLicensed())
			mRegType = 1;
		else
			mRegType = 2;
		
		mNextStep = mRegistration.setDaysLeft(1);
		handleNextStep();
		
	}

	final void handleNextStep()
    {
    	// mbNeedsBuyBtn is set to isLicensed() each time a step is handled, before the switch.
    	mbNeedsBuyBtn = mRegistration.isLicensed();

    	switch (mNextStep)
		{
		// Step 2 clears the status text and opens the registration dialog.
		case 2:
		{
			removeWaitDialog();
			mTextRegStatus.setText(R.string.nada);
			popLanteniaRegistration();
		}
		break;

		case 3:
			// silent registration in the background, then show the trial state
			new Thread(
			new SilentRegistrationRunnable2(this,
					AuthClient.regFirstName,
					AuthClient.regLastName,
					AuthClient.regEmail,
					AuthClient.regCode,
					mRegType)).start();
			// fall through
		case 7:
		{
			// Steps 3 and 7 show trial status. If the registration has expired, mPackageUseage
			// becomes 0, its error string is shown and the continue button is hidden. Otherwise
			// the license type is formatted into the warning text and continue is shown.
			removeWaitDialog();
			String status = null;
			if (mRegistration.isExpired())
			{
				BaseActivity.mPackageUseage = 0;
				status = getString(mRegistration.getErrorCode());
			}
			else
				status = getString(R.string.register_warning, mRegistration.getLicenseType());
			
			mTextRegStatus.setText(status);
			
			// Register appears only where the path allowed it; buy is shown in both of these
			// steps.
			if (mbRegButtonAllowed)
				mBtnRegister.setVisibility(View.VISIBLE);

			mBtnBuy.setVisibility(View.VISIBLE);
			if (mRegistration.isExpired())
			{
				BaseActivity.mPackageUseage = 0;
				mBtnContinueTrial.setVisibility(View.GONE);
			}
			else
			{
				mBtnContinueTrial.setVisibility(View.VISIBLE);
			}

			// The trial init is posted and mbRunNow cleared whether or not the trial has expired.
			mbRunNow = false;
			
			mHandler.post(mInitTrialRunnable);
		}
		break;

		// Step 4 registers in a background thread using the AuthClient registration fields and
		// this path's mRegType. It posts the full init at once, without waiting for that thread.
		case 4:
		{
			removeWaitDialog();
			// silent registration in the background
			new Thread(
			new SilentRegistrationRunnable2(this,
					AuthClient.regFirstName,
					AuthClient.regLastName,
					AuthClient.regEmail,
					AuthClient.regCode,
					mRegType)).start();
			
			mHandler.post(mInitRunnable);
		}
		break;

		// Step 5 hides the buttons and posts the direct init unless the register button was
		// pressed and the registration is licensed. In that case only the wait dialog is removed.
		case 5:
		{
			
			if (!mbRegBtnPressed.get() || !mRegistration.isLicensed())
			{
				// The isShown checks leave buttons that are already hidden untouched. The register
				// button is touched only when the path allows it.
				if (mbRegButtonAllowed && mBtnRegister.isShown())
					mBtnRegister.setVisibility(View.GONE);
				
				if (mBtnContinueTrial.isShown())
					mBtnContinueTrial.setVisibility(View.GONE);
				
				if (mBtnBuy.isShown())
					mBtnBuy.setVisibility(View.GONE);
				
				mTextRegStatus.setText(R.string.nada);
				mHandler.post(mInitDirectRunnable);
			}

			removeWaitDialog();
		}
		break;

		// Step 6 removes the wait dialog and posts the full init without any background
		// registration.
		case 6:
		{
			removeWaitDialog();
			mHandler.post(mInitRunnable);
		}
		break;

		// Step 9, also chosen by registrationReturned after an activation, shows the
		// registration's error string. It hides register and continue and leaves only buy visible.
		case 9:
		{
			removeWaitDialog();
			mTextRegStatus.setText(
				mRegistration.getErrorCode());
			
			if (mbRegButtonAllowed)
				mBtnRegister.setVisibility(View.GONE);

			mBtnContinueTrial.setVisibility(View.GONE);
			mBtnBuy.setVisibility(View.VISIBLE);
		}
		break;

		// Any other step number does nothing, so a wait dialog shown by the init path stays up.
		default:
			break;
		}
    }

	/**
 	* Shows the registration dialog.
 	*/
	protected void popLanteniaRegistration()
	{
		// The message starts as the registration's error string id. An expired registration
		// replaces it with the hard-luck text and sets mPackageUseage to 0, and a zero id hides
		// the message row.
		int regCode = mRegistration.getErrorCode();
		boolean isActivated = mRegistration.isActivated();
		
		mbExpired = mRegistration.isExpired();
		if (mbExpired)
		{
			BaseActivity.mPackageUseage = 0;
			regCode = R.string.register_hardluck_regscreen;
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		adView = inflater.inflate(R.layout.register_dialog,
                (ViewGroup) findViewById(R.id.linearLayout0));

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
		adBuilder.setView(adView);

		EditText appNameRow = (EditText) adView.findViewById(R.id.appName);
		appNameRow.setText(mAppnameStrId);

		TextView messageRow = (TextView) adView.findViewById(R.id.message);
		if (regCode != 0)
			messageRow.setText(regCode);
		else if (messageRow != null)
			messageRow.setVisibility(View.GONE);

		TextView daysLeftRow = (TextView) adView.findViewById(R.id.trialDaysLeft);
		TextView daysLeftLabelRow = (TextView) adView.findViewById(R.id.trialDaysLeft_label);
		if (!mRegistration.isLicensed())
		{
			daysLeftLabelRow.setVisibility(View.GONE);
			daysLeftRow.setVisibility(View.GONE);
		}
		else
		{
			daysLeftRow.setText(Integer.toString(mRegistration.getLicenseType()));
		}

		daysLeftRow.setVisibility(View.GONE);
		daysLeftLabelRow.setVisibility(View.GONE);
				
		// True when mRegCode holds at least one character.
		boolean isObfuscatedNumber = (mRegCode != null &&
			(mRegCode.length()>0));

		TextView serialRowLabel = (TextView) adView.findViewById(R.id.serialNumber_label);
		mSerialNumberField = (EditText) adView.findViewById(R.id.serialNumber);

		// Case table for the serial field. A non-empty mRegCode is shown. Otherwise an invalid
		// stored serial leaves the field empty. Otherwise the stored serial is shown, except when
		// online registration is possible and the trial has expired.
		if (isObfuscatedNumber ||
			!mRegistration.isInvalidSerial(mRegistration.serialNumber))
		{
			if (isObfuscatedNumber)
				mSerialNumberField.setText(mRegCode);
			else if (!mRegistration.canRegisterOnline() ||
					 !mRegistration.isExpired())
			{
				// do not display the number when the trial has expired
				// and online registration is possible
				mSerialNumberField.setText(mRegistration.serialNumber);
			}
		}
		
		// An unactivated registration hides the serial label and field. An activated but expired
		// one keeps them and shows the expired hint in the error color.
		if (!isActivated)
		{
			// hide!
			serialRowLabel.setVisibility(View.GONE);
			mSerialNumberField.setVisibility(View.GONE);
		}
		else
		{
			if (mbExpired)
			{
				mSerialNumberField.setHintTextColor(getResources().getColor(R.color.llserror));
				mSerialNumberField.setHint(R.string.register_hint_expired_serial_number);
			}
		}
		
		// The email and name fields are filled only from stored values that are non-null and
		// non-empty; otherwise they keep the layout's defaults.
		EditText emailRow = (EditText) adView.findViewById(R.id.email);
		if (mRegistration.email!=null && mRegistration.email.length()>0)
		{
			emailRow.setText(mRegistration.email);
		}

		EditText lastNameRow = (EditText) adView.findViewById(R.id.lastName);
		if (mRegistration.lastName!=null && mRegistration.lastName.length()>0)
		{
			lastNameRow.setText(mRegistration.lastName);
		}

		EditText firstNameRow = (EditText) adView.findViewById(R.id.firstName);
		if (mRegistration.firstName!=null && mRegistration.firstName.length()>0)
		{
			firstNameRow.setText(mRegistration.firstName);
		}
				
		// The dialog's buy button gets a listener but is set to GONE.
		Button btnBuy = (Button)adView.findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(new PlayStoreClickListener2(this));
		
		btnBuy.setVisibility(View.GONE);
		
		// The register listener gets the name and email fields and the activation flag. The serial
		// field is not passed; it is kept in mSerialNumberField.
		Button btnRegister = (Button)adView.findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new RegisterClickListener2(this, 
			firstNameRow, lastNameRow, emailRow, isActivated));
		
		ad = adBuilder.create();
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Kept in ad, so onResume brings it to the front again and onDestroy dismisses it. The
		// back key cannot close it.
		ad.setCancelable(false);
		ad.show();
	}

	/**
	 * On activation, the registration's stored settings are cleared and step 9 is chosen.
	 * Otherwise setDaysLeft maps the current step to the next one; for example, a false result
	 * while on step 2 passes 2 in and handles whatever comes back. runOnUiThread lets this
	 * callback arrive from any thread.
	 */
	@Override
	public void registrationReturned(boolean hasActivatedProduct)
	{
		if (hasActivatedProduct)
		{
			mRegistration.clearSettings(this);
			mNextStep = 9;
		}
		else
		{
			mNextStep = mRegistration.setDaysLeft(mNextStep);
		}
		
		runOnUiThread(mHandleNextStep);
	}
}
