/*
 * Lets the user pick a folder for a folder pair by showing a grid of DeviceEntry items, moving
 * through directories or the shared media folder lists, and handing back the chosen entry.
 * onCreate builds the views, derives homeDir and currentDir from mFolderpairInfo in setupPaths,
 * starts an OperationQueueWorker on its own thread, and then calls refreshGrid. Directory work is
 * never done on the UI thread here: navigation, listing, cancel and stop each offer an
 * OperationData with a numeric type (3, 1 or 2, 4 and 6) to the static operationQueue, which the
 * worker drains. The stopRequested flag limits stop and cancel to a single queued marker, because
 * nothing in this class sets it back to false.
 */
package com.lantenia.laplinksync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Several fields are static and therefore outlive any one instance, so onCreate resets
 * workerExited and clears operationQueue before it starts a new worker.
 */
public class FilesystemChooserActivity extends SyncBaseActivity {
    /**
     * A single worker thread, shared by every instance of this activity, so tasks such as
     * returnResultTask run one at a time and in the order they are submitted.
     */
    protected static ExecutorService          executor       = Executors.newFixedThreadPool( 1 ); // For operations
    /**
     * Shared by every instance. onCreate sets it back to false each time an activity starts.
     */
    protected static AtomicBoolean            workerExited   = new AtomicBoolean( false );

    /**
     * Raw queue of OperationData requests consumed by the worker thread. It is cleared in
     * onCreate, stopOperations and cancelOperations, so requests left by an earlier instance are
     * dropped.
     */
    protected static LinkedBlockingQueue      operationQueue = new LinkedBlockingQueue();

    /**
     * Starts at the 128 size and becomes the 24 size on small screens in onCreate, before
     * folderIcon is scaled and before FileSystemItems are created with it.
     */
    protected int                             thumbnailSize  = DeviceUtils.iconSize128;

    /**
     * Starts at 5. setupPaths may replace it with the pair's position, and switchMode always
     * overwrites it. navigateUp only rebuilds from currentDir through refreshGrid when the mode is
     * 5 and the depth is back at 0.
     */
    int                                       locationMode   = 5;

    protected String                          deviceName     = null;
    protected String                          deviceUuid     = null;

    protected GridView                        gridView       = null;
    protected FileItemAdapter                 gridAdapter    = null;
    /**
     * Maps each entry's description to its DeviceEntry. refreshGrid holds only currentDir, while
     * switchMode replaces it with a clone of one of the static media lists.
     */
    protected HashMap                         dirMap         = null;

    /**
     * Replaced in updatePathLabels with the local path, but only when that path exists and reports
     * isExpanded.
     */
    protected String                          rootPath       = "/mnt";
    protected DeviceEntry                     currentDir     = null;
    protected DeviceEntry                     previousDir    = null;
    protected DeviceEntry                     homeDir        = null;
    
    protected AlertDialog                     dialog         = null;

    protected Button                          newButton      = null;
    protected Button                          upButton       = null;
    protected Button                          openButton     = null;
    protected Button                          homeButton     = null;
    protected Button                          musicButton    = null;
    protected Button                          photosButton   = null;
    protected Button                          videosButton   = null;
    protected Button                          docsButton     = null;

    protected TextView                        locationLabel   = null;
    protected TextView                        locationPathView = null;
    protected TextView                        remotePathView   = null;
    protected TextView                        localPathView    = null;
    protected TextView                        activePathView    = null;


    /**
     * Index into gridAdapter.items, where -1 means nothing is selected. The menu_next action
     * refuses to finish while it is -1.
     */
    protected Integer                         selectedIndex  = -1;
    protected Integer                         previousSelectedIndex = -1;

    /**
     * This holds the thumbnail size read at construction, before onCreate can shrink it. onCreate
     * then overwrites it with measureItemWidth.
     */
    protected int                             columnWidth    = thumbnailSize;

    protected Bitmap                          folderIcon     = null;

    protected boolean                         inProgress     = false;

    final Handler                             uiHandler      = new Handler();
    final Handler                             refreshHandler = new Handler();
    final Handler                             progressHandler = new Handler();
    final Handler dialogHandler = new Handler();

    protected final CyclicBarrier             loadBarrier    = new CyclicBarrier( 2 );
    
