/*
 * Tests the library lifecycle, discovery of PC folders and the user data in their peer.properties,
 * password logins, and incoming sessions judged by IsThisUserAllowed. It also covers remote
 * listings and Get or Put transfer lists. Each test starts from EngineTestBase, so lib is already
 * initialized on config before the test body runs.
 */
package com.lantenia.ultrasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lantenia.stubs.Engine;
import com.lantenia.ultrasync.BaseFolderList.BaseFolder;
import com.lantenia.ultrasync.BaseFolderList.BaseFolder.BaseFolderID;
import com.lantenia.ultrasync.FileTransferList.FileTransferListEntry;
import com.lantenia.ultrasync.FileTransferList.FileTransferType;
import com.lantenia.ultrasync.UltrasyncConnection.ListFlags;

/** The library's lifecycle, discovery, connections, remote browsing and transfers, on stand-in PCs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UltrasyncLibTest extends EngineTestBase {

	@Test
	public void initializeTwiceThrowsUntilUninitialized() throws Exception {
		// lib is already initialized, so a second instance's initialize throws InvalidParameter;
		// only after uninitialize can a new one succeed.
		try {
			UltrasyncLibFactory.create().initialize(EnumSet.noneOf(LanteniaCapabilities.class), config.getPath());
			fail("second initialize");
		} catch (UltrasyncException e) {
			assertEquals(UltrasyncException.UltrasyncExceptionType.InvalidParameter, e.getType());
		}
		assertTrue(lib.uninitialize());
		assertTrue(UltrasyncLibFactory.create().initialize(EnumSet.noneOf(LanteniaCapabilities.class), config.getPath()));
	}

	@Test
	public void collectingTheCreatorEndsTheEngineForEveryInstance() throws Exception {
		// Created before finalize is called directly; its later InvalidObject shows the engine is
		// shared by every instance.
		UltrasyncLib other = UltrasyncLibFactory.create();
		((UltrasyncLibImpl) lib).finalize();
		try {
			other.getSyncJobNames();
			fail("the engine is gone");
		} catch (UltrasyncException e) {
			assertEquals(UltrasyncException.UltrasyncExceptionType.InvalidObject, e.getType());
		}
	}

	@Test
	public void discoveryListsThePcFoldersWithTheirUserData() throws Exception {
		// Only Office gets a peer.properties. The test expects Den at index 0 and Office at index
		// 1. Office's user data is built from devicetype and ostype, with AppType 0 although the
		// file gives none, and sslport=0 yields SSL port 0.
		pc("Office", "devicetype=1\nostype=3\nsslport=0\n");
		File den = pc("Den", null);
		LanteniaCM cm = lib.getCM();
		assertEquals(0, cm.getNumberOfDiscoveredDevices());
		cm.enableDiscovery((short) 8216, "Tablet", EnumSet.noneOf(LanteniaCapabilities.class), new byte[0]);
		assertEquals(2, cm.getNumberOfDiscoveredDevices());
		DiscoveredDevice office = cm.getDiscoveredDevice(1);
		assertEquals("Office", office.getName());
		assertEquals("127.0.0.1", office.getIPAddress());
		assertEquals(8216, office.getTCPPort());
		assertEquals(0, office.getSSLPort());
		assertEquals("<UserData><DeviceType>1</DeviceType><OSType>3</OSType><AppType>0</AppType></UserData>", new String(office.getUserData()));
		await("arrived:" + office.getUniqueID());
		String denId = cm.getDiscoveredDevice(0).getUniqueID();
		// Den is empty, so delete succeeds; the count drops to 1 at once and a departed event
		// names its id.
		assertTrue(den.delete());
		assertEquals(1, cm.getNumberOfDiscoveredDevices());
		await("departed:" + denId);
	}

	@Test
	public void connectLogsInWithTheRightPasswordAndIsRefusedAWrongOne() throws Exception {
		pc("Office", "password=secret\n", "Documents", "Music", "Projects");
		// One wrong password is queued, so once it is used the next prompt gets null and gives up.
		// Connect then returns connected:no with conn:AuthenticationFailed among the skipped
		// events. The second connect queues wrong and then secret, and is expected to get in.
		passwords.add("wrong");
		assertEquals("connected:no", connect("Office"));
		assertTrue(passed.contains("conn:AuthenticationFailed"));
		passwords.add("wrong");
		passwords.add("secret");
		assertEquals("connected:Office", connect("Office"));
		BaseFolder[] folders = connection.getRemoteBaseFolderList().getList();
		assertEquals(3, folders.length);
		assertEquals("/Documents", folders[0].path);
		assertEquals(BaseFolderID.Documents, folders[0].folderID);
		// Folders come back in the order created; /Documents has ID Documents, and the third,
		// /Projects, is expected with ID Drive.
		assertEquals(BaseFolderID.Drive, folders[2].folderID);
	}

	@Test
	public void aPcOpensASessionThatTheUserListAdmits() throws Exception {
		pc("Office", null);
		LanteniaCM cm = lib.getCM();
		// Before listen, startPeerSession returns 0 and no session starts.
		assertEquals("not listening", 0, Engine.startPeerSession("Office", "joe", "pw"));
		cm.enableConnectionType(ConnectionType.TCPConnectionType);
		assertTrue(cm.listen(ConnectionType.TCPConnectionType, "8216"));
		// UseUserList defers the check to the library's user list, where joe is added with
		// password pw.
		admit = UserValidationReturn.UseUserList;
		lib.getUserList().addUser("joe", "pw");
		int id = Engine.startPeerSession("Office", "joe", "pw");
		assertEquals("allowed?:" + id + ":joe", await("allowed?"));
		assertEquals("connected:Office", await("connected:"));
		assertTrue(cm.getConnection(id).isIncomingConnection());
		// Ending the session reports connected:no, and a later session with the wrong password is
		// also refused.
		assertTrue(Engine.endPeerSession(id));
		assertEquals("connected:no", await("connected:"));
		Engine.startPeerSession("Office", "joe", "not pw");
		assertEquals("connected:no", await("connected:"));
	}

	@Test
	public void listWritesTheFoldersAndTotalsOfAPcFolder() throws Exception {
		File office = pc("Office", null, "Documents/a", "Documents/b/c");
		write(new File(office, "Documents/x.txt"), "12345");
		write(new File(office, "Documents/b/c/y.txt"), "123");
		write(new File(office, "Documents/.hidden"), "h");
		connect("Office");
		File out = tmp.newFile();
		// Only /Documents and its direct subfolders a and b are listed, yet the summary covers the
		// whole tree. It counts four folders (Documents, a, b, c), two files, and 5 + 3 = 8 bytes,
		// with .hidden left out.
		assertTrue(connection.list("/Documents", EnumSet.of(ListFlags.DirectoriesOnly, ListFlags.ExcludeHidden), 1, -1, -1, out.getPath()));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Listing GetLastError=\"0\"><Directory>/Documents</Directory>"
				+ "<Directory>/Documents/a</Directory><Directory>/Documents/b</Directory><Summary totalBytes=\"8\" dirs=\"4\" files=\"2\"/></Listing>", read(out));
		// Without ExcludeHidden, .hidden adds one file and one byte, giving 9 bytes and 3 files.
		// SummariesOnly lists just the root, and RunningTotals produces LsRunningTotals reports on
		// the engine thread.
		assertTrue(connection.list("/Documents", EnumSet.of(ListFlags.SummariesOnly, ListFlags.RunningTotals), -1, -1, -1, out.getPath()));
		assertTrue(read(out).endsWith("<Directory>/Documents</Directory><Summary totalBytes=\"9\" dirs=\"4\" files=\"3\"/></Listing>"));
		assertTrue(await("progress:LsRunningTotals").endsWith(":ultrasync-engine"));
		assertFalse(connection.list("/Nowhere", EnumSet.noneOf(ListFlags.class), -1, -1, -1, out.getPath()));
	}

	@Test
	public void getAndPutCopyFilesFoldersAndThumbnails() throws Exception {
		File office = pc("Office", null, "Documents/album", "Pictures/2024");
		write(new File(office, "Documents/report.txt"), "remote");
		write(new File(office, "Documents/album/1.txt"), "one");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(office, "Pictures/2024/a.png"));
		File here = tmp.newFolder("here"), notes = write(new File(here, "notes.txt"), "local");
		write(new File(here, "trip/2.txt"), "two");
		connect("Office");
		FileTransferList get = connection.createFileTransferList(FileTransferType.Get);
		get.addEntry(new File(here, "report.txt").getPath(), "/Documents/report.txt");
		get.addEntry(new File(here, "album").getPath(), "/Documents/album").setIsFolder(true);
		// A folder entry with thumbnail flags writes a single image at the local path; the
		// 300-pixel-wide picture comes back 128 wide.
		FileTransferListEntry thumb = get.addEntry(new File(here, "thumb").getPath(), "/Pictures");
		thumb.setIsFolder(true);
		thumb.setThumbnailFlags(3);
		assertEquals(UltrasyncLibStatus.Success, get.doTransfer());
		assertEquals("remote", read(new File(here, "report.txt")));
		assertEquals("one", read(new File(here, "album/1.txt")));
		assertEquals(128, ImageIO.read(new File(here, "thumb")).getWidth());

		FileTransferList put = connection.createFileTransferList(FileTransferType.Put);
		// setMove removes the local source after the upload, and a null local path on a folder
		// entry creates an empty remote folder.
		put.addEntry(notes.getPath(), "/Documents/notes.txt").setMove(true);
		put.addEntry(new File(here, "trip").getPath(), "/Documents/trip").setIsFolder(true);
		put.addEntry(null, "/Documents/new").setIsFolder(true);
		assertEquals(UltrasyncLibStatus.Success, put.doTransfer());
		assertEquals("local", read(new File(office, "Documents/notes.txt")));
		assertFalse("moved", notes.exists());
		assertEquals("two", read(new File(office, "Documents/trip/2.txt")));
		assertTrue(new File(office, "Documents/new").isDirectory());

		FileTransferList again = connection.createFileTransferList(FileTransferType.Get);
		// report.txt already exists locally and no overwrite is set, so the list returns
		// FileExists and the entry records it as its local status.
		FileTransferListEntry noOverwrite = again.addEntry(new File(here, "report.txt").getPath(), "/Documents/report.txt");
		assertEquals(UltrasyncLibStatus.FileExists, again.doTransfer());
		assertEquals(UltrasyncLibStatus.FileExists, noOverwrite.getLocalStatus());
	}

	@Test
	public void aTransferOfAMissingFileReportsItsStatus() throws Exception {
		pc("Office", null, "Documents");
		connect("Office");
		FileTransferList get = connection.createFileTransferList(FileTransferType.Get);
		FileTransferListEntry entry = get.addEntry(new File(tmp.getRoot(), "missing.txt").getPath(), "/Documents/missing.txt");
		assertEquals(UltrasyncLibStatus.FileNotFound, get.doTransfer());
		// The failure is on the PC side, so the remote status holds FileNotFound while the local
		// status stays None; the progress report comes from the engine thread.
		assertEquals(UltrasyncLibStatus.FileNotFound, entry.getRemoteStatus());
		assertEquals(UltrasyncLibStatus.None, entry.getLocalStatus());
		assertTrue(await("progress:FileReceiveStatus:FileNotFound").endsWith(":ultrasync-engine"));
	}
}
