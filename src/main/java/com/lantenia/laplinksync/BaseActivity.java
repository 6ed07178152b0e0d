/*
 * Shared base for the app's activities, holding mostly static state that every subclass sees:
 * remote library summaries sorted out of AppState.remoteFolders by loadRemoteInfo, local default
 * locations looked up by library id, and packaging codes set by determinePackagingInfo. The fixed
 * library ids are 0 images, 1 music, 2 video and 3 docs, and 4 stands for the list of other
 * libraries; getRemoteLib, atRemoteTop, loadCsidlList and getDefaultLocation all follow that
 * numbering. Each activity owns at most one wait dialog and one OK dialog, plus a help dialog and
 * a toast, and every dialog call first cancels the toast. onCreate registers a user with AppState,
 * onResume and getStarted create LanteniaSyncApplication.syncEngine when it is null, and onDestroy
 * drops the engine once releaseUser returns true.
 */
package com.lantenia.laplinksync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
 * Base of the app's activities; knows the default local locations
 * (documents, music, pictures etc) and holds the summaries of the
 * remote device's libraries.
 */
public class BaseActivity extends com.actionbarsherlock.app.SherlockActivity {
	public static boolean mbCCFInBuild = false;
	
	protected static boolean mbSmallScreenDevice = true;
	/**
	 * Overwritten by isPhone and then passed as the mode argument to createAppState.
	 */
	protected static boolean mbPhoneDevice = true;

	/**
	 * determinePackagingInfo switches this to R.string.app_name_aos for one Play-installed package
	 * name.
	 */
	protected static int mAppnameStrId = R.string.app_name;
	
	/**
	 * Packaging codes; determinePackagingInfo resets them to these same starting values (type 6,
	 * reseller 3, source 2, model 0) and then overrides them by installer and package name.
	 */
	protected static int mPackageType = 6;
	/**
	 * Written by TrialLicense2 as its trial state changes.
	 */
	public static int mPackageUseage = 0;
	protected static int mPkgReseller = 3;
	protected static int mPkgSource = 2;
	protected static int mPkgModel = 0;
	protected static boolean mbNeedsBuyBtn = false;
	protected static boolean mbShowSNBlock = false;

	
	/**
	 * Keyed by library id; getLocalSummaryFile looks it up with an autoboxed int, so an id that
	 * has no entry yields null.
	 */
	@SuppressLint("UseSparseArrays")
	protected static HashMap mDefaultLocalLocations = new HashMap();
	
	protected static HashMap mMusicDirList = null;
	protected static HashMap mImageDirList = null;
	protected static HashMap mVideoDirList = null;	
	/**
	 * The local summaries start as empty FileSystemItem objects, so they are never null; the
	 * remote ones below start null.
	 */
	protected static DeviceEntry mMusicLibSummary = new FileSystemItem();
	protected static DeviceEntry mVideoLibSummary = new FileSystemItem();
	protected static DeviceEntry mImageLibSummary = new FileSystemItem();
	
	/**
	 * Remote summaries stay null until loadRemoteInfo finds a folder with the matching index, and
	 * clearRemoteLists sets them back to null.
	 */
	protected static DeviceEntry mMusicRemoteSummary = null;
	protected static DeviceEntry mVideoRemoteSummary = null;
	protected static DeviceEntry mImageRemoteSummary = null;
	protected static DeviceEntry mDocsRemoteSummary = null;
	/**
	 * Holds every remote folder whose index is 4, in the iteration order of
	 * AppState.remoteFolders.
	 */
	protected static ArrayList mOtherRemoteSummaryList = new ArrayList();
	/**
	 * Keys are a summary's description followed by its library id, built by loadCsidlList.
	 */
	protected static HashMap mCsidlList = new HashMap();
	public static DeviceEntry mDirInfo = null;
	public static FileInfo mFolderpairInfo = null;
	public static ArrayList<FileInfo> mAllFolderpairs = new ArrayList<FileInfo>();
	public static DisplayItemList mDisplayItemsList = null;
	
	protected static boolean mbHandlingConflicts = false;
	protected static float mScale = 0;
	
	protected static boolean mbRestartListeners = true;
	
	protected static FileInfo mSelectedFolderpair = null;
	protected static int mIdx = -1;
	/**
	 * Only the latest toast is kept, so cancelToast can stop it before a dialog appears.
	 */
	private Toast mToast = null;	
	AlertDialog mHelpDialog = null;
	
