package com.lantenia.laplinksync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lantenia.stubs.Engine;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone's device list (DevicesActivitySmall): discovery, log-on, SSL fallback, a PC-driven session. */
public class DevicesTest extends AppTestBase {
	/** A stand-in PC with one base folder and these peer.properties lines. */
	private void pc(String name, String props) throws IOException {
		write(new File(peers, name + "/Documents/a.txt"), "a");
		write(new File(peers, name + "/peer.properties"), props);
	}

	private Activity devices(String pc) {
		Activity devices = open(DevicesActivitySmall.class);
		// Discovery runs in the background, so the list fills in after the screen opens.
		waitFor(pc + " to be found", () -> screen(devices).contains(pc));
		return devices;
	}

	private Activity folders(Activity devices) {
		// Connecting runs off the main thread, so the Folders screen starts later.
		waitFor("the Folders screen", () -> shadowOf(devices).peekNextStartedActivity() != null);
		return follow(devices);
	}

	/** Settings as the user fills them in, then Next to the device list. */
	private Activity settings(String user, String pwd) {
		Activity settings = open(SettingsActivity.class);
		type(settings, R.id.editText_username, user);
		click(settings, R.id.button_setPassword);
		type(settings, R.id.EditText_Pwd1, pwd);
		type(settings, R.id.EditText_Pwd2, pwd);
		click(settings, R.id.btn_done);
		menu(settings, R.id.menu_next);
		// Returns the device list that Next in Settings started, with the user name and password
		// already saved.
		return follow(settings);
	}

	@Test
	public void discoverListsPcsSortedWithTheirIcons() throws Exception {
		pc("Zeta", "devicetype=3\n");
		// Device type 3 gives the phone icon and type 0 the desktop icon; sorted, alpha is row 0
		// and Zeta row 1.
		pc("alpha", "devicetype=0\n");
		Activity devices = devices("Zeta");
		String shown = screen(devices);
		assertTrue(shown, shown.indexOf("alpha") < shown.indexOf("Zeta"));
		assertTrue(shown, shown.contains("Tap a computer, then tap Next."));
		ListView list = devices.findViewById(R.id.devicelist);
		// Compares the centre pixel of each icon resource with the centre of the bitmap shown in
		// the row.
		assertEquals(BitmapFactory.decodeResource(devices.getResources(), R.drawable.device_phone).getPixel(32, 32), iconColor(list, 1));
		assertEquals(BitmapFactory.decodeResource(devices.getResources(), R.drawable.device_desktop).getPixel(32, 32), iconColor(list, 0));
		// Checks that closing the list ends its thread named pollThread.
		closeEndsThread(devices, "pollThread");
	}

	private static int iconColor(ListView list, int row) {
		// Builds the row directly from the adapter with no view to reuse, so the check does not
		// depend on what the ListView has laid out.
		View v = list.getAdapter().getView(row, null, list);
		Bitmap b = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.deviceimage)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void wifiOffEmptiesTheList() throws Exception {
		pc("OfficePC", "devicetype=3\n");
		Activity devices = devices("OfficePC");
		// With Wi-Fi off the PCs leave the list and a toast explains why.
		wifi(false);
		waitFor("the emptied list", () -> !screen(devices).contains("OfficePC"));
		assertEquals("Wi-Fi is not on.\n", toast());
	}

	@Test
	public void ownNameNoPortsAndAppTypeOneAreHidden() throws Exception {
		pc("OfficePC", "");
		// Of the four PCs, only OfficePC shows. The others are hidden for carrying this device's
		// own model name, for having both ports set to 0, or for apptype 1, which leaves a count
		// of 1.
		pc(AuthClient.getDeviceModel(), "");
		pc("NoPorts", "tcpport=0\nsslport=0\n");
		pc("Mobile", "apptype=1\n");
		Activity devices = devices("OfficePC");
		assertEquals(1, ((ListView) devices.findViewById(R.id.devicelist)).getAdapter().getCount());
	}

	@Test
	public void noComputersAndNextWithoutSelection() {
		// With no PCs written, the list stays empty and Next has nothing to use.
		Activity devices = open(DevicesActivitySmall.class);
		waitFor("the no-computers text", () -> screen(devices).contains("No computers found"));
		menu(devices, R.id.menu_next);
		assertEquals("Please select a computer first.\n", toast());
	}

	@Test
	public void connectAsksForThePasswordAndOpensFoldersWithThePc() throws Exception {
		// The id line comes back as the DEVICEUUID extra, and ostype=1 as the string "1" in
		// OSTYPE.
		pc("OfficePC", "password=pw\nostype=1\nid=office-1\n");
		Activity devices = devices("OfficePC");
		pick(devices, "OfficePC");
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name and password for OfficePC.");
		assertTrue(showing("Connecting and logging on."));
		type(devices, R.id.editText2, "pw");
		click(devices, R.id.btn_logon);
		Intent intent = folders(devices).getIntent();
		assertEquals("1", intent.getStringExtra("OSTYPE"));
		assertEquals("OfficePC", intent.getStringExtra("DEVICENAME"));
		assertEquals("office-1", intent.getStringExtra("DEVICEUUID"));
		// Once the log-on succeeds, the connecting progress dialog is closed.
		assertFalse(showing("Connecting and logging on."));
	}