    protected HashMap pendingOperations = new HashMap();
    protected AtomicBoolean pendingCancel = new AtomicBoolean( false );
    /**
     * Count of levels the user has moved from the start location. navigateTo adds one each time,
     * so navigateUp and switchMode subtract one first to set the net change.
     */
    protected int navigationDepth = 0;
    /**
     * Set to true by the first stopOperations or cancelOperations call, and reset nowhere in this
     * class.
     */
    protected boolean stopRequested = false;
    /**
     * A value of 0 means not measured yet. setLocationText fills it in lazily through
     * measureAvailableWidth.
     */
    protected int pathWidth          = 0;
    
    protected OperationData currentOperation = null;
    
    protected DeviceEntry selectedNode = null;
    
    protected Thread workerThread = null;
    
    OperationQueueWorker worker = null;
    
    protected AtomicBoolean ready = new AtomicBoolean( false );
    
    protected int currentOperationType = -1;
    protected int savedLeft = -1;

    private AlertDialog waitDialog = null;

    // Task definitions

    final Runnable                            returnResultTask = new ResultWaiter(this);

    final Runnable                            removeWaitDialogTask     = new WaitDialogRemover(this);

    final Runnable                            listingTask    = new AdapterRefresher(this);

    final Runnable                            redrawTask     = new DataSetNotifier(this);


    /**
     * getRefreshTask returns this same instance.
     */
    final Runnable  refreshTask = new OperationDispatcher(this);
    

    /**
     * The scaled folder icon is owned by this activity. The isRecycled check avoids recycling it
     * twice.
     */
    @Override
    protected void onDestroy() {
        if ( folderIcon != null && folderIcon.isRecycled() == false ) {
            folderIcon.recycle();
            folderIcon = null;
        }
        super.onDestroy();
    }

    /**
     * stopOperations queues a stop marker. The 500 ms sleep blocks the UI thread so the worker has
     * a moment to act on it before the pause completes.
     */
    @Override
    protected void onPause() {
        stopOperations();
        if( workerThread != null ) {
            // Just in case, yield a little bit            
            SystemClock.sleep( 500 );
        }        
        super.onPause();
    }