    /**
     * Read and replaced under synchronized (this) in showWaitDialog and removeWaitDialog.
     */
    private AlertDialog mAlertDialog = null;
	private AlertDialog mOkDialog = null;
	private TextView mWaitDlgTitle = null;
	private TextView mWaitDlgDetails = null;
	
	boolean mbUseWebPlaystore = false;
	
	protected com.actionbarsherlock.view.Menu mMenu = null;
	
	/**
	 * Rebuilds mCsidlList from the fixed remote summaries that have no icon; a music summary
	 * described as "Music" gets the key "Music1". getRemoteLib returns null for id 4, so at most
	 * four entries are added.
	 */
	private void loadCsidlList() {
		mCsidlList.clear();
		
		DeviceEntry dirEntry = null;
		for (int i = 0; i < BaseActivity.MAX_REMOTE_CATEGORIES; i++) {
			dirEntry = getRemoteLib(i);
			if ((dirEntry != null) && (dirEntry.icon == null)) {
				mCsidlList.put(dirEntry.getDescription() + Integer.toString(i), dirEntry);
			}
		}
	}
	
	/**
	 * Sorts AppState.remoteFolders into the four fixed slots by each entry's index and appends
	 * index-4 entries to the other list, then rebuilds mCsidlList. The fixed slots are only
	 * overwritten here, so a slot keeps its earlier entry when the new folder list lacks that
	 * index, and with two entries of the same index the last one wins.
	 */
	protected void loadRemoteInfo() {
		mOtherRemoteSummaryList.clear();

		if (AppState.remoteFolders != null) {
			DeviceEntry dirEntry = null;
			Iterator<DeviceEntry> iter = AppState.remoteFolders.iterator();
			while (iter.hasNext()) {
				dirEntry = iter.next();
				switch (dirEntry.index) {
					case 0:
						mImageRemoteSummary = dirEntry;
						break;
					case 1:
						mMusicRemoteSummary = dirEntry;
						break;
					case 2:
						mVideoRemoteSummary = dirEntry;
						break;
					case 3:
						mDocsRemoteSummary = dirEntry;
						break;
					case 4:
						// Case 4 continues into default, which only breaks; indexes above 4 are
						// ignored.
						mOtherRemoteSummaryList.add(dirEntry);
					default:
						break;
				}
			}
		}
		loadCsidlList();
	}
	
	/**
	 * Reports whether currentRootLabel is the top folder of the given library, so callers can tell
	 * if they are at a library root.
	 */
	protected boolean atRemoteTop(String currentRootLabel, int libId) {
		boolean retVal = true;
		
		String topLabel = null;
		
		// libId 4 is the list of other libraries. It is at the top only when some entry's
		// description equals the label.
		if (libId == 4) {
			// at top if the label matches any of the other remote libraries
			retVal = false;
			Iterator it = mOtherRemoteSummaryList.iterator();
			while (it.hasNext()) {
				topLabel = ((DeviceEntry)(it.next())).getDescription();
				// currentRootLabel must be non-null here, since its length is read for every entry
				// that has a description.
				if ((topLabel != null) && 
					(topLabel.length() == currentRootLabel.length()) &&
					(topLabel.equals(currentRootLabel))) {
					retVal = true;
					break;
				}
			}
		}
		else {
			// For the fixed libraries, a missing library or one without a description counts as the
			// top.
			DeviceEntry dir = getRemoteLib(libId);
			if (dir != null) {
				topLabel = dir.getDescription();
				
				if (topLabel != null) {
					if (!topLabel.equals(currentRootLabel)) {
						retVal = false;
					}
				}				
			}
		}
		
		return retVal;
	}
	
	/**
	 * Same test against the local default location for the id: true when there is no entry or it
	 * has no description, false only when a description exists and differs from currentRootLabel.
	 */
	protected boolean atLocalTop(String currentRootLabel, int side) {
		boolean retVal = true;
		
		String topLabel = null;
		
		DeviceEntry dir = getLocalSummaryFile(side);
		if (dir != null) {
			topLabel = dir.getDescription();
			
			if (topLabel != null) {
				if (!topLabel.equals(currentRootLabel)) {
					retVal = false;
				}
			}				
		}
		
		return retVal;
	}

