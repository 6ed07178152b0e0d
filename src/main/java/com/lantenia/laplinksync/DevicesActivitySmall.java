/*
 * Lists devices for a small-screen layout, lets the user pick one, authenticates to it and then
 * opens FoldersActivity for that device. onCreate binds the ListView to the shared devices list
 * through DeviceListAdapter. onResume makes sure the global syncEngine exists, registers this
 * activity as its listener and starts or resumes a background poll task; onPause only pauses that
 * task. The Next menu item runs connectToSelectedDevice, which pauses polling, loads stored
 * credentials and runs a connect task on a fresh thread. The engine reports back through
 * onOperationComplete, which never touches views itself and instead posts one of the prebuilt
 * runnables to a Handler.
 */
package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DevicesActivitySmall extends SideNavActivity implements OperationListener
{
    /**
     * Backed by the same devices list object, so the adapter shows whatever that list holds.
     */
    DeviceListAdapter deviceAdapter;
    /**
     * Progress dialog shown while a connection attempt runs; cancelling it goes to
     * DevicesSmallAuthCancelListener.
     */
    AlertDialog waitDialog = null;
    private DevicesSmallConnectTask authTask = null;
    /**
     * Set true when a connection attempt starts; showAuthDialog does nothing while it is false.
     */
    AtomicBoolean authenticating = new AtomicBoolean(false);
    /**
     * Most recent dialog built here; onResume hides and re-shows it so it is still visible after
     * the activity returns.
     */
    AlertDialog currentDialog = null;
    boolean remoteBusy = false;
    private Thread authThread = null;
    ListView deviceList = null;
    TextView titleInfo = null;
    /**
     * Position of the chosen row, with -1 meaning nothing is chosen; connectToSelectedDevice reads
     * it under the deviceList lock.
     */
    int selectedIndex = -1;
    DeviceInfo selectedDevice = null;
    protected String deviceName = null;
    protected String osType = null;
    String deviceUuid = null;
    String username = "";
    String password = "";
    /**
     * Raw list whose elements are cast to DeviceInfo when read; shared with deviceAdapter.
     */
    ArrayList devices = new ArrayList();
    private Thread pollThread = null;
    private DevicesSmallPollRunnable pollTask = null;
    String remoteDisplayName = null;
    int topInstructionsRes;
    /**
     * Assigned just before each post of toastRunnable, so each post carries the message chosen at
     * that moment.
     */
    int toastMessageRes;

    /**
     * Written by startAuthThread before the connect task starts, so the new task sees the value
     * for its attempt.
     */
    boolean useSslFallback = false;
    /**
     * Each Handler is created with no Looper argument, so it binds to the thread that builds the
     * activity and its posts run there.
     */
    final Handler mainHandler = new Handler();
    final Handler disconnectHandler = new Handler();
    final Handler refreshHandler = new Handler();
    final Handler toastHandler = new Handler();
    /**
     * Delays in milliseconds; pollDelay starts at shortDelay (2000) and onResume resets it to that
     * value.
     */
    int shortDelay = 2000;
    int longDelay = 10000;
    int pollDelay = shortDelay;
    //Runnables
    final Runnable showDeviceListRunnable = new DevicesSmallRefreshRunnable(this);
    final Runnable showFallbackRunnable = new DevicesSmallHideRunnable(this);
    final Runnable showAuthRunnable = new DevicesSmallRestartRunnable(this);
    final Runnable updateListRunnable = new DevicesSmallUpdateRunnable(this);
    final Runnable busyDialogRunnable = new DevicesSmallBusyRunnable(this);
    final Runnable statusTextRunnable = new DevicesSmallStatusRunnable(this);
    final Runnable toastRunnable = new DevicesSmallToastRunnable(this);
    final Runnable finishRunnable = new DevicesSmallFinishRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_small);
        // Cleared on every create, before any device work starts.
        mbHandlingConflicts = false;

        setActionBarTitle(R.string.devices_title_small, R.drawable.storelogo);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.lowestlayout);

        deviceList = (ListView) layout.findViewById(R.id.devicelist);
        deviceList.setClickable(true);
        deviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        deviceList.setOnItemClickListener(new DevicesSmallItemClickListener(this));

        // Passing the devices list, not a copy, keeps the adapter and the rest of this class
        // working on one list.
        deviceAdapter = new DeviceListAdapter(this, this, R.layout.activity_devices_small, devices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setFooterDividersEnabled(false);
        // Sizes the list to its current content, which is empty at this point.
        ViewUtils.fitListViewHeight(deviceList);

        topInstructionsRes = R.string.devices_small_top_instructions;

        titleInfo = (TextView) layout.findViewById(R.id.titleinfo);

        initSideNavigation(R.id.side_navigation_view, R.id.lowestlayout, R.id.sidebar);

        getStarted();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        //it is possible the syncEngine was nulled out, so
        //verify and create again
        if (null == LanteniaSyncApplication.syncEngine)
        {
            // Called for its effect before mbPhoneDevice is passed to createAppState, and its
            // return value is ignored.
            isPhone(getApplicationContext());
            LanteniaSyncApplication.syncEngine = createAppState(this, getFilesDir().getAbsolutePath(), mbPhoneDevice);
        }
        // Listeners are set on every resume, since syncEngine may be a newly created object.
        LanteniaSyncApplication.syncEngine.setConnectedListener(this);
        LanteniaSyncApplication.syncEngine.setDefaultListener(this);
        LanteniaSyncApplication.syncEngine.addListener(this);
        LanteniaSyncApplication.settings.init(getApplicationContext());
        // Restores the fast polling interval on each return to this screen.
        pollDelay = shortDelay;
        // Starts each resume from empty remote lists.
        clearRemoteLists();

        LanteniaSyncApplication.syncEngine.setReady(true);

        //Now, if the flag was set, then start these bad boys again
        if (mbRestartListeners)
        {
            // The flag is cleared after the restart so the network is restarted once per request.
            LanteniaSyncApplication.syncEngine.restartNetwork();
            mbRestartListeners = false;
        }

        AppState.busyFlag.set(true);
        // Polling begins only after the listeners are registered and the engine is marked ready.
        startPolling();
        if (null != currentDialog)
        {
            currentDialog.hide();
            currentDialog.show();
        }
        mSelectedFolderpair = null;

    }//end of mthod OnResume

    @Override
    protected void onPause()
    {
        // Polling is paused, not ended; the same thread and task carry on when onResume calls
        // startPolling.
        stopPolling();
        super.onPause();
    }//end of method onPause

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // syncEngine can be nulled, so its listeners are only cleared when present.
        if (null != LanteniaSyncApplication.syncEngine)
        {
            LanteniaSyncApplication.syncEngine.clearConnectedListener();
            LanteniaSyncApplication.syncEngine.clearDefaultListener();
            LanteniaSyncApplication.syncEngine.removeListener(this);
        }
        // Stopping the task, rather than pausing it, ends polling for good when the activity goes
        // away.
        if (pollTask != null)
        {
            pollTask.setStopped(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        mMenu = menu;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.devices_barbutton_menu, menu);

        return super.onCreateOptionsMenu(menu);

    }//end of method onCreateOptionsMenu

    @Override
    protected boolean canNavigateTo(int targetId)
    {
        return true;
    }//end of method canNavigateTo


    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        boolean retval = true;

        switch (item.getItemId())
        {
            case (R.id.menu_next):
                connectToSelectedDevice();
                break;
            case (R.id.menu_actionbar_item_help):
                // A package source of 1 gets its own help text; every other value falls through to
                // the default help.
                switch (mPkgSource)
                {
                    case 1:
                        showHelpDialog(R.string.devices_help_aos);
                        break;
                    default:
                        showHelpDialog(R.string.devices_help_ll);
                        break;
                }//end of switch
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }//end of switch

        return retval;

    }//end of method onOptionsItemSelected

    void startPolling()
    {
        // The first call builds the task and its thread; later calls reuse them and clear both the
        // stopped and the paused flags.
        if (null == pollThread)
        {
            pollTask = new DevicesSmallPollRunnable(this);
            pollThread = new Thread(pollTask);
        }//end of null() test for thread
        else
        {
            //the Polling thread is now restarted
            pollTask.setStopped(false);
            pollTask.setPaused(false);
        }
        // A Thread can be started only once, so start is skipped while the thread is still
        // running.
        if (!pollThread.isAlive())
        {
            pollThread.start();
        }
    }//end of method startPolling

    void stopPolling()
    {
        if (pollTask != null)
        {
            pollTask.setPaused(true);
        }
    }//end of method stopPolling

    private void connectToSelectedDevice()
    {
        int localSelectedIndex;
        // Copies the index under the same lock object the list uses, so the checks below work on
        // one stable value.
        synchronized (deviceList)
        {
            localSelectedIndex = selectedIndex;
        }//end of synchronized
        if (localSelectedIndex == -1)
        {
            showToast(R.string.error_no_device_selected);
        }//end of -1 test
        else
        {
            selectedDevice = null;
            Integer indx = localSelectedIndex;
            if (indx != null)
            {
                // The list can shrink after a row is chosen; for example an index of 3 with only 2
                // devices leaves selectedDevice null, and a toast is shown.
                if (indx < devices.size())
                    selectedDevice = (DeviceInfo) devices.get(indx);
            }//end of indx != null
            if (selectedDevice != null)
            {
                // Polling stays paused from here until onResume starts it again.
                authenticating.set(true);
                stopPolling();
                deviceName = selectedDevice.getName();
                deviceUuid = selectedDevice.getUniqueId();
                String userDataString = selectedDevice.getUserDataString();
                // A missing user-data string is treated as empty before the OS type is parsed from
                // it.
                userDataString = userDataString == null ? "" : userDataString;
                osType = DeviceUtils.parseOsType(userDataString);
                username = "";
                waitDialog = showWaitDialog(deviceName, getString(R.string.progress_title_authenticating), true);
                waitDialog.setOnCancelListener(new DevicesSmallAuthCancelListener(this));
                //read the credentials here
                StringBuffer storedDomain = new StringBuffer();
                StringBuffer storedUsername = new StringBuffer();
                StringBuffer storedPassword = new StringBuffer();
                // Fills the three buffers with what is stored for this device id; the domain is
                // read but not used here.
                AuthClient.loadCredentials(this, deviceUuid, storedDomain, storedUsername, storedPassword);
                username = storedUsername.toString();
                password = storedPassword.toString();
                // The first attempt always runs with the fallback flag false;
                // showFallbackRunnable's path can retry with true.
                startAuthThread(false);
            }//end of not null test for selectedDevice
            else
            {
                showToast(R.string.error_no_device_selected);
            }
        }//end of -1 else for selectedIndex test
    }//end of method connectToSelectedDevice

    void startAuthThread(boolean isFallback)
    {
        // Each call builds a new task and thread, so a retry never reuses a finished thread.
        useSslFallback = isFallback;
        authTask = new DevicesSmallConnectTask(this);
        authThread = new Thread(authTask);
        authThread.start();
    }//end of method startAuthThread


    protected void showAuthDialog()
    {
        // Skips the dialog when no connection attempt is active, for example after the wait dialog
        // was cancelled.
        if (authenticating.get())
        {
            cancelToast();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View Layout = inflater.inflate(R.layout.authenticate_dialog, (ViewGroup) findViewById(R.id.linearLayout1));
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setView(Layout);
            ((EditText) Layout.findViewById(R.id.title)).setText(R.string.popauth_label);
            ((ImageView) Layout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_dialog_alert);
            String msg = getString(R.string.popauth_login_text) + " " + deviceName + ". ";
            ((TextView) Layout.findViewById(R.id.LogonMessage)).setText(msg.toCharArray(), 0, msg.length());
            EditText usernameEdit = ((EditText) Layout.findViewById(R.id.editText1));
            // Fields are prefilled with the credentials loaded in connectToSelectedDevice or
            // entered earlier.
            usernameEdit.setText(username);
            EditText passwordEdit = ((EditText) Layout.findViewById(R.id.editText2));
            passwordEdit.setText(password);
            CheckBox cb = ((CheckBox) Layout.findViewById(R.id.checkBox1));
            Button logonBtn = ((Button) Layout.findViewById(R.id.btn_logon));
            // The logon listener gets the two fields and the checkbox and reads them when pressed.
            logonBtn.setOnClickListener(new DevicesSmallSaveCredentialsListener(this, usernameEdit, passwordEdit, cb));
            Button cancelBtn = ((Button) Layout.findViewById(R.id.btn_cancel));
            cancelBtn.setOnClickListener(new DevicesSmallDisconnectButtonListener(this));
            currentDialog = ab.create();
            currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through its Logon or Cancel buttons.
            currentDialog.setCancelable(false);
            currentDialog.show();

        }//end of authenticating test
    }//end of method showAuthDialog

    protected void showSslFallbackDialog()
    {
        cancelToast();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View Layout = inflater.inflate(R.layout.yesnoquestion_dialog, (ViewGroup) findViewById(R.id.linearLayout1));

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setView(Layout);
        EditText et = (EditText) Layout.findViewById(R.id.title);
        et.setText(R.string.popsslfallback_security_warning);
        ImageView iv = (ImageView) Layout.findViewById(R.id.icon);
        iv.setImageResource(R.drawable.ic_dialog_alert);
        String msg;
        // The question wording depends on AuthClient.useSecure; deviceName is put into either
        // string.
        if (AuthClient.useSecure)
        {
            msg = getString(R.string.popsslfallback_question_ssl_fallback, deviceName);
        } else
        {
            msg = getString(R.string.popsslfallback_question_nonssl_fallback, deviceName);
        }
        TextView tv = ((TextView) Layout.findViewById(R.id.YesNoQuestion));
        tv.setText(msg.toCharArray(), 0, msg.length());
        Button yesBtn = ((Button) Layout.findViewById(R.id.btn_yes));
        // Yes goes to DevicesSmallAuthClickListener and No to DevicesSmallDismissListener.
        yesBtn.setOnClickListener(new DevicesSmallAuthClickListener(this));
        Button noBtn = ((Button) Layout.findViewById(R.id.btn_no));
        noBtn.setOnClickListener(new DevicesSmallDismissListener(this));
        currentDialog = ab.create();
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog's own window attributes are copied, then widened to fill the parent, and
        // applied once the dialog is showing.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(currentDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        currentDialog.show();

        currentDialog.setCancelable(false);
        currentDialog.getWindow().setAttributes(params);
    }//end of method showSslFallbackDialog

    @Override
    public void onOperationComplete(OperationData result)
    {
        // Any type not listed here is ignored.
        switch (result.getType())
        {
            case 1000:
                remoteDisplayName = result.getParam("displayname");
                // The display name is stored before busyDialogRunnable is posted, so it is in
                // place when that runnable runs.
                refreshHandler.post(busyDialogRunnable);
                break;
            case 1001:
                clearRemoteLists();
                toastMessageRes = R.string.devices_disconnected_toast;
                // Both posts go to the same handler, so the toast runnable runs before
                // finishRunnable.
                refreshHandler.post(toastRunnable);
                refreshHandler.post(finishRunnable);
                break;
            case 1002:
                loadRemoteInfo();
                // Credentials are cleared once this branch is reached, before the next screen
                // opens.
                username = "";
                password = "";
                Intent intent = new Intent(this, FoldersActivity.class);
                // FoldersActivity gets the OS type, name and id saved in connectToSelectedDevice.
                intent.putExtra("OSTYPE", osType);
                intent.putExtra("DEVICENAME", deviceName);
                intent.putExtra("DEVICEUUID", deviceUuid);
                startActivity(intent);
                // Finishing is posted rather than called directly, so it runs on the handler's
                // thread after startActivity.
                refreshHandler.post(finishRunnable);
                break;
            case 1003:
                // The credentials dialog is shown through toastHandler because views must be
                // created on that thread, not the caller's.
                toastHandler.post(showAuthRunnable);
                break;
            case 1004:
                toastHandler.post(showFallbackRunnable);
                break;
            case 1006:
                // The message is set before the toast is posted, as toastRunnable is posted right
                // after.
                toastMessageRes = R.string.error_wifi_not_active_toast;
                mainHandler.post(toastRunnable);
                // Devices are released, then the emptied list is redrawn and fitted on the UI
                // thread, since this runs on the engine's notification thread.
                DeviceUtils.releaseAll(devices);
                mainHandler.post(showDeviceListRunnable);
                break;
            default:
                break;
        }//end of switch

    }//end of method onOperationComplete


    protected void showYesNoDialog(String title, String question)
    {
        // Built like showSslFallbackDialog, but the title and question come from the caller.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View Layout = inflater.inflate(R.layout.yesnoquestion_dialog, (ViewGroup) findViewById(R.id.linearLayout1));

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setView(Layout);
        EditText et = (EditText) Layout.findViewById(R.id.title);
        et.setText(title);
        ImageView iv = (ImageView) Layout.findViewById(R.id.icon);
        iv.setImageResource(R.drawable.ic_dialog_alert);
        TextView tv = ((TextView) Layout.findViewById(R.id.YesNoQuestion));
        tv.setText(question.toCharArray(), 0, question.length());
        Button yesBtn = ((Button) Layout.findViewById(R.id.btn_yes));
        // Yes goes to DevicesSmallDisconnectClickListener and No to
        // DevicesSmallRetryClickListener.
        yesBtn.setOnClickListener(new DevicesSmallDisconnectClickListener(this));
        Button noBtn = ((Button) Layout.findViewById(R.id.btn_no));
        noBtn.setOnClickListener(new DevicesSmallRetryClickListener(this));
        currentDialog = ab.create();
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(currentDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        currentDialog.show();

        // Made non-cancelable after showing, so only the Yes and No buttons close it.
        currentDialog.setCancelable(false);
        currentDialog.getWindow().setAttributes(params);
    }//end of method showYesNoDialog

}//end of class DevicesActivitySmall
