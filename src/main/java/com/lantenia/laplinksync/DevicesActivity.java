/*
 * Shows the Wi-Fi devices the sync engine reports as tiles in a table and runs the steps needed to
 * connect to the one the user picks. onResume creates or reuses the shared sync engine, registers
 * this activity as its listener and resumes a polling thread, while onPause pauses that thread and
 * onDestroy stops it and unregisters. Choosing the next action reads the selected tile's index,
 * loads stored credentials, pauses polling and runs DevicesConnectTask on its own thread. Results
 * come back through onOperationComplete, which stores any data the posted Runnables read and posts
 * those Runnables to Handlers to show dialogs and toasts, redraw the list, or open FoldersActivity
 * and close this screen.
 */
package com.lantenia.laplinksync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DevicesActivity extends SideNavActivity implements OperationListener {
    /**
     * Tile currently highlighted; its tag is its index into devices at the time of the last
     * layout.
     */
    View selectedView = null;
    View touchedView = null;
    TextView titleInfoView = null;
    GestureDetector gestureDetector = null;
    private View.OnTouchListener touchListener = null;
    AlertDialog waitDialog = null;
    private DevicesConnectTask authRunnable = null;
    private Thread authThread = null;
    /**
     * Set when authentication starts; showAuthDialog does nothing while it is false.
     */
    AtomicBoolean authRequested = new AtomicBoolean(false);
    AlertDialog dialog = null;
    boolean busy = false;
    DeviceInfo selectedDevice = null;
    protected String deviceName = null;
    String deviceUuid = null;
    protected String osType = null;
    String username = "";
    String password = "";
    private Thread refreshThread = null;
    private DevicesPollRunnable refreshRunnable = null;
    /**
     * Raw list holding DeviceInfo objects; every read casts its element back to DeviceInfo.
     */
    ArrayList devices = new ArrayList();
    String displayName = null;
    boolean useSslFallback = false;
    /**
     * Each Handler is created when the activity is constructed, so posted Runnables run on that
     * thread's looper.
     */
    final Handler wifiHandler = new Handler();
    final Handler authHandler = new Handler();
    final Handler deviceHandler = new Handler();
    int toastResId = 0;
    int refreshIntervalMs = 2000;
    int timeoutMs = 10000;
    /**
     * Reset to refreshIntervalMs on every resume.
     */
    int currentIntervalMs = refreshIntervalMs;
    int instructionTextId;
    
    /**
     * Each Runnable below gets this activity and is only ever posted through one of the Handlers
     * above.
     */
    final Runnable statusTextRunnable = new StatusTextRunnable(this);
    
    final Runnable showAuthRunnable = new ResetStateRunnable(this);

    final Runnable showFallbackRunnable = new ResetAuthRunnable(this);

    final Runnable layoutDevicesRunnable = new RefreshRunnable(this);

    final Runnable busyDialogRunnable = new BusyDialogRunnable(this);

    final Runnable toastRunnable = new ToastRunnable(this);

    final Runnable finishRunnable = new RemoteSyncFinishRunnable(this);

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        
        mbHandlingConflicts = false;
        
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.lowestlayout);
        instructionTextId = R.string.devices_small_top_instructions;
        titleInfoView = (TextView) mainLayout.findViewById(R.id.titleinfo);

        setActionBarTitle(R.string.devices_title, R.drawable.storelogo);
        
        // One detector and one touch listener are shared by every device tile created in
        // layoutDevices.
        gestureDetector = new GestureDetector(new DevicesTapListener(this));
        gestureDetector.setIsLongpressEnabled(true);
        touchListener = new DevicesTouchListener(this);

        // Side Menu
        initSideNavigation(R.id.side_navigation_view, R.id.lowestlayout, R.id.sidebar);
        // Called only after the side navigation is set up.
        getStarted();
    }

    @Override
    public void onResume(){
        super.onResume();
        
        // The engine is static and outlives this activity, so it is created only when no earlier
        // screen has done so.
        if(LanteniaSyncApplication.syncEngine == null){
            if(LanteniaSyncApplication.syncEngine == null){
                isPhone(this.getApplicationContext());
                LanteniaSyncApplication.syncEngine = createAppState(this, getFilesDir().getAbsolutePath(), mbPhoneDevice);
            }
        }
        
        // Registration is undone in onDestroy, which clears both listeners and removes this one.
        LanteniaSyncApplication.syncEngine.setConnectedListener(this);
        LanteniaSyncApplication.syncEngine.setDefaultListener(this);
        LanteniaSyncApplication.syncEngine.addListener(this);
        LanteniaSyncApplication.settings.init(getApplicationContext());
        currentIntervalMs = refreshIntervalMs;
        clearRemoteLists();
        LanteniaSyncApplication.syncEngine.setReady(true);
        
        // The flag is cleared after one restart, so later resumes do not restart the network
        // again.
        if(mbRestartListeners){
            LanteniaSyncApplication.syncEngine.restartNetwork();
            mbRestartListeners = false;
        }
        
        AppState.busyFlag.set(true);
        startRefreshThread();
        
        // Hiding and then showing brings back an auth or question dialog that was open when the
        // activity was paused.
        if(dialog != null){
            dialog.hide();
            dialog.show();
        }
        
        mSelectedFolderpair = null;
    }

    @Override
    protected void onPause(){
        // Pauses rather than ends the polling thread, so startRefreshThread can resume the same
        // thread.
        stopRefreshThread();
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override 
    protected void onDestroy(){
        if(LanteniaSyncApplication.syncEngine != null){
            LanteniaSyncApplication.syncEngine.clearConnectedListener();
            LanteniaSyncApplication.syncEngine.clearDefaultListener();
            LanteniaSyncApplication.syncEngine.removeListener(this);
        }
        // Marks the poll runnable stopped so its thread does not outlive the screen.
        if (refreshRunnable != null) {
            refreshRunnable.setStopped(true);
        }
        super.onDestroy();
    }


    /**
     * The fallback flag is stored before the task is built, and every call starts a new thread
     * with a new DevicesConnectTask.
     */
    void startAuthThread(boolean isFallback) {
        useSslFallback = isFallback;
        authRunnable = new DevicesConnectTask(this);
        authThread = new Thread(authRunnable);
        authThread.start();
    }

    @Override
    protected boolean canNavigateTo(int requestCode) {
        return true;
    }

    /**
     * Attaches the view to a throwaway FrameLayout so it has layout params, measures it, then
     * detaches it. The raw 1000 passed to measure has no MeasureSpec mode bits, so it acts as
     * UNSPECIFIED and the view reports its natural height.
     */
    public int measureViewHeight(Context context, View view) {
        FrameLayout wrapper = new FrameLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapper.addView(view, params);
        view.forceLayout();
        view.measure(1000, 1000);
        int height = view.getMeasuredHeight();
        wrapper.removeAllViews();
        return height;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    protected void layoutDevices() {
        boolean found = false;

        Integer tag = null;
        if (selectedView != null) {
            tag = (Integer) selectedView.getTag();
            // The saved index can exceed the list after a refresh shrinks it; in that case no
            // selection is restored.
            if (tag >= devices.size()) {
                selectedDevice = null;
            } else {
                selectedDevice = (DeviceInfo) devices.get(tag);
            }
        } else {
            selectedDevice = null;
        }
        selectedView = null;
        touchedView = null;
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.lowestlayout);
        TableLayout top_level_tl = (TableLayout) mainLayout.findViewById(R.id.known_device_list);
        // With no devices the table is only cleared, and nothing is selected.
        top_level_tl.removeAllViewsInLayout();

        int devCount = devices.size();
        if (devCount != 0) {
            TextView tbar = (TextView) mainLayout.findViewById(R.id.selected_instrs);
            int titleBarHeight = tbar.getMeasuredHeight();
            int row_margin = 10;
            int row_padding = 10;
            int[] location = new int[] { 0, 0 };
            tbar.getLocationOnScreen(location);
            // Screen y at which the instruction bar ends; the rows get the space from there to the
            // bottom of the screen.
            int titleYpos = titleBarHeight + location[1];
            int overall_space = 0;
            int row_space = 0;
            TableRow tr = null;
            TableLayout.LayoutParams tablelayoutparams = null;
            int screenHeight = 0;
            WindowManager wm = getWindowManager();
            // Display.getSize needs API 13, so older releases fall back to the deprecated
            // getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
    
                screenHeight = size.y;
            } else {
                Display display = wm.getDefaultDisplay();
                @SuppressWarnings("deprecation")
                int height = display.getHeight();
                screenHeight = height;
            }
            overall_space = screenHeight - titleYpos;
            
            // Row height comes from a sample tile with a wide label, not from the real devices.
            int item_height = measureViewHeight(this,createMeasureItem());
            row_space = item_height + row_margin + row_padding;
            // number of rows that fit below the instructions
            int num_rows = Math.max(1, overall_space / row_space);
            // Example: 1280 px screen, bar ending at 200, tile 180 high gives row_space 200 and
            // num_rows 1080 / 200 = 5. With 12 devices, dev_per_row is 2 and the remainder is 2,
            // so rows hold 3, 3, 2, 2, 2. With fewer devices than rows, each of the first rows
            // gets one tile and the rest stay empty.
            int dev_per_row = devCount / num_rows;
            int devices_count_modulo = devCount % num_rows; // number of left
                                                            // over devices

            tablelayoutparams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tablelayoutparams.setMargins(row_margin, 0, row_margin, 0);

            int item_count = 0;
            // Exclusive end index of the current row; it grows by one for each spare tile and by
            // dev_per_row per row, and is capped at devCount so the last rows never read past the
            // list.
            int row_end_index = dev_per_row;
            for (int j = 0; j < num_rows; j++) {
                tr = new TableRow(this);
                tr.setLayoutParams(tablelayoutparams);

                for (; item_count < row_end_index; item_count++) {
                    DeviceInfo device = (DeviceInfo) devices.get(item_count);
                    if (selectedDevice != null) {
                        // Compares by identity, so the selection is kept only if the same
                        // DeviceInfo object is still in the list.
                        found = (selectedDevice == device) ? true : false;
                    }
                    View inflate = createDeviceView(device);
                    inflate.setTag(item_count);
                    tr.addView(inflate);
                    inflate.setOnTouchListener(touchListener);
                    if (found == true) {
                        selectedDevice = (DeviceInfo) devices.get(item_count);
                        selectedView = inflate;
                        highlightItem(inflate);
                    }
                }
                // spread the left over devices over the first rows
                if (devices_count_modulo > 0) {
                    DeviceInfo device = (DeviceInfo) devices.get(item_count);
                    if (selectedDevice != null) {
                        found = (selectedDevice == device) ? true : false;
                    }
                    View inflate = createDeviceView(device);
                    inflate.setTag(item_count);
                    tr.addView(inflate);
                    inflate.setOnTouchListener(touchListener);
                    if (found == true) {
                        selectedDevice = device;
                        selectedView = inflate;
                        highlightItem(inflate);
                    }
                    devices_count_modulo--;
                    row_end_index++;
                    item_count++;
                }

                top_level_tl.addView(tr);
                row_end_index += dev_per_row;

                row_end_index = Math.min(row_end_index, devCount);
            }
        }
    }

    /**
     * Builds a tile only for measuring: a wide label of repeated 'W' and the first device icon
     * scaled to the real icon size.
     */
    public View createMeasureItem() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View inflate = inflater.inflate(R.layout.device_item, null);
        String text = "WWWWWWWWWWW";
        TextView tv = (TextView) inflate.findViewById(R.id.computertext1);
        tv.setText(text);
        ImageView deviceImage = (ImageView) inflate.findViewById(R.id.deviceimage);
        float scale =getResources().getDisplayMetrics().density;
        // Icon edge in pixels is the base size times screen density, truncated to an int.
        int size = (int)(DeviceUtils.iconSize96 * scale);
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), DeviceUtils.deviceIcons[0]);
        Bitmap newBitmap = Bitmap.createScaledBitmap(tempBitmap, size, size, false);
        // createScaledBitmap can return its input when no scaling is needed, so the source is
        // recycled only when a new bitmap was made.
        if (newBitmap != tempBitmap) tempBitmap.recycle();
        deviceImage.setImageBitmap(newBitmap);
        
        return inflate;
    }

    public View createDeviceView(DeviceInfo device) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view;

        View inflate = inflater.inflate(R.layout.device_item, null);
        // A device without a name keeps the label text from the layout.
        if (device.getName() != null) {
            view = (TextView) inflate.findViewById(R.id.computertext1);
            view.setText(device.getName());
        }
        ImageView deviceImage = (ImageView) inflate.findViewById(R.id.deviceimage);
        float scale =getResources().getDisplayMetrics().density;
        int size = (int)(DeviceUtils.iconSize96 * scale);
        deviceImage.setImageBitmap(device.getIcon(this, size));

        return inflate;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Keeps the menu so other code in the activity can change its items later.
        mMenu = menu; //keep handle of menu
        getSupportMenuInflater().inflate(R.menu.devices_barbutton_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_next:
                // Ignored while busy; the credentials are cleared before startAuthentication loads
                // stored ones.
                if (!busy) {
                    username = "";
                    password = "";
                    startAuthentication();
                }
                break;
            case R.id.menu_actionbar_item_delete:
                break;
            case R.id.menu_actionbar_item_help:
                // Help text depends on mPkgSource: value 1 picks one string and every other value
                // picks the other.
                switch(mPkgSource){
                    case 1:
                        showHelpDialog(R.string.devices_help_aos);
                        break;
                    default:                        
                        showHelpDialog(R.string.devices_help_ll);
                        break;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Every handled item returns true; unknown ones go to the superclass.
        return true;
    }

    /**
     * Resolves the selected tile to a DeviceInfo, then starts authentication on a background
     * thread with any stored credentials. A missing or out-of-range tag has the same outcome as no
     * selection: a toast and no thread.
     */
    private void startAuthentication() {
        if (selectedView == null) {
            showToast(R.string.error_no_device_selected);
        } else {
            String userDataString = null;
            StringBuffer storedDomain;
            StringBuffer storedUsername = new StringBuffer();
            StringBuffer storedPassword = new StringBuffer();

            selectedDevice = null;
            Integer tag = (Integer) selectedView.getTag();
            if (tag != null) {
                int value = tag.intValue();
                if (devices.size() > 0) {
                    if (value < devices.size()) {
                        selectedDevice = (DeviceInfo) devices.get(value);
                    }
                }
            }
            if (selectedDevice != null) {
                userDataString = selectedDevice.getUserDataString();
                if (userDataString == null) {
                    // A device without user data is parsed as an empty string, so parseOsType
                    // never gets null.
                    userDataString = "";
                }
                osType = DeviceUtils.parseOsType(userDataString);
                deviceUuid = selectedDevice.getUniqueId();
                deviceName = selectedDevice.getName();
                authRequested.set(true);
                // Polling is paused before the connect thread starts, so the device list is not
                // refreshed under the running authentication.
                stopRefreshThread(); // stop the network calls 
                username = "";
                waitDialog = showWaitDialog(deviceName, getString(R.string.progress_title_authenticating), true);
                waitDialog.setOnCancelListener(new AuthCancelListener(this));
                storedDomain = new StringBuffer();
                // The StringBuffers are output arguments for loadCredentials; username and
                // password become whatever was appended to them.
                AuthClient.loadCredentials(this, deviceUuid, storedDomain, storedUsername, storedPassword);
                username = storedUsername.toString();
                password = storedPassword.toString();
                startAuthThread(false);
            } else {
                showToast(R.string.error_no_device_selected);
            }
        }
    }

    /**
     * Swaps the tile background between the bordered and borderless drawables; a null view is
     * ignored.
     */
    void unhighlightItem(View view) {
        if (view != null) {
            LinearLayout bar = (LinearLayout) view.findViewById(R.id.background);
            bar.setBackgroundResource(R.drawable.lls_item_background_no_border);
        }
    }

    void highlightItem(View view) {
        if (view != null) {
            LinearLayout bar = (LinearLayout) view.findViewById(R.id.background);
            bar.setBackgroundResource(R.drawable.lls_item_background_with_border);
        }
    }

    /**
     * The first call creates the thread, and later calls clear the stopped and paused flags on the
     * existing runnable. A Thread can be started only once, so start runs only when the thread is
     * not alive.
     */
    void startRefreshThread() {
        if (refreshThread == null) {
            refreshRunnable = new DevicesPollRunnable(this);
            refreshThread = new Thread(refreshRunnable);
        }
        else {
            refreshRunnable.setStopped(false);
            refreshRunnable.setPaused(false);
        }

        if(refreshThread.isAlive() == false){
            refreshThread.start();
        }
    }

    void stopRefreshThread() {
        if (refreshRunnable != null) {
            refreshRunnable.setPaused(true);
        }
    }

    /**
     * Shows a non-cancelable login dialog prefilled with the current username and password; only
     * its logon and cancel buttons close it.
     */
    protected void showAuthDialog() {
        if (authRequested.get()) {
            cancelToast();
            LayoutInflater authd_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View authd_layout = authd_inflater.inflate(R.layout.authenticate_dialog, (ViewGroup) findViewById(R.id.linearLayout0));

            AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
            adBuilder.setView(authd_layout);

            EditText tv1 = (EditText) authd_layout.findViewById(R.id.title);
            tv1.setText(R.string.popauth_label);

            ImageView image_iv = (ImageView) authd_layout.findViewById(R.id.icon);
            image_iv.setImageResource(R.drawable.ic_dialog_alert);
            String logonMessage = getString(R.string.popauth_login_text) + " " + deviceName + ". ";
            TextView tv2 = (TextView) authd_layout.findViewById(R.id.LogonMessage);
            tv2.setText(logonMessage.toCharArray(), 0, logonMessage.length());

            EditText username_et = (EditText) authd_layout.findViewById(R.id.editText1);
            username_et.setText(username);
            EditText password_et = (EditText) authd_layout.findViewById(R.id.editText2);
            password_et.setText(password);
            CheckBox cb = (CheckBox) authd_layout.findViewById(R.id.checkBox1);
            Button btn1 = (Button) authd_layout.findViewById(R.id.btn_logon);
            // The listener gets both fields and the checkbox, so it reads the values at click
            // time.
            btn1.setOnClickListener(new CredentialsClickListener(this, username_et, password_et, cb));

            Button btn2 = (Button) authd_layout.findViewById(R.id.btn_cancel);
            btn2.setOnClickListener(new DevicesCancelClickListener(this));

            // Kept in dialog so onResume can show it again after a pause.
            dialog = adBuilder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Asks whether to retry the connection in the other security mode; the wording depends on
     * AuthClient.useSecure.
     */
    protected void showSslFallbackDialog() {
        cancelToast();
        LayoutInflater authd_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View authd_layout = authd_inflater.inflate(R.layout.yesnoquestion_dialog, (ViewGroup) findViewById(R.id.linearLayout1));

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        adBuilder.setView(authd_layout);

        EditText tv1 = (EditText) authd_layout.findViewById(R.id.title);
        tv1.setText(R.string.popsslfallback_security_warning);

        ImageView image_iv = (ImageView) authd_layout.findViewById(R.id.icon);
        image_iv.setImageResource(R.drawable.ic_dialog_alert);
        
        String question;
        if (AuthClient.useSecure) {
            question = getString(R.string.popsslfallback_question_ssl_fallback, deviceName);
        } else {
            question = getString(R.string.popsslfallback_question_nonssl_fallback, deviceName);
        }
        TextView tv2 = (TextView) authd_layout.findViewById(R.id.YesNoQuestion);
        tv2.setText(question.toCharArray(), 0, question.length());

        Button btn1 = (Button) authd_layout.findViewById(R.id.btn_yes);
        btn1.setOnClickListener(new DevicesAuthClickListener(this));
        Button btn2 = (Button) authd_layout.findViewById(R.id.btn_no);
        btn2.setOnClickListener(new DevicesDismissClickListener(this));
        
        dialog = adBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The full-screen size is set on the window after show() has been called.
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onOperationComplete(OperationData data) {
        switch(data.getType()){
            case 1006:{
                // Type 1006 releases the device list, switches the instruction text and shows a
                // toast.
                DeviceUtils.releaseAll(devices);
                instructionTextId = R.string.devices_no_active;
                wifiHandler.post(statusTextRunnable);
                // toastResId must be set before toastRunnable is posted, because that
                // runnable reads it when it runs.
                toastResId = R.string.error_wifi_not_active_toast;
                wifiHandler.post(toastRunnable);
                break;
            }
            case 1000:{
                // Type 1000 stores the display name that busyDialogRunnable reads.
                displayName = data.getParam("displayname");
                deviceHandler.post(busyDialogRunnable);
                break;
            }
            case 1003:{
                authHandler.post(showAuthRunnable);
                break;
            }
            case 1004:{
                authHandler.post(showFallbackRunnable);
                break;
            }
            case 1001:{
                // Type 1001 clears the remote lists, shows a disconnected toast and closes this
                // screen.
                clearRemoteLists();
                toastResId = R.string.devices_disconnected_toast;
                deviceHandler.post(toastRunnable);
                deviceHandler.post(finishRunnable);
                break;
            }
            case 1002: {
                // Type 1002 loads remote info, clears the credentials from memory and opens
                // FoldersActivity with the OS type, name and UUID saved by startAuthentication,
                // then closes this screen.
                loadRemoteInfo( );
                username = "";
                password = "";
                Intent intent = new Intent(this, FoldersActivity.class);
                intent.putExtra("OSTYPE", osType);
                intent.putExtra("DEVICENAME", deviceName);
                intent.putExtra("DEVICEUUID", deviceUuid);
                startActivity(intent);
                deviceHandler.post(finishRunnable);
                break;
            }
        }
    }
    
    /**
     * Same full-screen yes/no layout as the fallback dialog, but with a caller-supplied headline
     * and question and different button listeners.
     */
    protected void showYesNoDialog(String headline, String question) {
        LayoutInflater authd_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View authd_layout = authd_inflater.inflate(R.layout.yesnoquestion_dialog, (ViewGroup) findViewById(R.id.linearLayout1));

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        adBuilder.setView(authd_layout);

        EditText tv1 = (EditText) authd_layout.findViewById(R.id.title);
        tv1.setText(headline);

        ImageView image_iv = (ImageView) authd_layout.findViewById(R.id.icon);
        image_iv.setImageResource(R.drawable.ic_dialog_alert);
        
        TextView tv2 = (TextView) authd_layout.findViewById(R.id.YesNoQuestion);
        tv2.setText(question.toCharArray(), 0, question.length());

        Button btn1 = (Button) authd_layout.findViewById(R.id.btn_yes);
        btn1.setOnClickListener(new AuthOkClickListener(this));
        Button btn2 = (Button) authd_layout.findViewById(R.id.btn_no);
        btn2.setOnClickListener(new DialogShowClickListener(this));
        
        dialog = adBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
    }
}
