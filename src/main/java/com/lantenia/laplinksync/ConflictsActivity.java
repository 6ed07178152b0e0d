/*
 * Shows a sync's file conflicts as a three-column table (one side's name, size and date; a button
 * cycling a resolution state; the other side's) and returns the user's choices to the calling
 * activity. buildTable adds four fixed rows (two headers, a row whose button sets one choice for
 * all, a row of device names), then one row per conflicting item grouped by folder key, recording
 * where each folder's rows start. Row buttons carry "type;state" tags, and nextState limits which
 * of the four states a type may take. On larger screens two threads are fed through shared static
 * queues and are stopped by a type 3 operation. Choosing next encodes the choices with
 * collectResults, updates transfer counts with applyConflictChoices, and finishes with RESULT_OK.
 */
package com.lantenia.laplinksync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.view.Display;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConflictsActivity extends SyncBaseActivity implements OperationListener {
	TableLayout conflictTable;
	View.OnClickListener itemClickListener;
	View.OnClickListener actionClickListener;

	int primaryState = DeviceUtils.iconSize128;
	TextView generalInstructions = null;
	protected boolean isLoaded = false;
	private Bitmap[] stateIcons = new Bitmap[4];	// one icon per resolution state
	private Bitmap thumbnail = null;
	int thumbnailSize = DeviceUtils.iconSize48;
	private Handler handler = new Handler();
    /**
     * When true, collectResults reports the action row's single choice for each folder instead of
     * reading every row's button.
     */
    AtomicBoolean isDefault = new AtomicBoolean(true);
	/**
	 * Set by buildTable when every conflict counted in conflictCount falls in one of the three
	 * per-type counts; chooseState then derives the action row's state from that type.
	 */
	boolean allSame = false;
	/**
	 * State last returned by chooseState; addConflictRow passes it to nextState as each new row's
	 * starting state.
	 */
	private int lastState = 0;
	private String deviceName;

    // Thread and image loading members
	protected static AtomicBoolean workerExited = new AtomicBoolean(false);

	AtomicBoolean uiStopped = new AtomicBoolean(false);
	AtomicBoolean workerStopped = new AtomicBoolean(false);
	AtomicBoolean syncRunning = new AtomicBoolean(false);
	OperationData lastOperation = null;
    /**
     * Static, so these queues and the pool are shared by every instance of this activity; the
     * start methods clear a queue before starting its thread.
     */
    static ExecutorService executor = Executors.newFixedThreadPool(2);
    static LinkedBlockingQueue<OperationData> uiOperations = new LinkedBlockingQueue<OperationData>();
    static LinkedBlockingQueue<OperationData> workerOperations = new LinkedBlockingQueue<OperationData>();

    // Threads and barriers
    Thread uiThread = null;
    Thread workerThread = null;
    final CyclicBarrier uiBarrier = new CyclicBarrier(2);
    final CyclicBarrier workerBarrier = new CyclicBarrier(2);

    // Dialogs
    AlertDialog confirmDialog = null;

	/**
	 * workerTask runs on workerThread and uiTask on uiThread, each created by its start method.
	 */
	Runnable workerTask = new OperationWorker(this);
	Runnable uiTask = new PendingOperationWorker(this);
	final Runnable updateTask = new ItemThumbnailLoader(this);
	final Runnable rebuildTask = new ThumbnailsLoader(this);
	
	/**
	 * Posted to the main-thread handler when the sync engine reports an operation of type 1001.
	 */
	final Runnable refreshTask = new FinishRunnable(this);

    private Context context;
	/**
	 * A third of the display width times mScale; createItemView uses it to size the ellipsized
	 * file name.
	 */
	private int columnWidth;
	/**
	 * Key set of mDisplayItemsList.conflicts; buildTable and collectResults both walk it, so
	 * folder order in the table matches the order of the returned strings.
	 */
	private Set conflictKeys;
	/**
	 * Table row index where each folder's rows begin, with one extra slot holding -1 after the
	 * last folder.
	 */
	private int[] sectionStartRows;
	/**
	 * Type (item.height) of the last item in each folder, with 3 in the extra final slot;
	 * chooseState reads slot 0.
	 */
	private int[] sectionLastStates;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conflicts);

        context = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		// Load constants
		Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.file_normal1);
		// createScaledBitmap may hand back the source itself when no scaling is needed, so the
		// decoded bitmap is recycled only if a new one was made.
		thumbnail = Bitmap.createScaledBitmap(temp, thumbnailSize, thumbnailSize, true);
		if (thumbnail != temp) temp.recycle();
		// Must run before buildTable, because setButtonState and setNamedButtonState read
		// stateIcons.
		loadIcons();

        deviceName = getIntent().getStringExtra("DEVICENAME");

        if (mbSmallScreenDevice) {
            primaryState = DeviceUtils.iconSize48; 
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.conflicts_title_small) + "</font>"));
        }
        else {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.conflicts_title) + "</font>"));
        }

		getSupportActionBar().setIcon(R.drawable.storelogo);

		actionClickListener = new ApplyAllListener(this);
		itemClickListener = new ArrowResetListener(this);
		generalInstructions = (TextView) findViewById(R.id.general_instr);
		conflictTable = (TableLayout) findViewById(R.id.individualtablelayout);
		
		// The threads are started before buildTable since both start methods clear their queue;
		// starting them afterwards would discard the requests buildTable and addConflictRow queue.
		if (!mbSmallScreenDevice) {
            startUiThread();
            startWorkerThread();
		}

        WindowManager wm = getWindowManager();
        // Display.getSize needs API 13; older devices fall back to the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            // Integer division happens before scaling: a width of 1080 gives 360, then 360 *
            // mScale.
            columnWidth = (int) (size.x / 3 * mScale);
        }
        else {
            Display localDisplay = wm.getDefaultDisplay();
            columnWidth = (int) (localDisplay.getWidth() / 3 * mScale);
        }

        // Needs columnWidth and the state icons set above.
        buildTable();
    }

    /**
     * Returns one string per folder, "key:" followed by "errorCode,state,0,flag;" entries; flag is
     * 1 for a folder-wide choice and 0 for a per-row one. With abort every folder gets state 3.
     */
    String[] collectResults(boolean abort) {
		String[] ret = new String[mDisplayItemsList.conflicts.size()];
		StringBuilder[] details = new StringBuilder[mDisplayItemsList.conflicts.size()];
		TableRow gh;
		ImageButton ab;
		String[] names;
		int a, b, c;
		
		for (a = 0; a < details.length; a++) {
			details[a] = new StringBuilder(1024);
		}
		
		if (abort || isDefault.get()) {
		    // One resolution per folder: the one chosen on the action row, or skip when aborting
			gh = (TableRow) conflictTable.getChildAt(1);
			ab = (ImageButton) gh.getChildAt(1);
			b = ((Integer) ab.getTag()).intValue();
			if (abort) {
				b = 3;
			}

            // sectionStartRows has one slot per folder plus the sentinel, so this visits each
            // folder once and reads the tag of its first row. Example: folder key "F" whose first
            // row has errorCode 7 and action state 2 gives "7,2,0,1;".
            for (a = 0; a < sectionStartRows.length - 1; a++) {
                gh = (TableRow) conflictTable.getChildAt(sectionStartRows[a]);
                names = ((String) gh.getTag()).split(";");
                details[a].append(names[1]).append(",").append(b).append(",0,1;");
            }
        }
		else {
            // Loop through detail lines of table and collect conflicting file resolution
            String[] buttonTagParts;
            for (a = 0, c = 1, b = 0; a < conflictTable.getChildCount() - 4; a++) {	// 4 = 2 section headers, 1 action line, 1 folder line
                gh = (TableRow) conflictTable.getChildAt(a + 4);
                names = ((String) gh.getTag()).split(";");
                // When the row reaches the start of the next folder, b moves to that folder's
                // builder; the -1 sentinel never equals a row index of 4 or more, so c stops at
                // the last folder.
                if (a + 4 == sectionStartRows[c]) {
                    b++;
                    c++;
                }
                ab = (ImageButton) gh.getChildAt(1);
                // Conflict row tags are "type;state"; only the state after the semicolon is
                // reported.
                buttonTagParts = ((String) ab.getTag()).split(";");
                int opt = Integer.parseInt(buttonTagParts[1]);
                details[b].append(names[1]).append(",").append(opt).append(",0,0;");
            }
		}
		
		// ret is filled in key-set order, so details[a] must have been built for the a-th key in
		// that same order. Example: key "F" with rows 7 and 9 in states 1 and 3 gives
		// "F:7,1,0,0;9,3,0,0;".
		Iterator gt = conflictKeys.iterator();
		for (a = 0; gt.hasNext(); a += 1) {
			ret[a] = (String)gt.next() + ":" + details[a].toString();
		}
		
		return ret;
	}
	
	/**
	 * Reads each conflict row's button state and updates mDisplayItemsList counts, byte totals and
	 * change lists as if the chosen copies will be transferred; folders with a null list are
	 * passed over.
	 */
	private void applyConflictChoices() {
		ImageButton ab;
		SyncOptions itw;
		TableRow row;
		int opt;
		ArrayList al;
		String[] ty;
		
		if (mDisplayItemsList.conflicts == null) {
			return;
		}
		
		conflictKeys = mDisplayItemsList.conflicts.keySet();
		Iterator keys = conflictKeys.iterator();
		while (keys.hasNext()) {
            String key = (String) keys.next();
			al = (ArrayList) mDisplayItemsList.conflicts.get(key);
			if (al == null) {
			    continue;
            }
            Iterator items = al.iterator();
            while (items.hasNext()) {
                itw = (SyncOptions) items.next();
                // item.width holds the table row index stored by buildTable, so each item finds
                // its own button.
                row = (TableRow) conflictTable.getChildAt(itw.width);
                ab = (ImageButton) row.getChildAt(1);
                ty = ((String) ab.getTag()).split(";");
                opt = Integer.parseInt(ty[1]);

                // 0 keeps the newer file, 1 and 2 pick a side, anything else skips
                switch (opt) {
                    // State 1 sets progress 2 and counts a local change sized by endTime.
                    case 1:
                        itw.progress = 2;
                        mDisplayItemsList.transferCount++;
                        mDisplayItemsList.fileCount++;
                        mDisplayItemsList.localChangeCount++;
                        mDisplayItemsList.totalBytes += itw.endTime;
                        // Change lists are capped at maxListSize; items past the cap are not
                        // listed but their bytes still go into the hidden total.
                        if (mDisplayItemsList.maxListSize > mDisplayItemsList.localChanges.size()) {
                            mDisplayItemsList.localChanges.put(itw.label, itw);
                        } else {
                            mDisplayItemsList.hiddenPutBytes += itw.endTime;
                        }
                        break;
                    // State 2 sets progress 1 and counts a remote change sized by bytesDone.
                    case 2:
                        itw.progress = 1;
                        mDisplayItemsList.transferCount++;
                        mDisplayItemsList.fileCount++;
                        mDisplayItemsList.remoteChangeCount++;
                        mDisplayItemsList.totalBytes += itw.bytesDone;
                        if (mDisplayItemsList.maxListSize > mDisplayItemsList.remoteChanges.size()) {
                            mDisplayItemsList.remoteChanges.put(itw.label, itw);
                        } else {
                            mDisplayItemsList.hiddenGetBytes += itw.bytesDone;
                        }
                        break;
                    case 0:
                        // State 0 compares bytesTotal and startTime, the two dates createItemView
                        // shows. Example: bytesTotal 1000 and startTime 2000 take the state 2
                        // path; 2000 and 1000 take the state 1 path.
                        if (itw.bytesTotal < itw.startTime) {
                            itw.progress = 1;
                            mDisplayItemsList.transferCount++;
                            mDisplayItemsList.fileCount++;
                            mDisplayItemsList.remoteChangeCount++;
                            mDisplayItemsList.totalBytes += itw.bytesDone;
                            if (mDisplayItemsList.maxListSize > mDisplayItemsList.remoteChanges.size()) {
                                mDisplayItemsList.remoteChanges.put(itw.label, itw);
                            } else {
                                mDisplayItemsList.hiddenGetBytes += itw.bytesDone;
                            }
                        } else if (itw.startTime < itw.bytesTotal) {
                            itw.progress = 2;
                            mDisplayItemsList.transferCount++;
                            mDisplayItemsList.fileCount++;
                            mDisplayItemsList.localChangeCount++;
                            mDisplayItemsList.totalBytes += itw.endTime;
                            if (mDisplayItemsList.maxListSize > mDisplayItemsList.localChanges.size()) {
                                mDisplayItemsList.localChanges.put(itw.label, itw);
                            } else {
                                mDisplayItemsList.hiddenPutBytes += itw.endTime;
                            }
                        } else {
                            // Equal dates leave no newer copy, so the item is counted as skipped.
                            mDisplayItemsList.skippedCount++;
                        }
                        break;
                    default:
                        mDisplayItemsList.skippedCount++;
                        break;
                }
            }
        }
	}
	
	/**
	 * Builds the whole table into conflictTable; row indices assigned here are what collectResults
	 * and applyConflictChoices later depend on.
	 */
	private void buildTable() {
		ArrayList a;
		SyncOptions item;
		String key;
		int row, state = 0;

		// Determine if all conflicts are of the same type
		if (mDisplayItemsList.conflictCount == mDisplayItemsList.fileSmallerConflicts
				|| mDisplayItemsList.conflictCount == mDisplayItemsList.dateOlderConflicts
				|| mDisplayItemsList.conflictCount == mDisplayItemsList.contentsDifferConflicts) {
			allSame = true;
		}
		
		// These four rows are added even when there are no conflicts, so rows 0 to 3 are always
		// the fixed rows and conflict rows start at index 4.
		addSectionHeader(R.string.conflicts_toptable_instructions);
		addActionRow();
        addSectionHeader(R.string.conflicts_bottomtable_instructions);
		addFolderRow();
		
		if (mDisplayItemsList.conflicts == null) {
			return;
		}

		conflictKeys = mDisplayItemsList.conflicts.keySet();
        // One extra slot in each array for the sentinel written after the loop.
        sectionStartRows = new int[conflictKeys.size() + 1];
        sectionLastStates = new int[conflictKeys.size() + 1];
        row = 4;
        int section = 0;
        Iterator gt = conflictKeys.iterator();
        while (gt.hasNext()) {
            key = (String) gt.next();
            sectionStartRows[section] = row;
            a = (ArrayList) mDisplayItemsList.conflicts.get(key);
            // A folder with a null list still gets a start row, equal to the next folder's, and
            // its last-state slot keeps its default 0.
            if (a == null) {
                section += 1;
                continue;
            }
            Iterator gp = a.iterator();
            while (gp.hasNext()) {
                item = (SyncOptions) gp.next();
                state = item.height;
                // The row index is kept in item.width and the row tag becomes "key;errorCode",
                // which collectResults splits.
                item.width = row;
                addConflictRow(key + ";" + item.errorCode, item, row);
                row++;
            }
            // state holds the type of the folder's last item, since it is overwritten for each
            // item.
            sectionLastStates[section] = state;
            section += 1;
        }
        // Sentinels after the last folder
        sectionLastStates[section] = 3;
        // -1 marks the end, so the row comparison in collectResults can never match past the last
        // folder.
        sectionStartRows[section] = -1;

        // One type 1 operation tells the UI thread the table is complete.
        OperationData uo = new OperationData();
        uo.setType(1);
        uiOperations.offer(uo);
	}

	@Override
    public void onBackPressed() {
        // Confirm dialog asking to abort
        showConfirmBackDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Keeps the menu in the base class field before inflating the conflict menu into it.
        mMenu = menu;
        getSupportMenuInflater().inflate(R.menu.conflicts_barbutton_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
		super.onResume();
        // Registers for onOperationComplete callbacks; onDestroy removes the listener again.
        LanteniaSyncApplication.syncEngine.addListener((OperationListener) this);
    }    
    
    @Override
    protected void onDestroy() {
        // The threads are told to stop before the bitmaps they belong with are recycled.
        LanteniaSyncApplication.syncEngine.removeListener(this);
        stopWorkerThread();
        stopUiThread();
        if (stateIcons != null) {
            for (int i = 0; i < stateIcons.length; i++) {
                if (stateIcons[i] == null || stateIcons[i].isRecycled()) {
                    continue;
                }
                stateIcons[i].recycle();
                stateIcons[i] = null;
            }
            stateIcons = null;
        }
        if (null != thumbnail && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
        super.onDestroy();
	}

    /**
     * Clearing first means the type 3 stop operation is the next item the UI thread takes.
     */
    public void stopUiThread() {
        uiOperations.clear();
        uiStopped.set(true);
        OperationData operation = new OperationData();
        operation.setType(3);
        uiOperations.offer(operation);
    }

    public void stopWorkerThread() {
        if (workerThread != null) {
            workerOperations.clear();
            workerStopped.set(true);
            // A running sync is asked to cancel its current file so the worker is not held waiting
            // on it.
            if (syncRunning.get()) {
                LanteniaSyncApplication.syncEngine.setCurrentFileCancel();
            }
            OperationData operation = new OperationData();
            operation.setType(3);
            workerOperations.offer(operation);
        }
    }
    
    /**
     * Does nothing if a worker thread already exists; otherwise clears any earlier file cancel and
     * stale requests before starting a new thread.
     */
    public void startWorkerThread() {
	    if (workerThread != null) {
		    return;
	    }

	    LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
	    workerOperations.clear();
	    workerStopped.set(false);
	    workerThread = new Thread(workerTask);
	    workerThread.start();
    }
    
    /**
     * Does nothing if a UI thread already exists; otherwise clears stale requests and resets the
     * stop flag before starting.
     */
    public void startUiThread() {
	    if (uiThread != null) {
		    return;
	    }

	    uiOperations.clear();
	    uiStopped.set(false);
	    uiThread = new Thread(uiTask);
        uiThread.start();
	}
    
    /**
     * Used only for the action row: the tag is an Integer state that indexes stateIcons directly.
     */
    void setButtonState(int state, ImageButton button) {
		button.setTag(Integer.valueOf(state));
		button.setImageBitmap(stateIcons[state]);
	}
	
	/**
	 * Tag "name;state", where name is the item type as text; cycleButtonState and collectResults
	 * parse it back.
	 */
	void setNamedButtonState(String name, int state, ImageButton button) {
		button.setTag(name + ";" + Integer.valueOf(state));
		button.setImageBitmap(stateIcons[state]);
	}
	
	/**
	 * Advances to the next state the type allows. Example: tag "1;1" tries state 2, which type 1
	 * steps over to 3; "1;3" tries 4, which wraps to 0 and steps to 1, so type 1 toggles between 1
	 * and 3.
	 */
	void cycleButtonState(ImageButton button) {
		String[] tagParts = ((String)button.getTag()).split(";");
		int state = nextState(Integer.parseInt(tagParts[0]), Integer.parseInt(tagParts[1]) + 1, false);
		setNamedButtonState(tagParts[0], state, button);
	}

    /**
     * The first cell spans two columns, the name column and the button column, so the remote
     * device name lines up with the third column.
     */
    private void addFolderRow() {
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TextView otv, opv;
        lp.setMargins(0, 0, 0, 0);

        TableRow t = new TableRow(this);
        t.setLayoutParams(lp);
        t.setBackgroundResource(R.drawable.tbl_folder_background);

        TableRow.LayoutParams params = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
        params.gravity = Gravity.CENTER;
        params.setMargins(1, 0, 1, 0);
        params.span = 2;
        otv = new TextView(this);
        otv.setLayoutParams(params);
        otv.setTextColor(getResources().getColor(R.color.lighttext));
        otv.setText(AuthClient.deviceName);
        t.addView(otv);

        params = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
        params.gravity = Gravity.CENTER;
        params.setMargins(1, 0, 1, 0);
        opv = new TextView(this);
        opv.setLayoutParams(params);
        opv.setTextColor(getResources().getColor(R.color.lighttext));
        opv.setText(deviceName);
        t.addView(opv);

        conflictTable.addView(t);
    }

	/**
	 * Row 1 of the table; its side cells are empty item layouts that keep column widths matched to
	 * the conflict rows.
	 */
	private void addActionRow() {
		TableLayout.LayoutParams lp;
		TableRow.LayoutParams params, sideParams;
		TableRow t;
		View chvl, chvr;
		ImageButton chve;
		
		lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		t = new TableRow(this);
		t.setLayoutParams(lp);
		t.setBackgroundResource(R.drawable.tbl_folder_background);		
		
		// First column is label (no listener)
		sideParams = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
		sideParams.setMargins(1, 1, 1, 1);
        chvl = newItemLayout();
        chvl.setLayoutParams(sideParams);
	    t.addView(chvl);
	    
		// Second column is image
		params = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
		params.gravity = Gravity.CENTER;
		params.setMargins(1, 0, 1, 0);
		chve = new ImageButton(this);
		chve.setOnClickListener(actionClickListener);
		chve.setLayoutParams(params);
		// Called before sectionLastStates exists, so chooseState falls back to the per-type
		// conflict counts.
		setButtonState(chooseState(4, true), chve);
		chve.setBackgroundResource(R.drawable.btn_table_custom);
		chve.setOnClickListener(actionClickListener);
		t.addView(chve);
		
		// Third column is right comp (no listener), laid out like the first
		params = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
		params.gravity = Gravity.CENTER;
		params.setMargins(1, 0, 1, 0);
        chvr = newItemLayout();
        chvr.setLayoutParams(sideParams);
		t.addView(chvr);
			
		conflictTable.addView(t);
	}
	
	/**
	 * Spans all three columns; the leading newline plus a two-line limit leaves space above the
	 * instruction text.
	 */
	private void addSectionHeader(int stringResource) {
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TextView tv;
        lp.setMargins(0, 3, 0, 1);

        TableRow t = new TableRow(this);
        t.setLayoutParams(lp);

        TableRow.LayoutParams params = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
        params.gravity = Gravity.CENTER;
        params.setMargins(1, 1, 1, 1);
        params.span = 3;
        tv = new TextView(this);
        tv.setLayoutParams(params);
	    tv.setMaxLines(2);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(getResources().getColor(R.color.lighttext));
        tv.setText("\n" + getString(stringResource));
        t.addView(tv);

        conflictTable.addView(t);
    }

	/**
	 * position is the table row index this row will have; it is sent along with the worker
	 * request.
	 */
	private void addConflictRow(String key, SyncOptions item, int position) {
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams params, sideParams;
		ImageButton chve;
		View vchv;
		lp.setMargins(0, 0, 0, 0);
		TableRow t = new TableRow(this);
		t.setTag(key);
		t.setLayoutParams(lp);
        t.setBackgroundResource(R.drawable.tbl_folder_background);

        sideParams = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
        sideParams.setMargins(1, 1, 1, 1);
        vchv = createItemView(item, false);
        vchv.setLayoutParams(sideParams);
        t.addView(vchv);

		params = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
		params.gravity = Gravity.CENTER;
		params.setMargins(1, 0, 1, 0);
		chve = new ImageButton(this);
		chve.setLayoutParams(params);
		// Starting state is lastState adjusted to one this item's type allows.
		setNamedButtonState(Integer.toString(item.height), nextState(item.height, lastState, false), chve);
		chve.setBackgroundResource(R.drawable.btn_table_custom);

		chve.setOnClickListener(itemClickListener);
		t.addView(chve);

		params = new TableRow.LayoutParams((TableRow.LayoutParams.MATCH_PARENT), (TableRow.LayoutParams.WRAP_CONTENT));
		params.gravity = Gravity.CENTER;
		params.setMargins(1, 0, 1, 0);
		// The right cell shows the other copy (alternate), and its tag, the full path, is what the
		// worker request carries.
		vchv = createItemView(item, true);
		vchv.setLayoutParams(sideParams);
        t.addView(vchv);

		conflictTable.addView(t);

		// Requests are queued only where the worker thread was started in onCreate.
		if (!mbSmallScreenDevice) {
            OperationData uo = new OperationData();
            uo.putParam("filename", (String) vchv.getTag());
            uo.setCount0(position);
            uo.setType(1);
            workerOperations.offer(uo);
		}
	}
	
	/**
	 * Icon index equals resolution state 0 to 3; small screens get 1 px padding, others 10 px.
	 */
	private void loadIcons() {
	    // Load the resolution state icons shown on the row buttons
        Bitmap tmp, icon;
        for (int a = 0; a < 4; a++) {
            tmp = BitmapFactory.decodeResource(getResources(), DeviceUtils.conflictResolutionIcons[a]);
            if (mbSmallScreenDevice) {
                icon = Bitmap.createScaledBitmap(tmp, thumbnailSize, thumbnailSize, true);
                stateIcons[a] = BitmapLoader.addPadding(this, icon, 1, 1);
            } else {
                icon = Bitmap.createScaledBitmap(tmp, thumbnailSize, thumbnailSize, true);
                stateIcons[a] = BitmapLoader.addPadding(this, icon, 10, 10);
            }
        }
    }

    private View newItemLayout() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.conflict_item, null);
    }

	/**
	 * Shows the message, endTime and startTime fields when alternate equals enabled, and the
	 * label, bytesDone and bytesTotal fields otherwise, so the two cells of a row always show
	 * opposite copies.
	 */
	private View createItemView(SyncOptions item, boolean alternate) {
		View newView;
        TextView otv;
        ImageView oiv;
        String name;
        long size;
        long date;

	    if (alternate) {
	        if (item.enabled) {
                name = item.message;
                size = item.endTime;
                date = item.startTime;
            } else {
                name = item.label;
                size = item.bytesDone;
                date = item.bytesTotal;
            }
        }
        else {
            if (item.enabled) {
                name = item.label;
                size = item.bytesDone;
                date = item.bytesTotal;
            } else {
                name = item.message;
                size = item.endTime;
                date = item.startTime;
            }
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newView = inflater.inflate(R.layout.conflict_item, null);

        otv = (TextView) newView.findViewById(R.id.itemname);
        if (otv != null) {
            // Only the last path segment is shown, e.g. "docs/a/report.txt" shows "report.txt".
            String[] rps = name.split("/");
            otv.setText(rps[rps.length - 1]);
            String shortName = rps[rps.length - 1];
            float textSize = otv.getTextSize();
            int pl = otv.getPaddingLeft();
            int pr = otv.getPaddingRight();
            // Allowed width is columnWidth plus a third: 360 gives 480.
            otv.setText(ViewUtils.ellipsizeEnd(this, shortName, textSize,
                columnWidth + (columnWidth / 3), pl, pr));
        }

		otv = (TextView) newView.findViewById(R.id.itemsize);
		if (otv != null) {
			// Sizes of 1024 bytes or less use the app's own string with the raw number; larger
			// sizes use the platform formatter.
			if (size <= 1024L) {
                otv.setText(getString(R.string.conflicts_size, size));
            } else {
                otv.setText(Formatter.formatFileSize(context, size));
            }
		}
		
		otv = (TextView) newView.findViewById(R.id.itemmodified);
		if (otv != null) {
            Date d = new Date(date);
            java.text.DateFormat dfOne, dfTwo;
            // Small screens use the short date format, others the long one; the time is appended
            // either way.
            if (mbSmallScreenDevice) {
                dfOne = android.text.format.DateFormat.getDateFormat(getApplicationContext());
            }
            else {
                dfOne = android.text.format.DateFormat.getLongDateFormat(getApplicationContext());
            }
            dfTwo = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
            otv.setText(String.format("%s %s", dfOne.format(d), dfTwo.format(d)));
		}

        oiv = (ImageView) newView.findViewById(R.id.itemthumbnail);
        if (oiv != null) {
            oiv.setImageBitmap(thumbnail);
        }

        // The full path identifies the item for thumbnail loading
        newView.setTag(name);
		return newView;
	}

    @Override
    public void onOperationComplete(OperationData operation) {
        // Posted through the handler built on the main thread, so refreshTask runs there whatever
        // thread reports completion.
        if (operation.getType() == 1001) {
            handler.post(refreshTask);
        }
    }
	
	/**
	 * Wraps state 4 or more to 0. Type 1 allows only states 1 and 3, type 2 only 2 and 3, other
	 * types all four. With limitOne a disallowed state becomes 3; without it the state steps
	 * forward, e.g. type 2 with state 0 becomes 2.
	 */
	int nextState(int type, int state, boolean limitOne) {
		if (state >= 4) {
			state = 0;
		}
		if (limitOne) {
			// States not allowed for this type become skip
			if (type == 1) {
				if (state == 0 || state == 2) {
					state = 3;
				}
			} else if (type == 2) {
				if (state == 0 || state == 1) {
					state = 3;
				}
			}
		} else {
			// Step over states not allowed for this type
			if (type == 1) {
				if (state == 0) {
					state += 1;
				}
				if (state == 2) {
					state += 1;
				}
			} else if (type == 2) {
				if (state == 0) {
					state += 1;
				}
				if (state == 1) {
					state += 1;
				}
			}
		}
		return state;
	}
	
	/**
	 * Picks the action row state from type + 1, wrapped like nextState. When allSame, the common
	 * type comes from sectionLastStates[0] or, before that exists, from the counts: no
	 * smaller-size conflicts gives type 2 if contents differ, else type 1. Example: type 4 gives
	 * 0, and common type 2 steps it to 2.
	 */
	int chooseState(int type, boolean resetall) {
		int state = 0;
		int vState = type + 1;
		if (vState >= 4) {
			vState = 0;
		}
		if (allSame) {
			if (sectionLastStates != null) {
			    state = sectionLastStates[0];
            }
            else if (mDisplayItemsList.fileSmallerConflicts == 0) {
				if (mDisplayItemsList.contentsDifferConflicts != 0) {
					state = 2;
				} else {
					state = 1;
				}
			}	
			if (state == 1) {
				if (vState == 0) {
					vState += 1;
				}
				if (vState == 2) {
					vState += 1;
				}
			}
			else if (state == 2) {
				if (vState == 0) {
					vState += 1;
				}
				if (vState == 1) {
					vState += 1;
				}
			}
		} 
		else if (resetall) {
			vState = 3;
		} 
		else if (mDisplayItemsList.fileSmallerConflicts == 0 && vState == 0) {
			vState += 1;
		}
		// Stored so the conflict rows added next start from this state.
		lastState = vState;
		return vState;
	}

    /**
     * Asks whether to leave the conflicts screen; yes goes to SkipClickListener, no to
     * DismissClickListener.
     */
    protected void showConfirmBackDialog() {
		cancelToast();
        View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yesnoquestion_dialog, (ViewGroup) findViewById(R.id.linearLayout1));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);

		((EditText)v.findViewById(R.id.title)).setText(R.string.popconflictsbackbtn_title);
		((ImageView)v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_dialog_alert);
		String s = getString(R.string.popconflictsbackbtn_question);
		((TextView)v.findViewById(R.id.YesNoQuestion)).setText(s.toCharArray(), 0, s.length());
		((Button)v.findViewById(R.id.btn_yes)).setOnClickListener(new SkipClickListener(this));
		((Button)v.findViewById(R.id.btn_no)).setOnClickListener(new DismissClickListener(this));
		confirmDialog = builder.create();
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The copied window attributes are set to fill the screen and applied after show; the
		// dialog cannot be dismissed with the back key.
		lp.copyFrom(confirmDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		confirmDialog.show();
		confirmDialog.setCancelable(false);
		confirmDialog.getWindow().setAttributes(lp);
	}

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_next:
                // Choices are collected and applied to the display list, then returned under
                // "CONFLICTRES" before the activity finishes.
                String[] res = collectResults(false);
                applyConflictChoices();
                Intent intent = new Intent();
                intent.putExtra("CONFLICTRES", res);
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.menu_actionbar_item_help:
                showHelpDialog(R.string.conflicts_help);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