	/*
	 * returns the remote summary of the fixed library categories (images, music, video, docs)
	 */
	protected DeviceEntry getRemoteLib(int libId) {
		DeviceEntry data = null;
		
		switch(libId) {
			case 0:
				data = mImageRemoteSummary;
				break;
			case 1:
				data = mMusicRemoteSummary;
				break;
			case 2:
				data = mVideoRemoteSummary;
				break;
			case 3:
				data = mDocsRemoteSummary;
				break;
			// Id 4 and any other id return null; the other libraries are reached through
			// getRemoteLibMisc.
			default:
				break;
		}
		
		return data;
	}
	
	/**
	 * Returns the static list itself, so callers see later changes from loadRemoteInfo and
	 * clearRemoteLists.
	 */
	protected ArrayList getRemoteLibMisc()
	{
		return mOtherRemoteSummaryList;
	}
	
	/**
	 * Empties every remote summary along with mCsidlList; loadRemoteInfo fills them again.
	 */
	protected void clearRemoteLists() {
		mMusicRemoteSummary = null;
		mVideoRemoteSummary = null;
		mImageRemoteSummary = null;
		mDocsRemoteSummary = null;
		mOtherRemoteSummaryList.clear();
		mCsidlList.clear();
	}
	
	/**
	 * Shows a resource string as HTML in a titleless dialog that cannot be cancelled, so the OK
	 * button, through HelpDismissListener, is the only way to close it; inline images are resolved
	 * by HtmlImageGetter.
	 */
	protected void showHelpDialog(int resId)
	{
		cancelToast();

		LayoutInflater inflater = (LayoutInflater)getSystemService
		(      
				Context.LAYOUT_INFLATER_SERVICE      
		);   

		View layout = inflater.inflate(R.layout.help_dialog,null);
		TextView helpText = (TextView)layout.findViewById(R.id.helpText);
		helpText.setText(Html.fromHtml(getString(resId), new HtmlImageGetter(this), null));
		// Removing the key listener keeps the help text from taking key input.
		helpText.setKeyListener(null);

		Button btnOk = (Button)layout.findViewById(R.id.button_ok);
		btnOk.setOnClickListener(new HelpDismissListener(this));

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		
		mHelpDialog = builder.create();
		// Requested before show, because Android accepts window features only before a window's
		// content is set.
		mHelpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHelpDialog.setCancelable(false);
		mHelpDialog.show();
	}

	/**
	 * Safe to call when no wait dialog is open; the field is cleared so the next showWaitDialog
	 * builds a fresh dialog.
	 */
	protected void removeWaitDialog()
	{
		synchronized (this) {
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		}
	}

    /**
     * While a wait dialog exists, only its title and text are updated; otherwise a new one is
     * inflated, and showClose decides whether back or a touch outside can cancel it. Returns the
     * current dialog either way.
     */
    protected AlertDialog showWaitDialog(String title, String text, boolean showClose)
    {
        boolean showDialog = false;
    	boolean alreadyExists = false;
    	synchronized (this) {
    		alreadyExists = mAlertDialog != null;
    	}
    	
    	if (alreadyExists) {
    		mWaitDlgTitle.setText(title);
    		mWaitDlgDetails.setText(text);
    	}
    	else
    	{
    		cancelToast();

    		LayoutInflater inflater = (LayoutInflater)getSystemService
    		(      
    				Context.LAYOUT_INFLATER_SERVICE      
    		);   
    		View layout = inflater.inflate(R.layout.wait_dialog,(ViewGroup)findViewById(R.id.layout_root));
    		mWaitDlgTitle = (TextView)layout.findViewById(R.id.title);
    		mWaitDlgTitle.setText(title);
    		mWaitDlgDetails = (TextView)layout.findViewById(R.id.text);
    		mWaitDlgDetails.setText(text);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setView(layout);
    		
    		synchronized (this) {
    			// Checked again under the lock, so if two calls both saw no dialog, only one
    			// creates and shows it.
    			if (mAlertDialog == null) {
    				mAlertDialog = builder.create();
    				showDialog = true;
    				mAlertDialog.setCancelable(showClose);
    				mAlertDialog.setCanceledOnTouchOutside(showClose); 
    			}
    		}
    		if (showDialog) {
    			mAlertDialog.show();
    		}
    	}

		return mAlertDialog;
    }
	
	protected void removeOkDialog()
	{
		synchronized (this) {
			if (mOkDialog != null) {
				mOkDialog.dismiss();
				mOkDialog = null;
			}
		}
	}

