/*
 * Drives the Settings screen and checks what it stores, what it shows, and how PCs then reach or
 * log on to the device. The small helpers at the top each dispatch one input to a view or the
 * window and then call settle, so posted work runs before the next assertion. Before each test the
 * settings are initialised from the application, as on a fresh install. Several tests move on to
 * Devices or Folders, because those screens load the stored settings or show their effect.
 */
package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lantenia.stubs.Engine;
import com.lantenia.ultrasync.ConnectionType;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings: device name, incoming credentials, deletions, advanced network options. */
@Config(shadows = AnnouncedCM.class)
public class SettingsTest extends AppTestBase {

	@Before
	public void newInstall() {
		// Nothing stored yet, as the splash loads it on a new install.
		LanteniaSyncApplication.settings.init(RuntimeEnvironment.getApplication());
	}

	static void enter(Activity a, int id) {
		// Only a key-down event is sent; the screen is expected to act on Enter's down press.
		find(a, id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
	}

	/** A finger put down at (x1, y1) on the window and lifted at (x2, y2). */
	static void swipe(Activity a, float x1, float y1, float x2, float y2) {
		// Both events share down time 0 and metastate 0; the up event is stamped 100 ms later.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// With x fixed at 200, only y matters: 420 to 150 is an upward swipe that opens the
		// advanced area, and 150 to 420 closes it.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}

	/** Taps a check box. */
	static void tick(Activity a, int id) {
		find(a, id).performClick();
		settle();
	}

	static void password(Activity s, String first, String second) {
		// Both fields are filled before the info text and the done button are read, as those
		// reflect the pair of entries.
		type(s, R.id.EditText_Pwd1, first);
		type(s, R.id.EditText_Pwd2, second);
	}

	@Test
	public void deviceNameIsKeptOnEnterAndHeadsTheFolders() throws Exception {
		new File(peers, "OfficePC/Docs").mkdirs();
		SettingsActivity s = open(SettingsActivity.class);
		type(s, R.id.editText_devicename, "Ada's tablet");
		// Enter commits the name here; the screen is never left before connecting.
		enter(s, R.id.editText_devicename);
		Activity folders = connect("OfficePC");
		click(folders, R.id.btn_docs);
		assertTrue(screen(folders), screen(folders).contains("Ada's tablet"));
	}

	/** The PCs' logons with these credentials are in DevicesTest; here they are set and kept. */
	@Test
	public void credentialsAreSetAndKept() {
		SettingsActivity s = open(SettingsActivity.class);
		type(s, R.id.editText_username, "owner");
		click(s, R.id.button_setPassword);
		password(s, "secret1", "secret1");
		// Two equal 7-character entries pass both the length rule and the match rule.
		assertTrue(find(s, R.id.btn_done).isEnabled());
		click(s, R.id.btn_done);
		assertTrue(screen(s).contains("A password is set."));
		menu(s, R.id.menu_next);
		follow(s); // Devices, which loads the stored settings
		assertTrue(AuthClient.hasCredentials); // the next start goes straight to Devices
		// A new Settings screen reads the stored values, so this proves they were kept.
		String again = screen(open(SettingsActivity.class));
		assertTrue(again, again.contains("owner\nSet password\nA password is set."));
	}

	@Test
	public void leavingWaitsForValidCredentials() {
		SettingsActivity s = open(SettingsActivity.class);
		type(s, R.id.editText_username, "abc");
		enter(s, R.id.editText_username);
		// "abc" is 3 characters, one short of the minimum of 4; the same toast must come from
		// Enter, Next and the side menu.
		assertEquals("The user name needs at least 4 characters.\n", toast());
		// Clears shown toasts so that the next toast() reads only the one that follows.
		ShadowToast.reset();
		menu(s, R.id.menu_next);
		assertEquals("The user name needs at least 4 characters.\n", toast());
		ShadowToast.reset();
		menu(s, android.R.id.home);
		click(s, R.id.side_navigation_menu_item1);
		assertEquals("The user name needs at least 4 characters.\n", toast());
		type(s, R.id.editText_username, "abcd");
		menu(s, R.id.menu_next);
		// "abcd" meets the minimum, so Next now stops at the missing password instead.
		assertEquals("Please set a password.\n", toast());
		// No screen started and not finishing: the user stays on Settings.
		assertNull(shadowOf(s).getNextStartedActivity());
		assertFalse(s.isFinishing());
		// Back leaves silently, keeping what was typed.
		ShadowToast.reset();
		s.onBackPressed();
		assertNull(toast());
		assertTrue(s.isFinishing());
		assertTrue(screen(open(SettingsActivity.class)).contains("abcd"));
	}

	@Test
	public void passwordNeedsTwoMatchingEntriesOfSixCharacters() {
		SettingsActivity s = open(SettingsActivity.class);
		click(s, R.id.button_setPassword);
		// "abc12" is 5 characters; both entries match, so only the length message can appear.
		password(s, "abc12", "abc12");
		assertEquals("The password needs at least 6 characters.", ((TextView) find(s, R.id.textView_pwdInfo)).getText().toString());
		assertFalse(find(s, R.id.btn_done).isEnabled());
		// Both are 7 characters long, so the mismatch message is all that remains.
		password(s, "secret1", "secret2");
		assertEquals("The passwords do not match.", ((TextView) find(s, R.id.textView_pwdInfo)).getText().toString());
		assertFalse(find(s, R.id.btn_done).isEnabled());
		tick(s, R.id.checkBox_showPwd);
		// Masking with TYPE_MASK_VARIATION drops the class and flag bits, leaving only the
		// variation to compare.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((TextView) find(s, R.id.EditText_Pwd2)).getInputType() & InputType.TYPE_MASK_VARIATION);
		click(s, R.id.btn_cancel);
		assertNull(dialog());
		assertTrue(screen(s).contains("No password is set."));
	}

	@Test
	public void withoutLogonAnyoneMayConnect() throws Exception {
		new File(peers, "OfficePC/Docs").mkdirs();
		SettingsActivity s = open(SettingsActivity.class);
		tick(s, R.id.btnAuthOnOff);
		assertTrue(screen(s).contains("Anyone on the network may connect."));
		assertFalse(find(s, R.id.editText_username).isEnabled() || find(s, R.id.button_setPassword).isEnabled());
		menu(s, R.id.menu_next);
		Activity devices = follow(s);
		waitFor("listening", () -> AnnouncedCM.listening);
		// Arbitrary credentials still open a session, shown by the busy dialog appearing.
		Engine.startPeerSession("OfficePC", "someone", "whatever");
		waitFor("the busy dialog", () -> dialog() != null);
	}

	@Test
	public void deletionsChoiceIsKept() {
		tick(open(SettingsActivity.class), R.id.cb_dodeletes);
		// The tick is read back through Devices' load of the stored settings, not from the screen
		// that set it.
		open(DevicesActivitySmall.class); // loads the stored settings
		assertTrue(screen(open(SettingsActivity.class)).contains("[x] Sync deletions"));
	}

	@Test
	public void advancedOptionsChangeHowPcsReachThisDevice() throws Exception {
		AuthClient.setOpenSystem(RuntimeEnvironment.getApplication(), true);
		SettingsActivity s = open(SettingsActivity.class);
		assertFalse(screen(s).contains("Use secure connections (SSL)"));
		swipe(s, 200, 420, 200, 150);
		tick(s, R.id.cb_useSSL);
		tick(s, R.id.cb_useAutoPorts);
		// Both boxes read unticked after one tap each, so both options start ticked.
		assertTrue(screen(s), screen(s).contains("[ ] Use secure connections (SSL)\n[ ] Choose network ports automatically"));
		swipe(s, 200, 150, 200, 420);
		assertFalse(screen(s).contains("Use secure connections (SSL)"));
		menu(s, R.id.menu_next);
		follow(s);
		// With automatic ports off, the announced port is the fixed 8216, and with SSL off the
		// type is plain TCP.
		waitFor("listening on the fixed TCP port", () -> AnnouncedCM.listening && "8216".equals(AnnouncedCM.port));
		assertEquals(ConnectionType.TCPConnectionType.value(), AnnouncedCM.type);
	}
}
