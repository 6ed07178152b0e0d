package com.lantenia.laplinksync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lantenia.ultrasync.UltrasyncLibStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The implementation of the Sync Activity. Provides the user an interface to
 * watch the progress of the running LanteNia Sync operation.
 */
public class SyncActivity extends SyncBaseActivity implements OperationListener {

	// Remote device data taken from the launching intent
	static String mRemoteDeviceName;
	/**
	 * Static, so the remote device data survives recreation of the activity during conflict
	 * handling.
	 */
	static String mRemoteDeviceUUID;

	// A background thread that runs the list refresh task.
	static Thread mRefreshListThread = null;

	// Start time of the sync (SystemClock.elapsedRealtime), 0 before it starts
	static AtomicLong mSyncStartTime = new AtomicLong(0);

	// Item list shown in the results dialog
	static DisplayItemList mResultItemsList = new DisplayItemList();
	// Errors files of the last sync, which SyncStarter queues for SettingsXmlLoader
	static ArrayList<String> errorFilePaths = null;

	/**
	 * Replaced with empty maps in onDestroy unless conflict handling is in progress.
	 */
	static HashMap<String, Integer> mLocalRowIndexMap = new HashMap<String, Integer>();
	static HashMap<String, Integer> mRemoteRowIndexMap = new HashMap<String, Integer>();
	// Holds deferrals for bulk updating of the files view
	static ArrayList<OperationData> mDeferredFileOps = null;
	// Keeps count of file completions
	static AtomicInteger mAckCounter = new AtomicInteger(0);
	static AtomicInteger syncJobTotal = new AtomicInteger(0);

	// Command queue read by the sync thread
	static LinkedBlockingQueue mCommandQueue = new LinkedBlockingQueue<>();

	// Set to true if a stop was issued
	static boolean stopIssued = false;

	/**
	 * Set by cancelSyncOperation; onCreate clears it unless returning from conflict handling.
	 */
	static AtomicBoolean mSyncCancelRequested = new AtomicBoolean(false);

	// Sync job in progress flag
	private static AtomicBoolean mSyncJobInProgress = new AtomicBoolean(false);

	/**
	 * Set by the view creators when a file view is built with justQueue and has no thumbnail.
	 */
	static boolean mbWaitingForThumbnail = false;

	// OperationListener callback counter
	private static int mCallbackCount = 0;

	// Spawn tasks
	static ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

	// Set once the worker threads have shut down
	protected static AtomicBoolean mShutdownComplete = new AtomicBoolean(false);

	/**
	 * Both queues take the type 3 finish marker. The file queue also takes type 1 thumbnail
	 * requests.
	 */
	static LinkedBlockingQueue<OperationData> mItemOpQueue = new LinkedBlockingQueue<OperationData>();
	static LinkedBlockingQueue<OperationData> mFileOpQueue = new LinkedBlockingQueue<OperationData>();

	/**
	 * The sync table holds one row per folder pair: a button for the left
	 * folder, an arrow button, and a button for the right folder.
	 */
	protected TableLayout mSyncTable;
	TextView mInstructionsLine1;
	TextView mInstructionsLine2;

	/**
	 * Screen width in dp, and a third of it.
	 */
	int mOneThirdWidthDp;
	int mScreenWidthDp;

	/**
	 * The index of the folder that has an active sync operation running.
	 */
	int mFolderIdxInProgress = -1;

	/**
	 * Pointer to this activity instances context.
	 */
	Context context = this;

	AtomicReference<String> mInstructionsLine1String = new AtomicReference<String>();
	AtomicReference<String> mInstructionsLine2String = new AtomicReference<String>();

	/**
	 * The overall progress bar displayed above the folder selections.
	 */
	ProgressBar mOverallProgressBar = null;

	final CyclicBarrier mGateBarrier = new CyclicBarrier(2);
	FileQueueWorker mSyncThread = new FileQueueWorker(this);
	private Thread mSyncThreadThread = null;

	AtomicBoolean mbCanStartSync = new AtomicBoolean(true);

	/**
	 * Flag indicating that we have already released the screen lock.
	 */
	AtomicBoolean mbScreenLockReleased = new AtomicBoolean(false);

	/**
	 * Used to flag that a cancel operation has been initiated.
	 */
	AtomicBoolean mbCancelingOperation = new AtomicBoolean(false);

	/**
	 * Running total of the bytes transferred.
	 */
	AtomicLong mNumBytesTransferred = new AtomicLong(0);

	/**
	 * These are running totals that indicate the outcome of the entire
	 * operation.
	 */
	AtomicInteger mTotalItemsDeleted = new AtomicInteger(0);
	AtomicInteger mTotalItemsRenamed = new AtomicInteger(0);
	private AtomicInteger mTotalItemsReceived = new AtomicInteger(0);
	private AtomicInteger mTotalItemsSent = new AtomicInteger(0);
	AtomicInteger mTotalItemsWithSuccessNoCollision = new AtomicInteger(0);
	AtomicInteger mTotalItemsWithCollision = new AtomicInteger(0);
	AtomicInteger mFoldersAddressed = new AtomicInteger(0);
	/**
	 * Count of items that finished with an error.
	 */
	private AtomicInteger mTotalErrorCount = new AtomicInteger(0);

	/**
	 * Read by formatElapsedTime for the results dialog.
	 */
	long mTotalTransferTimeInMilliseconds = 0;

	/**
	 * Tells the item operation queue thread to stop.
	 */
	AtomicBoolean mSyncCancelled = new AtomicBoolean(false);

	/**
	 * Indicates that we want the file operation queue to wind down and exit
	 * as soon as possible.
	 */
	AtomicBoolean mbCancelFileOps = new AtomicBoolean(false);
	/**
	 * Indicates that a file operation is active and must be aborted when the
	 * file operation queue is shut down.
	 */
	AtomicBoolean mbOperationIsActiveWaitForCompletion = new AtomicBoolean(false);

	OperationData mPendingOperation = null;

	/**
	 * Holds current row position of the combined display items list
	 */
	int mRowPosition = 0;

	/**
	 * Threads that process the item and file operation queues.
	 */
	Thread mItemOpQueueThread = null;
	Thread mFileOpQueueThread = null;

	final CyclicBarrier mAckBarrier = new CyclicBarrier(2);
	final CyclicBarrier mSyncBarrier = new CyclicBarrier(2);

	protected Bitmap mFileIcon = null;
	protected Bitmap mFolderIcon = null;
	protected Bitmap mDeleteIcon = null;
	protected Bitmap mRenameIcon = null;
	protected Bitmap mLeftToRightArrowIcon = null;
	protected Bitmap mRightToLeftArrowIcon = null;
	protected Bitmap mPlusIcon = null;
	Bitmap[] mArrowIcons = new Bitmap[3];

	com.actionbarsherlock.view.Menu mOptionsMenu = null;
	com.actionbarsherlock.view.MenuItem mMenuItem = null;

	/**
	 * Icon sizes used for thumbnails and for formatting titles.
	 */
	int mThumbnailIconSize_width = DeviceUtils.iconSize48;
	int mThumbSizeFinal = DeviceUtils.iconSize48;

	/**
	 * Recomputed in onCreate and onConfigurationChanged.
	 */
	int mButtonWidth = 200;

	/**
	 * Row of the counts of the items not listed in the table, or -1 when there is no such row.
	 */
	int mHiddenItemsRowIndex = -1;

	/**
	 * Updated in onOperationComplete for files not found in the item lists.
	 */
	long mHiddenRemoteBytesDone = 0;
	long mHiddenLocalBytesDone = 0;
	int mHiddenRemoteItemsDone = 0;
	int mHiddenLocalItemsDone = 0;
	int mHiddenRemoteItemCount = 0;
	int mHiddenLocalItemCount = 0;

	/**
	 * Overwritten by each file result in onOperationComplete.
	 */
	String c_szTransferFileName = "";

	// Maps transferred file names to whether they are tagged files
	HashMap<String, Boolean> mDeferredFileOpMap = new HashMap<String, Boolean>();