    /**
     * Any dialog that is still open is hidden and shown again, which redisplays it after the
     * activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if( dialog != null ) {
            dialog.hide();
            dialog.show();
        }
        if( waitDialog != null && waitDialog.isShowing() ) {
            waitDialog.hide();
            waitDialog.show();
        }
    }

    /**
     * The order of steps matters. The path TextViews must be found before setupPaths, because
     * updatePathLabels writes to them. setupPaths must set homeDir and currentDir before
     * refreshGrid reads them. The queue must be cleared before the worker starts, and the worker
     * must be running before refreshGrid queues its listing request.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_fschooser );

        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.fschooser_title) + "</font>"));
        
        getSupportActionBar().setIcon( R.drawable.storelogo );

        if( mbSmallScreenDevice ) {
            thumbnailSize = DeviceUtils.iconSize24;
        }

        // This flag is static, so a value left by a previous instance would otherwise carry over.
        workerExited.set( false );

        Bitmap baseIcon = BitmapFactory.decodeResource( getResources(), R.drawable.folder_normal );

        folderIcon = Bitmap.createScaledBitmap( baseIcon, thumbnailSize, thumbnailSize, true );

        // createScaledBitmap can return the source bitmap itself when no scaling is needed, so the
        // original is recycled only when a new bitmap came back.
        if (folderIcon != baseIcon) baseIcon.recycle();

        setupViews();

        Intent intent = getIntent();
        
        deviceName = intent.getStringExtra( "DEVICENAME" );
        deviceUuid = intent.getStringExtra( "DEVICEUUID" );

        locationLabel = (TextView) findViewById(R.id.locationLabel);
        locationPathView = (TextView) findViewById(R.id.locationPath);
        remotePathView = (TextView) findViewById( R.id.tvRemotepath );
        localPathView = (TextView) findViewById( R.id.tvLocalpath );
        
        setupPaths();

        LinearLayout bl = (LinearLayout) findViewById( R.id.linearLayout3 );

        bl.setGravity( Gravity.CENTER );

        newButton = (Button) findViewById( R.id.btnnew );
        if( newButton != null ) {
            newButton.setOnClickListener( new ButtonClickListener(this));
        }
        upButton = (Button) findViewById( R.id.btnup );
        if( upButton != null ) {
            upButton.setOnClickListener( new FirstActionClickListener(this));
        }
        openButton = (Button) findViewById( R.id.btnopen );
        if( openButton != null ) {
            openButton.setOnClickListener( new SelectClickListener(this));
        }
        homeButton = (Button) findViewById( R.id.btnhome );

        if( homeButton != null ) {
            homeButton.setOnClickListener( new SecondActionClickListener(this));
        }

        musicButton = (Button) findViewById( R.id.btnmusic );
        if( musicButton != null ) {
            musicButton.setOnClickListener( new ClearSelectionClickListener(this));
        }
        // The pair's position picks the one shortcut button that stays visible: 0 keeps photos, 1
        // music, 2 videos and 3 docs.
        if( mFolderpairInfo.position != 1 ) {
            musicButton.setVisibility( View.GONE );
        }
        photosButton = (Button) findViewById( R.id.btnphotos );
        if( photosButton != null ) {
            photosButton.setOnClickListener( new ClearSelectionRetryClickListener(this));
        }
        if( mFolderpairInfo.position != 0 ) {
            photosButton.setVisibility( View.GONE );
        }
        videosButton = (Button) findViewById( R.id.btnvideos );
        if( videosButton != null ) {
            videosButton.setOnClickListener( new ClearSelectionResetClickListener(this));
        }
        if( mFolderpairInfo.position != 2 ) {
            videosButton.setVisibility( View.GONE );
        }
        docsButton = (Button) findViewById( R.id.btndocs );
        if( docsButton != null ) {
            docsButton.setOnClickListener( new ClearSelectionHomeClickListener(this));
        }
        if( mFolderpairInfo.position != 3 ) {
            docsButton.setVisibility( View.GONE );
        }

        gridView = (GridView) findViewById( R.id.grid );

        // Must run after folderIcon is scaled, because the measured sample row shows that icon.
        columnWidth = measureItemWidth();

        gridView.setColumnWidth( columnWidth );

        registerForContextMenu( gridView );

        gridView.setOnItemClickListener( new ItemSelectListener(this));

        // Clearing the static queue drops requests left over from an earlier instance before this
        // activity's worker begins to read it.
        operationQueue.clear();
        
        worker = new OperationQueueWorker(this);
        workerThread = new Thread( worker );
        workerThread.start();
        
        refreshGrid();
        
    }

    /**
     * Handler for creating a new folder
     **/
    protected void onNewFolder() {
        showNewFolderDialog( currentDir );
    }

    /**
     * Handler for navigating up in the directory hierarchy
     **/
    protected void navigateUp() {
        // navigationDepth counts how many levels the user has gone down. Each navigateTo adds one, so
        // this decrement plus the one before navigateTo below leaves a net change of one level up.
        // Reaching 0 means the starting location is shown again.
        navigationDepth--;
        // The parent path comes from currentDir.getName(). A null or empty name means there is no
        // parent to create a node for.
        String parentPath = currentDir.getName();
        
        if( parentPath == null || parentPath.length() == 0 ) {
            if( locationMode == 5 && navigationDepth == 0) {
                refreshGrid();
            } else {
                upButton.setEnabled(false);
                switchMode( locationMode );
            }
        } else {
            if( locationMode == 5 && navigationDepth == 0 ) {
                refreshGrid();
            } else {
                if( navigationDepth == 0 ) {
                    upButton.setEnabled(false);
                    switchMode( locationMode );
                } else {
                    // Example: at depth 2 the first decrement gives 1, which is not 0, so a parent
                    // node is created. The second decrement gives 0, and navigateTo raises it back
                    // to 1.
                    upButton.setEnabled(true);
                    DeviceEntry newDir = createNode( parentPath );
                    if( newDir != null ) {
                        previousDir = currentDir;
                        currentDir = newDir;
                        --navigationDepth;
                        navigateTo( currentDir );
                    }
                }
            }           
        }
    }

