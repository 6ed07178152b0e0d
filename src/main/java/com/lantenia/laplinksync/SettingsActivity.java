/*
 * Presents the sync settings screen, loading each control from static AuthClient values and
 * writing edits back through AuthClient setters. Checkbox and button events go to separate
 * listener objects, while saveAndValidate saves the device name and account name and decides
 * whether the user may leave. It is called with errors shown for forward navigation and silently
 * on Back. A swipe up reveals the SSL, automatic-port and log controls, and a swipe down, also
 * applied at the end of onCreate, hides them. While resumed the activity listens to the sync
 * engine, and operation type 1001 posts removal of the wait dialog onto its handler.
 */
package com.lantenia.laplinksync;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class SettingsActivity extends SideNavActivity implements TextWatcher, OperationListener
{
	/**
	 * Holds the password dialog once it is built, so onResume can show it again.
	 */
	AlertDialog dialog = null; 
	
	EditText usernameInput = null;
    private Button setPasswordButton = null;
    private Button ccfButton = null;
    private Button sendLogsButton = null;

    private TextView passwordStatusText = null;
    private TextView ccfText = null;
    private TextView extraLabel = null;
    private TextView ccfTitleText = null;
    
    final Handler handler = new Handler();
    
    private CheckBox useSslCheck = null;
    private CheckBox useAutoPortsCheck = null;
    private CheckBox authCheck = null;
    private CheckBox doDeletesCheck = null;
    private TextView usernameLabel = null;

	final Runnable removeWaitDialogTask = new RemoveWaitDialogRunnable2(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		setActionBarTitle(R.string.settings_title, R.drawable.storelogo);

		authCheck = (CheckBox)findViewById(R.id.btnAuthOnOff);
		// Checked means authentication is required, the inverse of AuthClient.openSystem;
		// isOpenSystem reads this box rather than the static value.
		authCheck.setChecked(!AuthClient.openSystem);
		authCheck.setOnCheckedChangeListener(new SettingsCheckedListener(this));
		
		loadDeviceName();
		
		usernameLabel = (TextView)findViewById(R.id.usernamelabel);
		
		usernameInput = (EditText)findViewById(R.id.editText_username);		
		//TODO: See if we can remove this to stay consistent with the rest of the theme.  
		usernameInput.setHighlightColor(Color.RED);
		loadUsername();
		
		setPasswordButton = (Button)findViewById(R.id.button_setPassword);
		setupPasswordButton();
        // Must come after the authCheck lookup, since updatePasswordState calls isOpenSystem,
        // which reads that checkbox.
        updatePasswordState();

		doDeletesCheck = (CheckBox)findViewById(R.id.cb_dodeletes);		
		doDeletesCheck.setChecked(AuthClient.doDeletes);
		doDeletesCheck.setOnCheckedChangeListener(new SettingToggleListener(this));
		
		extraLabel = (TextView)findViewById(R.id.textView2);
		
		useSslCheck = (CheckBox)findViewById(R.id.cb_useSSL);
		useSslCheck.setChecked(AuthClient.useSecure);
		useSslCheck.setOnCheckedChangeListener(new RestartingToggleListener(this));

		useAutoPortsCheck = (CheckBox)findViewById(R.id.cb_useAutoPorts);
		useAutoPortsCheck.setChecked(AuthClient.useAutoPorts);
		useAutoPortsCheck.setOnCheckedChangeListener(new InvertedRestartToggleListener(this));
		
		sendLogsButton = (Button)findViewById(R.id.button_sendlogs);
		if(sendLogsButton != null)
		{
			sendLogsButton.setOnClickListener(new SendErrorReportListener(this));
		}
		
		ccfTitleText = (TextView)findViewById(R.id.title_ccfRegister);
		ccfButton = (Button)findViewById(R.id.button_ccf);
		ccfText = (TextView)findViewById(R.id.ccftext);
		ccfButton.setOnClickListener(new OpenAccountClickListener(this));
		
		updateCcfVisibility();
		// Runs last so the username field and password button match the checkbox, whatever
		// loadUsername and updatePasswordState set earlier.
		setAuthEnabled(authCheck.isChecked());
		
		this.initSideNavigation(R.id.side_navigation_view, R.id.lowestlayout, R.id.sidebar);

		// Starts with the advanced controls hidden until the user swipes up.
		this.onSwipeDown();
	}
	
	@Override
	public void onSwipeUp()
	{
		sendLogsButton.setVisibility(View.VISIBLE);	
		useSslCheck.setVisibility(View.VISIBLE);
		useAutoPortsCheck.setVisibility(View.VISIBLE);
		
		if(extraLabel != null)
		{
			extraLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSwipeDown()
	{
		sendLogsButton.setVisibility(View.GONE);
		useSslCheck.setVisibility(View.GONE);
		useAutoPortsCheck.setVisibility(View.GONE);		

		if(extraLabel != null)
		{
			extraLabel.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onBackPressed()
	{
		// With showError false the entered values are still saved, but a failed check shows no
		// toast and does not stop Back.
		saveAndValidate(false);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// The menu is kept in the inherited mMenu field before the settings action items are
		// inflated into it.
		mMenu = menu;
		getSupportMenuInflater().inflate(R.menu.settings_barbutton_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected boolean canNavigateTo(int destinationId)
	{
		// Side-navigation moves are blocked while the settings fail validation, with the reason
		// shown as a toast.
		return saveAndValidate(true);
	}
	
	@Override
	protected void onPause()
	{
		if(LanteniaSyncApplication.syncEngine != null)
		{
			LanteniaSyncApplication.syncEngine.removeListener(this);
		}
		
		super.onPause();		
	}

	@Override
	public void onResume()
	{
		super.onResume();
       	// Registers for operation callbacks; onPause removes the listener, so callbacks arrive
       	// only while the screen is in front.
       	LanteniaSyncApplication.syncEngine.setReady(true);
       	LanteniaSyncApplication.syncEngine.addListener(this);
		
       	setupPasswordButton();
       	
       	AppState.busyFlag.set(true);
		// A password dialog that was already built is shown again on return.
		if(dialog != null)
		{
			dialog.hide();
	        dialog.show();
	    }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId())
		{
			case R.id.menu_next:
		    	if(saveAndValidate(true))
		    	{
			    	onSideNavigationItemClick(R.id.side_navigation_menu_item1);
		    	}
		    	break;
		    	
		    case R.id.menu_actionbar_item_help:
		    {
		    	// useSslCheck is visible only after a swipe up, so it decides between the full and
		    	// short help text; whether the CCF button is shown then picks the variant.
		    	if(useSslCheck.isShown())
		    	{
			    	if(ccfButton != null && ccfButton.isShown())
			    	{
			    		showHelpDialog(R.string.settings_help_full_withccf);				    	
			    	}
			    	else
			    	{
			    		showHelpDialog(R.string.settings_help_full_noccf);
			    	}
		    	}
		    	else
		    	{
			    	if(ccfButton != null && ccfButton.isShown())
			    	{
			    		showHelpDialog(R.string.settings_help_withccf);	    	
			    	}
			    	else
			    	{
			    		showHelpDialog(R.string.settings_help_noccf);
			    	}
		    	}
		    	break;
		    }

		    default:
			{
		    	result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	private boolean saveAndValidate(boolean showError)
	{
		final EditText deviceNameEditText = (EditText)findViewById(R.id.editText_devicename);
		// The device name is saved on every call, before any check, so it is kept even when
		// validation fails.
		AuthClient.setDeviceName(this, deviceNameEditText.getText().toString());

    	String username = usernameInput.getText().toString();
    	
    	boolean wantsToProceed = true;
    	
    	if(this.isOpenSystem())
    	{
    		AuthClient.setOpenSystem(this, true);    	    	
	    	wantsToProceed = true;
    	}
    	else
    	{
	    	// Example: a three-letter username fails the four-character minimum, leaves the
	    	// account id unchanged and makes the method return false.
	    	if(username.length() < 4)
	    	{
	    		if(showError)
	    		{
					showToast(getString(R.string.error_username_too_short_toast, 4));
					usernameInput.requestFocus();
	    		}
		    	wantsToProceed = false;
	    	}
	    	else
	    	{
    			AuthClient.setAccountId(this, username);
		    	
		    	// The account id has already been saved at this point, even if this token check
		    	// then fails; a missing token or one under six characters blocks proceeding.
		    	if(AuthClient.accountToken == null || AuthClient.accountToken.length() < 6)
		    	{
		    		if(showError)
		    		{
		    			showToast(R.string.error_password_must_be_set_toast);
		    		}
		    		wantsToProceed = false;
		    	}
	    	}
    	}
    	
    	return wantsToProceed;
	}
	
	private boolean isOpenSystem()
	{
		return !authCheck.isChecked();
	}
	
	private void loadDeviceName()
	{
		EditText deviceNameEditText = (EditText)findViewById(R.id.editText_devicename);
		deviceNameEditText.setText(AuthClient.deviceName);
		deviceNameEditText.setOnKeyListener(new ReturnKeyListener(this, deviceNameEditText));
	}
	
	private void loadUsername()
	{
		// The watcher is added before setText, so the initial text also passes through this
		// activity's TextWatcher callbacks.
		usernameInput.addTextChangedListener(this);
		usernameInput.setText(AuthClient.accountId);
		usernameInput.setOnKeyListener(new UsernameKeyListener(this));
    	
    	if(AuthClient.openSystem)
    	{
    		usernameInput.setEnabled(false);
    	}
	}
	
	private void setupPasswordButton()
	{
		setPasswordButton.setOnClickListener(new ReloadClickListener(this));
		passwordStatusText = (TextView)findViewById(R.id.textView_passwordSetText);
	}

	final void updatePasswordState()
	{
		// Both controls are re-enabled first, so only the open-system branch leaves them disabled.
		setPasswordButton.setEnabled(true);
		usernameInput.setEnabled(true);

		if(isOpenSystem())
		{
			passwordStatusText.setText(R.string.settings_password_opensystem);
			setPasswordButton.setEnabled(false);
			usernameInput.setEnabled(false);				
		}
		else if (AuthClient.accountToken != null && AuthClient.accountToken.length() > 0)
		{
			// Any non-empty token counts as set here, while saveAndValidate needs at least six
			// characters.
			passwordStatusText.setText(R.string.settings_password_set);
		}
		else
		{
			passwordStatusText.setText(R.string.settings_no_password_set);
		}
	}
    
	final void showPasswordDialog()
	{
    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.password_dialog,  (ViewGroup)findViewById(R.id.root));
        
    	final EditText pwd1Text = (EditText)layout.findViewById(R.id.EditText_Pwd1);
    	pwd1Text.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    	
    	final EditText pwd2Text = (EditText)layout.findViewById(R.id.EditText_Pwd2);
    	pwd2Text.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    	
    	final TextView desc = (TextView)layout.findViewById(R.id.textView_pwdInfo);

    	final Button doneButton = (Button)layout.findViewById(R.id.btn_done);
        
        // One watcher instance is attached to both fields and is given the done button and the
        // info text to update.
        PasswordTextWatcher watcher = new PasswordTextWatcher(this, pwd1Text, pwd2Text, doneButton, desc);

        pwd1Text.addTextChangedListener(watcher);
        pwd2Text.addTextChangedListener(watcher);
        
        ((CheckBox)layout.findViewById(R.id.checkBox_showPwd)).setOnCheckedChangeListener(new PasswordVisibilityListener(this, pwd1Text, pwd2Text));
		((Button)layout.findViewById(R.id.btn_cancel)).setOnClickListener(new DismissDialogListener2(this));

    	// Done starts disabled until the watcher enables it.
    	doneButton.setEnabled(false);
		doneButton.setOnClickListener(new PasswordSaveListener(this, pwd1Text, pwd2Text));
        
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(layout);

    	dialog = builder.create();
    	// Not cancelable, so Back and outside taps do not close it; only the cancel and done
    	// button listeners can.
    	dialog.setCancelable(false);
    	
        dialog.show();
	}

	/**
	 * The username is read only in saveAndValidate, so these callbacks take no action.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	void setAuthEnabled(boolean isEnabled)
	{
		if(isEnabled)
		{
			usernameLabel.setTextColor(this.getResources().getColor(R.color.lighttext));
	        usernameInput.setEnabled(true);
	        setPasswordButton.setEnabled(true);
		}
		else
		{
			usernameLabel.setTextColor(this.getResources().getColor(R.color.darkgray));
	        // Focus is cleared before disabling so the field no longer holds the cursor.
	        usernameInput.clearFocus();
	        usernameInput.setEnabled(false);
	        setPasswordButton.setEnabled(false);
		}
	}


	@Override
	public void onOperationComplete(OperationData data)
	{
		switch(data.getType())
		{
			// The handler was created with the activity, so removeWaitDialogTask runs on that thread's
			// looper. Other operation types are ignored.
			case 1001:
				handler.post(removeWaitDialogTask);	
				break;
		}
	}
	
	private void updateCcfVisibility()
	{
		// mbCCFInBuild is inherited; each CCF view is null-checked before its visibility is set.
		if(!mbCCFInBuild)
		{
			if(ccfTitleText != null)
			{
				ccfTitleText.setVisibility(View.GONE);	
			}
			
			if(ccfButton != null)
			{
				ccfButton.setVisibility(View.GONE);
			}
			if(ccfText != null)
			{
				ccfText.setVisibility(View.GONE);
			}
		}
		else
		{
			if(ccfTitleText != null)
			{
				ccfTitleText.setVisibility(View.VISIBLE);	
			}
			if(ccfButton != null)
			{
				ccfButton.setVisibility(View.VISIBLE);
			}
			if(ccfText != null)
			{
				ccfText.setVisibility(View.VISIBLE);
			}
		}
	}
}
