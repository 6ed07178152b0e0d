package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** The Sync screen: preview, run, cancel, results and a dropped connection. */
public class SyncTest extends SyncScreens {

	/** Preview rules: a moved folder counts as a folder, and a PUT whose only text is its Target is passed over. */
	@Test
	public void previewCountsMovedFoldersAsFolders() throws Exception {
		XmlPullParser xml = Xml.newPullParser();
		xml.setInput(new StringReader("<Preview><Name>j</Name><COPYMOVE Remote=\"1\" isFolder=\"1\">/pc/a<Target>/pc/b</Target></COPYMOVE>"
				+ "<PUT sz=\"1\" isFolder=\"0\"><Target>/pc/x.txt</Target></PUT></Preview>"));
		DisplayItemList list = new DisplayItemList();
		XmlListParser.parsePreview(xml, list, true, true);
		assertEquals(1, list.folderCount);
		assertEquals(0, list.fileCount + list.copyMoveCount);
	}

	/** On a tablet, the preview lists what will be copied, counts it and enables Start. */
	@Test
	public void previewCountsWhatWaitsToStart() throws Exception {
		BaseActivity.mbSmallScreenDevice = false;
		write(new File(pc, "fromPc.txt"), "pc");
		write(new File(here, "fromPhone.txt"), "phone");
		SyncActivity sync = next(folders());
		assertTrue(shown("Preparing the sync"));
		String s = screen(sync);
		assertTrue(s, s.startsWith("Ready. Tap Start sync to begin.\n2 to copy, 0 other changes, 0 to delete, 0 folders\n"));
		assertTrue(s, s.contains("fromPc.txt\n2 bytes") && s.contains("fromPhone.txt\n5 bytes"));
		assertTrue(enabled(sync, R.id.menu_startsync));
		picture(sync, "sync-preview-tablet");
	}

	/**
	 * The pair is saved and synced both ways; Done leads back to the devices, and with deletions on
	 * (Settings), a second sync deletes on the PC what was deleted here.
	 */
	@Test
	public void syncCopiesBothWaysThenDeletesOnTheNextSync() throws Exception {
		find(open(SettingsActivity.class), R.id.cb_dodeletes).performClick();
		write(new File(pc, "fromPc.txt"), "pc");
		write(new File(here, "fromPhone.txt"), "phone");
		Activity folders = folders();
		SyncActivity sync = next(folders);
		assertTrue(enabled(sync, R.id.menu_startsync));
		assertTrue(screen(sync).contains("5 bytes"));
		String r = run(sync);
		assertTrue(r, r.startsWith("Sync finished\nItems sent\n1\nItems received\n1\nItems renamed\n0\nItems deleted\n0\n"));
		assertEquals("Sync started.", toast().trim());
		assertEquals("phone", read(new File(pc, "fromPhone.txt")));
		assertEquals("pc", read(new File(here, "fromPc.txt")));
		picture(sync, "sync-results");

		new File(here, "fromPc.txt").delete();
		r = run(next(again(sync, folders, R.id.btn_done)));
		assertTrue(r, r.contains("Items deleted\n1\n"));
		assertFalse(new File(pc, "fromPc.txt").exists());
	}

	/** On a tablet, whose rows show thumbnails: a folder new on the PC arrives as a folder with its file. */
	@Test
	public void newPcFolderArrivesOnATablet() throws Exception {
		BaseActivity.mbSmallScreenDevice = false;
		write(new File(pc, "New/x.txt"), "x");
		String r = run(next(folders()));
		assertTrue(r, r.contains("Items received\n2\n") && r.contains("Errors\n0\n"));
		assertEquals("x", read(new File(here, "New/x.txt")));
	}

