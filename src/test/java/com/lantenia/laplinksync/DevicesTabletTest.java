package com.lantenia.laplinksync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantenia.stubs.Engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The tablet's tile table of PCs (DevicesActivity), which the splash picks on a large screen. */
@Config(qualifiers = "large")
public class DevicesTabletTest extends AppTestBase {
	private void pc(String name, String props) throws IOException {
		write(new File(peers, name + "/Documents/a.txt"), "a");
		// The properties lines, such as devicetype, password, ostype or sslport, set how the PC is
		// shown and how it answers a connection.
		write(new File(peers, name + "/peer.properties"), props);
	}

	/** The PC leaves the network: its folder goes. */
	private void gone(String name) throws IOException {
		try (Stream<Path> files = Files.walk(new File(peers, name).toPath())) {
			// Sorting the paths in reverse puts children before their parents, because File.delete
			// cannot remove a directory that still has files in it.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** As a new user reaches it: the splash (registration refused, trial goes on), Settings without a password, Next. */
	private DevicesActivity tablet(String pc) {
		WrapperActivity splash = open(WrapperActivity.class);
		type(splash, R.id.firstName, "Ada");
		type(splash, R.id.lastName, "Lovelace");
		type(splash, R.id.email, "ada@example.com");
		click(splash, R.id.btn_register);
		// Registering is asynchronous, so the flow waits until the splash has started its next
		// activity before following it.
		waitFor("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity settings = follow(splash);
		find(settings, R.id.btnAuthOnOff).performClick();
		menu(settings, R.id.menu_next);
		DevicesActivity devices = (DevicesActivity) follow(settings);
		// Discovery runs in the background, so the tile may not be there yet when the table first
		// shows.
		waitFor(pc + " to be found", () -> tile(devices, pc) != null);
		return devices;
	}

	/** The tile that shows this PC's name, or null. */
	private static View tile(Activity devices, String pc) {
		ViewGroup table = devices.findViewById(R.id.known_device_list);
		// Rows are scanned, then cells, and the first tile whose text contains the name wins; a
		// name like "PC" would also match "OfficePC".
		for (int r = 0; r < table.getChildCount(); r++)
			for (int c = 0; c < ((ViewGroup) table.getChildAt(r)).getChildCount(); c++) {
				View tile = ((ViewGroup) table.getChildAt(r)).getChildAt(c);
				if (text(tile).contains(pc))
					return tile;
			}
		return null;
	}

	private static boolean highlighted(Activity devices, String pc) {
		// A selected tile is drawn with the bordered item background, so comparing the resource id
		// tells selected from not.
		return shadowOf(tile(devices, pc).getBackground()).getCreatedFromResId() == R.drawable.lls_item_background_with_border;
	}

	/** A single tap on the PC's tile, confirmed once the double-tap time has passed; tapped again when a refresh of the table took it. */
	private static void tap(Activity devices, String pc, boolean highlight) {
		waitFor("the tap on " + pc, () -> {
			View tile = tile(devices, pc);
			long t = SystemClock.uptimeMillis();
			tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			// Both events use the same point (5,5), with the up 40 ms after the down, so the
			// gesture reads as a tap and not a drag.
			tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
			// Idling 400 ms lets the double-tap time pass, so the single tap is confirmed and
			// acted on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			return highlighted(devices, pc) == highlight;
		});
	}

	private Activity folders(Activity devices) {
		// Connecting runs off the main thread, so the Folders screen starts only later.
		waitFor("the Folders screen", () -> shadowOf(devices).peekNextStartedActivity() != null);
		return follow(devices);
	}

	@Test
	public void discoverShowsSortedTilesWithTheirIconsAndATapHighlights() throws Exception {
		pc("Zeta", "devicetype=2\n");
		// Device type 2 gives the tablet icon checked below.
		pc("alpha", "devicetype=1\n");
		DevicesActivity devices = tablet("Zeta");
		String shown = screen(devices);
		// "alpha" comes before "Zeta" even though 'Z' (90) sorts before 'a' (97) by character
		// code, so the order is not a plain case-sensitive one.
		assertTrue(shown, shown.indexOf("alpha") < shown.indexOf("Zeta"));
		assertTrue(shown, shown.contains("Tap a computer to select it, then tap Next."));
		ImageView icon = tile(devices, "Zeta").findViewById(R.id.deviceimage);
		// The centre pixel of the resource at (32, 32) is compared with a pixel of the bitmap the
		// tile shows.
		assertEquals(BitmapFactory.decodeResource(devices.getResources(), R.drawable.device_tablet).getPixel(32, 32),
				((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));
		tap(devices, "Zeta", true);
		assertFalse(highlighted(devices, "alpha"));
	}

	@Test
	public void aSecondTapClearsTheSelectionAndNextThenAsksForOne() throws Exception {
		pc("OfficePC", "");
		DevicesActivity devices = tablet("OfficePC");
		tap(devices, "OfficePC", true);
		// A second tap on the same tile clears its highlight, and Next then has no computer to
		// use.
		tap(devices, "OfficePC", false);
		menu(devices, R.id.menu_next);
		assertEquals("Please select a computer first.\n", toast());
	}

	/** On a screen shorter than a tile row, the tiles still show, all in one row. */
	@Test
	@Config(qualifiers = "w900dp-h200dp-large-land")
	public void aScreenShorterThanATileRowStillShowsTheTiles() throws Exception {
		pc("OfficePC", "");
		tablet("OfficePC");
	}

	@Test
	public void tilesGoWhenThePcsGo() throws Exception {
		pc("OfficePC", "");
		DevicesActivity devices = tablet("OfficePC");
		gone("OfficePC");
		waitFor("the no-computers text", () -> screen(devices).contains("No computers found"));
		assertNull(tile(devices, "OfficePC"));
		// Checks that closing the screen ends its thread named refreshThread.
		closeEndsThread(devices, "refreshThread");
	}

	@Test
	public void connectAsksForThePasswordAndOpensFoldersWithThePc() throws Exception {
		// password=pw makes the PC ask for a log-on, and ostype=3 comes back as the string "3" in
		// the OSTYPE extra.
		pc("OfficePC", "password=pw\nostype=3\n");
		DevicesActivity devices = tablet("OfficePC");
		tap(devices, "OfficePC", true);
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name and password for OfficePC.");
		// The connecting progress dialog stays up behind the log-on dialog.
		assertTrue(showing("Connecting and logging on."));
		type(devices, R.id.editText2, "pw");
		click(devices, R.id.btn_logon);
		Intent intent = folders(devices).getIntent();
		assertEquals("3", intent.getStringExtra("OSTYPE"));
		assertEquals("OfficePC", intent.getStringExtra("DEVICENAME"));
		// Here no id line is set, yet a device id is still passed on.
		assertNotNull(intent.getStringExtra("DEVICEUUID"));
	}

	@Test
	public void pcWithoutASecurePortIsReachedOverTcpAfterTheWarning() throws Exception {
		// sslport=0 leaves the PC no secure port, so a warning comes before a plain TCP
		// connection.
		pc("OldPC", "sslport=0\n");
		DevicesActivity devices = tablet("OldPC");
		tap(devices, "OldPC", true);
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "OldPC does not accept a secure connection. Connect without encryption?");
		click(devices, R.id.btn_yes);
		assertEquals(FoldersActivity.class, folders(devices).getClass());
	}

	@Test
	public void cancelInThePasswordDialogAndAPcThatIsGoneEndInTheDisconnectToast() throws Exception {
		pc("OfficePC", "password=pw\n");
		pc("GonePC", "");
		DevicesActivity devices = tablet("OfficePC");
		tap(devices, "OfficePC", true);
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name");
		click(devices, R.id.btn_cancel);
		waitFor("the disconnect toast", () -> "Disconnected.\n".equals(toast()));
		assertNull(dialog());
		tap(devices, "GonePC", true);
		// The selected PC leaves before Next, so connecting fails with the same disconnect toast
		// as a cancelled log-on.
		gone("GonePC");
		// Clears the earlier toast so the wait below cannot be met by the first one.
		ShadowToast.reset();
		menu(devices, R.id.menu_next);
		waitFor("the disconnect toast", () -> "Disconnected.\n".equals(toast()));
		assertNull(dialog());
		// Neither failure starts another activity.
		assertNull(shadowOf(devices).peekNextStartedActivity());
	}

	@Test
	public void stoppingAPcSessionAsksFirstAndLeavesNextWorking() throws Exception {
		pc("OfficePC", "password=pw\n");
		DevicesActivity devices = tablet("OfficePC");
		// The PC starts a session with user "anyone" and an empty password, and the busy dialog
		// still appears for it.
		int id = Engine.startPeerSession("OfficePC", "anyone", "");
		waitForDialog(devices, "OfficePC is syncing with this device.");
		// Back on the busy dialog asks whether to stop; No brings the busy dialog back.
		dialog().onBackPressed();
		waitForDialog(devices, "A computer is syncing with this device. Stop the sync and disconnect?");
		click(devices, R.id.btn_no);
		waitForDialog(devices, "OfficePC is syncing with this device.");
		dialog().onBackPressed();
		waitForDialog(devices, "Stop the sync");
		// Clears the services started so far, so the next check sees only the service started by
		// Yes.
		shadowOf(devices).clearStartedServices();
		click(devices, R.id.btn_yes);
		// Yes has already ended the session, so ending it here returns false.
		assertFalse(Engine.endPeerSession(id));
		assertNull(dialog());
		assertNotNull(shadowOf(devices).getNextStartedService());
		// After the stopped session, selecting and connecting work as before.
		tap(devices, "OfficePC", true);
		menu(devices, R.id.menu_next);
		waitForDialog(devices, "Enter the user name");
		assertTrue(showing("Connecting and logging on."));
	}
}