	@Test
	public void keepSignedInLogsOnWithoutAskingNextTime() throws Exception {
		pc("OfficePC", "username=ada\npassword=pw\n");
		Activity devices = devices("OfficePC");
		pick(devices, "OfficePC");
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name");
		type(devices, R.id.editText1, "ada");
		type(devices, R.id.editText2, "pw");
		// Ticks the keep-signed-in box, so the next Next uses the saved log-on and asks nothing.
		find(devices, R.id.checkBox1).performClick();
		click(devices, R.id.btn_logon);
		folders(devices).onBackPressed();
		menu(devices, R.id.menu_next);
		// Back from Folders returns to the list, where the PC is still selected, and Next goes
		// straight to Folders.
		assertEquals(FoldersActivity.class, folders(devices).getClass());
	}

	@Test
	public void wrongPasswordAsksAgainThenDisconnectsAndCancelGivesUp() throws Exception {
		pc("OfficePC", "password=pw\n");
		Activity devices = devices("OfficePC");
		pick(devices, "OfficePC");
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name");
		type(devices, R.id.editText2, "wrong");
		click(devices, R.id.btn_logon);
		// A wrong password brings the log-on dialog back for another try.
		waitForDialog(devices, "Enter the user name");
		// Logging on again without changing the field fails a second time and ends the connection
		// with the disconnect toast.
		click(devices, R.id.btn_logon);
		waitFor("the disconnect toast", () -> "Disconnected.\n".equals(toast()));
		assertNull(dialog());
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name");
		// Clears the earlier disconnect toast so the wait after Cancel needs a new one.
		ShadowToast.reset();
		click(devices, R.id.btn_cancel);
		waitFor("the disconnect toast", () -> "Disconnected.\n".equals(toast()));
		assertNull(dialog());
		// None of these paths starts the Folders screen.
		assertNull(shadowOf(devices).peekNextStartedActivity());
	}

	@Test
	public void pcWithoutASecurePortIsReachedOverTcpAfterTheWarning() throws Exception {
		pc("OldPC", "sslport=0\n");
		Activity devices = devices("OldPC");
		pick(devices, "OldPC");
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "OldPC does not accept a secure connection. Connect without encryption?");
		click(devices, R.id.btn_yes);
		assertEquals(FoldersActivity.class, folders(devices).getClass());
	}

	@Test
	public void withSslOffAPcWithOnlyASecurePortAsksAndNoStays() throws Exception {
		pc("SecurePC", "tcpport=0\n");
		// tcpport=0 leaves only a secure port while secure connections are turned off here, so the
		// list asks before using encryption.
		AuthClient.setUseSecure(RuntimeEnvironment.getApplication(), false);
		Activity devices = devices("SecurePC");
		pick(devices, "SecurePC");
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "SecurePC needs a secure connection. Connect with encryption?");
		// No closes the question and stays on the list without connecting.
		click(devices, R.id.btn_no);
		assertNull(dialog());
		assertNull(shadowOf(devices).peekNextStartedActivity());
	}

	@Test
	public void pcDrivenSessionShowsBusyUntilThePcEndsIt() throws Exception {
		pc("OfficePC", "");
		Activity devices = settings("owner", "secret1");
		waitFor("OfficePC", () -> screen(devices).contains("OfficePC"));
		// The PC presents the same user name and password saved in Settings, so the session is let
		// in and the busy dialog shows.
		int id = Engine.startPeerSession("OfficePC", "owner", "secret1");
		waitForDialog(devices, "OfficePC is syncing with this device.");
		// Clears the services started so far, so the check below sees the one started when the
		// session ends.
		shadowOf(devices).clearStartedServices();
		Engine.endPeerSession(id);
		waitFor("the busy dialog to close", () -> dialog() == null);
		assertEquals("Disconnected.\n", toast());
		// After the PC ends its session, the local folder summary service is started.
		assertEquals(LocalFSSummaryService.class.getName(), shadowOf(devices).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pcIsLetInOnlyWithTheSettingsCredentialsOrAnOpenSystem() throws Exception {
		pc("OfficePC", "");
		Activity devices = settings("owner", "secret1");
		waitFor("OfficePC", () -> screen(devices).contains("OfficePC"));
		// A wrong password is refused with the disconnect toast, and no busy dialog shows.
		Engine.startPeerSession("OfficePC", "owner", "wrong");
		waitFor("the refusal", () -> "Disconnected.\n".equals(toast()));
		assertFalse(showing("is syncing with this device"));
		// With the open-system setting on, a PC with any user name and an empty password is let
		// in.
		AuthClient.setOpenSystem(devices, true);
		Engine.startPeerSession("OfficePC", "someone", "");
		waitForDialog(devices, "OfficePC is syncing with this device.");
	}

	@Test
	public void stoppingAPcSessionAsksFirstAndLeavesTheListUsable() throws Exception {
		pc("OfficePC", "password=pw\n");
		Activity devices = settings("owner", "secret1");
		waitFor("OfficePC", () -> screen(devices).contains("OfficePC"));
		int id = Engine.startPeerSession("OfficePC", "owner", "secret1");
		waitForDialog(devices, "is syncing with this device.");
		// Back on the busy dialog asks whether to stop; No returns to the busy dialog.
		dialog().onBackPressed();
		waitForDialog(devices, "A computer is syncing with this device. Stop the sync and disconnect?");
		click(devices, R.id.btn_no);
		waitForDialog(devices, "OfficePC is syncing with this device.");
		dialog().onBackPressed();
		waitForDialog(devices, "Stop the sync");
		shadowOf(devices).clearStartedServices();
		click(devices, R.id.btn_yes);
		// Yes has already ended the session, so ending it here returns false.
		assertFalse(Engine.endPeerSession(id));
		assertNull(dialog());
		assertNotNull(shadowOf(devices).getNextStartedService());
		// After the stopped session, the list still selects and connects as usual.
		pick(devices, "OfficePC");
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name");
		assertTrue(showing("Connecting and logging on."));
	}
}