    /**
     * Builds a message dialog that cannot be cancelled and is closed by its OK button through
     * OkDialogCloseListener, which calls removeOkDialog. A new dialog is created only when
     * mOkDialog is null; otherwise the existing dialog is shown again.
     */
    protected AlertDialog showOkDialog(String title, String text)
    {
    	cancelToast();

    	LayoutInflater inflater = (LayoutInflater)getSystemService
    	(      
    			Context.LAYOUT_INFLATER_SERVICE      
    	);   
    	View layout = inflater.inflate(R.layout.ok_dialog,(ViewGroup)findViewById(R.id.layout_root));
    	TextView titleView = (TextView)layout.findViewById(R.id.title);
    	titleView.setText(title);
    	TextView textView = (TextView)layout.findViewById(R.id.text);
    	textView.setText(text);
        Button btnOk = (Button)layout.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new OkDialogCloseListener(this));
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(layout);

    	synchronized (this) {
    		if (mOkDialog == null) {
    			mOkDialog = builder.create();
    			mOkDialog.setCancelable(false);
    		}
    	}
    	mOkDialog.show();

    	return mOkDialog;
    }

	/* file system default locations */
	protected DeviceEntry getLocalSummaryFile(int libId) {
		// Returns null for an id that has no stored default location.
		return (DeviceEntry)mDefaultLocalLocations.get(libId);
	}
    
	/**
	 * True when a DCIM directory exists directly under the external storage root;
	 * getDefaultLocation runs the same test for photos and video.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean isDCIMPresent()
	{
		boolean retVal = false;
		
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM);
		if (file.exists()) {
			retVal = true;
		}
		
		return retVal;
	}
		
	/*
	 * Returns the default local location for a library category:
	 *  photos and videos: DCIM if present, else Pictures / Movies
	 *  music: Music
	 *  docs: the default documents directory from resources
	 *  anything else: the external storage root
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String getDefaultLocation(Context context, int id)
	{
		// Starts from the storage root plus a separator, and each case appends to it; with a root
		// of /sdcard and no DCIM, id 0 gives /sdcard/Pictures and id 1 gives /sdcard/Music.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		switch (id)
		{
			case 0:
				//photo
				{
					File file = new File(path + Environment.DIRECTORY_DCIM);
					// DCIM, when present, is used for both photos (id 0) and video (id 2), without
					// a trailing separator.
					if (file.exists()) {
						path = file.getAbsolutePath();
					}
					else
					{
						path += Environment.DIRECTORY_PICTURES;
					}
				}
				break;
			case 2:
				//video
				{
					File file = new File(path + Environment.DIRECTORY_DCIM);
					if (file.exists()) {
						path = file.getAbsolutePath();
					}
					else
					{
						path += Environment.DIRECTORY_MOVIES;
					}
				}
				break;
			case 1:
				//music
				path += Environment.DIRECTORY_MUSIC;
				break;
			case 3:
				//docs
	 			path += context.getResources().getString(R.string.fschooser_defaultdocsdir);
				break;
			default:
				// Any other id, 4 for example, gets the bare storage root with no trailing
				// separator.
				path =  Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}
	
	/**
	 * The reference is kept after cancelling; showToast replaces it.
	 */
	protected void cancelToast() {
        if (mToast != null) {
            mToast.cancel();		        	
        }
	}

	protected void showToast(int msgId) {
		showToast(getString(msgId));
	}
	
	/**
	 * Cancels the previous toast first so messages do not queue, then shows a short, vertically
	 * centred toast built from the custom toast layout.
	 */
	protected void showToast(String msg) {
        if (mToast != null) {
            mToast.cancel();		        	
        }
        
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_layout, 
                                       (ViewGroup) findViewById(R.id.toast_layout_root));        
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(msg);
		mToast = new Toast(getApplicationContext());
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(view);
		mToast.show();	
	}

	/*
	 * Sets reseller, source, model and package type from the installing store
	 * and the package name of this app.
	 */
	protected void determinePackagingInfo() {
		// Resets to the defaults first, so an installer and package name that match no branch, or
		// a NameNotFoundException, leave type 6, reseller 3, source 2 and model 0.
		mPkgReseller = 3;
		mPackageType = 6;
		mPkgSource = 2;
		mPkgModel = 0;

		try {
			//Package of this app
			PackageManager mPackageManager = getPackageManager();
			ApplicationInfo appIfo = mPackageManager.getApplicationInfo(getPackageName(), 0);
			//Package that installed this app
			String installerPackageName = mPackageManager.getInstallerPackageName( appIfo.packageName );

			// Play-installed builds all get reseller 0, and the package name picks source, model
			// and type; a Play package that matches none of the three keeps source 2 and type 6.
			if ("com.android.vending".equals(installerPackageName)) {
				mPkgReseller = 0;
				if (appIfo.packageName.equals(getString(R.string.pkg_aos))) {
					mPkgSource = 1;
					mPkgModel = 0;
					mAppnameStrId = R.string.app_name_aos;
					mPackageType = 5;
				} else if (appIfo.packageName.equals(getString(R.string.pkg_ll_psfree))){
					mPkgSource = 0;
					mPkgModel = 0;
					mPackageType = 1;
				} else if (appIfo.packageName.equals(getString(R.string.pkg_ll_pspaid))){
					mPkgSource = 0;
					mPkgModel = 0;
					mPackageType = 2;
				}
			}
			else if (appIfo.packageName.equals(getString(R.string.pkg_lantenia))) {
				mPkgSource = 0;
				mPkgModel = 0;
				mPkgReseller = 2;
				mPackageType = 0;
			}
			else if (appIfo.packageName.equals(getString(R.string.pkg_ll_psfree))){
				mPkgSource = 0;
				mPkgModel = 0;
				mPkgReseller = 2;
				mPackageType = 0;
			}
			else if (appIfo.packageName.equals(getString(R.string.pkg_ll_amazonfree))){
				mPkgSource = 0;
				mPkgModel = 0;
				mPkgReseller = 1;
				mPackageType = 4;
			}
			else if (appIfo.packageName.equals(getString(R.string.pkg_ll_amazon))){
				mPkgSource = 0;
				mPkgModel = 0;
				mPkgReseller = 1; 
				mPackageType = 3;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Counted once for each activity created.
        AppState.addUser();
    }

    @Override
    protected void onDestroy() {
    	// When releaseUser returns true the static engine is set to null, so the next onResume or
    	// getStarted builds a new one.
    	if ((LanteniaSyncApplication.syncEngine != null) && LanteniaSyncApplication.syncEngine.releaseUser(this)) {
    		LanteniaSyncApplication.syncEngine = null;
    	}
        super.onDestroy();
    }

	@Override
	protected  void onResume() {
		super.onResume();
		
		if (LanteniaSyncApplication.syncEngine == null) {
			// isPhone must run first because it sets mbPhoneDevice, which is passed to
			// createAppState as the mode.
			BaseActivity.isPhone(this.getApplicationContext());
			LanteniaSyncApplication.syncEngine = BaseActivity.this.createAppState(BaseActivity.this, getFilesDir().getAbsolutePath(), mbPhoneDevice);
		}
	}		
	
	public static boolean isPhone (Context context) {
		// Starts at true and is cleared when telephony reports PHONE_TYPE_NONE, as on a Wi-Fi-only
		// tablet; the flag is both stored and returned.
		mbPhoneDevice = true;
		
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			mbPhoneDevice = false;
		}
		
		return mbPhoneDevice;
	}

	//override as needed
	public AppState createAppState(Context context, String path, boolean mode) {
		// Called by onResume and getStarted with the app's files directory and the phone flag.
		return new AppState(context, path, mode);
	}
	
	/**
	 * Same lazy creation as onResume; it does nothing when the engine already exists.
	 */
	public void getStarted() {
		if (LanteniaSyncApplication.syncEngine == null) {
			if (LanteniaSyncApplication.syncEngine == null) {			
				BaseActivity.isPhone(this.getApplicationContext());
				LanteniaSyncApplication.syncEngine = BaseActivity.this.createAppState(BaseActivity.this, getFilesDir().getAbsolutePath(), mbPhoneDevice);
			}
		}
	}
	
	/**
	 * Does nothing before mMenu is set or when the id is not in the menu; a disabled item's icon
	 * is drawn at alpha 130 out of 255, and the item must have an icon because getIcon's result is
	 * used without a check.
	 */
	protected void enableMenuItem(int menuId, boolean toEnable) {
		if (mMenu != null) {
			com.actionbarsherlock.view.MenuItem item = mMenu.findItem(menuId);
			if (item != null) {
				item.setEnabled(toEnable);
				item.getIcon().setAlpha(toEnable ? 255 : 130);
			}
		}
	}
	
	//number of fixed remote library categories
	protected static final int MAX_REMOTE_CATEGORIES = 5;
}