    /**
     * Handler to navigate to the user's home folder
     **/
    protected void goHome() {
        newButton.setEnabled(false);

        previousDir = currentDir;
        // The home path is read from a string resource and trimmed before it becomes a node.
        // navigateTo then adds one level to navigationDepth.
        currentDir =  createNode( getResources().getString( R.string.fschooser_defaulthomepath ).trim() );
        navigateTo( currentDir );
    }

    /**
     * Shows target in activePathView, ellipsized to fit pathWidth. That width is computed the
     * first time from locationPathView's text, so activePathView must already be set by
     * updatePathLabels.
     */
    protected void setLocationText( String target ) {
        if( pathWidth == 0 ) {
            measureAvailableWidth(locationPathView);
        }
        String truncated = ViewUtils.ellipsizeStart( getApplicationContext(), target, activePathView.getTextSize(), pathWidth, 0, 0 );
        activePathView.setText( truncated );
    }

    protected void setupViews() {
    }

    protected void clearViews() {
    }

    /**
     * Factory used by navigateUp and goHome. A subclass can override it to return other
     * DeviceEntry types.
     */
    protected DeviceEntry createNode( String path ) {
        return new FileSystemItem( getApplicationContext(), thumbnailSize, path );
    }

    /**
     * Shows currentDir alone as a selected entry at index 0, so the grid has content at once, and
     * then queues a listing request for the worker. With no currentDir it falls back to switchMode
     * using the pair's position.
     */
    protected void refreshGrid() {
        if( currentDir != null ) {
            currentDir.selected = true;
            this.dirMap = new HashMap();
            dirMap.put( currentDir.getDescription(), currentDir );
            selectedIndex = 0;
            upButton.setEnabled( false );           
            openButton.setEnabled( true );
            ArrayList sortedList = new ArrayList( dirMap.values() );
            Collections.sort( sortedList );
            
            gridAdapter = new FileItemAdapter( this, getApplicationContext(), R.layout.fsitem_grid, sortedList, false );

            gridView.setAdapter( gridAdapter );
            gridAdapter.notifyDataSetChanged();
            requestListing();
        } else {
            switchMode( mFolderpairInfo.position );
        }
    }

    /**
     * Requests type 1 on normal screens and type 2 on small ones, and returns without waiting for
     * a result.
     */
    protected void requestListing() {
        OperationData d = new OperationData();

        if( !mbSmallScreenDevice ) {
            d.setType( 1 );
        } else {
            d.setType( 2 );
        }
        operationQueue.offer( d );
    }

    /**
     * With a stored local path, homeDir and currentDir become that path. locationMode takes the
     * pair's position only when atLocalTop returns true, and otherwise stays 5. Without a local
     * path the mode always takes the position, and homeDir uses the default location for it.
     */
    protected void setupPaths() {
        String localPath = null;
        String remotePath = null;

        if( mFolderpairInfo != null ) {
            if( mFolderpairInfo.hasRemotePath() == true ) {
                remotePath = mFolderpairInfo.remotePath;
            } else {
                remotePath = getResources().getString( R.string.fschooser_no_path );
            }
            if( mFolderpairInfo.hasPath() == true ) {
                localPath = mFolderpairInfo.path;
                homeDir = new FileSystemItem( this, thumbnailSize, localPath );
                // Copies fileCount, folderCount, totalBytes and hidden from the pair onto
                // homeDir's state, count, totalBytes and busy fields, in that order.
                homeDir.state = mFolderpairInfo.fileCount;
                homeDir.count = mFolderpairInfo.folderCount;
                homeDir.totalBytes = mFolderpairInfo.totalBytes;
                homeDir.busy.set( mFolderpairInfo.hidden );

                previousDir = currentDir;
                currentDir = homeDir;
                
                if( atLocalTop( localPath, mFolderpairInfo.position ) ) {
                    locationMode = mFolderpairInfo.position;
                }
            } else {
                locationMode = mFolderpairInfo.position;
                localPath = getResources().getString( R.string.fschooser_no_path );
                homeDir = new FileSystemItem( this, thumbnailSize, getDefaultLocation( getApplicationContext(), mFolderpairInfo.position ) );
            }
        } else {
            homeDir = new FileSystemItem( this, thumbnailSize, getDefaultLocation( this, mFolderpairInfo.position ) );
            remotePath = null;
        }
        updatePathLabels( remotePath, localPath );

    }

