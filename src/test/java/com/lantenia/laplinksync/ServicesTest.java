/*
 * Checks the app's background work under Robolectric: the network announcement recorded by the
 * AnnouncedCM shadow, the wake lock held during a PC session, the media index service and engine
 * teardown. Each test drives screens through AppTestBase helpers and then polls with waitFor,
 * because background threads change the state being checked. MediaIndex is a content provider that
 * answers media queries by walking external storage for files with the extension picked from the
 * query URI.
 */
package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lantenia.stubs.Engine;
import com.lantenia.ultrasync.ConnectionType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** Background work: the local media index and the network presence. */
@Config(shadows = AnnouncedCM.class)
public class ServicesTest extends AppTestBase {

	@Before
	public void newProcess() {
		// The receiver is static; a new process makes it afresh, with locks of this device's services.
		LanteniaSyncApplication.connectivityMonitor = null;
	}

	@Test
	public void wifiDownPausesTheSessionAndWifiUpResumesIt() throws Exception {
		// Gives the peer OfficePC a Docs folder before the connection is made.
		new File(peers, "OfficePC/Docs").mkdirs();
		Activity folders = connect("OfficePC");
		// PCs find this phone by its name on port 8216; it listens over SSL on a port the system picks.
		assertEquals(AuthClient.deviceName, AnnouncedCM.name);
		assertEquals(8216, AnnouncedCM.discoveryPort);
		// The announced userData is parsed to a device-type index into deviceIcons, so finding the
		// phone icon shows the announcement marks this device as a phone.
		assertEquals(R.drawable.device_phone, DeviceUtils.deviceIcons[DeviceUtils.parseDeviceType(AnnouncedCM.userData)]);
		assertEquals(ConnectionType.LLSSLConnectionType.value(), AnnouncedCM.type);
		assertEquals("0", AnnouncedCM.port);
		// The latest wake lock created is expected to be the session's, held while the PC is
		// connected.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		wifi(false);
		waitFor("the disconnected dialog", () -> screen(folders).contains("The connection to OfficePC was lost."));
		assertEquals("Wi-Fi is not on.\n", toast());
		// One check covers three conditions: after Wi-Fi goes, the lock is released and both
		// listening and discovery have stopped.
		assertFalse(lock.isHeld() || AnnouncedCM.listening || AnnouncedCM.discovered);
		wifi(true);
		// Resuming happens in the background, so the test polls until both flags come back.
		waitFor("listening again", () -> AnnouncedCM.listening && AnnouncedCM.discovered);
	}

	/** The system's media index, as its scanner builds it: a row for each media file on the storage. */
	public static class MediaIndex extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String ext = uri.getPathSegments().get(1).equals("images") ? ".jpg" : uri.getPathSegments().get(1).equals("audio") ? ".mp3" : ".mp4";
			MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			// Files.walk descends into every subfolder, so DCIM/Camera/Burst/b.jpg is returned as
			// well; try-with-resources closes the walk's directory handles.
			try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
				// Projection, selection, args and order are ignored: every query for a kind gets
				// all matching paths in the DATA column.
				files.filter(f -> f.toString().endsWith(ext)).forEach(f -> rows.addRow(new Object[] {f.toString()}));
			} catch (IOException e) {
				// The checked IOException cannot leave query, so it is rethrown unchecked.
				throw new UncheckedIOException(e);
			}
			return rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The local media index, started as Devices starts it when a PC's session ends (the splash and the Sync screen start it too). */
	@Test
	public void mediaFoldersAreIndexedWhenAPcSessionEnds() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		write(new File(sd, "DCIM/Camera/a.jpg"), "a");
		write(new File(sd, "DCIM/Camera/Burst/b.jpg"), "b");
		write(new File(sd, "Download/Band/song.mp3"), "s");
		write(new File(sd, "Movies/Trip/clip.mp4"), "v");
		// Registers MediaIndex under the MediaStore authority so the app's media queries reach it.
		Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
		new File(peers, "OfficePC/Pictures").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		AuthClient.setOpenSystem(app, true);
		open(DevicesActivitySmall.class);
		waitFor("listening", () -> AnnouncedCM.listening);
		int id = Engine.startPeerSession("OfficePC", "pc", "pc");
		waitFor("the busy dialog", () -> dialog() != null);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Engine.endPeerSession(id);
		// The peek leaves the started intent in place; getNextStartedService below then takes it.
		waitFor("the index to start", () -> shadowOf(app).peekNextStartedService() != null);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the phone may sleep again
		// Robolectric does not run a started service on its own, so the captured intent is handed
		// to a built service; startCommand passes flags 0 and start id 1.
		ServiceController<LocalFSSummaryService> index = Robolectric.buildService(LocalFSSummaryService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The index works off the main thread; it has finished once the service stops itself.
		waitFor("the index", () -> shadowOf(index.get()).isStoppedBySelf());
		// The default folders exist now, and each local chooser lists its media folders, nested ones under their parent.
		assertTrue(new File(sd, "Music").isDirectory() && new File(sd, "Documents").isDirectory());
		Activity folders = connect("OfficePC");
		// Parallel arrays: index i pairs a media kind's add button, the chooser's show button for
		// that kind and the folder expected there.
		int[] add = {R.id.btn_pictures, R.id.btn_music, R.id.btn_video}, show = {R.id.btnphotos, R.id.btnmusic, R.id.btnvideos};
		String[] found = {"Camera", "Band", "Trip"};
		for (int i = 0; i < 3; i++) {
			click(folders, add[i]);
			((TableRow) ((TableLayout) folders.findViewById(R.id.syncitemlayout)).getChildAt(i + 1)).getChildAt(2).performClick();
			Activity chooser = follow(folders);
			click(chooser, show[i]);
			// Burst sits below Camera, so it must not be listed on the screen in its own right.
			assertTrue(screen(chooser), screen(chooser).contains(found[i] + "\n") && !screen(chooser).contains("Burst"));
		}
	}

	@Test
	public void wifiBackWhileOnSettingsListensAgain() throws Exception {
		Activity devices = open(DevicesActivitySmall.class);
		menu(devices, android.R.id.home);
		click(devices, R.id.side_navigation_menu_item2);
		follow(devices);
		wifi(false);
		waitFor("listening to stop", () -> !AnnouncedCM.listening);
		wifi(true);
		waitFor("listening again", () -> AnnouncedCM.listening);
	}

	@Test
	public void closingTheLastScreenTearsTheEngineDown() {
		Activity devices = open(DevicesActivitySmall.class), settings = open(SettingsActivity.class);
		waitFor("listening", () -> AnnouncedCM.listening);
		// Destroying Settings while Devices still lives must leave listening on; only the last
		// screen's destroy stops it.
		controller(settings).pause().stop().destroy();
		assertTrue(AnnouncedCM.listening);
		controller(devices).pause().stop().destroy();
		assertNull(LanteniaSyncApplication.syncEngine);
		assertFalse(AnnouncedCM.listening);
	}
}