	/** No items: the results come at once, in the dialog for a sync with nothing to do; Done returns to the devices. */
	@Test
	public void nothingToSyncShowsTheNoItemsDialog() {
		SyncActivity sync = next(folders());
		assertTrue(results().startsWith("Nothing to sync: the folders are the same.\n"));
		assertFalse(enabled(sync, R.id.menu_startsync));
		click(sync, R.id.btn_done);
		Intent devices = shadowOf(sync).getNextStartedActivity();
		assertEquals(DevicesActivitySmall.class.getName(), devices.getComponent().getClassName());
		assertTrue((devices.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Starts syncing a.txt, the slow b.txt and c.txt from the PC; returns once a.txt is in and b.txt is coming. */
	private SyncActivity syncing() throws Exception {
		write(new File(pc, "a.txt"), "a");
		write(new File(pc, "c.txt"), "c");
		SyncActivity sync = next(folders());
		menu(sync, R.id.menu_startsync);
		waitFor("a.txt", () -> new File(here, "a.txt").exists());
		return sync;
	}

	/** Cancel before Start: the sync ends cancelled with nothing copied. */
	@Test
	public void cancelBeforeStartCopiesNothing() throws Exception {
		write(new File(pc, "a.txt"), "a");
		SyncActivity sync = next(folders());
		menu(sync, R.id.menu_cancelsync);
		click(sync, R.id.btn_yes);
		assertEquals("Sync cancelled\nDone\n", results());
		assertFalse(new File(here, "a.txt").exists());
	}

	/** Yes on "are you sure" stops the sync after the file in transfer. */
	@Test
	public void cancelStopsPartWay() throws Exception {
		File b = slow("b.txt");
		SyncActivity sync = syncing();
		menu(sync, R.id.menu_cancelsync);
		assertTrue(screen(sync).contains("Cancel the sync that is running?"));
		click(sync, R.id.btn_yes);
		assertTrue(screen(sync).contains("Please wait\nCancelling the sync."));
		letGo(b);
		String r = results();
		assertTrue(r, r.startsWith("Sync cancelled\nItems sent\n0\nItems received\n2\n"));
		assertFalse(new File(here, "c.txt").exists());
	}

	/** The progress bar of the row that shows this file coming from the PC. */
	private static int bar(SyncActivity sync, String name) {
		TableLayout table = (TableLayout) sync.findViewById(R.id.table_syncitems);
		for (int i = 0; i < table.getChildCount(); i++) {
			View v = ((ViewGroup) table.getChildAt(i)).getChildAt(2);
			if (v != null && v.getVisibility() == View.VISIBLE && String.valueOf(v.getTag()).endsWith("/" + name)) {
				return ((ProgressBar) v.findViewById(R.id.itemprogressbar)).getProgress();
			}
		}
		throw new AssertionError("no row shows " + name);
	}

	/** The rows' bars follow the sync; No on "are you sure" lets it carry on to its end. */
	@Test
	public void cancelNoCarriesOn() throws Exception {
		File b = slow("b.txt");
		SyncActivity sync = syncing();
		ProgressBar overall = (ProgressBar) sync.findViewById(R.id.overallprogressbar);
		waitFor("half the bytes", () -> overall.getProgress() == 50);
		assertTrue(screen(sync).startsWith("Syncing: 1 bytes transferred\n"));
		assertEquals(100, bar(sync, "a.txt"));
		assertEquals(0, bar(sync, "c.txt"));
		sync.onBackPressed();
		assertEquals("Cancel the sync before leaving this screen.", toast().trim());
		menu(sync, R.id.menu_cancelsync);
		click(sync, R.id.btn_no);
		assertFalse(screen(sync).contains("Cancel the sync that is running?"));
		assertTrue(enabled(sync, R.id.menu_cancelsync));
		letGo(b);
		assertTrue(results().startsWith("Sync finished\nItems sent\n0\nItems received\n3\n"));
		assertEquals("c", read(new File(here, "c.txt")));
	}

	/** Wi-Fi goes during a sync: the disconnected dialog, whose OK leads back to the devices. */
	@Test
	public void droppedConnectionShowsTheDisconnectedDialog() throws Exception {
		File b = slow("b.txt");
		SyncActivity sync = syncing();
		wifi(false);
		waitFor("the disconnected dialog", () -> screen(sync).contains("The connection to PC was lost."));
		assertEquals(615, sync.mSYNCRESULT_CODE);
		letGo(b);
		click(sync, R.id.btn_ok);
		Intent devices = shadowOf(sync).getNextStartedActivity();
		assertEquals(DevicesActivitySmall.class.getName(), devices.getComponent().getClassName());
		assertFalse(new File(here, "c.txt").exists());
	}

	/** Wi-Fi goes on the preview, then the same PC again: the next Sync screen shows its progress while it runs. */
	@Test
	public void syncAfterAPreviewLostShowsItsProgress() throws Exception {
		File b = slow("b.txt");
		write(new File(pc, "a.txt"), "a");
		Activity folders = folders();
		SyncActivity sync = next(folders);
		wifi(false);
		waitFor("the disconnected dialog", () -> screen(sync).contains("The connection to PC was lost."));
		wifi(true);
		SyncActivity sync2 = next(again(sync, folders, R.id.btn_ok));
		menu(sync2, R.id.menu_startsync);
		waitFor("the bytes transferred", () -> screen(sync2).startsWith("Syncing: 1 bytes transferred\n"));
		letGo(b);
		assertTrue(results().startsWith("Sync finished\n"));
	}
}