    /**
     * <p>
     * Called to update the text labels.
     * </p>
     */
    protected void updatePathLabels( String remotePath, String localPath ) {

        localPathView.setTextColor( getResources().getColor( R.color.llshighlight ) );
        if( remotePath == null || remotePath.length() == 0 ) {
            remotePathView.setText( getResources().getString( DeviceUtils.defaultLocationStrings[mFolderpairInfo.position] ) );
        } else {
            StringBuffer buffer = new StringBuffer( 1024 ).append( ViewUtils.normalizePath( remotePath ) );
            remotePathView.setText( buffer.toString() );
        }
        if( localPath == null || localPath.length() <= 0 ) {
            localPathView.setText( getResources().getString( DeviceUtils.defaultLocationStrings[mFolderpairInfo.position] ) );
        } else {
            // This item is built with size 0 only to check whether the path exists.
            FileSystemItem item = new FileSystemItem( this, 0, localPath );
            if( item.exists() && item.isExpanded() ) {
                rootPath = localPath;
            }
            localPathView.setText( ViewUtils.normalizePath( localPath ) );
        }
        
        activePathView = localPathView;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        mMenu = menu;
        getSupportMenuInflater().inflate( R.menu.fschooser_barbutton_menu, menu );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean retval = true;
        switch( item.getItemId() ) {
            case R.id.menu_next:
                // Finishing needs a selection. The entry at selectedIndex becomes currentDir and
                // is stored in mDirInfo before returnResultTask is handed to the single-thread
                // executor.
                boolean canClose = false;
                if( selectedIndex != -1 ) {
                    previousDir = currentDir;
                    currentDir = (DeviceEntry)gridAdapter.items.get( selectedIndex );
                    canClose = true;
                } else {
                    showToast( R.string.error_no_folder_selected_toast );
                }
                if( canClose ) {
                    // Pending work is stopped before returnResultTask runs on the executor with
                    // mDirInfo set.
                    stopOperations();
                    mDirInfo = currentDir;
                    executor.execute( returnResultTask );
                }
                break;
            case R.id.menu_actionbar_item_help:
                showHelpDialog( R.string.fschooser_help );
                break;
            default:
                retval = super.onOptionsItemSelected( item );
                break;
        }
        return retval;
    }

