/*
 * Shows the folder pairs stored for one remote device as a table. The user can add pairs, retarget
 * them, enable or disable them and cycle their direction, and the table is turned into up to five
 * sync jobs before a sync starts. onCreate builds the rows from stored jobs through
 * loadFolderPairs and addFolderRow, snapshots each pair into folderPairCopies, starts two worker
 * threads and seeds their static queues. Chooser results return through onActivityResult, which
 * updates mSelectedFolderpair and the pending button. On the next action, validateAndSave copies
 * every row back into its pair and checks it, and writeSyncJob compares the pairs with the
 * snapshot to decide what to store.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import com.lantenia.ultrasync.SyncJob;
import com.lantenia.ultrasync.SyncJob.SyncAdvanced;
import com.lantenia.ultrasync.SyncJob.SyncDirection;
import com.lantenia.ultrasync.UltrasyncException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FoldersActivity extends SyncBaseActivity implements OperationListener
{
    /**
     * Static, so all instances share it. Within this class it only runs startSyncRunnable after
     * validateAndSave succeeds from the next menu item, which keeps that work off the main thread.
     */
    static ExecutorService syncExecutor = Executors.newFixedThreadPool(3);
    /**
     * Both queues are static and outlive an activity instance. onCreate clears them before the
     * workers start so operations from an earlier screen are not replayed. Operations of types 21
     * to 24 are offered to them from this class.
     */
    static LinkedBlockingQueue operationQueue = new LinkedBlockingQueue();
    static LinkedBlockingQueue secondaryOperationQueue = new LinkedBlockingQueue();
    
    /**
     * Static flags shared across instances. cancelled is set by cancelPendingOperations, which
     * acts only while it is false. startLocalWorker resets it only when it creates a new thread.
     */
    protected static AtomicBoolean workerExited = new AtomicBoolean(false);
    protected static AtomicBoolean cancelled = new AtomicBoolean(false);
    
    /**
     * Snapshot of each pair as loaded, keyed by local path and copied with the FileInfo copy
     * constructor. writeSyncJob compares current pairs against it to decide whether a job must be
     * rewritten. If two loaded pairs share a path, the later copy replaces the earlier one.
     */
    public static HashMap folderPairCopies = new HashMap();
    
    String deviceName;
    String deviceUuid;
    
    /**
     * True when the OSTYPE extra parses to 3. It hides the music, docs and other add buttons, and
     * it makes writeSyncJob add eSyncSkipDeletes to every job.
     */
    boolean isRemoteOsTypeThree;
    
    TableLayout syncTable;
    Button btnPictures;
    Button btnMusic;
    Button btnVideo;
    Button btnDocs;
    Button btnOther;
    
    View.OnClickListener deleteClickListener;
    View.OnClickListener directionClickListener;
    View.OnClickListener localPathClickListener;
    View.OnClickListener remotePathClickListener;
    CompoundButton.OnCheckedChangeListener enabledChangeListener;
    
    /**
     * One third of the display width in pixels. Used only to ellipsize the two device names in the
     * header row.
     */
    int columnWidth;
    
    /**
     * Remote folder buttons keyed by remote path. Every access in this class synchronizes on the
     * map itself because worker threads may read it. Read-only pairs are never added, and cancel
     * or reset clears the whole map.
     */
    HashMap<String, Button> remoteButtonsByPath = new HashMap<String, Button>();
    /**
     * Local folder buttons whose pair has hidden set to false. resetSecondary empties the list
     * together with the secondary queue.
     */
    ArrayList<Button> localButtons = new ArrayList<Button>();
    /**
     * Defaults that onCreate overwrites from the screen class: 48 and a width of at least
     * columnWidth on small screens, 200 scaled by mScale otherwise.
     */
    int thumbnailSize = DeviceUtils.iconSize128;
    int buttonWidth = 200;
    
    /**
     * Each no-argument Handler binds to the looper of the thread that constructs it, which for an
     * activity is the main thread. Runnables posted from worker threads therefore touch views
     * safely.
     */
    final Handler mainHandler = new Handler();
    final Handler errorHandler = new Handler();
    final Handler dialogHandler = new Handler();
    
    /**
     * A two-party barrier. When the expected completion is type 25, onOperationComplete blocks on
     * it as one party until the second party arrives.
     */
    final CyclicBarrier startBarrier = new CyclicBarrier(2);
    final CyclicBarrier stopBarrier = new CyclicBarrier(2);
    
    /**
     * onOperationComplete ignores every completion except 1001 while currentOperation is null.
     */
    OperationData currentOperation = null;
    OperationData nextOperation = null;

    /**
     * Each worker is started only while its field is null, so repeated onResume calls do not start
     * a second thread.
     */
    Button pendingButton = null;
    Thread localThread = null;
    Thread remoteThread = null;
    
    /**
     * Cancellation flags for the two queues. cancelAll is set by cancelPendingOperations and
     * resetOperations. secondaryCancelled is set by the two secondary methods and cleared when the
     * remote worker thread is created.
     */
    boolean cancelAll = false;
    boolean secondaryCancelled = false;
    /**
     * When true, cancelling also asks the engine to abort the file currently in progress through
     * setCurrentFileCancel.
     */
    AtomicBoolean operationActive = new AtomicBoolean(false);
    
    /**
     * The menu and the folder list can finish in either order. Each side sets its own flag under
     * LanteniaSyncApplication.lock and then checks the other, so whichever finishes second
     * disables the delete item when there are no pairs.
     */
    private AtomicBoolean foldersLoaded = new AtomicBoolean(false);
    private AtomicBoolean menuCreated = new AtomicBoolean(false);
    
    /**
     * onOperationComplete acts only on a completion whose type equals expectedOpCode.
     */
    protected int expectedOpCode = -1;
    protected int savedOpCode = -1;
    boolean needsRefresh = false;
    
    /**
     * Set by showYesNoDialog. dialogView lets the button listeners reach the dialog's widgets, and
     * onResume re-shows yesNoDialog.
     */
    View dialogView = null;
    AlertDialog yesNoDialog = null;

    /**
     * A 36-pixel copy of ic_delete shared by every row's delete button. onDestroy recycles it.
     */
    private Bitmap deleteIcon = null;
    
    /**
     * pendingRow is set before createSubfolderDialogTask is posted. pendingView is the button that
     * onActivityResult fills with the chooser's result. addFolderRow sets it for the selected
     * pair.
     */
    TableRow pendingRow = null;
    View pendingView = null;
    AlertDialog waitDialog = null;
    
    /**
     * Direction arrows indexed by pair type. There are three slots, so loadIcon accepts types 0 to
     * 2 only, which are the values collectSyncItems sorts into two-way, left-to-right and
     * right-to-left.
     */
    private Bitmap[] iconCache = new Bitmap[3];
    
    /**
     * Each task is built once with this activity. disconnectedDialogTask and
     * createSubfolderDialogTask are posted to mainHandler, and startSyncRunnable runs on
     * syncExecutor.
     */
    final Runnable disconnectedDialogTask = new DisconnectedDialogRunnable(this);
        
    private Runnable createSubfolderDialogTask = new CreateSubfolderDialogRunnable(this);
 
    final Runnable browseRemoteTask = new BrowseRemoteFilesystemRunnable(this);
           
    final Runnable startSyncRunnable = new OpenSyncActivityRunnable(this);
           
    final Runnable refreshRemoteButtonsTask = new RefreshButtonsRunnable(this);

    /**
     * These are the thread bodies. remoteWorkerTask runs in remoteThread (startRemoteWorker) and
     * localWorkerTask runs in localThread (startLocalWorker).
     */
    Runnable remoteWorkerTask = new OperationQueueRunnable(this);
    Runnable localWorkerTask = new SecondaryOperationQueueRunnable(this);
    
    final Runnable refreshRemoteTask = new OperationHandlerRunnable(this);
            
    final Runnable ioTask = new OperationWorkerRunnable(this);
    
    final Runnable refreshLocalButtonsTask = new RefreshPendingButtonsRunnable(this);
                     
    final Runnable finishTask = new RemoveWaitDialogRunnable(this);
        
    final Runnable createDirErrorTask = new CreateDirectoryErrorRunnable(this);        
                           
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The engine is created once per process. isPhone is called first, and createAppState then
        // receives mbPhoneDevice.
        if (LanteniaSyncApplication.syncEngine == null && LanteniaSyncApplication.syncEngine == null)
        {
            isPhone(getApplicationContext());
            LanteniaSyncApplication.syncEngine = createAppState(this, 
                        getFilesDir().getAbsolutePath(), mbPhoneDevice);
        }
        
        setContentView(R.layout.activity_folders);
        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
              
        // workerExited is static and outlives earlier instances, so each new screen starts it as false.
        workerExited.set(false);
        
        // The dialog can be cancelled, and FoldersCancelListener handles that. removeWaitDialog
        // closes it again at the end of onCreate.
        waitDialog = showWaitDialog(getString(R.string.folders_please_wait), getString(R.string.folders_please_wait_details), true);
        waitDialog.setOnCancelListener(new FoldersCancelListener(this));        
      
        // The column width is a third of the display width. For example, a 1080-pixel-wide display
        // gives 360. The older getWidth call covers API levels below HONEYCOMB_MR2.
        Point size = new Point();
        WindowManager wm = getWindowManager();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            wm.getDefaultDisplay().getSize(size);
            columnWidth = size.x / 3;
        }
        else
        {
            columnWidth = wm.getDefaultDisplay().getWidth() / 3;
        }

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        
        // Example: on a small screen with mScale 2.0 and columnWidth 360, buttonWidth is max(360,
        // 200) = 360. On a large screen with mScale 1.5 it is 300.
        if (mbSmallScreenDevice)
        {
            thumbnailSize = DeviceUtils.iconSize48;
            buttonWidth = (int) Math.max(columnWidth, 100f * mScale);
        }
        else
        {
            buttonWidth = (int)(200f * mScale);
        }
        
        // createScaledBitmap may return the source itself when the size already matches. The
        // source is recycled only when a new bitmap was made, so deleteIcon stays usable.
        deleteIcon = Bitmap.createScaledBitmap(bmp, DeviceUtils.iconSize36, DeviceUtils.iconSize36, true);
        if (deleteIcon != bmp) bmp.recycle();
                
        Intent startIntent = getIntent();
        deviceName = startIntent.getStringExtra("DEVICENAME");
        deviceUuid = startIntent.getStringExtra("DEVICEUUID");
        
        String remoteOsType = startIntent.getStringExtra("OSTYPE");
        // OSTYPE must hold a decimal integer. A missing or non-numeric extra makes parseInt throw
        // here.
        if (Integer.parseInt(remoteOsType) == 3)
        {
            isRemoteOsTypeThree = true;
        }   
        else
        {
            isRemoteOsTypeThree = false;
        }
        
        // Shows the title text in white through an HTML font tag.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.folders_title) + "</font>"));
        getSupportActionBar().setIcon(R.drawable.storelogo);
        
        // Each data row has five children: delete at 0, checkbox at 1, local at 2, direction at 3
        // and remote at 4. Columns 1 and 3 are set to stretch, and 0 and 2 are not.
        syncTable = (TableLayout)findViewById(R.id.syncitemlayout);
        syncTable.setColumnStretchable(0, false);
        syncTable.setColumnStretchable(1, true);
        syncTable.setColumnStretchable(2, false);
        syncTable.setColumnStretchable(3, true);
        
        btnPictures = (Button)findViewById(R.id.btn_pictures);
        // Each category button passes its index from 0 to 4. createFolderPair uses the same index
        // for the default location, the filter choice and the remote library. Type 4 gets no
        // default local or remote path.
        btnPictures.setOnClickListener(new AddFolderpairListener(this, 0));
       
        btnMusic = (Button)findViewById(R.id.btn_music);
        btnMusic.setOnClickListener(new AddFolderpairListener(this, 1));
        if (isRemoteOsTypeThree)
        {
            btnMusic.setVisibility(View.GONE);
        }
        
        btnVideo = (Button)findViewById(R.id.btn_video);
        btnVideo.setOnClickListener(new AddFolderpairListener(this, 2));
       
        btnDocs = (Button)findViewById(R.id.btn_docs);
        btnDocs.setOnClickListener(new AddFolderpairListener(this, 3));
        if (isRemoteOsTypeThree)
        {
            btnDocs.setVisibility(View.GONE);
        }
        
        btnOther = (Button)findViewById(R.id.btn_other);
        btnOther.setOnClickListener(new AddFolderpairListener(this, 4));
        if (isRemoteOsTypeThree)
        {
            btnOther.setVisibility(View.GONE);
        }
        
        // One listener instance serves every row. The row's pair is found through the index stored
        // in each view's tag.
        directionClickListener = new CycleIconClickListener(this);
        deleteClickListener = new DeleteRowClickListener(this);
        localPathClickListener = new ShowMenuClickListener(this);
        remotePathClickListener = new DisconnectClickListener(this);
        enabledChangeListener = new RowCheckedChangeListener(this);
        
        // Registers for onOperationComplete. The next action, back and onDestroy remove the
        // registration, and onResume adds it again.
        LanteniaSyncApplication.syncEngine.addListener((OperationListener) this);
                     
        // Clearing before the workers start keeps stale operations from a previous instance out of
        // the static queues.
        operationQueue.clear();
        startLocalWorker();
        
        secondaryOperationQueue.clear();
        startRemoteWorker();
        
        // loadFolderPairs fills remoteButtonsByPath and localButtons. A type-22 refresh is
        // therefore queued for a side only when that side has at least one button. A type-21
        // operation follows on operationQueue in every case.
        loadFolderPairs();
        
        synchronized (remoteButtonsByPath)
        {
            if (remoteButtonsByPath.size() > 0)
            {
                OperationData op = new OperationData();   
                op.setType(22);
                operationQueue.offer(op);
            }
        }
        
        if (localButtons.size() > 0)
        {
            OperationData op = new OperationData();   
            op.setType(22);
            secondaryOperationQueue.offer(op);
        }
        
        OperationData op = new OperationData();
        op.setType(21);
        operationQueue.offer(op);
        
        removeWaitDialog();        
    }
        
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        mMenu = menu;
        this.getSupportMenuInflater().inflate(R.menu.folders_barbutton_menu, mMenu);
        boolean result = super.onCreateOptionsMenu(menu);
        
        // The lock pairs this check with the one at the end of loadFolderPairs, so the delete item
        // is disabled exactly once both the menu and the list exist and the list is empty.
        LanteniaSyncApplication.lock.lock();
        try
        {
            menuCreated.set(true);
            if (foldersLoaded.get() && mAllFolderpairs.size() == 0)
            {
                enableMenuItem(R.id.menu_actionbar_item_delete, false);
            }
        }
        finally
        {
            LanteniaSyncApplication.lock.unlock();
        }
        return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId()) 
        {
        case R.id.menu_next:
            // Strict validation shows its own error dialog on failure. On success the listener is
            // removed before the sync activity is opened, and the wait dialog is not cancelable.
            if (validateAndSave(true))
            {
                LanteniaSyncApplication.syncEngine.removeListener(this);
                waitDialog = showWaitDialog(getString(R.string.folders_please_wait), getString(R.string.folders_please_wait_details), false);

                syncExecutor.execute(startSyncRunnable);
            }
            break;
        case R.id.menu_actionbar_item_help:
            showHelpDialog(R.string.folders_help);
            break;
        case R.id.menu_actionbar_item_delete:
            // Passes 1 as the operation code that DialogActionListener receives when the user
            // confirms.
            showYesNoDialog(getString(R.string.areusure_title), getString(R.string.areusure_deletesyncitems_question, deviceName), 1);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;    
        }
        return result;
    }
        
    final void deleteAllSyncJobs()
    {
        // These are the same five job names that validateAndSave writes or deletes, so this
        // removes every job this screen can create for deviceUuid.
        ArrayList types = new ArrayList();
        
        types.add("pics");
        types.add("vids");
        types.add("twoway");
        types.add("l2r");
        types.add("r2l");
        
        LanteniaSyncApplication.syncEngine.deleteSyncJobs(types, deviceUuid);
    }
        
    protected void showYesNoDialog(String title, String question, int nextOpCode)
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.yesnoquestion_dialog, (ViewGroup) findViewById(R.id.linearLayout1));
  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView (layout);
        
        // Kept so the yes and no listeners can reach the dialog's widgets after this method
        // returns.
        dialogView = layout;
        ((EditText)layout.findViewById( R.id.title)).setText(title);
        ((ImageView)layout.findViewById( R.id.icon)).setImageResource(R.drawable.ic_dialog_alert);
        ((TextView)layout.findViewById( R.id.YesNoQuestion)).setText(question.toCharArray(), 0, question.length());
        
        ((Button)dialogView.findViewById(R.id.btn_yes)).setOnClickListener(new DialogActionListener(this, nextOpCode));
        ((Button)dialogView.findViewById(R.id.btn_no)).setOnClickListener(new DismissDialogListener(this));
        
        yesNoDialog = builder.create();
        // Window features must be requested before the dialog's content is shown, so this comes
        // before show.
        yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(yesNoDialog.getWindow().getAttributes());
        wmlp.width = LayoutParams.MATCH_PARENT;
        wmlp.height = LayoutParams.MATCH_PARENT;
        
        // The window attributes are applied after show, once the dialog window exists, to stretch
        // it to fill the screen. setCancelable(false) leaves the yes and no buttons as the only
        // way to close it.
        yesNoDialog.show();
        yesNoDialog.setCancelable(false);
        yesNoDialog.getWindow().setAttributes(wmlp);
    }
        
    /**
     * Builds the header that addFolderRow inserts above the first data row. Its children are the
     * delete label, the sync label, the local device title, the direction label and the remote
     * device title.
     */
    private void addHeaderRow()
    {
        LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultLayoutParams.setMargins(0, 0, 0, 1);
        
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(defaultLayoutParams);
        tableRow.setBackgroundResource(R.drawable.tbl_folder_header_background);
        
        addDeleteHeader(tableRow);
        
        addSyncHeader(tableRow);
        
        TableRow.LayoutParams defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,2,1,2);
        
        TextView remoteHeader = new TextView(this);
        remoteHeader.setLayoutParams(defaultRowParams);
        remoteHeader.setMaxLines(1);
        remoteHeader.setTypeface(null, Typeface.BOLD);
        remoteHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        remoteHeader.setTextColor(getResources().getColor(R.color.lighttext));
        
        int paddingLeft = remoteHeader.getTotalPaddingLeft();
        int paddingRight = remoteHeader.getTotalPaddingRight();
        float textSize = remoteHeader.getTextSize();

        // The title over column 2 is AuthClient.deviceName, cut to one column width. The title
        // over column 4 is the deviceName from the intent.
        remoteHeader.setText(ViewUtils.ellipsizeEnd(this, AuthClient.deviceName, textSize, columnWidth, paddingLeft, paddingRight));

        tableRow.addView(remoteHeader);

        // Direction
        defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,0,1,0);
        
        TextView directionHeader = new TextView(this);
        directionHeader.setLayoutParams(defaultRowParams);
        directionHeader.setTypeface(null, Typeface.BOLD);
        directionHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        directionHeader.setText(getString(R.string.folders_direction_label));
        directionHeader.setTextColor(getResources().getColor(R.color.lighttext));
        tableRow.addView(directionHeader);
        
        defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,0,1,0);
        
        TextView localHeader = new TextView(this);
        localHeader.setLayoutParams(defaultRowParams);
        localHeader.setMaxLines(1);
        localHeader.setTypeface(null, Typeface.BOLD);
        localHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        localHeader.setTextColor(getResources().getColor(R.color.lighttext));

        paddingLeft = localHeader.getTotalPaddingLeft();
        paddingRight = localHeader.getTotalPaddingRight();
        textSize = localHeader.getTextSize();

        localHeader.setText(ViewUtils.ellipsizeEnd(this, deviceName, textSize, columnWidth, paddingLeft, paddingRight));
        tableRow.addView(localHeader);

        // Inserting at position 0 keeps the header above every data row. Every scan below
        // therefore starts at child 1.
        syncTable.addView(tableRow, 0);
    }
    
    private void addDeleteHeader(TableRow row)
    {
        TableRow.LayoutParams defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,0,1,0);
        
        TextView deleteHeader = new TextView(this);
        deleteHeader.setLayoutParams(defaultRowParams);
        deleteHeader.setTypeface(null, Typeface.BOLD);
        deleteHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        deleteHeader.setTextColor(getResources().getColor(R.color.lighttext));
        deleteHeader.setText(getString(R.string.folders_table_title_delete));
        row.addView(deleteHeader);
    }
        
    private void addSyncHeader(TableRow row)
    {
        TableRow.LayoutParams defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,0,1,0);
        
        TextView syncHeader = new TextView(this);
        syncHeader.setLayoutParams(defaultRowParams);
        syncHeader.setTypeface(null, Typeface.BOLD);
        syncHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        syncHeader.setTextColor(getResources().getColor(R.color.lighttext));
        syncHeader.setText(getString(R.string.folders_table_title_sync));
        row.addView(syncHeader);
    }
        
    /**
     * index must be the pair's position in mAllFolderpairs. It is stored as the tag of the row,
     * the delete button and both folder buttons, and collectSyncItems and chooseFolder read it
     * back to find the pair. The direction button holds the type instead.
     */
    final void addFolderRow(Integer index, int rowNumber, FileInfo folderpair, boolean select)
    {
        // The first data row brings the header with it and turns the delete menu item back on.
        if (syncTable.getChildCount() == 0)
        {
            addHeaderRow();
            enableMenuItem(R.id.menu_actionbar_item_delete, true);
        }
        
        LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultLayoutParams.setMargins(0,0,0,0);
        
        TableRow newTableRow = new TableRow(this);
        newTableRow.setTag(index);
        newTableRow.setLayoutParams(defaultLayoutParams);
        newTableRow.setBackgroundResource(R.drawable.tbl_folder_background);
        
        TableRow.LayoutParams defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,2,1,2);
        
        ImageButton deleteItemButton = new ImageButton(this);
        deleteItemButton.setLayoutParams(defaultRowParams);
        deleteItemButton.setImageBitmap(deleteIcon);
        if (mbSmallScreenDevice)
            deleteItemButton.setBackgroundResource(R.drawable.btn_table_custom);
        else
            deleteItemButton.setBackgroundResource(R.drawable.btn_table_large_custom);
        deleteItemButton.setTag(index);
        deleteItemButton.setOnClickListener(deleteClickListener);
        
        newTableRow.addView(deleteItemButton);
        
        // The checkbox mirrors visible. The local, direction and remote buttons are disabled when
        // the pair is not visible.
        addSyncCheckBox(newTableRow, folderpair.visible);        
                
        defaultRowParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.setMargins(1,0,1,0);
        defaultRowParams.gravity = Gravity.CENTER;
        
        Button localFolderButton = new Button(this);
        localFolderButton.setWidth(buttonWidth);
        localFolderButton.setLayoutParams(defaultRowParams);
        localFolderButton.setMaxLines(3);
        localFolderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        localFolderButton.setTextColor(getResources().getColor(R.color.lighttext));
        bindLocalLabel(localFolderButton, folderpair);
        // Only pairs with hidden set to false join localButtons. createFolderPair and
        // onActivityResult set hidden when local counts are known, and bindLocalLabel then shows
        // those counts.
        if (!folderpair.hidden)
        {
            synchronized (localButtons)
            {
                localButtons.add(localFolderButton);
            }
        }
        if (mbSmallScreenDevice)
            localFolderButton.setBackgroundResource(R.drawable.btn_table_custom);
        else
            localFolderButton.setBackgroundResource(R.drawable.btn_table_large_custom);
        localFolderButton.setOnClickListener(localPathClickListener);
        localFolderButton.setTag(index);
        
        localFolderButton.setEnabled(folderpair.visible);
        
        newTableRow.addView(localFolderButton);
        
        defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,0,1,0);
        
        ImageButton directionButton = new ImageButton(this);
        directionButton.setLayoutParams(defaultRowParams);
        loadIcon(folderpair.type, directionButton);
        
        if (mbSmallScreenDevice)
            directionButton.setBackgroundResource(R.drawable.btn_table_custom);
        else
            directionButton.setBackgroundResource(R.drawable.btn_table_large_custom);
        
        // The direction button's tag holds the pair's current type. chooseFolder and
        // collectSyncItems read the type from this tag, not from the pair, so the on-screen choice
        // wins.
        directionButton.setTag(folderpair.type);
        directionButton.setOnClickListener(directionClickListener);

        directionButton.setEnabled(folderpair.visible);
        
        newTableRow.addView(directionButton);
        
        defaultRowParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,0,1,0);
        
        Button remoteFolderButton = new Button(this);
        remoteFolderButton.setWidth(buttonWidth);
        remoteFolderButton.setLayoutParams(defaultRowParams);
        remoteFolderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        remoteFolderButton.setTextColor(getResources().getColor(R.color.lighttext));
        bindRemoteLabel(remoteFolderButton, folderpair);
        if (mbSmallScreenDevice)
            remoteFolderButton.setBackgroundResource(R.drawable.btn_table_custom);
        else
            remoteFolderButton.setBackgroundResource(R.drawable.btn_table_large_custom);
        
        remoteFolderButton.setOnClickListener(remotePathClickListener);
        remoteFolderButton.setTag(index);
        
        // Remote buttons are keyed by remote path, so a later row with the same remotePath
        // replaces the earlier button in the map. Read-only rows are left out.
        if (!folderpair.readOnly)
        {
            synchronized (remoteButtonsByPath)
            {
                remoteButtonsByPath.put(folderpair.remotePath, remoteFolderButton);
            }
        }
        remoteFolderButton.setEnabled(folderpair.visible);
        
        newTableRow.addView(remoteFolderButton);
    
        syncTable.addView(newTableRow);
        
        // mIdx chooses which side the pending chooser result belongs to. When it is 2 the local
        // button becomes pendingView, and otherwise the remote button does. onActivityResult binds
        // the returned folder to that button.
        if (select)
        {
            if (mIdx == 2)
            {
                pendingView = localFolderButton;
            }
            else
            {
                pendingView = remoteFolderButton;
            } 
        }
    }
    
    /**
     * Decodes and scales each arrow once and shares it across all rows. Both screen classes use
     * the 36-pixel size. onDestroy recycles the cache.
     */
    void loadIcon(int type, ImageButton which)
    {
        if (iconCache[type] == null)
        {
            Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), DeviceUtils.syncArrowIcons[type]);
            if (mbSmallScreenDevice)
            {
                iconCache[type] = Bitmap.createScaledBitmap(baseBitmap, DeviceUtils.iconSize36, DeviceUtils.iconSize36, true); 
            }
            else
            {
                iconCache[type] = Bitmap.createScaledBitmap(baseBitmap, DeviceUtils.iconSize36, DeviceUtils.iconSize36, true); 
            }
        }
        which.setImageBitmap(iconCache[type]);
    }
    
    private void addSyncCheckBox(TableRow tableRow, boolean visible)
    {
        CheckBox syncCheckBox = new CheckBox(this);
        TableRow.LayoutParams defaultRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultRowParams.gravity = Gravity.CENTER;
        defaultRowParams.setMargins(1,0,1,0);
        syncCheckBox.setLayoutParams(defaultRowParams);
        syncCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        syncCheckBox.setButtonDrawable(R.drawable.lls_checkbox);
        syncCheckBox.setTextColor(getResources().getColor(R.color.lighttext));
        // The nada string resource is used as the checkbox label.
        syncCheckBox.setText(R.string.nada);
        
        syncCheckBox.setChecked(visible);
        // The listener is attached after setChecked, so setting the initial state does not trigger
        // RowCheckedChangeListener.
        syncCheckBox.setOnCheckedChangeListener(enabledChangeListener);
        tableRow.addView(syncCheckBox);
    }
           
    /**
     * holder is a folder button whose tag is the pair index. Before the chooser opens, the type
     * shown on the row's direction button (child 3) is written into the pair so the choice
     * survives. The chooser is opened with request code 1, and onActivityResult case 1 handles its
     * result.
     */
    void chooseFolder(View holder)
    {
        int index = (Integer)holder.getTag();
        mSelectedFolderpair = mAllFolderpairs.get(index);
        
        TableRow tableRow = (TableRow) holder.getParent();
        ImageButton directionButton = (ImageButton) tableRow.getChildAt(3);
        int type = (Integer)directionButton.getTag();        
        mSelectedFolderpair.type = type;
        
        mFolderpairInfo = mSelectedFolderpair;
        Intent i = new Intent(this, FilesystemChooserActivity.class);
        i.putExtra("DEVICENAME", deviceName);
        i.putExtra("DEVICEUUID", deviceUuid);
        i.putExtra("INT_FLAGS", 2);
                            
        startActivityForResult(i, 1);
    }
        
    /**
     * Rebuilds the pairs from every stored job of deviceUuid. Each job is expanded by
     * FolderpairUtils, and the rows are added in list order, so row n+1 holds mAllFolderpairs[n].
     */
    private void loadFolderPairs()
    {
        folderPairCopies.clear();
        mAllFolderpairs.clear();
        
        ArrayList jobs = new ArrayList();
        DeviceUtils.addSyncJobs(deviceUuid, jobs);
        
        if (jobs.size() > 0)
        {
            Iterator<SyncJob> it = jobs.iterator();
            while (it.hasNext())
            {
                SyncJob job = it.next();
                ArrayList pairs = FolderpairUtils.getFolderpairs(job);
                mAllFolderpairs.addAll(pairs);
            }
            
            int index = 0;
            Iterator<FileInfo> itPair = mAllFolderpairs.iterator();
            while (itPair.hasNext())
            {   
                boolean select = false;
                FileInfo pair = itPair.next();
                // A pair that isSameAs the previously selected one replaces it as
                // mSelectedFolderpair, so later edits go to the freshly loaded object, and its row
                // becomes pendingView.
                if (mSelectedFolderpair != null)
                {
                    if (mSelectedFolderpair.isSameAs(pair))
                    {
                        mSelectedFolderpair = pair;
                        select = true;
                    }
                }
                
                folderPairCopies.put(pair.path, new FileInfo(pair));
                
                addFolderRow(index, pair.position, pair, select);
                index++;
            }
        }
        
        LanteniaSyncApplication.lock.lock();
        try
        {
            foldersLoaded.set(true);
            if (menuCreated.get() && mAllFolderpairs.size() == 0)
            {
                enableMenuItem(R.id.menu_actionbar_item_delete, false);
            }
        }
        finally
        {
            LanteniaSyncApplication.lock.unlock();
        }
    }
        
    /**
     * strict is true from the next action, and only then are error dialogs shown. The order is: at
     * least one checked row, then collectSyncItems copies each row into its pair and sorts pairs
     * into the five lists, then the overlap check, then one write or delete per job name. An empty
     * table returns false.
     */
    boolean validateAndSave(boolean strict)
    {
        ArrayList twoWayItems = new ArrayList();
        ArrayList l2rItems = new ArrayList();
        ArrayList r2lItems = new ArrayList();
        ArrayList picItems = new ArrayList();
        ArrayList vidItems = new ArrayList();
        
        if (syncTable.getChildCount() > 0)
        {
            if (strict && !hasCheckedItems())
            {
                if (strict)
                {
                    showOkDialog(getString(R.string.error_validatefolders_title), getString(R.string.error_syncjob_needs_items_enabled));
                    return false;
                }
            }
            
            if (!collectSyncItems(strict, picItems, vidItems, l2rItems, r2lItems, twoWayItems) && strict)
            {
                if (strict)
                {
                    showOkDialog(getString(R.string.error_validatefolders_title), getString(R.string.error_empty_foldername));
                    return false;
                }
            }
            
            if (strict && !validateNoOverlaps())
            {
                if (strict)
                {
                    showOkDialog(getString(R.string.error_validatefolders_title), getString(R.string.error_subfolder_foldername));
                    return false;
                }
            }
            
            boolean result = true;
            
            // A category with no items has its job deleted, so unchecking or removing every row of
            // one kind also removes that stored job.
            if (twoWayItems.size() > 0)
            {
                result = writeSyncJob(twoWayItems, "twoway");
                if (!result && strict)
                {
                    showOkDialog(getString(R.string.error_writing_syncjob_title), getString(R.string.error_writing_syncjob));
                }
            }
            else
            {
                LanteniaSyncApplication.syncEngine.deleteSyncJob("twoway", deviceUuid);
            }
            
            if (l2rItems.size() > 0)
            {
                // writeSyncJob comes first in the && so it runs for every category even after an
                // earlier failure. result stays false once any write fails.
                result = writeSyncJob(l2rItems, "l2r") && result;
                if (!result && strict)
                {
                    showOkDialog(getString(R.string.error_writing_syncjob_title), getString(R.string.error_writing_syncjob));
                }
            }
            else
            {
                LanteniaSyncApplication.syncEngine.deleteSyncJob("l2r", deviceUuid);
            }
                
            if (r2lItems.size() > 0)
            {
                result = writeSyncJob(r2lItems, "r2l") && result;
                if (!result && strict)
                {
                    showOkDialog(getString(R.string.error_writing_syncjob_title), getString(R.string.error_writing_syncjob));
                }
            }
            else
            {
                LanteniaSyncApplication.syncEngine.deleteSyncJob("r2l", deviceUuid);
            }                
            
            if (picItems.size() > 0)
            {
                result = writeSyncJob(picItems, "pics") && result;
                if (!result && strict)
                {
                    showOkDialog(getString(R.string.error_writing_syncjob_title), getString(R.string.error_writing_syncjob));
                }
            }
            else
            {
                LanteniaSyncApplication.syncEngine.deleteSyncJob("pics", deviceUuid);
            }
            
            if (vidItems.size() > 0)
            {
                result = writeSyncJob(vidItems, "vids") && result;
                if (!result && strict)
                {
                    showOkDialog(getString(R.string.error_writing_syncjob_title), getString(R.string.error_writing_syncjob));
                }
            }
            else
            {
                LanteniaSyncApplication.syncEngine.deleteSyncJob("vids", deviceUuid);
            }
                
            
            return result;
        } 
        else 
        {
            if (strict)
            {
                showOkDialog(getString(R.string.error_validatefolders_title), getString(R.string.error_syncjob_needs_items_defined));
            }
        }
        return false;
    }
    
    /**
     * Writes one job. It reuses the stored job or creates one with conflict resolution set to
     * always ask, and a new job counts as dirty. The job is written only when something changed
     * and every step succeeded. A failed step clears dirty, so nothing partial is written. The
     * method returns false on any failure, including when the job cannot be created.
     */
    private boolean writeSyncJob(ArrayList items, String jobName)
    {
        boolean result = true;
        boolean dirty = false;
        int position = 0;
        
        SyncJob syncJob = LanteniaSyncApplication.syncEngine.getSyncJob(deviceUuid, jobName, false);
        if (syncJob == null)
        {
            syncJob = LanteniaSyncApplication.syncEngine.getSyncJob(deviceUuid, jobName, true);
            if (syncJob != null)
            {
                dirty = true;
                try
                {
                    syncJob.setConflictResolution(SyncJob.ConflictResolution.eConflictAlwaysAsk);
                }
                catch (UltrasyncException ex)
                {
                }
            }
            else
            {
                result = false;
            }
        }
        
        if (syncJob != null)
        {
            try
            {
                EnumSet<SyncAdvanced> storedAttributes = syncJob.getAdvancedAttributes();
                EnumSet<SyncAdvanced> wantedAttributes = EnumSet.noneOf(SyncAdvanced.class);
                
                // The wanted attributes are eSyncReadOnly, plus eSyncSkipDeletes when deletes are
                // off or isRemoteOsTypeThree is set. For example, doDeletes true with a type-3
                // remote gives both. The job is marked dirty only when the stored set differs.
                wantedAttributes.add(SyncAdvanced.eSyncReadOnly);
                if (!AuthClient.doDeletes || isRemoteOsTypeThree)
                {
                    wantedAttributes.add(SyncAdvanced.eSyncSkipDeletes);
                }
                if (!storedAttributes.equals(wantedAttributes))
                {
                    syncJob.setAdvancedAttributes(wantedAttributes);
                    dirty = true;
                }
            }
            catch (UltrasyncException ex)
            {
                result = false;
                dirty = false;
            }
                
            Iterator<FileInfo> it = items.iterator();
            while (it.hasNext())
            {
                FileInfo pair = it.next();
                // A pair with no snapshot under its path, or one that differs from its snapshot,
                // marks the job dirty.
                FileInfo testPair = (FileInfo) folderPairCopies.get(pair.path);
                
                if (testPair == null)
                {
                    dirty = true;
                }
                else
                {
                    if (!testPair.isSameAs(pair))
                    {
                        dirty |= true;
                    }
                }

                EnumSet<SyncDirection> typeSet = null;
                // Type 1 maps to local-to-remote, type 2 to remote-to-local and any other value to
                // both directions. An unchecked pair keeps its direction but also gets
                // eSyncDisabled, so turning it back on restores the direction.
                if (!pair.visible)
                {
                    switch (pair.type)
                    {
                    case 1:
                        typeSet = EnumSet.of(SyncDirection.eSyncLocalToRemote, SyncDirection.eSyncDisabled);
                        break;
                    case 2:
                        typeSet = EnumSet.of(SyncDirection.eSyncRemoteToLocal, SyncDirection.eSyncDisabled);
                        break;
                    default:
                        {
                            typeSet = EnumSet.of(SyncDirection.eSyncLocalToRemote, 
                                                 SyncDirection.eSyncRemoteToLocal, 
                                                 SyncDirection.eSyncDisabled);
                        }
                    }
                }
                else
                {
                    switch (pair.type)
                    {
                    case 1:
                        typeSet = EnumSet.of(SyncDirection.eSyncLocalToRemote);
                        break;
                    case 2:
                        typeSet = EnumSet.of(SyncDirection.eSyncRemoteToLocal);
                        break;
                    default:
                        {
                            typeSet = EnumSet.of(SyncDirection.eSyncLocalToRemote, 
                                                 SyncDirection.eSyncRemoteToLocal);
                        }
                    }
                }
                
                try
                {
                    // Fileset keys are the local path with a trailing slash. The pruning pass
                    // below builds leftPath the same way to match entries.
                    String entryKey = pair.path + "/";
                    if (syncJob.addFilesetEntry(entryKey, pair.remotePath + "/", typeSet))
                    {
                        String sortPos = Integer.toString(pair.position);
                        syncJob.setFilesetEntryData(entryKey, sortPos);
                        syncJob.setFilesetEntryDisplayNames(entryKey, pair.displayName, pair.remoteName);
                        
                        // The file types belong to the whole job. After the loop the job holds the
                        // pattern of the last pair that was added successfully.
                        String currentFilesTypes = syncJob.getFilesTypes();
                        if (currentFilesTypes == null || !currentFilesTypes.equals(pair.filterPattern))
                        {
                            syncJob.SetFilesTypes(pair.filterPattern, false);
                        }
                    }
                    else
                    {
                        result = false;
                        dirty = false;
                    }
                }
                catch (UltrasyncException ex)
                {
                    result = false;
                    dirty = false;
                }
            }
            // The pruning pass runs only when every add succeeded. Each stored entry is kept when
            // a pair's path matches its leftPath. A matching pair with selected set removes the
            // entry instead. Example: with items [A "/a", B ""] and an entry "/c/", A does not
            // match, B's empty path counts as found, and the entry is kept.
            if (result)
            {
                position = 0;
                ArrayList remove = new ArrayList();
                
                try
                {
                    int n = syncJob.filesetLength();
                    while (position < n)
                    {
                        boolean found = false;
                        SyncJob.FilesetEntry fs = syncJob.getFilesetEntry(position);
                        Iterator<FileInfo> itPair = items.iterator();
                        while (itPair.hasNext())
                        {
                            FileInfo fileInfo = itPair.next();
                            
                            String leftPath = fileInfo.path + "/";
                            if (fileInfo.path != null && fileInfo.path.length() > 0 && leftPath.equals(fs.leftPath))
                            {
                                if (fileInfo.selected)
                                {
                                    dirty = true;
                                    remove.add(leftPath);
                                }
                                found = true;
                                break;
                            }
                            else
                            {
                                if (fileInfo.path != null && fileInfo.path.length() == 0)
                                {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        
                        if (!found)
                        {
                            dirty = true;
                            remove.add(fs.leftPath);
                        }
                        position++;
                    }
                    // Removals are collected during the scan and applied afterwards, so the
                    // positions passed to getFilesetEntry stay valid while scanning.
                    position = 0;
                    while (position < remove.size())
                    {
                        syncJob.removeFilesetEntry((String)remove.get(position));
                        position++;
                    }
                    
                    // A job left with no entries is deleted and released, and dirty is cleared so
                    // no write follows.
                    if (syncJob.filesetLength() == 0)
                    {
                        syncJob.deleteSyncJob();
                        syncJob.release();
                        dirty = false;
                    }                    
                }
                catch (UltrasyncException ex)
                {
                    Log.e("laplinksync", "createOrUpdateSyncJob UltrasyncException ", ex);
                    result = false;
                }
            }
            if (dirty && result)
            {
                try
                {
                    result = syncJob.writeSyncJob();
                    syncJob.release();
                }
                catch (UltrasyncException ex)
                {
                    result = false;
                }
            } 
            syncJob.release();
        }
        return result;
    }
        
    /**
     * Only checked pairs are tested. remoteIsLibrary is true when the remote path equals the
     * remote library for the pair's position, or when no library exists. localIsDefault is true
     * when the local path is the default location. Example: default local, custom remote and type
     * 0 give a mismatch with expanded set to true.
     */
    private boolean isDirectionMismatch()
    {
        if (!mSelectedFolderpair.checked) return false;
        
        boolean remoteIsLibrary;
        DeviceEntry remoteParent = getRemoteLib(mSelectedFolderpair.position);
        if (remoteParent != null)
            remoteIsLibrary = mSelectedFolderpair.remotePath.equals(remoteParent.getDescription());
        else
            remoteIsLibrary = true;
        
        boolean localIsDefault = mSelectedFolderpair.path.equals(getDefaultLocation(getApplicationContext(), mSelectedFolderpair.position));
        if ((localIsDefault && !remoteIsLibrary && mSelectedFolderpair.type != 1) 
            || (!localIsDefault && remoteIsLibrary && mSelectedFolderpair.type != 2))
        {
            mSelectedFolderpair.expanded  = localIsDefault;
            return true;
        }
        return false;
    }
    
    /**
     * Counts checked boxes in child 1 of every data row. True when at least one is checked.
     */
    private boolean hasCheckedItems()
    {
        int numberChecked = 0;
        int tableRowCount = syncTable.getChildCount();
        
        for (int idx = 1; idx < tableRowCount; idx++)
        {
            TableRow tableRow = (TableRow)syncTable.getChildAt(idx);
            CheckBox chk = (CheckBox) tableRow.getChildAt(1);
            if (chk.isChecked())
            {
                numberChecked++;
            }
        }
        
        return numberChecked != 0;
    }
    
    /**
     * Copies the checkbox and the direction tag of each row into its pair and sorts the pair into
     * a list. With filterPattern "*.*", types 0, 1 and 2 go to two-way, l2r and r2l, and any other
     * type goes nowhere. Other patterns go to pics when position is 0 and to vids otherwise.
     * filterPattern must be non-null.
     */
    private boolean collectSyncItems(boolean strict, ArrayList picItems, ArrayList vidItems, ArrayList l2rItems, ArrayList r2lItems, ArrayList twoWayItems)
    {
        boolean result = true;
        
        int tableRowCount = syncTable.getChildCount();
        for (int idx = 1; idx < tableRowCount; idx++)
        {
            TableRow tableRow = (TableRow)syncTable.getChildAt(idx);
            
            Button localButton = (Button) tableRow.getChildAt(2);
            int key = (Integer)localButton.getTag();
            FileInfo pair = mAllFolderpairs.get(key);
            
            // Selected pairs are skipped here, so their checkbox and direction are not copied back
            // and they join no job list.
            if (pair.selected) continue;
            
            CheckBox chk = (CheckBox) tableRow.getChildAt(1);
            pair.visible = chk.isChecked();
            
            ImageButton typeButton = (ImageButton) tableRow.getChildAt(3);
            pair.type = (Integer)typeButton.getTag();
            
            if (pair.filterPattern.equals("*.*"))
            {
                switch (pair.type)
                {
                case 0:
                    {
                        twoWayItems.add(pair);
                        break;
                    }
                case 1:
                    {
                        l2rItems.add(pair);
                        break;
                    }
                case 2:
                    {
                        r2lItems.add(pair);
                        break;
                    }
                default:
                    break;
                }
            }
            else
            {
                if (pair.position == 0)
                {
                    picItems.add(pair);
                }
                else
                {
                    vidItems.add(pair);
                }                
            }
            
            // Only in strict mode, and only for enabled pairs: a missing local path marks column 2
            // of the row and a missing remote path marks column 4. The marks are posted to
            // errorHandler so they run on the main thread.
            if (pair.visible)
            {
                if (strict)
                {
                    if (!pair.hasPath())
                    {
                        errorHandler.post(new MarkErrorColorRunnable(this, idx, 2));
                        result = false;
                    }
                    if (!pair.hasRemotePath())
                    {
                        errorHandler.post(new MarkErrorColorRunnable(this, idx, 4));
                        result = false;
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Compares checked rows pairwise on both local and remote paths. Position 0 rows are compared
     * only among themselves, and so are position 2 rows. Any other checked row is compared with
     * every later checked row of any position. The later row of a clashing pair gets the error
     * mark, and its row number is saved in pair.index for the grouped checks.
     */
    private boolean validateNoOverlaps()
    {
        boolean result = true;

        ArrayList picPairs = new ArrayList();
        ArrayList vidPairs = new ArrayList();

        int tableRowCount = syncTable.getChildCount();
        for (int idx = 1; idx < tableRowCount; idx++)
        {
            TableRow tableRow = (TableRow)syncTable.getChildAt(idx);            
            CheckBox chk = (CheckBox) tableRow.getChildAt(1);
            if (chk.isChecked())
            {
                Button localButton = (Button) tableRow.getChildAt(2);
                int key = (Integer)localButton.getTag();
                FileInfo pair = mAllFolderpairs.get(key);
                
                if (pair.position == 0)
                {
                    pair.index = idx;
                    picPairs.add(pair);
                    continue;
                }
                
                if (pair.position == 2)
                {
                    pair.index = idx;
                    vidPairs.add(pair);
                    continue;
                }
                
                for (int innerIdx = idx + 1; innerIdx < tableRowCount; innerIdx++)
                {
                    TableRow innerTableRow = (TableRow)syncTable.getChildAt(innerIdx);            
                    CheckBox innerChk = (CheckBox) innerTableRow.getChildAt(1);
                    if (innerChk.isChecked())
                    {
                        Button innerLocalButton = (Button) innerTableRow.getChildAt(2);
                        int innerKey = (Integer)innerLocalButton.getTag();
                        FileInfo pair2 = mAllFolderpairs.get(innerKey);
                        
                        if (pathsOverlap(pair.path, pair2.path))
                        {
                            errorHandler.post(new MarkErrorColorRunnable(this, innerIdx, 2));
                            result = false;
                        }
                        
                        if (pathsOverlap(pair.remotePath, pair2.remotePath))
                        {
                            errorHandler.post(new MarkErrorColorRunnable(this, innerIdx, 4));
                            result = false;
                        }
                    }
                }
            }            
        }
        if (picPairs.size() > 1)
        {
            int n = picPairs.size();
            for (int pos1 = 0; pos1 < n; pos1++)
            {
                FileInfo pair = (FileInfo)picPairs.get(pos1);
                int pos2 = pos1 + 1;
                while (pos2 < n)
                {
                    FileInfo pair2 = (FileInfo)picPairs.get(pos2);
                    if (pathsOverlap(pair.path, pair2.path))
                    {
                        errorHandler.post(new MarkErrorColorRunnable(this, pair2.index, 2));
                        result = false;
                    }
                    
                    if (pathsOverlap(pair.remotePath, pair2.remotePath))
                    {
                        errorHandler.post(new MarkErrorColorRunnable(this, pair2.index, 4));
                        result = false;
                    }
                    pos2++;
                }
            }
        }
        
        if (vidPairs.size() > 1)
        {
            int n = vidPairs.size();
            for (int pos1 = 0; pos1 < n; pos1++)
            {
                FileInfo pair = (FileInfo)vidPairs.get(pos1);
                int pos2 = pos1 + 1;
                while (pos2 < n)
                {
                    FileInfo pair2 = (FileInfo)vidPairs.get(pos2);
                    if (pathsOverlap(pair.path, pair2.path))
                    {
                        errorHandler.post(new MarkErrorColorRunnable(this, pair2.index, 2));
                        result = false;
                    }
                    
                    if (pathsOverlap(pair.remotePath, pair2.remotePath))
                    {
                        errorHandler.post(new MarkErrorColorRunnable(this, pair2.index, 4));
                        result = false;
                    }
                    pos2++;
                }
            }
        }
        
        return result;
    }
    
    /**
     * The two paths overlap when one equals the other or lies under it. Example: "/sdcard/DCIM"
     * and "/sdcard/DCIM/Camera" give true, but "/sdcard/DC" and "/sdcard/DCIM" give false because
     * a "/" must follow the shorter path. Both must be non-null since test.equals is called on
     * each.
     */
    public boolean pathsOverlap(String path1, String path2)
    {
        ArrayList pathCollection = new ArrayList();
        pathCollection.add(path1);
        pathCollection.add(path2);
        
        Collections.sort(pathCollection, new StringLengthComparator(this));

        int position1 = 0;
        
        boolean found = false;
        Iterator it1 = pathCollection.iterator();
        while (it1.hasNext() && !found)
        {
            String path = (String)it1.next();
            
            int position2 = 0;
            Iterator it2 = pathCollection.iterator();
            while (it2.hasNext())
            {
                String test = (String)it2.next();
                
                // Skips comparing a path with itself, so only the other element of the two-item
                // list is tested.
                if (position1 == position2)
                {
                    position2++;
                    continue;
                }

                if (test.equals(path) || test.startsWith(path + "/"))
                {
                    found = true;
                    break;
                }
                position2++;
            }
            position1++;
        }
        
        return found;
    }

    /**
     * type must be between 0 and 4, because it indexes defaultLocationStrings and sets position.
     * The picture and video filters apply only when a DCIM folder exists, and otherwise "*.*" is
     * used, which puts the pair in the l2r, r2l or two-way jobs instead of pics or vids.
     */
    FileInfo createFolderPair(int type)
    {
        FileInfo folderPair = new FileInfo(getString(DeviceUtils.defaultLocationStrings[type]));
        folderPair.checked = true;
        
        DeviceEntry local = null;
        DeviceEntry remote;
        
        if (type != 4)
        {
            local = getLocalSummaryFile(type);
        }
        
        remote = getRemoteLib(type);
        
        if (folderPair != null)
        {
            if (type == 0 && BaseActivity.isDCIMPresent())
                folderPair.filterPattern = getString(R.string.folders_filefilter_pics);
            else if (type == 2 && BaseActivity.isDCIMPresent())
                folderPair.filterPattern = getString(R.string.folders_filefilter_video);
            else
                folderPair.filterPattern = "*.*";
            folderPair.displayName = getString(DeviceUtils.defaultLocationStrings[type]);
            folderPair.remoteName = getString(DeviceUtils.defaultLocationStrings[type]);
            folderPair.position = type;
            
            if (local != null)
            {         
                // The local counts and size come from local.state, local.count and
                // local.totalBytes. hidden is set so bindLocalLabel shows them.
                folderPair.fileCount = local.state;
                folderPair.folderCount = local.count;
                folderPair.totalBytes = local.totalBytes;
                if (local.icon != null && !local.icon.isRecycled())
                {
                    folderPair.thumbnail = Bitmap.createScaledBitmap(local.icon, DeviceUtils.iconSize32, DeviceUtils.iconSize32, true);
                }
                
                folderPair.hidden = true;
            }

            if (remote != null)
            {
                // The remote counts and size are stored in sortKey, state and modifiedTime, and
                // bindRemoteLabel reads them from there. readOnly copies the remote entry's busy
                // flag.
                folderPair.readOnly = remote.busy.get();
                folderPair.sortKey = remote.state;
                folderPair.state =  remote.count;
                folderPair.modifiedTime = remote.totalBytes;
                if (remote.icon != null && !remote.icon.isRecycled())
                {
                    folderPair.largeThumbnail = Bitmap.createScaledBitmap(remote.icon, DeviceUtils.iconSize32, DeviceUtils.iconSize32, true);
                }
            }

            // Every type except 4 starts enabled with default paths. remotePath stays null when no
            // remote library exists, so bindRemoteLabel shows the error colour until the user
            // picks a folder.
            if (type != 4)
            {
                String remoteDescription = null;
                if (remote != null)
                {
                    remoteDescription = remote.getDescription();
                }
                folderPair.path = getDefaultLocation(this.getApplicationContext(), type);
                folderPair.remotePath = remoteDescription;
                folderPair.position = type;
                folderPair.visible = true;
            }            
        }
        return folderPair;
    }
    
    /**
     * Registers every row's buttons again and queues one type-22 refresh per side per row.
     * onActivityResult calls this after clearing both queues so the refreshes cover all rows.
     */
    private void resetOperationsForRows()
    {
        int tableRowCount = syncTable.getChildCount();
        for (int idx = 1; idx < tableRowCount; idx++)
        {   
            TableRow tableRow = (TableRow)syncTable.getChildAt(idx);
            
            Button localButton = (Button) tableRow.getChildAt(2);
            int key = (Integer)localButton.getTag();
            FileInfo pair = mAllFolderpairs.get(key);
            
            if (pair != null && 
                !pair.hidden)
            {
                localButtons.add(localButton);
                OperationData op = new OperationData();
                op.setType(22);
                secondaryOperationQueue.offer(op);
            }
            if (pair != null && !pair.readOnly)
            {
                Button remoteButton = (Button) tableRow.getChildAt(4);
                synchronized (remoteButtonsByPath)
                {
                    remoteButtonsByPath.put(pair.remotePath, remoteButton);
                }
                OperationData op = new OperationData();
                op.setType(22);
                operationQueue.offer(op);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Clearing first drops operations queued before the chooser opened. The loop at the end
        // queues fresh ones for every row.
        operationQueue.clear();
        secondaryOperationQueue.clear();
        
        switch (requestCode) 
        {
        case 1:
            if (resultCode == RESULT_OK && data != null)
            {
                // The chosen folder is read from mDirInfo rather than from data. pendingView must
                // be the local button of the selected row for this branch to bind the right view.
                if (mSelectedFolderpair != null && mDirInfo != null)
                {
                    mSelectedFolderpair.path = mDirInfo.getDescription();
                    mSelectedFolderpair.hidden = mDirInfo.busy.get();
                    
                    mSelectedFolderpair.displayName = mDirInfo.getKey();
                    mSelectedFolderpair.fileCount = mDirInfo.state;
                    mSelectedFolderpair.folderCount = mDirInfo.count;
                    mSelectedFolderpair.totalBytes = mDirInfo.totalBytes;
                    mSelectedFolderpair.path = mDirInfo.getDescription();

                    if (mDirInfo.icon != null && !mDirInfo.icon.isRecycled())
                    {
                        mSelectedFolderpair.thumbnail = Bitmap.createScaledBitmap(mDirInfo.icon, DeviceUtils.iconSize32, DeviceUtils.iconSize32, true);
                    }
                    else
                    {
                        mSelectedFolderpair.thumbnail = null;
                    }
                    
                    Button localButton = (Button) pendingView;
                    localButton.setTextColor(getResources().getColor(R.color.lighttext));
                    bindLocalLabel(localButton, mSelectedFolderpair);
                    if (!mSelectedFolderpair.hidden)
                    {
                        localButtons.add(localButton);
                        
                        OperationData op = new OperationData();
                        op.setType(22);
                        secondaryOperationQueue.offer(op);
                    }
                    
                    // After a new local or remote folder is chosen, a direction that contradicts
                    // the default and library paths triggers the subfolder dialog for this row on
                    // the main thread.
                    if (isDirectionMismatch())
                    {
                        ViewParent parentView = localButton.getParent();
                        pendingRow = (TableRow)parentView;
                        mainHandler.post(createSubfolderDialogTask);                    
                    }                    
                }
            }            
            // Cleared on every result, including cancel, so a later result cannot reuse a stale
            // folder.
            mDirInfo = null;
            break;
            
        case 2:
            if (resultCode == RESULT_OK && data != null)
            {
                if (mSelectedFolderpair != null)
                {
                    if (mDirInfo != null)
                    {
                        mSelectedFolderpair.remotePath = mDirInfo.getDescription();
                        mSelectedFolderpair.readOnly = mDirInfo.busy.get();

                        mSelectedFolderpair.remoteName = mDirInfo.getKey();
                        mSelectedFolderpair.sortKey = mDirInfo.state;
                        mSelectedFolderpair.state = mDirInfo.count;
                        mSelectedFolderpair.modifiedTime = mDirInfo.totalBytes;
                        mSelectedFolderpair.remotePath = mDirInfo.getDescription();
                        
                        if (mDirInfo.icon != null && !mDirInfo.icon.isRecycled())
                        {
                            mSelectedFolderpair.largeThumbnail = Bitmap.createScaledBitmap(mDirInfo.icon, DeviceUtils.iconSize32, DeviceUtils.iconSize32, true);
                        }
                        else
                        {
                            mSelectedFolderpair.largeThumbnail = null;
                        }
                    }                    
                    
                    // pendingView must be the remote button here, and remote stats are shown only
                    // for pairs with readOnly set.
                    Button remoteButton = (Button) pendingView;    
                    remoteButton.setTextColor(getResources().getColor(R.color.lighttext));
                    bindRemoteLabel(remoteButton, mSelectedFolderpair);
                    if (!mSelectedFolderpair.readOnly)
                    {
                        synchronized (remoteButtonsByPath)
                        {
                            remoteButtonsByPath.put(mSelectedFolderpair.remotePath, remoteButton);
                        }

                        OperationData op = new OperationData();
                        op.setType(22);
                        operationQueue.offer(op);
                    }
                    
                    if (isDirectionMismatch())
                    {
                        ViewParent parentView = remoteButton.getParent();
                        pendingRow = (TableRow)parentView;
                        mainHandler.post(createSubfolderDialogTask);  
                    }
                }                    
            }
            mDirInfo = null;
            break;
        }
        resetOperationsForRows();
    }
    
    /**
     * Builds three ellipsized lines, each at most buttonWidth wide: displayName, then either file
     * and folder counts, "please set path" or nada, then the formatted size or nada. Example: a
     * hidden pair with 12 files and 3 folders puts 12 and 3 into folders_useagedetails1. An empty
     * path turns the text to the error colour.
     */
    final void bindLocalLabel(Button v, FileInfo pair)
    {
   
        String label;
        boolean isError = false;
        
        if (pair != null && (pair.path != null && pair.path.length() != 0))
        {
            v.setTextColor(getResources().getColor(R.color.lighttext));
        }
        else
        {
            v.setTextColor(getResources().getColor(R.color.llserror));
            isError = true;
        }
        
        if (!mbSmallScreenDevice)
        {
            // Large screens show the chosen folder's thumbnail with 5-pixel padding. Without a
            // thumbnail, the icon is picked by position.
            if (pair.thumbnail != null)
            { 
                BitmapDrawable icon = new BitmapDrawable(getResources(), BitmapLoader.addPadding(this, pair.thumbnail, 5, 5));
                v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            else
            {
                // With no thumbnail, the icon is picked by position, so position must index
                // DeviceUtils.folderButtonIcons.
                v.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.folderButtonIcons[pair.position], 0, 0, 0);
            }
        }
        
        String countDetails = null;
        String sizeDetails = null;
                
        if (pair != null && pair.hidden)
        {
            countDetails = new String(getString(R.string.folders_useagedetails1, Integer.valueOf(pair.fileCount), Integer.valueOf(pair.folderCount)));
            sizeDetails = new String(getString(R.string.folders_useagedetails2, Formatter.formatFileSize(this.getApplicationContext(), pair.totalBytes)));
        }
        else
        {
            if (isError)
            {
                countDetails = new String(getString(R.string.folders_please_set_path));
            }
            else
            {
                countDetails = new String(getString(R.string.nada));
            }
            sizeDetails = new String(getString(R.string.nada));
        }
        
        float textSize = v.getTextSize();

        label = pair.displayName;
        label = ViewUtils.ellipsizeEnd(this, label, textSize, buttonWidth, 0, 0) + "\n";
        label += ViewUtils.ellipsizeEnd(this, countDetails, textSize, buttonWidth, 0, 0);
        label += "\n";
        label += ViewUtils.ellipsizeEnd(this, sizeDetails, textSize, buttonWidth, 0, 0);

        v.setText(label);
    }
        
    /**
     * This is the remote counterpart. remoteName is the first line, and the remote counts and size
     * come from sortKey, state and modifiedTime, shown only when readOnly is set.
     */
    final void bindRemoteLabel(Button v, FileInfo pair)
    {
        String label;
        boolean error = false;
        
        if (pair != null && (pair.remotePath != null && pair.remotePath.length() != 0))
        {
            v.setTextColor(getResources().getColor(R.color.lighttext));
        }
        else
        {
            v.setTextColor(getResources().getColor(R.color.llserror));
            error = true;
        }
        
        if (!mbSmallScreenDevice)
        {
            if (pair.largeThumbnail != null)
            {
                BitmapDrawable icon = new BitmapDrawable(getResources(), BitmapLoader.addPadding(this, pair.largeThumbnail, 5, 5));
                v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            else
            {
                v.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.folderButtonIcons[pair.position], 0, 0, 0);
            }
        }
        
        String countDetails = null;
        String sizeDetails = null;
        
        if (pair != null && pair.readOnly)
        {
            countDetails = new String(getString(R.string.folders_useagedetails1, Integer.valueOf(pair.sortKey), Integer.valueOf(pair.state)));
            sizeDetails = new String(getString(R.string.folders_useagedetails2, Formatter.formatFileSize(this.getApplicationContext(), pair.modifiedTime)));
        }
        else
        {
            if (error)
            {
                countDetails = new String(getString(R.string.folders_please_set_path));
            }
            else
            {
                countDetails = new String(getString(R.string.nada));
            }
            sizeDetails = new String(getString(R.string.nada));
        }

        float textSize = v.getTextSize();
        
        label = pair.remoteName;
        label = ViewUtils.ellipsizeEnd(this, label, textSize, buttonWidth, 0, 0) + "\n";
        label += ViewUtils.ellipsizeEnd(this, countDetails, textSize, buttonWidth, 0, 0);
        label += "\n";
        label += ViewUtils.ellipsizeEnd(this,  sizeDetails, textSize, buttonWidth, 0, 0);

        v.setText(label);
    }
        
    /**
     * The cancel state is reset before the thread starts, so the new worker does not begin with a
     * leftover cancel from onPause.
     */
    public void startLocalWorker()
    {
        if (localThread == null)
        {
            cancelled.set(false);
            LanteniaSyncApplication.syncEngine.clearCurrentFileCancel();
            cancelAll = false;
            localThread = new Thread(localWorkerTask);
            localThread.start();
        }
    }
    /**
     * Clears secondaryCancelled before starting remoteThread, for the same reason.
     */
    public void startRemoteWorker()
    {
        if (remoteThread == null)
        {
            secondaryCancelled = false;
            remoteThread = new Thread(remoteWorkerTask);
            remoteThread.start();
        }
    }
    
    /**
     * Acts only while cancelled is false, so repeated calls queue a single type-24 operation. The
     * queue is cleared first, so that operation is the next item. An operation in progress is
     * asked to abort through the engine.
     */
    public void cancelPendingOperations()
    {
        if (!cancelled.get())
        {
            cancelled.set(true);
            
            operationQueue.clear();
            cancelAll = true;
            synchronized (remoteButtonsByPath)
            {
                remoteButtonsByPath.clear();
            }
            if (operationActive.get())
            {
                LanteniaSyncApplication.syncEngine.setCurrentFileCancel();
            }
                        
            OperationData op = new OperationData();
            op.setType(24);
            operationQueue.offer(op);
        }
    }
    
    /**
     * Works like cancelPendingOperations but without the cancelled guard. It queues type 23 after
     * the clear.
     */
    public void resetOperations()
    {
        operationQueue.clear();
        cancelAll = true;
        synchronized (remoteButtonsByPath)
        {
            remoteButtonsByPath.clear();
        }
        if (operationActive.get())
        {
            LanteniaSyncApplication.syncEngine.setCurrentFileCancel();
        }
        
        OperationData op = new OperationData();   
        op.setType(23);
        operationQueue.offer(op);
        
    }
    
    /**
     * Unlike resetSecondary this does not clear the queue, so the type-24 operation lands behind
     * any work already queued.
     */
    public void queueSecondaryCancel()
    {
        secondaryCancelled = true;
        OperationData op = new OperationData();
        op.setType(24);
        secondaryOperationQueue.offer(op);
    }
    
    /**
     * Empties the secondary queue and localButtons, then queues type 23.
     */
    public void resetSecondary()
    {
        secondaryOperationQueue.clear();
        secondaryCancelled = true;
        localButtons.clear();
        
        OperationData op = new OperationData();   
        op.setType(23);
        secondaryOperationQueue.offer(op);
    }
    
    /**
     * Operation 1001 always posts disconnectedDialogTask to the main thread. Any other operation counts
     * only while currentOperation is set and its type equals expectedOpCode. For 25, the calling
     * thread joins startBarrier as one of its two parties. Interruption or a broken barrier is
     * ignored.
     */
    @Override
    public void onOperationComplete(OperationData op)
    {
        if (op.getType() == 1001)
        {
            mainHandler.post(disconnectedDialogTask);
        }
        else
        {
            // Both conditions are read from fields that other methods set.
            boolean isExpectedCompletion = currentOperation != null && op.getType() == expectedOpCode;
            if (isExpectedCompletion)
            {
                switch (expectedOpCode)
                {
                case 25:
                    try
                    {
                        startBarrier.await();
                    }
                    catch (InterruptedException ex) 
                    {
                    }
                    catch (BrokenBarrierException ex) 
                    {
                    }
                    break;
                case 1001:
                    operationActive.set(false);
                    needsRefresh = true;
                    break;
                }
            }
        }
    }
        
    @Override
    protected void onResume()
    {
        super.onResume();
        
        LanteniaSyncApplication.syncEngine.addListener((OperationListener) this);
        startLocalWorker();
        startRemoteWorker();
        
        // Hiding and then showing the dialog brings a pending yes/no question back to the front
        // after a pause.
        if (yesNoDialog != null)
        {
            yesNoDialog.hide();
            yesNoDialog.show();
        }
    }

    @Override
    protected void onPause()
    {
        // The order leaves operationQueue holding type 24 and secondaryOperationQueue holding type
        // 23 followed by type 24.
        cancelPendingOperations();
        resetSecondary();
        queueSecondaryCancel();
        super.onPause();
    }
        
    @Override
    public void onBackPressed()
    {
        if (LanteniaSyncApplication.syncEngine != null)
        {
            // Leaving this screen through back unregisters and disconnects from the remote device
            // before the activity finishes.
            LanteniaSyncApplication.syncEngine.removeListener(this);
            LanteniaSyncApplication.syncEngine.disconnect();
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy()
    {
        if (LanteniaSyncApplication.syncEngine != null)
        {
            LanteniaSyncApplication.syncEngine.removeListener(this);
        }
        
        // Recycles the cached arrows and the delete icon when the activity is destroyed. Each
        // bitmap is nulled after recycling so it is not recycled twice.
        if (iconCache != null)
        {
            for (int idx = 0; idx < iconCache.length; idx++)
            {
                if (iconCache[idx] != null && !iconCache[idx].isRecycled())
                {
                    iconCache[idx].recycle();
                    iconCache[idx] = null;
                }
            }
            iconCache = null;
        }
        
        if (deleteIcon != null && !deleteIcon.isRecycled())
        {
            deleteIcon.recycle();
            deleteIcon = null;
        }
        
        super.onDestroy();
    }
}
