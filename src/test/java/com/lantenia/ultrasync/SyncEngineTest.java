/*
 * Tests sync jobs against a PC folder Office that holds Documents and Music, plus a local folder
 * here. Each test connects, writes a job that pairs a local folder with a remote path, initializes
 * a SyncEngine, and reads its preview XML. It then performs the sync and checks the files on both
 * sides, along with what a fresh preview still lists. Previews replace the local path with H, so
 * expected text does not depend on the temporary folder.
 */
package com.lantenia.ultrasync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lantenia.ultrasync.SyncJob.ConflictResolution;
import com.lantenia.ultrasync.SyncJob.SyncAdvanced;
import com.lantenia.ultrasync.SyncJob.SyncDirection;

/** Sync jobs and the sync engine, between folders here and a stand-in PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncEngineTest extends EngineTestBase {
	/**
	 * office is the peers/Office folder the engine serves as a PC; here is the local side of most
	 * jobs.
	 */
	private File office, here;

	@Before
	public void folders() throws Exception {
		office = pc("Office", null, "Documents", "Music");
		here = tmp.newFolder("here");
	}

	/**
	 * With no directions given the entry is two-way; any given directions replace that default.
	 * Both paths get a trailing slash, so job("l2rPC", here, "/Documents", eSyncLocalToRemote)
	 * stores here/ to /Documents/ one-way. The job is written before returning.
	 */
	private SyncJob job(String name, File local, String remote, SyncDirection... directions) throws Exception {
		SyncJob job = lib.createSyncJob(name);
		EnumSet<SyncDirection> d = EnumSet.of(SyncDirection.eSyncLocalToRemote, SyncDirection.eSyncRemoteToLocal);
		assertTrue(job.addFilesetEntry(local.getPath() + "/", remote + "/", directions.length == 0 ? d : EnumSet.copyOf(Arrays.asList(directions))));
		assertTrue(job.writeSyncJob());
		return job;
	}

	/**
	 * Needs connection, so connect must run first; after initializeSync, getPreviewFile names the
	 * file that preview reads.
	 */
	private SyncEngine sync(SyncJob job) throws Exception {
		SyncEngine engine = connection.createSyncEngine(job);
		assertTrue(engine.initializeSync(false));
		return engine;
	}

	private String preview(SyncEngine engine) throws Exception {
		return read(new File(engine.getPreviewFile())).replace(here.getPath(), "H");
	}

	/**
	 * split takes a regex and limit -1 keeps trailing empty pieces, so the piece count minus one
	 * is the number of matches; "<GET|<PUT" counts both kinds. For example "x<PUTy<PUT" splits
	 * into three pieces, giving 2.
	 */
	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void jobsSurviveANewEngine() throws Exception {
		SyncJob job = lib.createSyncJob("twowayPC");
		job.setConflictResolution(ConflictResolution.eConflictAlwaysAsk);
		job.setAdvancedAttributes(EnumSet.of(SyncAdvanced.eSyncReadOnly, SyncAdvanced.eSyncSkipDeletes));
		// Both entries share the local path /sdcard/DCIM/; the reload below expects one entry
		// holding the second remote path and direction.
		assertTrue(job.addFilesetEntry("/sdcard/DCIM/", "/Music/", EnumSet.of(SyncDirection.eSyncLocalToRemote)));
		assertTrue(job.addFilesetEntry("/sdcard/DCIM/", "/Pictures/", EnumSet.of(SyncDirection.eSyncRemoteToLocal)));
		job.setFilesetEntryData("/sdcard/DCIM/", "2");
		job.setFilesetEntryDisplayNames("/sdcard/DCIM/", "Camera", "Pictures");
		job.SetFilesTypes("*.jpg;*.png", false);
		assertTrue(job.writeSyncJob());
		// Written and then deleted, so the reload can show that deleteSyncJob persists.
		lib.createSyncJob("gone").writeSyncJob();
		assertTrue(lib.getSyncJob("gone").deleteSyncJob());
		// The engine must be uninitialized before another initialize, which otherwise throws.
		assertTrue(lib.uninitialize());

		UltrasyncLib again = UltrasyncLibFactory.create();
		again.initialize(EnumSet.noneOf(LanteniaCapabilities.class), config.getPath());
		assertArrayEquals(new String[] {"twowayPC"}, again.getSyncJobNames());
		SyncJob kept = again.getSyncJob("twowayPC");
		assertEquals(1, kept.filesetLength());
		SyncJob.FilesetEntry entry = kept.getFilesetEntry(0);
		assertEquals("/Pictures/", entry.rightPath);
		assertEquals(EnumSet.of(SyncDirection.eSyncRemoteToLocal), entry.direction);
		assertEquals("2", entry.userData);
		assertEquals("Camera", entry.leftName);
		assertEquals("*.jpg;*.png", kept.getFilesTypes());
		assertEquals(EnumSet.of(SyncAdvanced.eSyncReadOnly, SyncAdvanced.eSyncSkipDeletes), kept.getAdvancedAttributes());
		try {
			again.getSyncJob("gone");
			fail("deleted job");
		} catch (UltrasyncException expected) {
		}
	}

	@Test
	public void aTwoWaySyncCopiesNewFilesBothWays() throws Exception {
		write(new File(here, "a.txt"), "from tablet");
		write(new File(office, "Documents/sub/b.txt"), "from pc");
		connect("Office");
		SyncJob job = job("twowayPC", here, "/Documents");
		SyncEngine engine = sync(job);
		// sz is the byte count in hex: "from tablet" is 11 bytes, giving B, and "from pc" gives 7.
		// The folder GET (sz 0, isFolder 1) is listed before the file inside it.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Preview><Name>twowayPC</Name>"
				+ "<PUT sz=\"B\" isFolder=\"0\">H/a.txt<Target>/Documents/a.txt</Target></PUT>"
				+ "<GET sz=\"0\" isFolder=\"1\">/Documents/sub<Target>H/sub</Target></GET>"
				+ "<GET sz=\"7\" isFolder=\"0\">/Documents/sub/b.txt<Target>H/sub/b.txt</Target></GET></Preview>", preview(engine));
		assertTrue(engine.performSync(false));
		assertEquals("from tablet", read(new File(office, "Documents/a.txt")));
		assertEquals("from pc", read(new File(here, "sub/b.txt")));
		// The FileSent event carries the full local path; its suffix shows the callback ran on the
		// ultrasync-engine thread.
		assertTrue(await("progress:FileSent:Success:" + here + "/a.txt").endsWith(":ultrasync-engine"));
		await("complete");
		// After a full sync a fresh preview has neither GET nor PUT.
		assertEquals("nothing left to do", 0, count(preview(sync(job)), "<GET|<PUT"));
	}

	@Test
	public void aOneWayJobCopiesOneWayOnly() throws Exception {
		File music = tmp.newFolder("music");
		write(new File(here, "up.txt"), "up");
		write(new File(office, "Documents/stays.txt"), "pc");
		write(new File(music, "stays.txt"), "tablet");
		write(new File(office, "Music/down.txt"), "down");
		connect("Office");
		SyncJob job = job("l2rPC", here, "/Documents", SyncDirection.eSyncLocalToRemote);
		// This second entry is added after writeSyncJob and is not written again; the sync of this
		// same job object is still expected to use it.
		job.addFilesetEntry(music.getPath() + "/", "/Music/", EnumSet.of(SyncDirection.eSyncRemoteToLocal));
		assertTrue(sync(job).performSync(false));
		assertTrue(new File(office, "Documents/up.txt").exists());
		assertFalse(new File(here, "stays.txt").exists());
		assertTrue(new File(music, "down.txt").exists());
		assertFalse(new File(office, "Music/stays.txt").exists());
	}

	@Test
	public void aFileChangedOnBothSidesIsAConflictAndEachResolutionDoesWhatItSays() throws Exception {
		String[] names = {"keep.txt", "local.txt", "newest.txt", "remote.txt", "skip.txt"};
		for (String n : names)
			write(new File(here, n), "old");
		connect("Office");
		SyncJob job = job("twowayPC", here, "/Documents");
		// The first sync makes both sides hold "old", so the edits below count as changes on both
		// sides since the last sync.
		assertTrue(sync(job).performSync(false));
		long later = System.currentTimeMillis() + 60000;
		for (String n : names) {
			// The remote copy is given a time one second later than the local one, so it is the
			// newer side.
			write(new File(here, n), "L-" + n).setLastModified(later);
			write(new File(office, "Documents/" + n), "R-" + n).setLastModified(later + 1000);
		}
		SyncEngine engine = sync(job);
		String preview = preview(engine);
		// lwt is the upper-case hex of (later + 11644473600000) * 10000, and index 2 is
		// newest.txt.
		assertEquals(5, count(preview, "ConflictType=\"0\" Direction=\"0\""));
		assertTrue(preview.contains("ConflictListIndex=\"2\" lwt=\"" + Long.toHexString((later + 11644473600000L) * 10000).toUpperCase()));
		// Indexes follow the order of names. MakeCopy keeps the remote text under keep.txt and
		// puts the local text into keep (1).txt on both sides. CopyNewest takes the remote copy
		// because its time is one second later, and AlwaysAsk leaves both sides as they were.
		engine.resolveConflict(0, ConflictResolution.eConflictMakeCopy, false, false);
		engine.resolveConflict(1, ConflictResolution.eConflictAlwaysCopyFromLocal, false, false);
		engine.resolveConflict(2, ConflictResolution.eConflictAlwaysCopyNewest, false, false);
		engine.resolveConflict(3, ConflictResolution.eConflictAlwaysCopyFromRemote, false, false);
		engine.resolveConflict(4, ConflictResolution.eConflictAlwaysAsk, false, false);
		assertTrue(engine.performSync(false));
		assertEquals("R-keep.txt", read(new File(here, "keep.txt")));
		assertEquals("L-keep.txt", read(new File(here, "keep (1).txt")));
		assertEquals("L-keep.txt", read(new File(office, "Documents/keep (1).txt")));
		assertEquals("L-local.txt", read(new File(office, "Documents/local.txt")));
		assertEquals("R-newest.txt", read(new File(here, "newest.txt")));
		assertEquals("R-remote.txt", read(new File(here, "remote.txt")));
		assertEquals("L-skip.txt", read(new File(here, "skip.txt")));
		assertEquals("R-skip.txt", read(new File(office, "Documents/skip.txt")));
		String again = preview(sync(job));
		// Only skip.txt, left unresolved, still shows as a conflict.
		assertEquals("only the skipped conflict is left", 1, count(again, "ConflictType"));
		assertTrue(again.contains(">/Documents/skip.txt<"));
	}

	@Test
	public void aDeletionPropagatesUnlessTheJobSkipsDeletes() throws Exception {
		File music = tmp.newFolder("music");
		write(new File(here, "old/x.txt"), "x");
		write(new File(music, "y.txt"), "y");
		connect("Office");
		SyncJob deletes = job("twowayPC", here, "/Documents"), skips = job("musicPC", music, "/Music");
		skips.setAdvancedAttributes(EnumSet.of(SyncAdvanced.eSyncSkipDeletes));
		// Both jobs are synced first, so the removals below are deletions and not files that were
		// never copied.
		assertTrue(sync(deletes).performSync(false));
		assertTrue(sync(skips).performSync(false));
		new File(here, "old/x.txt").delete();
		new File(here, "old").delete();
		new File(office, "Music/y.txt").delete();
		SyncEngine engine = sync(deletes);
		// Deleting the local old folder yields a remote DELETE for x.txt; after the sync the PC's
		// old folder is gone too.
		assertTrue(preview(engine).contains("<DELETE Remote=\"1\" sz=\"1\" isFolder=\"0\">/Documents/old/x.txt</DELETE>"));
		assertTrue(engine.performSync(false));
		assertFalse(new File(office, "Documents/old").exists());
		// The musicPC job had eSyncSkipDeletes set after it was written; the file removed on the
		// PC must still exist locally.
		assertTrue(sync(skips).performSync(false));
		assertTrue(new File(music, "y.txt").exists());
	}

	@Test
	public void cancelStopsASyncPartWay() throws Exception {
		for (int i = 0; i < 5; i++)
			write(new File(here, i + ".txt"), "file " + i);
		connect("Office");
		SyncJob job = job("twowayPC", here, "/Documents");
		SyncEngine engine = sync(job);
		// With cancelAfter at 2, the second file's report cancels, so performSync returns false
		// with Cancelled and two files reach the PC. The limit is then lifted so later syncs run
		// in full.
		cancelAfter = 2;
		assertFalse(engine.performSync(false));
		assertEquals(UltrasyncLibStatus.Cancelled, engine.getLastError());
		assertEquals(2, new File(office, "Documents").list().length);
		cancelAfter = Integer.MAX_VALUE;
		assertEquals("the rest is left for the next sync", 3, count(preview(sync(job)), "<PUT"));
	}

	@Test
	public void anItemThatFailsIsReportedInTheErrorsFileAndTriedAgain() throws Exception {
		write(new File(office, "Documents/b.txt"), "pc");
		connect("Office");
		SyncJob job = job("twowayPC", here, "/Documents");
		SyncEngine engine = sync(job);
		// The file is moved away after the preview lists it, so the GET fails with FileNotFound.
		// The errors file records the entry with its remote status, and moving the file back lets
		// the next sync copy it.
		new File(office, "Documents/b.txt").renameTo(new File(office, "b.txt"));
		assertFalse(engine.performSync(false));
		assertEquals(UltrasyncLibStatus.FileNotFound, engine.getLastError());
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Errors><Name>twowayPC</Name><GET sz=\"2\" isFolder=\"0\" remoteStatus=\"2\">"
				+ "/Documents/b.txt<Target>H/b.txt</Target></GET></Errors>", read(new File(engine.getErrorsFile())).replace(here.getPath(), "H"));
		new File(office, "b.txt").renameTo(new File(office, "Documents/b.txt"));
		assertTrue(sync(job).performSync(false));
		assertEquals("pc", read(new File(here, "b.txt")));
	}
}