    /**
     * Measures the width of a single grid cell
     **/
    public int measureItemWidth() {
        int itemWidth = 0;
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View row = inflater.inflate( R.layout.fsitem_grid, null );
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) row.findViewById( R.id.listItemIcon );
        if( holder.icon != null ) {
            holder.icon.setImageBitmap( folderIcon );
        }
        holder.nameText = (TextView) row.findViewById( R.id.listItemName );
        FrameLayout frame = new FrameLayout( this );
        frame.addView( row, new AbsListView.LayoutParams( AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
        row.forceLayout();
        row.measure( 1000, 1000 );
        itemWidth = row.getMeasuredWidth();
        frame.removeAllViews();
        return itemWidth;
    }

    /**
     * Wrapper for list display
     **/
    protected HashMap listChildren( DeviceEntry parent ) {
        DeviceEntry[] children = parent.getChildren( 1, false );
        ArrayList sortedList = new ArrayList( Arrays.asList( children ) );
        Collections.sort( sortedList, new ItemComparator(this));
        HashMap dirMap = new HashMap();
        for( Iterator it = sortedList.iterator(); it.hasNext(); ) {
            DeviceEntry next = (DeviceEntry) it.next();
            dirMap.put( next.getDescription(), next );
        }
        return dirMap;
    }

    /**
     * The queue is cleared before the type 6 marker is offered, so the marker becomes the only
     * pending request. The sync engine's current file is also cancelled and pendingOperations is
     * emptied.
     */
    public void stopOperations() {
        // Only the first call takes effect while stopRequested is false; later calls here and
        // in cancelOperations do nothing until the flag is cleared again.
        if( !stopRequested ) {
            stopRequested = true;
            operationQueue.clear();
            LanteniaSyncApplication.syncEngine.setCurrentFileCancel();
            pendingOperations.clear();
            OperationData op = new OperationData();
            op.setType( 6 );
            operationQueue.offer( op );
        }
    }

    /**
     * Does the same as stopOperations but queues a type 4 marker, and shares the same
     * stopRequested gate.
     */
    public void cancelOperations() {
        if( !stopRequested ) {
            stopRequested = true;
            operationQueue.clear();
            LanteniaSyncApplication.syncEngine.setCurrentFileCancel();
            pendingOperations.clear();
            OperationData op = new OperationData();
            op.setType( 4 );
            operationQueue.offer( op );
        }
    }
    
    /**
     * Example: a target whose description is "/" disables New and enables Up. If the target or
     * currentDir matches homeDir, Up is enabled only when navigationDepth is above 0. A wait
     * dialog, which can be cancelled through CancelDialogListener, covers the gap until the worker
     * handles the type 3 request carrying the target's description as "filename".
     */
    protected void navigateTo( DeviceEntry target ) {

        ++navigationDepth;
        // When stopRequested is still false, this puts the cancel marker in the queue ahead of the
        // type 3 request offered below.
        cancelOperations();

        String fileName = target.getDescription();
        
        if( fileName == null || fileName.length() == 0 ) {
            upButton.setEnabled(false);
        } else if( fileName.length() == 1 && fileName.equals( "/" ) ) { // top level
            newButton.setEnabled(false);
            upButton.setEnabled(true);
            
        } else if( homeDir != null && (homeDir.getDescription().equals( currentDir.getDescription() ) || homeDir.getDescription().equals( fileName ))  ) {
            newButton.setEnabled( true );
            upButton.setEnabled( navigationDepth > 0 );
        } else {
            newButton.setEnabled( true );
            upButton.setEnabled( true );
        }

        waitDialog = showWaitDialog( getString( R.string.fschooser_please_wait), getString( R.string.fschooser_please_wait_details ), true );
        waitDialog.setOnCancelListener( new CancelDialogListener(this));

        openButton.setEnabled( false );

        previousSelectedIndex = selectedIndex;
        // The previous selection is kept in previousSelectedIndex. The new selection stays -1 so
        // that Open and Next are refused until a result arrives.
        selectedIndex = -1;
        
        OperationData d = new OperationData();
        d.setType( 3 );
        d.putParam( "filename", target.getDescription() );

        operationQueue.offer( d );
    }

    /**
     * Sets pathWidth to the screen width minus the width of the target's text drawn at 20 ×
     * density px. Example: on a 720 px screen, a title measuring 180 px gives a pathWidth of 540.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected void measureAvailableWidth( TextView target ) {
        Paint localPaint = new Paint();
        DisplayMetrics metrics =  getResources().getDisplayMetrics();

        localPaint.setTextSize( metrics.density * 20.0F );
        float titleWidth = localPaint.measureText( target.getText().toString() );

        WindowManager windowMgr = getWindowManager();
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
            Point windowSize = new Point();
            windowMgr.getDefaultDisplay().getSize( windowSize );
            pathWidth = windowSize.x;
        } else {
            pathWidth = windowMgr.getDefaultDisplay().getWidth();
        }
        pathWidth = (int)( pathWidth - titleWidth );
    }
    
    /**
     * Modes 3, 4 and 5 reset currentDir to homeDir and reload it through navigateTo, with 4 and 5
     * also disabling New. Modes 0, 1 and 2 show a clone of the static image, music or video list
     * directly. Any other mode leaves dirMap unchanged.
     */
    protected void switchMode( int mode ) {

        boolean doQuery = false;

        locationMode = mode;

        switch( mode ) {
          case 5:                
          case 4: 
            newButton.setEnabled(false);
              previousDir = currentDir;
              currentDir = homeDir;
              doQuery = true;
              break;
          case 3:
              previousDir = currentDir;
              currentDir = homeDir;
              doQuery = true;
              break;
          case 0:
              dirMap = (HashMap)BaseActivity.mImageDirList.clone();
              break;
          case 1:
              dirMap = (HashMap)BaseActivity.mMusicDirList.clone();
              break;
          case 2:
              dirMap = (HashMap)BaseActivity.mVideoDirList.clone();
              break;
          
        }
        if( doQuery && currentDir != null ) {
            // This offsets the increment in navigateTo so the depth ends where it started.
            // Example: a depth of 0 becomes -1 here, and navigateTo brings it back to 0.
            --navigationDepth;
            navigateTo( currentDir );
        } else {
            previousSelectedIndex = selectedIndex;
            selectedIndex = -1;

            upButton.setEnabled(false);
            // The returned found value stays false in updateActionState, so the adapter below is
            // always built with false.
            boolean found = updateActionState();

            // Use mode to set the best text description for the current location
            setLocationText( getResources().getString( DeviceUtils.defaultLocationStrings[mode] ) );
            ArrayList sortedList = new ArrayList( dirMap.values() );
            Collections.sort( sortedList );
            
            gridAdapter = new FileItemAdapter( this, getApplicationContext(), R.layout.fsitem_grid, sortedList, found );

            gridView.setAdapter( gridAdapter );
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {

        super.onConfigurationChanged( newConfig );
    }

    /**
     * Builds a node at the default location for the pair's position, and serves as the parent when
     * none is given for a new folder.
     */
    protected DeviceEntry getDefaultNode() {
        String defaultPath = getDefaultLocation( getApplicationContext(), mFolderpairInfo.position );
        return new FileSystemItem( getApplicationContext(), thumbnailSize, defaultPath );
    }

    /**
     * A null parent falls back to the default node. The dialog is not cancelable, so only the Done
     * and Cancel buttons can close it, and it is stored in dialog so that onResume can redisplay
     * it.
     */
    protected void showNewFolderDialog( DeviceEntry parent ) {
        if( parent == null ) {
            parent = getDefaultNode();
        }

        if( parent != null ) {

            final LayoutInflater factory = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            final View namerView = factory.inflate( R.layout.foldernamer_dialog, (ViewGroup) findViewById( R.id.linearLayoutNamer1 ) );

            AlertDialog.Builder builder = new AlertDialog.Builder( this );

            TextView title = (TextView) namerView.findViewById( R.id.title );
            
            title.setText( getString( R.string.foldernamer_title_newdir, ViewUtils.normalizePath(parent.getDescription() )) );
            builder.setView( namerView );
            builder.setIcon( android.R.drawable.ic_dialog_alert );

            EditText nameText = (EditText) namerView.findViewById( R.id.et_dirname );

            Button doneButton = (Button) namerView.findViewById( R.id.btn_done );
            doneButton.setOnClickListener( new CreateFolderClickListener(this, nameText, parent) );
            Button cancelButton = (Button) namerView.findViewById( R.id.btn_cancel );
            cancelButton.setOnClickListener( new DismissDialogClickListener(this));
            dialog = builder.create();
            dialog.setCancelable( false );
            dialog.show();
        } else {
            showToast( R.string.error_cannot_create_directory_toast );
        }
    }
    
    /**
     * Stops at the first forbidden character found in pattern order and appends it to error.
     * Example: "a:b" appends ":" and returns false. An empty name contains none of them and
     * passes.
     */
    protected boolean validateFileName( String newFileName, StringBuffer error ) {
        
        String[] patterns = {
                "&",
                ";",
                ":",
                ">",
                "<",
                "\"",
                "|",
                "?",
                "*",
                "\\",
                "/",
        }; 
        boolean success = true;
        for( int i = 0; success && i < patterns.length; i++ ) {
            if( newFileName.contains( patterns[i] ) ) {
                error.append( patterns[i] );
                success = false; 
            }
        }
        return success;
    }
    
    /**
     * Open is disabled unless dirMap holds exactly one entry. In that case the entry is marked
     * selected, Open is enabled, and selectedIndex becomes 0.
     */
    protected boolean updateActionState() {
        boolean found = false;
        
        if( dirMap.size() > 1 ) {
            openButton.setEnabled( false );
        } else {
            openButton.setEnabled( false );
            Set keys = dirMap.keySet();
            if( keys != null && keys.size() == 1 ) {
                for (Iterator i = keys.iterator(); i.hasNext();) {
                    Object key = i.next();
                    DeviceEntry item = (DeviceEntry) dirMap.get(key);
                    if( item != null ){
                        item.selected = true;
                        openButton.setEnabled( true );
                        selectedIndex = 0;
                    }                   
                }
            }
        }
        return found;
    }

    /**
     * Returns the same refreshTask instance on every call.
     */
    protected Runnable getRefreshTask() {
        return refreshTask;
    }
    
}