	Bitmap mFolderBitmapScaled = null;
	Bitmap mErrorBitmapScaled = null;

	AlertDialog mWaitDialog = null;
	/** The layout of the dialog currently shown */
	View mDialogView = null;
	/** The results dialog */
	AlertDialog mResultDialog = null;

	/**
	 * Created during construction, so these handlers post to the thread that builds the activity.
	 */
	final Handler mHandler = new Handler();
	final Handler mProgressHandler = new Handler();
	final Handler mStatusHandler = new Handler();

	// 612 = started, 613 = finished, 614 = canceled, 615 = disconnected
	int mSYNCRESULT_CODE = 0;

	/**
	 * Each runnable holds a reference to this activity.
	 */
	final Runnable scanFoldersTask = new LoadFoldersRunnable(this);
	final Runnable startSyncTask = new SyncStarter(this);
	final Runnable updateItemsTask = new SyncResultHandler(this);
	final Runnable fetchThumbnailTask = new ThumbnailFileUpdater(this);
	final Runnable showProgressTask = new ProgressUpdater(this);
	final Runnable refreshListTask = new StatusPoller(this);
	final Runnable showSummaryTask = new BuildTableRunnable(this);
	final Runnable enableButtonsTask = new EnableButtonsRunnable(this);
	final Runnable showResultsTask = new SyncCompletionHandler(this);
	final Runnable updateStatusTask = new UpdateStatusRunnable(this);
	final Runnable toastTask = new SyncStartedToastRunnable(this);
	final Runnable disconnectTask = new DisconnectedDialogRunnable2(this);
	final Runnable fillProgressBarTask = new ProgressCompleteRunnable(this);
	Runnable mFileOpQueueTask = new SyncOperationRunnable(this);
	Runnable mItemOpQueueTask = new DataOperationRunnable(this);
	final Runnable hideWaitDialogTask = new WaitDialogDismisser(this);
	final Runnable refreshThumbnailsTask = new VisibleThumbnailLoader(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Configuration.screenWidthDp exists only from API 13. Older devices derive dp from pixels
		// and density: 1080 px at density 3.0 gives 360 dp and a third of 120.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			mScreenWidthDp = newConfig.screenWidthDp;
			mOneThirdWidthDp = newConfig.screenWidthDp / 3;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float scale = dm.density;
			mScreenWidthDp = Math.round(dm.widthPixels / scale);
			mOneThirdWidthDp = Math.round(dm.widthPixels / scale) / 3;
		}
		// The button width is at least a third of the screen width. With a third of 120 and mScale
		// 1.5 this gives max(120, 150) = 150 on small screens and max(120, 300) = 300 otherwise.
		if (mbSmallScreenDevice) {
			mButtonWidth = Math.max(mOneThirdWidthDp, (int) ((100.0f * mScale)));
		} else {
			mButtonWidth = Math.max(mOneThirdWidthDp, (int) ((200.0f * mScale)));
		}
		super.onConfigurationChanged(newConfig);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sync);

		/**
		 * Keep screen on during a sync operation.
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/**
		 * Reset the display list unless we are coming back from conflict
		 * handling.
		 */
		if (!mbHandlingConflicts) {
			mDisplayItemsList = new DisplayItemList();
			// The callback count and stop flags are also kept across conflict handling.
			mCallbackCount = 0;
			stopIssued = false;
			mSyncCancelRequested.set(false);
		}

		/**
		 * Reset counts
		 */
		mSyncStartTime.set(0);
		// Totals are reset even when returning from conflict handling, so the results dialog shows
		// only this instance's run.
		mNumBytesTransferred.set(0);
		mTotalItemsDeleted.set(0);
		mTotalItemsRenamed.set(0);
		mTotalItemsReceived.set(0);
		mTotalItemsSent.set(0);
		mTotalItemsWithSuccessNoCollision.set(0);
		mTotalItemsWithCollision.set(0);
		mFoldersAddressed.set(0);
		mTotalErrorCount.set(0);

        // On small screens mFileOpQueueThread stays null, so abortFileOps marks shutdown complete
        // at once.
        if(!mbSmallScreenDevice) {
            /**
             * Launch the background threads for processing queue operations,
             * used on large screen devices only.
             */
            startItemOpQueueThread();
            startFileOpQueueThread();
        }
        // The sync thread starts on every device type.
        startSyncThread();

		// Computed here as well, because onConfigurationChanged is not called at creation.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;
		mScreenWidthDp = Math.round(dm.widthPixels / scale);
		mOneThirdWidthDp = Math.round(dm.widthPixels / scale) / 3;

		/**
		 * We give the sync items buttons a fixed width, while we let inner text
		 * fill the button size. Make the button width a little larger for
		 * large-screen devices.
		 */
		if (mbSmallScreenDevice) {
			mButtonWidth = Math.max(mOneThirdWidthDp, (int) ((100.0f * mScale)));

			// When returning from conflict handling the previous display mode is kept.
			if(!mbHandlingConflicts) {
				mDisplayItemsList.displayMode = 1;
			}
		} else {
			mButtonWidth = Math.max(mOneThirdWidthDp, (int) ((200.0f * mScale)));

            // On small screens mFileIcon and mFolderIcon stay null; they are only read on large
            // screens. The rename and delete icons are loaded on demand by the view creators.
            Bitmap imgTmp = BitmapFactory.decodeResource(getResources(), R.drawable.file_normal1);
            mFileIcon = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize48, DeviceUtils.iconSize48, true);
            if (mFileIcon != imgTmp) imgTmp.recycle();

            imgTmp = BitmapFactory.decodeResource(getResources(), R.drawable.folder_normal);
            mFolderIcon = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize48, DeviceUtils.iconSize48, true);
            if (mFolderIcon != imgTmp) imgTmp.recycle();

            imgTmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rename);
            mRenameIcon = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize48, DeviceUtils.iconSize48, true);
            if (mRenameIcon != imgTmp) imgTmp.recycle();

            imgTmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
            mDeleteIcon = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize48, DeviceUtils.iconSize48, true);
            if (mDeleteIcon != imgTmp) imgTmp.recycle();
        }

		// The remote device fields are static, so after conflict handling the values from the
		// first intent are still in place.
		if (!mbHandlingConflicts) {
			/**
			 * Get device data from intent extras.
			 */
			final Intent intent = getIntent();
			mRemoteDeviceName = intent.getStringExtra("DEVICENAME");
			mRemoteDeviceUUID = intent.getStringExtra("DEVICEUUID");
        }

        getSupportActionBar().setTitle(Html.fromHtml( "<font color='#ffffff'>"+getString(R.string.sync_title)+"</font>"));
		getSupportActionBar().setIcon(R.drawable.storelogo);

		/**
		 * The sync table is where our sync items collection will be viewed.
		 */
		mSyncTable = (TableLayout) findViewById(R.id.table_syncitems);

        if(!mbSmallScreenDevice) {
            // Column 1 holds the arrow button, so only that column shrinks when a row is too wide.
            mSyncTable.setColumnShrinkable(1, true);
        }

		mInstructionsLine1 = (TextView) findViewById(R.id.instr1);
		mInstructionsLine2 = (TextView) findViewById(R.id.instr2);

		/*
		 * Device labels.
		 */
		TextView deviceName = (TextView) findViewById(R.id.localdevice_label);
		int leftPadding = deviceName.getTotalPaddingLeft();
		int rightPadding = deviceName.getTotalPaddingRight();
		float textSize = deviceName.getTextSize();
		deviceName.setText(ViewUtils.ellipsizeEnd(this, AuthClient.deviceName, textSize, mOneThirdWidthDp, leftPadding, rightPadding));

		deviceName = (TextView) findViewById(R.id.remotedevice_label);
		// Both labels are ellipsized to a third of the screen width, using the local label's
		// padding and text size.
		deviceName.setText(ViewUtils.ellipsizeEnd(this, mRemoteDeviceName, textSize, mOneThirdWidthDp, leftPadding, rightPadding));

		/**
		 * Pre-scale the folder and error bitmaps.
		 */
		Bitmap folderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.folder_normal);
		mFolderBitmapScaled = Bitmap.createScaledBitmap(folderBitmap, mThumbSizeFinal, mThumbSizeFinal, true);
		if (mFolderBitmapScaled != folderBitmap) folderBitmap.recycle();

		Bitmap warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error);
		mErrorBitmapScaled = Bitmap.createScaledBitmap(warningBitmap, mThumbSizeFinal, mThumbSizeFinal, true);
		if (mErrorBitmapScaled != warningBitmap) warningBitmap.recycle();

        /**
         * Overall progress bar to show extent of all sync items
         */
        mOverallProgressBar = (ProgressBar) findViewById(R.id.overallprogressbar);
        mOverallProgressBar.setMax(100);
        mOverallProgressBar.setProgress(0);
        mOverallProgressBar.setSecondaryProgress(0);

		/**
		 * Add a row for each enabled, non-excluded folder pair.
		 */
		mFolderIdxInProgress = 1;
		// Row tags start at 2 because the index is preincremented from 1. Three enabled pairs get
		// tags 2, 3 and 4 and leave mRowPosition at 5. With none, mRowPosition is 2. Disabled or
		// excluded pairs get no row.
		for (FileInfo fi : mAllFolderpairs) {
			if(fi.visible && !fi.selected) {
				addFolderRow(Integer.valueOf(++mFolderIdxInProgress), fi);
			}
		}
		mRowPosition = mFolderIdxInProgress + 1;

		// Guarded by the static thread field, so one refresh thread runs at a time; onDestroy ends
		// it.
		startRefreshListThread();

		mSyncJobInProgress.set(true);

		mWaitDialog = showWaitDialog(getString(R.string.progress_title_startingsync),
				getString(R.string.progress_message_startingsync), true);

		mWaitDialog.setOnCancelListener(new SyncCancelListener(this));

		// After conflict handling the scan is not repeated. onActivityResult decides whether to
		// wait for the user or start the sync.
		if (!mbHandlingConflicts) {
            new Thread(scanFoldersTask).start();
		}
	}

	/**
	 * The user may not back out while a sync job is in progress.
	 *
	 * @see com.lantenia.laplinksync.SyncBaseActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back is refused while mSyncJobInProgress is set, which onCreate does for every instance.
		if (mSyncJobInProgress.get()) {
			showToast(R.string.error_syncjob_must_be_canceled_toast);
		} else {
			/**
			 * Clean up before returning to previous activity.
			 */
			waitForWorkers();
			super.onBackPressed();
		}
	}

	/**
	 * Stop the worker threads and release the bitmaps.
	 */
	@Override
	protected void onDestroy() {
		// The session is ended and this listener removed before waiting on the workers. onResume
		// adds the listener again on each resume.
		if(LanteniaSyncApplication.syncEngine!=null) {
			LanteniaSyncApplication.syncEngine.clearProgressListener();
			LanteniaSyncApplication.syncEngine.removeListener(this);
		}

		waitForWorkers();

		// This screen's progress poller ends with it, so that the next Sync screen starts its own.
		Thread poller = mRefreshListThread;
		mRefreshListThread = null;
		if (poller != null)
			poller.interrupt();

		// When returning from conflict handling the display collections are kept, because the next
		// instance reuses them.
		if(!mbHandlingConflicts) {
			/**
			 * Clean out the display collections.
			 */
			mResultItemsList = new DisplayItemList();
			mDisplayItemsList = new DisplayItemList();
			mLocalRowIndexMap = new HashMap<String, Integer>();
			mRemoteRowIndexMap = new HashMap<String, Integer>();
		}

		// Same signal as signalStop. The 100 ms sleep gives the sync thread time to take the entry
		// before the bitmaps are recycled.
		stopIssued = true;
		mCommandQueue.offer("");
		SystemClock.sleep(100);

		/**
		 * Recycle the bitmaps to avoid memory leaks.
		 */
		if (mFileIcon != null && !mFileIcon.isRecycled()) {
			mFileIcon.recycle();
			mFileIcon = null;
		}
		if (mFolderIcon != null && !mFolderIcon.isRecycled()) {
			mFolderIcon.recycle();
			mFolderIcon = null;
		}
		if (mDeleteIcon != null && !mDeleteIcon.isRecycled()) {
			mDeleteIcon.recycle();
			mDeleteIcon = null;
		}
		if (mRenameIcon != null && !mRenameIcon.isRecycled()) {
			mRenameIcon.recycle();
			mRenameIcon = null;
		}
		if (mLeftToRightArrowIcon != null && !mLeftToRightArrowIcon.isRecycled()) {
			mLeftToRightArrowIcon.recycle();
			mLeftToRightArrowIcon = null;
		}
		if (mRightToLeftArrowIcon != null && !mRightToLeftArrowIcon.isRecycled()) {
			mRightToLeftArrowIcon.recycle();
			mRightToLeftArrowIcon = null;
		}
		if (mPlusIcon != null && !mPlusIcon.isRecycled()) {
			mPlusIcon.recycle();
			mPlusIcon = null;
		}
		// The arrow icons are shared by every row's arrow button. After this loop the array itself
		// is null.
		if (mArrowIcons != null) {
			for (int i = 0; i < mArrowIcons.length; i++) {
				if (mArrowIcons[i] != null && !mArrowIcons[i].isRecycled()) {
					mArrowIcons[i].recycle();
				}
				mArrowIcons[i] = null;
			}
			mArrowIcons = null;
		}
		super.onDestroy();
	}

	/**
	 * Re-register as listener and re-show the results dialog, if any.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		LanteniaSyncApplication.syncEngine.addListener((OperationListener) this);
		
		// Hiding and showing again brings back a results or confirmation dialog that was open
		// while the activity was in the background.
		if (mResultDialog != null) {
			mResultDialog.hide();
			mResultDialog.show();
		}
	}

	/**
	 * Inflate the sync action bar menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		mMenu = mOptionsMenu = menu;
		getSupportMenuInflater().inflate(R.menu.sync_barbutton_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the help, start sync and cancel sync menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.menu_actionbar_item_help:
		    showHelpDialog(R.string.sync_help);
		    result = true;
		    break;
		case R.id.menu_startsync: {
			/**
			 * The user wants to start the sync operation.
			 */
			mSYNCRESULT_CODE = 612;

			/**
			 * Fade the start sync button so it cannot be pressed more than once.
			 */
			item.setEnabled(false);

			if (mbSmallScreenDevice) {
				mHandler.post(toastTask);
			}

			// The instructions are replaced only when there is copy or delete work. The sync task
			// runs off the UI thread either way.
			if (mDisplayItemsList.fileCount + mDisplayItemsList.folderCount > 0) {
				mInstructionsLine1String.set(getResources().getString(R.string.sync_starting_0_items));
				mInstructionsLine1.setText(mInstructionsLine1String.get());
				mInstructionsLine2String.set(getResources().getString(R.string.nada));
				mInstructionsLine2.setText(mInstructionsLine2String.get());
			}
			new Thread(startSyncTask).start();
			result = true;
		}
		break;
		case R.id.menu_cancelsync:
			/**
			 * The user wants to cancel the sync operation that they previously
			 * started. Disabling the button.
			 */
			mMenuItem = item;
			item.setEnabled(false);
			// Pressing cancel again while a cancel is in progress shows no second confirmation.
			if (!mbCancelingOperation.get()) {
				showConfirmDialog(getString(R.string.areusure_cancelsync_question), 1);
			}
		result = true;
		break;
        default:
            result = super.onOptionsItemSelected(item);
            break;

		}
		return result;
	}

	/**
	 * Cancels the sync operation. If a sync job is running, a wait dialog is
	 * shown while the engine cancels it; otherwise the results dialog is shown
	 * right away. Marks all items we did not reach as "canceled".
	 */
	final void cancelSyncOperation() {
		mSYNCRESULT_CODE = 614;

        boolean mbProgressActive;
        if (mSyncStartTime.get() != 0) {
            mbProgressActive = true;
        } else {
            mbProgressActive = false;
        }
        mSyncCancelRequested.set(true);
        mbCancelingOperation.set(true);

        if (mbProgressActive) {
			mInstructionsLine1String.set(getString(R.string.sync_cancelling));
			mInstructionsLine1.setText(mInstructionsLine1String.get());
			mInstructionsLine2String.set(getResources().getString(R.string.nada));
			mInstructionsLine2.setText(mInstructionsLine2String.get());

			mWaitDialog = showWaitDialog(getString(R.string.sync_please_wait), getString(R.string.sync_cancelling), true);
			mWaitDialog.setOnCancelListener(new CancelDialogListener2(this));
		} else {
			mInstructionsLine1.setText(getResources().getString(R.string.sync_canceled));
			mInstructionsLine2.setText(getResources().getString(R.string.nada));
		}

		/**
		 * Items that are still pending, or not yet processed without an error,
		 * are marked as canceled.
		 */
		synchronized (this) {
			Collection<SyncOptions> col;

			col = mDisplayItemsList.remoteChanges.values();
			for (SyncOptions ti : col) {
				// Items already processed, or with a non-success status, keep their status.
				// Pending items and unprocessed successes become Cancelled.
				if (ti.paused || (!ti.completed && ti.status == UltrasyncLibStatus.Success.value())) {
					ti.status = UltrasyncLibStatus.Cancelled.value();
				}
				// Every item path is recorded, true for tagged and false for untagged, so the
				// deferred update covers all of them.
				synchronized(mDeferredFileOpMap) {
					mDeferredFileOpMap.put(ti.label, true);
				}
			}

			col = mDisplayItemsList.localChanges.values();
			for (SyncOptions ti : col) {
				if (ti.paused || (!ti.completed && ti.status == UltrasyncLibStatus.Success.value())) {
					ti.status = UltrasyncLibStatus.Cancelled.value();
				}
				synchronized(mDeferredFileOpMap) {
					mDeferredFileOpMap.put(ti.label, false);
				}
			}

			/**
			 * Fill the secondary progress of the current row's item views.
			 */
			if (mHiddenItemsRowIndex != -1) {
				// Children 0 and 2 of a folder row are the left and right folder buttons; child 1
				// is the arrow.
				TableRow tr = (TableRow) mSyncTable.getChildAt(mHiddenItemsRowIndex);
				if (mDisplayItemsList.hiddenPutBytes != 0 || mHiddenLocalItemCount != 0) {
					View v = tr.getChildAt(0);
					ProgressBar pb = (ProgressBar) v.findViewById(R.id.itemprogressbar);
					pb.setSecondaryProgress(100);
				}
				if (mDisplayItemsList.hiddenGetBytes != 0 || mHiddenRemoteItemCount != 0) {
					View v = tr.getChildAt(2);
					ProgressBar pb = (ProgressBar) v.findViewById(R.id.itemprogressbar);
					pb.setSecondaryProgress(100);
				}
			}
			// Show current status
			mProgressHandler.post(showProgressTask);
			mOverallProgressBar.setSecondaryProgress(100);

			if (mbProgressActive) {
				LanteniaSyncApplication.syncEngine.cancelAllTransfers();
				// With a running job the progress bar is filled 4 s after the engine is asked to
				// cancel. Without one, that task runs on a new thread and the results dialog
				// appears at once.
				mHandler.postDelayed(fillProgressBarTask, 4000);
			} else {
				new Thread(fillProgressBarTask).start();
				showResultsNoItemsDialog();
			}
		}
	}

	/**
	 * Adds a table row for a folder pair: left folder button, arrow button and
	 * right folder button.
	 *
	 * @param i
	 * @param fi
	 */
	private void addFolderRow(Integer i, FileInfo fi) {
		TableLayout.LayoutParams rowlayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		rowlayout.setMargins(0, 0, 0, 0);
		View tr = new TableRow(this);
		// The row and its right button carry the row index as tag. The arrow button carries its
		// direction instead, which loadArrowIcon uses as an array index.
		tr.setTag(i);
		((TableRow) tr).setLayoutParams(rowlayout);

		/**
		 * Add the status word and buttons.
		 */
		TableRow.LayoutParams buttonlayout = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		buttonlayout.setMargins(1, 2, 0, 2);
		buttonlayout.gravity = Gravity.CENTER;

		Button lft = new Button(this);
		lft.setWidth(mButtonWidth);
		lft.setLayoutParams(buttonlayout);
		lft.setMaxLines(3);
		lft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		lft.setTextColor(getResources().getColor(R.color.lighttext));
		setLeftButtonText(lft, fi);
		if (BaseActivity.mbSmallScreenDevice) {
			lft.setBackgroundResource(R.drawable.btnstatic_table_custom);
		} else {
			lft.setBackgroundResource(R.drawable.btnstatic_table_large_custom);
		}
		lft.setEnabled(fi.visible);
		((TableRow) tr).addView(lft);

		/**
		 * Create the arrow icon
		 */
		TableRow.LayoutParams imagelayout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		imagelayout.gravity = Gravity.CENTER;
		imagelayout.setMargins(1, 0, 1, 0);
		ImageButton im = new ImageButton(this);
		im.setLayoutParams(imagelayout);
		loadArrowIcon(fi.type, im);
		im.setBackgroundResource(R.drawable.btnstatic_arrow_table_custom);
		im.setTag(Integer.valueOf(fi.type));
		im.setEnabled(fi.visible);
		((TableRow) tr).addView(im);

		TableRow.LayoutParams buttonlayout2 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		buttonlayout2.gravity = Gravity.CENTER;
		buttonlayout2.setMargins(0, 0, 1, 0);
		Button rt = new Button(this);
		rt.setWidth(mButtonWidth);
		rt.setLayoutParams(buttonlayout2);
		rt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		rt.setTextColor(getResources().getColor(R.color.lighttext));
		setRightButtonText(rt, fi);
		if (BaseActivity.mbSmallScreenDevice) {
			rt.setBackgroundResource(R.drawable.btnstatic_table_custom);
		} else {
			rt.setBackgroundResource(R.drawable.btnstatic_table_large_custom);
		}
		rt.setTag(i);
		rt.setEnabled(fi.visible);
		((TableRow) tr).addView(rt);
		mSyncTable.addView(tr);
	}

	private void setLeftButtonText(Button lft, FileInfo fi) {
		lft.setTextColor(getResources().getColor(R.color.lighttext));
		int leftPad = 0;
		int rightPad = 0;
		if (!mbSmallScreenDevice) {
			if(fi.thumbnail!=null) {
				// The left icon is the pair's local thumbnail, padded through BitmapLoader as on the
				// Folders screen. The right icon is the bitmap already held in fi.largeThumbnail.
				BitmapDrawable thumb = new BitmapDrawable(getResources(), BitmapLoader.addPadding(this, fi.thumbnail, 5, 5));
				lft.setCompoundDrawablesWithIntrinsicBounds(thumb, null, null, null);
			}else {
				lft.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.folderButtonIcons[fi.position], 0, 0, 0);
			}
		}
		String stat2;
        String stat3;
        if(fi!=null && fi.hidden) {
            stat2 = new String(getString(R.string.folders_useagedetails1, fi.fileCount, fi.folderCount));
            // Sizes up to 1024 bytes are shown as a plain byte count, larger ones through
            // Formatter.formatFileSize.
            if(fi.totalBytes <= 1024) {
                stat3 = new String(getString(R.string.folders_useagedetails2, getString(R.string.syncresults_bytesxferred, fi.totalBytes)));
            } else {
                stat3 = new String(getString(R.string.folders_useagedetails2, Formatter.formatFileSize(getApplicationContext(), fi.totalBytes)));
            }
        } else {
            stat2 = new String(getString(R.string.nada));
            stat3 = new String(getString(R.string.nada));
        }
		// On small screens no icon is set and both padding offsets stay 0.
		if (!mbSmallScreenDevice) {
			leftPad = lft.getTotalPaddingLeft();
			rightPad = lft.getTotalPaddingRight();
		} else {
			leftPad = 0;
		}
		float textSize = lft.getTextSize();

		// Three lines: folder name, file and folder counts, then size. Each line is ellipsized to
		// the button width on its own.
		String stat1 = ViewUtils.ellipsizeEnd(this, fi.displayName, textSize, mButtonWidth, leftPad, rightPad) + "\n";
		stat1 += ViewUtils.ellipsizeEnd(this, stat2, textSize, mButtonWidth, leftPad, rightPad) + "\n";
		stat1 += ViewUtils.ellipsizeEnd(this, stat3, textSize, mButtonWidth, leftPad, rightPad);

		lft.setText(stat1);
	}

	private void setRightButtonText(Button rt, FileInfo fi) {
		rt.setTextColor(getResources().getColor(R.color.lighttext));
		int leftPad = 0;
		int rightPad = 0;
		if (!mbSmallScreenDevice) {
			if(fi.largeThumbnail!=null){
				final BitmapDrawable thumb = new BitmapDrawable(getResources(), fi.largeThumbnail);
				rt.setCompoundDrawablesWithIntrinsicBounds(thumb, null, null, null);
			}else {
				rt.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.folderButtonIcons[fi.position], 0, 0, 0);
			}
		}
		String stat2;
        String stat3;
        if(fi!=null && fi.readOnly) {
            stat2 = new String(getString(R.string.folders_useagedetails1, fi.sortKey, fi.state));
            if(fi.modifiedTime <= 1024) {
                stat3 = new String(getString(R.string.folders_useagedetails2, getString(R.string.syncresults_bytesxferred, fi.modifiedTime)));
            } else {
                stat3 = new String(getString(R.string.folders_useagedetails2, Formatter.formatFileSize( getApplicationContext(), fi.modifiedTime)));
            }
        } else {
            stat2 = new String(getString(R.string.nada));
            stat3 = new String(getString(R.string.nada));
        }
		if (!mbSmallScreenDevice) {
			leftPad = rt.getTotalPaddingLeft();
			rightPad = rt.getTotalPaddingRight();
		} else {
			leftPad = 0;
		}
		float textSize = rt.getTextSize();

		String stat1 = ViewUtils.ellipsizeEnd(this, fi.remoteName, textSize, mButtonWidth, leftPad, rightPad) + "\n";
		stat1 += ViewUtils.ellipsizeEnd(this, stat2, textSize, mButtonWidth, leftPad, rightPad) + "\n";
		stat1 += ViewUtils.ellipsizeEnd(this, stat3, textSize, mButtonWidth, leftPad, rightPad);

		rt.setText(stat1);
	}

	/**
	 * Starts the list refresh thread once.
	 */
	public void startRefreshListThread() {
		if (mRefreshListThread == null) {
			mRefreshListThread = new Thread(refreshListTask);
			mRefreshListThread.start();
		}
	}

    /**
     * Sets up and creates the view for an item being copied.
     * @param pbnt
     * @param screenw
     * @return
     */
    final View createFileItemView(SyncOptions pbnt, int screenw, boolean justQueue) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.sync_item_icon_and_progressbar, null);

        final ImageView iv = (ImageView) v.findViewById(R.id.itemthumbnail);
        // Thumbnails are used only on large screens. A file without a thumbnail gets the generic
        // icon. With justQueue it only marks that a thumbnail is wanted; otherwise it posts a type
        // 1 request for its remote path to the file operation queue.
        if(!mbSmallScreenDevice) {
            if (iv != null) {
                if (pbnt.thumbnail != null) {
                    iv.setImageBitmap(pbnt.thumbnail);
                } else if (pbnt.ready) {
                    iv.setImageBitmap(mFolderIcon);
                } else {
                    iv.setImageBitmap(mFileIcon);
                    if (justQueue) {
                        mbWaitingForThumbnail = true;
                    } else {
                        // Queue a thumbnail request
                        final OperationData pod = new OperationData();
                        pod.putParam("filename", pbnt.message);
                        pod.setCount0(mFolderIdxInProgress);
                        pod.setType(1);
                        mFileOpQueue.offer(pod);
                    }
                }
            }
        }

		/**
		 * Create the indicator icon to show what is happening to the item.
		 */
		if (mRenameIcon == null || mRenameIcon.isRecycled()) {
			Bitmap imgTmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rename);
			mRenameIcon = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize48, DeviceUtils.iconSize48, true);
		}
		ImageView indicator = (ImageView) v.findViewById(R.id.indicatoricon);
		indicator.setImageBitmap(mRenameIcon);

		TextView tv = (TextView) v.findViewById(R.id.itemname);
		if (tv != null) {
		    // The shown name is the last path segment: "a/b/c.jpg" gives "c.jpg". Because split
		    // drops trailing empty strings, "a/b/" gives "b".
		    final String res[] = pbnt.label.split("/");
			final String unelided = res[res.length - 1];
			final float textSize = tv.getTextSize();

			// Two thumbnail widths are taken off the width: screenw 360 with mThumbSizeFinal 48
			// leaves 264. The delete and progress views take off only one.
			tv.setText(ViewUtils.ellipsizeEnd(SyncActivity.this, unelided, textSize, screenw - mThumbSizeFinal * 2, tv.getPaddingLeft(), tv.getPaddingRight()));
		}

		TextView sizeView = (TextView) v.findViewById(R.id.itemsize);
		if (sizeView != null) {
		    // The size field of this view shows the remote file name rather than a size.
		    final String res[] = pbnt.message.split("/");
			final String unelided = res[res.length - 1];

			// Ellipsized with the metrics of the name view
			sizeView.setText(ViewUtils.ellipsizeEnd(SyncActivity.this, unelided, tv.getTextSize(), screenw - mThumbSizeFinal * 2, tv.getPaddingLeft(), tv.getPaddingRight()));
		}

		ProgressBar pb = (ProgressBar) v.findViewById(R.id.itemprogressbar);
		if (pb != null) {
			pb.setMax(100);
			pb.setProgress(0);
		}

		TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		layout.setMargins(1, 2, 1, 2);
		layout.gravity = Gravity.CENTER;

		v.setLayoutParams(layout);

		return v;
	}


    /**
     * Sets up and creates the view for an item being deleted.
     * @param pbnt
     * @param screenw
     * @return
     */
    final View createDeleteItemView(SyncOptions pbnt, int screenw, boolean justQueue) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.sync_item_icon_and_progressbar, null);

        ImageView iv = (ImageView) v.findViewById(R.id.itemthumbnail);
        if(!mbSmallScreenDevice) {
            if (iv != null) {
                if (pbnt.thumbnail != null) {
                    iv.setImageBitmap(pbnt.thumbnail);
                } else {
                    if (pbnt.ready) {
                        iv.setImageBitmap(mFolderIcon);
                    } else {
                        iv.setImageBitmap(mFileIcon);
                        if (justQueue) {
                            mbWaitingForThumbnail = true;
                        } else {
                            final OperationData pod = new OperationData();
                            pod.putParam("filename", pbnt.message);
                            pod.setCount0(mFolderIdxInProgress);
                            pod.setType(1);
                            mFileOpQueue.offer(pod);
                        }
                    }
                }
            }
        }

		/**
		 * Create the indicator icon to show what is happening to the item.
		 */
		if (mDeleteIcon == null || mDeleteIcon.isRecycled()) {
			Bitmap imgTmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
			mDeleteIcon = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize48, DeviceUtils.iconSize48, true);
		}
		ImageView indicator = (ImageView) v.findViewById(R.id.indicatoricon);
		indicator.setImageBitmap(mDeleteIcon);

		TextView tv = (TextView) v.findViewById(R.id.itemname);
		if (tv != null) {
		    final String res[] = pbnt.label.split("/");
			final String unelided = res[res.length - 1];
			final float textSize = tv.getTextSize();

			tv.setText(ViewUtils.ellipsizeEnd(SyncActivity.this, unelided, textSize, screenw - mThumbSizeFinal, tv.getPaddingLeft(), tv.getPaddingRight()));
		}
		tv = (TextView) v.findViewById(R.id.itemsize);
		if (tv != null) {
            // Deleted items show no size.
            tv.setText("");
		}

		ProgressBar pb = (ProgressBar) v.findViewById(R.id.itemprogressbar);
		if (pb != null) {
			pb.setMax(100);
			pb.setProgress(0);
		}

		TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		layout.setMargins(1, 2, 1, 2);
		layout.gravity = Gravity.CENTER;

		v.setLayoutParams(layout);
		return v;
	}

    /**
     * Sets up and creates the progress view for an item.
     * @param pbnt
     * @param screenw
     * @return
     */
    final View createProgressItemView(SyncOptions pbnt, int screenw, boolean justQueue) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.sync_item_progressbar, null);

        ImageView iv = (ImageView) v.findViewById(R.id.itemthumbnail);
        if(!mbSmallScreenDevice) {
            if (iv != null) {
                if (pbnt.thumbnail != null) {
                    iv.setImageBitmap(pbnt.thumbnail);
                } else {
                    if (pbnt.ready) {
                        iv.setImageBitmap(mFolderIcon);
                    } else {
                        iv.setImageBitmap(mFileIcon);
                        if (justQueue) {
                            mbWaitingForThumbnail = true;
                        } else {
                            final OperationData pod = new OperationData();
                            pod.putParam("filename", pbnt.message);
                            pod.setCount0(mFolderIdxInProgress);
                            pod.setType(1);
                            mFileOpQueue.offer(pod);
                        }
                    }
                }
            }
        }

		TextView tv = (TextView) v.findViewById(R.id.itemname);
		if (tv != null) {
		    final String res[] = pbnt.label.split("/");
			final String unelided = res[res.length - 1];
			final float textSize = tv.getTextSize();

			tv.setText(ViewUtils.ellipsizeEnd(SyncActivity.this, unelided, textSize, screenw - mThumbSizeFinal, tv.getPaddingLeft(), tv.getPaddingRight()));
		}

		/** Show the item size */
		tv = (TextView) v.findViewById(R.id.itemsize);
		if (tv != null) {
            // Same 1024-byte rule as the folder buttons.
            if(pbnt.bytesDone <= 1024) {
                tv.setText(getString(R.string.syncresults_bytesxferred, pbnt.bytesDone));
            } else {
                tv.setText(Formatter.formatFileSize(context, pbnt.bytesDone ));
            }
		}

		ProgressBar pb = (ProgressBar) v.findViewById(R.id.itemprogressbar);
		if (pb != null) {
			pb.setMax(100);
			pb.setProgress(0);
		}

		TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		layout.setMargins(1, 2, 1, 2);
		layout.gravity = Gravity.CENTER;
		v.setLayoutParams(layout);

		/**
		 * Tag the view with the item path so it can be found later.
		 */
		v.setTag(pbnt.label);

		return v;
	}

	View createExtraItemsView(int extraFilesCount, int screenw) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.sync_item_progressbar, null);

		ImageView iv = (ImageView) v.findViewById(R.id.itemthumbnail);
		if (iv != null) {
			// Created on first use only; onDestroy releases it.
			if (mPlusIcon == null) {
				Bitmap imgTmp = BitmapFactory.decodeResource(getResources(), R.drawable.file_normal1_plus);
				mPlusIcon = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize48, DeviceUtils.iconSize48, true);
				if (mPlusIcon != imgTmp) imgTmp.recycle();
			}
			iv.setImageBitmap(mPlusIcon);
		}

		TextView tv = (TextView) v.findViewById(R.id.itemname);
		if (tv != null) {
			tv.setText(getString(R.string.sync_extra_items_tally, extraFilesCount));
		}

		tv = (TextView) v.findViewById(R.id.itemsize);
		if (tv != null) {
			tv.setText(getString(R.string.nada));
		}

		ProgressBar pb = (ProgressBar) v.findViewById(R.id.itemprogressbar);
		if (pb != null) {
			pb.setMax(100);
			pb.setProgress(0);
		}

		TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		layout.setMargins(1, 2, 1, 2);
		layout.gravity = Gravity.CENTER;
		v.setLayoutParams(layout);

		return v;
	}

	/**
	 * Create and return a hidden, disabled arrow button.
	 *
	 * @return
	 */
	final View createHiddenArrowButton() {
		TableRow.LayoutParams imagelayout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		imagelayout.gravity = Gravity.CENTER;
		imagelayout.setMargins(1, 0, 1, 0);
		ImageButton im = new ImageButton(this);
		im.setLayoutParams(imagelayout);
		loadArrowIcon(0, im);
		im.setBackgroundResource(R.drawable.btnstatic_arrow_table_custom);
		im.setTag(Integer.valueOf(0));
		im.setEnabled(false);
		// INVISIBLE rather than GONE, so the button still takes its column width and keeps the
		// rows aligned.
		im.setVisibility(View.INVISIBLE);
		return im;
	}

	/**
	 * Inflate a progress bar item and hide it from user view.
	 *
	 * @return
	 */
	final View createHiddenRow() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.sync_item_progressbar, null);
		// INVISIBLE keeps the row's layout space.
		v.setVisibility(View.INVISIBLE);
		return v;
	}

	private void loadArrowIcon(int dir, ImageButton im) {
		// dir indexes a three-element array, so it must be 0, 1 or 2. Each direction is decoded
		// once and shared by all arrow buttons, using the 24 size on small screens and the 36 size
		// otherwise.
		if (mArrowIcons[dir] == null) {
			Bitmap imgTmp = BitmapFactory.decodeResource(getResources(), DeviceUtils.syncArrowIcons[dir]);
			if (mbSmallScreenDevice) {
				mArrowIcons[dir] = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize24, DeviceUtils.iconSize24, true);
			} else {
				mArrowIcons[dir] = Bitmap.createScaledBitmap(imgTmp, DeviceUtils.iconSize36, DeviceUtils.iconSize36, true);
			}
		}
		im.setImageBitmap(mArrowIcons[dir]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mbHandlingConflicts = false;
		if(data!=null) {
			String[] resStrArr = data.getStringArrayExtra("CONFLICTRES");
			if(resStrArr!=null) {
				/**
				 * Each entry is "category:entry;entry;..." and each entry has
				 * four comma separated fields.
				 */
				for(int i=0; i<resStrArr.length; i++) {
					// Each entry has the form "category:a,b,c,d;a,b,c,d". For "k:3,4,x,1;5,6,x,0"
					// this calls resolveConflict("k", 3, 4, true) and then resolveConflict("k", 5,
					// 6, false); the third field is never read. Entries that do not split into
					// exactly two parts on ':' are skipped silently. So are elements without
					// exactly four fields. A non-numeric first or second field throws
					// NumberFormatException.
					String[] idAndEntries = resStrArr[i].split(":");
					if(idAndEntries.length==2) {
						String[] entries = idAndEntries[1].split(";");
						for(int j=0; j<entries.length; j++) {
							String[] fields = entries[j].split(",");
							if(fields.length==4) {
								boolean useForAll = "1".equals(fields[3]) ? true : false;
								LanteniaSyncApplication.syncEngine.resolveConflict(idAndEntries[0], Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), useForAll);
							}
						}
					}
				}
			}
		}

		mHandler.post(showSummaryTask);
        // With copy or delete work left, the counts are shown and the user must start the sync.
        // With none, the sync is started at once. The second count is the number of unchanged
        // items: left 10 + right 8 − (copy 5 + delete 2) = 11.
        if(mDisplayItemsList!=null && mDisplayItemsList.fileCount + mDisplayItemsList.folderCount >0){
            mInstructionsLine1String.set(getResources().getString(R.string.sync_waiting_to_start_sync_nitems1));
            mInstructionsLine2String.set(getResources().getString(R.string.sync_waiting_to_start_sync_nitems4,
                    mDisplayItemsList.transferCount, mDisplayItemsList.localChangeCount + mDisplayItemsList.remoteChangeCount-(mDisplayItemsList.transferCount + mDisplayItemsList.deleteCount),mDisplayItemsList.deleteCount,mDisplayItemsList.folderCount));
            mHandler.post(enableButtonsTask);
            if(!mbSmallScreenDevice) {
                mHandler.post(updateStatusTask);
            }
        }else{
            mInstructionsLine1String.set(getResources().getString(R.string.sync_starting_0_items));
            mInstructionsLine2String.set(getResources().getString(R.string.nada));
            mHandler.post(enableButtonsTask);
            new Thread(startSyncTask).start();
        }
    }

    @Override
    public void onOperationComplete(OperationData pbnt) {
        switch(pbnt.getType()) {
            // A cancel takes precedence: a disconnect report never overwrites 614.
            case 1001: {
                if(mSYNCRESULT_CODE!=614)
                    mSYNCRESULT_CODE = 615;
                mHandler.post(disconnectTask);
            } break;
            case 1005: {
                /**
                 * A file has been handled. Tagged and untagged files are kept
                 * in separate lists.
                 */
                if(mSyncStartTime.get()!=0){
                    boolean bHasCollision = pbnt.getFlag();
                    int opToDo = pbnt.getCount2();
                    c_szTransferFileName = pbnt.getParam("filename");

                    // The tagged flag decides which list is searched, which byte total is charged
                    // and what is stored in mDeferredFileOpMap.
                    boolean isTaggedFile = DeviceUtils.needsLongPathPrefix(c_szTransferFileName, opToDo);
                    long st = pbnt.getSize();

                    // The size is added to the overall total before the lookup, so files missing
                    // from both item lists still count toward the bytes shown in the results
                    // dialog.
                    mNumBytesTransferred.addAndGet(st);
                    if(!isTaggedFile) {
                        SyncOptions tbnt = mDisplayItemsList.localChanges.get(c_szTransferFileName);
                        if(tbnt!=null) {
                            tbnt.itemCount += st;
                            tbnt.paused = false;
                            tbnt.completed = true;
                            // Only a status that is still Success is replaced. An earlier error,
                            // or a Cancelled status set by cancelSyncOperation, is kept.
                            if(tbnt.status==UltrasyncLibStatus.Success.value()) {
                                tbnt.status = pbnt.getCount1();
                            }
                        } else if(mHiddenItemsRowIndex!=-1){
                            mHiddenLocalBytesDone += st;
                            if(mDisplayItemsList.hiddenPutBytes==0) {
                                mHiddenLocalItemsDone++;
                            }
                        }
                    } else {
                        SyncOptions tbnt = mDisplayItemsList.remoteChanges.get(c_szTransferFileName);
                        if(tbnt!=null) {
                            tbnt.itemCount += st;
                            tbnt.paused = false;
                            tbnt.completed = true;
                            if(tbnt.status==UltrasyncLibStatus.Success.value()) {
                                tbnt.status = pbnt.getCount1();
                            }
                        } else if(mHiddenItemsRowIndex!=-1){
                            mHiddenRemoteBytesDone += st;
                            if(mDisplayItemsList.hiddenGetBytes==0) {
                                mHiddenRemoteItemsDone++;
                            }
                        }
                    }
                    // Every reported name is recorded with its tagged flag so the deferred view
                    // update looks in the right list. Access is guarded by the map's own monitor,
                    // as in cancelSyncOperation.
                    synchronized (mDeferredFileOpMap) {
                        mDeferredFileOpMap.put(c_szTransferFileName, isTaggedFile);
                    }
                    // Codes 11 and 19 only separate success from error. Codes 15 and 17 also split
                    // successes by the collision flag. Any other code changes no total.
                    switch(opToDo) {
                        case 11: {
                            if(pbnt.getCount1() == UltrasyncLibStatus.Success.value()) {
                                mTotalItemsReceived.addAndGet(1);
                            } else {
                                mTotalErrorCount.addAndGet(1);
                            }
                        } break;
                        case 15: {
                            if(pbnt.getCount1() == UltrasyncLibStatus.Success.value()) {
                                mTotalItemsRenamed.addAndGet(1);
                                if(!bHasCollision) {
                                    mTotalItemsWithSuccessNoCollision.addAndGet(1);
                                } else {
                                    mTotalItemsWithCollision.addAndGet(1);
                                }
                            } else {
                                mTotalErrorCount.addAndGet(1);
                            }
                        } break;
                        case 17: {
                            if(pbnt.getCount1() == UltrasyncLibStatus.Success.value()) {
                                mTotalItemsDeleted.addAndGet(1);
                                if(!bHasCollision) {
                                    mTotalItemsWithSuccessNoCollision.addAndGet(1);
                                } else {
                                    mTotalItemsWithCollision.addAndGet(1);
                                }
                            } else {
                                mTotalErrorCount.addAndGet(1);
                            }
                        } break;
                        case 19: {
                            if(pbnt.getCount1() == UltrasyncLibStatus.Success.value()) {
                                mTotalItemsSent.addAndGet(1);
                            } else {
                                mTotalErrorCount.addAndGet(1);
                            }
                        } break;
                        default:
                            break;
                    }
                }
            } break;
            default:
                break;
        }
        /**
         * Request a garbage collection every ten callbacks.
         */
        if(++mCallbackCount >= 10) {
            System.gc();
            Runtime.getRuntime().gc();
            mCallbackCount = 0;
        }
    }

    /**
	 * Shows the results dialog for a sync without items, or a canceled one.
	 */
	public void showResultsNoItemsDialog(){
		// Shown at most once, because later calls see mResultDialog already set. showConfirmDialog
		// sets the same field.
		if (mResultDialog == null) {

			/* Allow the screen to turn off again. */
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mbScreenLockReleased.set(false);

			// Hide the toast
			cancelToast();

			Intent intent = new Intent(this, LocalFSSummaryService.class);
			intent.putExtra("SMALLDEVICE", mbPhoneDevice);
			this.startService(intent);

			mHandler.post(showSummaryTask);
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layoutInflate = inflater.inflate(R.layout.syncresults_noitems_dialog, (ViewGroup) findViewById(R.id.linearLayout0));
			mDialogView = layoutInflate;
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setView(layoutInflate);
			TextView title = (TextView) layoutInflate.findViewById(R.id.title);
			// Only 614 gets the canceled title; every other code shows the no-items title.
			if(this.mSYNCRESULT_CODE==614) {
				title.setText(getString(R.string.syncresults_canceled_title));
			} else {
				title.setText(getString(R.string.syncresults_noitems));
			}
			Button btnYes = (Button) layoutInflate.findViewById(R.id.btn_done);
			btnYes.setOnClickListener(new DevicesLaunchListener(this));
			mResultDialog = dialogBuilder.create();
			mResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mResultDialog.setCancelable(false);
			mResultDialog.show();
		}
	}

	/**
	 * Shows the results dialog with the totals of the sync operation.
	 */
	final void showResultsDialog() {
		if (mResultDialog == null) {
			/* Allow the screen to turn off again. */
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mbScreenLockReleased.set(false);

			// Hide the toast
			cancelToast();

			Intent intent = new Intent(this, LocalFSSummaryService.class);
			intent.putExtra("SMALLDEVICE", mbPhoneDevice);
			this.startService(intent);

			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layoutInflate = inflater.inflate(R.layout.syncresults_dialog, (ViewGroup) findViewById(R.id.linearLayout0));
			mDialogView = layoutInflate;
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setView(layoutInflate);
			String titleText;
			// Codes other than 613, 614 and 615, such as 612 while still started, leave the title
			// empty.
			switch(mSYNCRESULT_CODE) {
			case 613:
				titleText = getString(R.string.syncresults_title);
				break;
			case 614:
				titleText = getString(R.string.syncresults_canceled_title);
				break;
			case 615:
				titleText = getString(R.string.syncresults_disconnected_title);
				break;
			default:
				titleText = "";
				break;
			}
			((TextView) layoutInflate.findViewById(R.id.title)).setText(titleText);

			((TextView) layoutInflate.findViewById(R.id.textView_itemsSent_data)).setText(Integer.toString(mTotalItemsSent.get()));
			((TextView) layoutInflate.findViewById(R.id.textView_itemsReceived_data)).setText(Integer.toString(mTotalItemsReceived.get()));
			((TextView) layoutInflate.findViewById(R.id.textView_itemsRenamed_data)).setText(Integer.toString(mTotalItemsRenamed.get()));
			((TextView) layoutInflate.findViewById(R.id.textView_itemsDeleted_data)).setText(Integer.toString(mTotalItemsDeleted.get()));
			((TextView) layoutInflate.findViewById(R.id.textView_foldersAddressed_data)).setText(Integer.toString(mFoldersAddressed.get()));

			TextView tv = ((TextView) layoutInflate.findViewById(R.id.textView_bytesXfered_data));
			// Same 1024-byte rule as the item views.
			if(mNumBytesTransferred.get() <= 1024) {
				tv.setText(getString(R.string.syncresults_bytesxferred,mNumBytesTransferred.get()));
			} else {
				tv.setText(Formatter.formatFileSize(context, mNumBytesTransferred.get() ));
			}
			((TextView) layoutInflate.findViewById(R.id.textView_xferTime_data)).setText(formatElapsedTime());
			((TextView) layoutInflate.findViewById(R.id.textView_errors_data)).setText(Integer.toString(mResultItemsList.errorCount));

			Button btnYes = (Button) layoutInflate.findViewById(R.id.btn_done);
			btnYes.setOnClickListener(new DevicesRedirectListener(this));
			mResultDialog = dialogBuilder.create();
			mResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mResultDialog.setCancelable(false);
			mResultDialog.show();
		}
	}

	/**
	 * Shows a yes/no confirmation dialog with the given question.
	 *
	 * @param msg
	 */
	protected void showConfirmDialog(String msg, int buttonType) {

		// Hide the toast
		cancelToast();

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutInflate = inflater.inflate(R.layout.yesnoquestion_dialog, (ViewGroup) findViewById(R.id.linearLayout1));
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(layoutInflate);
		mDialogView = layoutInflate;
		EditText title = (EditText) mDialogView.findViewById(R.id.title);
		title.setText(R.string.areusure_title);
		ImageView icon = (ImageView) mDialogView.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.ic_dialog_alert);
		TextView text = (TextView) mDialogView.findViewById(R.id.YesNoQuestion);
		text.setText(msg.toCharArray(), 0, msg.length());

		Button btnYes = (Button) mDialogView.findViewById(R.id.btn_yes);
		btnYes.setOnClickListener(new ResetAndRetryClickListener(this));
		Button btnNo = (Button) mDialogView.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new ShowDialogClickListener(this));

		// The confirmation is stored in mResultDialog, the field both results dialogs test before
		// showing and the one onResume re-shows.
		mResultDialog = dialogBuilder.create();
		mResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lparams = new WindowManager.LayoutParams();
		lparams.copyFrom(mResultDialog.getWindow().getAttributes());
		lparams.width = WindowManager.LayoutParams.FILL_PARENT;
		lparams.height = WindowManager.LayoutParams.FILL_PARENT;
		// The FILL_PARENT size is set on a copy of the window attributes and applied only after
		// show().
		mResultDialog.show();
		mResultDialog.setCancelable(false);
		mResultDialog.getWindow().setAttributes(lparams);
	}

	/**
	 * Stops the operation queues and waits until shutdown is complete.
	 */
	final void waitForWorkers() {
		abortFileOps();
		requestFinish();
		// Blocks the calling thread, polling every 200 ms, until mShutdownComplete is set.
		// abortFileOps sets it directly when no file operation thread was started, as on
		// small-screen devices. Otherwise it depends on the queue threads setting it, and this
		// loop does not end until they do.
		while (mShutdownComplete.get() != true) {
			SystemClock.sleep(200);
		}
	}

	/**
	 * Format the elapsed time to show for display in the results dialog.
	 * Partitions the time into seconds, minutes, or hours.
	 * @return the elapsed time for the sync or as much as was executed.
	 */
	private String formatElapsedTime() {
	   String elapsedTime;
	   // Below one minute the value is shown in seconds, below one hour in minutes, otherwise in
	   // hours. The divisions are on floats, so 90 000 ms gives "1.5" followed by the minutes
	   // string.
	   if (mTotalTransferTimeInMilliseconds < (1000L * 60L)) {
		   elapsedTime = Float.toString((mTotalTransferTimeInMilliseconds / 1000f)) + getString(R.string.syncresults_seconds);
	   } else if (mTotalTransferTimeInMilliseconds < (1000L * 60L * 60L)){
		   elapsedTime = Float.toString((mTotalTransferTimeInMilliseconds / (1000f * 60f))) + getString(R.string.syncresults_minutes);
	   } else {
		   elapsedTime = Float.toString((mTotalTransferTimeInMilliseconds / (1000f * 60f * 60f))) + getString(R.string.syncresults_hours);
	   }
	return elapsedTime;
	}

	/**
	 * Tells the sync thread to stop.
	 */
	public void signalStop() {
		// The flag is set before the empty entry is offered, so a reader waiting on the command
		// queue sees it when it wakes.
		stopIssued = true;
		mCommandQueue.offer("");
	}

	/**
	 * Starts the sync thread once.
	 */
	public void startSyncThread() {
		if (mSyncThreadThread == null) {
			// stopIssued is static and left true by onDestroy and signalStop, so it is cleared
			// before a new sync thread starts.
			stopIssued = false;
			mSyncThreadThread = new Thread(mSyncThread);
			mSyncThreadThread.start();
		}
	}

	public void startFileOpQueueThread() {
		if (mFileOpQueueThread == null) {
			// Leftover requests from a previous run are dropped. The engine's file operations are
			// started before the thread that feeds them.
			mFileOpQueue.clear();
            LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
			mbCancelFileOps.set(false);
			mFileOpQueueThread = new Thread(mFileOpQueueTask);
			mFileOpQueueThread.start();
		}
	}

	public void startItemOpQueueThread() {
		if (mItemOpQueueThread == null) {
			mItemOpQueue.clear();
			mSyncCancelled.set(false);
			mItemOpQueueThread = new Thread(mItemOpQueueTask);
			mItemOpQueueThread.start();
		}
	}

	/**
	 * Posts the finish request to the item operation queue.
	 */
	public void requestFinish() {
		// Pending items are dropped first so the type 3 finish marker is the next item the queue
		// thread takes.
		mItemOpQueue.clear();
		mSyncCancelled.set(true);
		OperationData pbnt = new OperationData();
		pbnt.setType(3);
		mItemOpQueue.offer(pbnt);
	}

	/**
	 * Stops the file operation queue, aborting an active file operation.
	 */
	public void abortFileOps() {
		if (mFileOpQueueThread != null) {
            // Queued requests are dropped and the cancel flag is set before the finish marker is
            // posted. The engine abort is called only while an operation is flagged as active.
            mFileOpQueue.clear();
            mbCancelFileOps.set(true);
            if(mbOperationIsActiveWaitForCompletion.get()) {
                LanteniaSyncApplication.syncEngine.setCurrentFileCancel();
            }
            OperationData pbnt = new OperationData();
            pbnt.setType(3);
            mFileOpQueue.offer(pbnt);
		} else {
			// With no file operation thread there is nothing to wait for, so waitForWorkers
			// returns on its first check.
			mShutdownComplete.set(true);
		}
	}
}
