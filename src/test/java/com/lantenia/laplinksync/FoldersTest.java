/*
 * Each test builds the Folders screen through folders(""), which fills a PC folder and device
 * storage, indexes the device and connects. It then clicks category buttons to add rows and taps
 * cells by column. Results are read back two ways: pairs() gives the rows as shown, and job()
 * gives the saved sync job of one kind ("twoway", "l2r", "r2l", "pics", "vids"). Several asserts
 * strip the job's first line with replaceFirst, leaving only the fileset lines. The Settings
 * deletion switch is set before the screen opens, and its effect shows in the job attributes.
 */
package com.lantenia.laplinksync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Folders screen: the folder pairs of a PC, loaded, added, edited, deleted and saved as sync jobs. */
public class FoldersTest extends FolderScreens {
	/**
	 * The direction set that job() prints for a pair with direction tag 0, which pairs() shows as
	 * "0".
	 */
	private static final String BOTH = "[eSyncLocalToRemote, eSyncRemoteToLocal]";

	/** Sets "Sync deletions" on the Settings screen. */
	private void deletions(boolean on) {
		// Opens a fresh Settings screen on each call. It clicks only when the box differs from the
		// wanted state, because performClick toggles it.
		CheckBox box = (CheckBox) open(SettingsActivity.class).findViewById(R.id.cb_dodeletes);
		if (box.isChecked() != on) {
			box.performClick();
		}
	}

	/**
	 * A folder cell counts as marked when its text color equals the app's llserror color.
	 */
	private static boolean red(Activity folders, int row, int column) {
		return ((TextView) row(folders, row).getChildAt(column)).getCurrentTextColor() == folders.getColor(R.color.llserror);
	}

	/** Names too wide for a folder button keep every character that fits before the dots. */
	@Test
	public void cutNamesKeepAllThatFits() {
		Paint p = new Paint();
		p.setTextSize(20);
		// The width is "abcdefgh" plus "... " measured at size 20 and rounded up. So the ten
		// letters "abcdefghij" can only keep eight before the dots, and the assert shows all eight
		// survive.
		int width = (int) Math.ceil(p.measureText("abcdefgh") + p.measureText("... "));
		assertEquals("abcdefgh...", ViewUtils.ellipsizeEnd(RuntimeEnvironment.getApplication(), "abcdefghij", 20, width, 0, 0));
	}

	@Test
	public void savedPairsComeBackOnTheNextVisit() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		click(folders, R.id.btn_docs);
		// Unchecks row 1, the Photos pair.
		tap(folders, 1, 1);
		// One tap on the Documents direction moves its tag from 0 to 1, as the cycle test's "1201"
		// shows.
		tap(folders, 2, 3);
		menu(folders, R.id.menu_next);
		waitFor("the Sync screen", () -> shadowOf(folders).peekNextStartedActivity() != null);
		// The screen is stopped and a new one is opened with the same intent, so its rows can only
		// come from the saved jobs.
		controller(folders).pause().stop();
		Activity again = open(FoldersActivity.class, folders.getIntent());
		// The counts awaited next come from the files folders() writes. Device Pictures holds
		// x.jpg, Holiday/y.jpg and Party/z.jpg: 1+2+3 = 6 B in 2 folders. PC Pictures holds a.jpg
		// and Trip/t.jpg: 3+3 = 6 B in 1 folder.
		assertEquals("[ ] Photos 0 Photos\n[x] Documents 1 Documents\n", pairs(again));
		// The counts of both sides are filled in as the workers list them.
		waitFor("the counts", () -> screen(again).contains("Photos\n2 folders, 3 files\n6 B\nPhotos\n1 folders, 2 files\n6 B"));
	}

	@Test
	public void eachCategoryButtonAddsItsPair() throws Exception {
		Activity folders = folders("");
		// The last button, btn_other, adds the row named Home.
		for (int id : new int[] {R.id.btn_pictures, R.id.btn_music, R.id.btn_video, R.id.btn_docs, R.id.btn_other}) {
			click(folders, id);
		}
		// Each added row starts checked with direction 0, in click order.
		assertEquals("[x] Photos 0 Photos\n[x] Music 0 Music\n[x] Videos 0 Videos\n[x] Documents 0 Documents\n[x] Home 0 Home\n", pairs(folders));
		// "Other" has no folder on either side yet.
		assertTrue(red(folders, 5, 2) && red(folders, 5, 4) && !red(folders, 4, 2));
		// Documents counts: device d.txt holds "d" (1 B) and PC c.txt holds "txt" (3 B).
		waitFor("the PC's counts", () -> screen(folders).contains("Documents\n0 folders, 1 files\n1 B\nDocuments\n0 folders, 1 files\n3 B"));
		menu(folders, R.id.menu_actionbar_item_help);
		assertTrue(screen(folders).contains("Each row pairs a folder on this device with a folder on the computer."));
	}

	@Test
	public void rowCheckboxEnablesTheRowAndDirectionCycles() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_docs);
		click(folders, R.id.btn_music);
		// Unchecking a row disables its local, direction and remote cells, columns 2 to 4.
		tap(folders, 1, 1);
		for (int column = 2; column <= 4; column++) {
			assertFalse(row(folders, 1).getChildAt(column).isEnabled());
		}
		tap(folders, 1, 1);
		String directions = "";
		// Four taps step the tag 0→1→2→0→1, giving "1201".
		for (int i = 0; i < 4; i++) {
			tap(folders, 1, 3);
			directions += row(folders, 1).getChildAt(3).getTag();
		}
		assertEquals("1201", directions);
		assertTrue(row(folders, 1).getChildAt(4).isEnabled());
		// The row is left unchecked at direction 1, so Next saves it to the l2r job, marked
		// eSyncDisabled.
		tap(folders, 1, 1);
		menu(folders, R.id.menu_next);
		waitFor("the Sync screen", () -> shadowOf(folders).peekNextStartedActivity() != null);
		// An unchecked pair stays in its job, disabled.
		assertEquals("sd/Documents/ /Documents/ [eSyncLocalToRemote, eSyncDisabled] 3 Documents/Documents\n",
				job(folders, "l2r").replaceFirst(".*\n", ""));
	}

	@Test
	public void deleteAPairOrAllPairs() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		click(folders, R.id.btn_music);
		click(folders, R.id.btn_docs);
		// Column 0 of row 2 deletes the Music pair, but only after the Yes of the dialog.
		tap(folders, 2, 0);
		assertTrue(screen(folders).contains("Delete the sync items for PC?"));
		click(folders, R.id.btn_no);
		// Three rows give three parts, because String.split drops the trailing empty string after
		// the last newline.
		assertEquals(3, pairs(folders).split("\n").length);
		tap(folders, 2, 0);
		click(folders, R.id.btn_yes);
		assertEquals("[x] Photos 0 Photos\n[x] Documents 0 Documents\n", pairs(folders));
		// The pairs left are saved at once.
		assertEquals("sd/Pictures/ /Pictures/ " + BOTH + " 0 Photos/Photos\nsd/Documents/ /Documents/ " + BOTH + " 3 Documents/Documents\n",
				job(folders, "twoway").replaceFirst(".*\n", ""));
		// The delete-all menu item removes every pair after Yes; with no rows left, the twoway job
		// is gone and the item is disabled.
		menu(folders, R.id.menu_actionbar_item_delete);
		click(folders, R.id.btn_yes);
		assertEquals("", pairs(folders));
		assertNull(job(folders, "twoway"));
		assertFalse(((FoldersActivity) folders).mMenu.findItem(R.id.menu_actionbar_item_delete).isEnabled());
		// Deleting the last pair empties the table too.
		click(folders, R.id.btn_video);
		// Row 0 of the table is a header that pairs() skips; deleting the last pair takes the
		// header too, leaving zero children.
		tap(folders, 1, 0);
		click(folders, R.id.btn_yes);
		assertEquals(0, ((android.view.ViewGroup) folders.findViewById(R.id.syncitemlayout)).getChildCount());
	}

	@Test
	public void nextSavesTheJobsAndOpensSync() throws Exception {
		// With a DCIM/Camera file present, the Photos and Videos pairs take sd/DCIM/ as their
		// local path in the asserts below.
		write(new File(sd, "DCIM/Camera/c.jpg"), "c");
		// With deletions off, every job below carries eSyncSkipDeletes.
		deletions(false);
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		click(folders, R.id.btn_video);
		click(folders, R.id.btn_docs);
		click(folders, R.id.btn_music);
		// Row 4 is Music, the fourth button clicked; one tap sets direction 1, so it lands in the
		// l2r job.
		tap(folders, 4, 3);
		menu(folders, R.id.menu_next);
		waitFor("the Sync screen", () -> shadowOf(folders).peekNextStartedActivity() != null);
		Intent sync = shadowOf(folders).getNextStartedActivity();
		assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
		assertEquals("PC", sync.getStringExtra("DEVICENAME"));
		assertEquals(folders.getIntent().getStringExtra("DEVICEUUID"), sync.getStringExtra("DEVICEUUID"));
		String attrs = " [eSyncReadOnly, eSyncSkipDeletes]\n";
		// With a camera folder, photos and videos are synced from it, each with its own file types.
		assertEquals(folders.getString(R.string.folders_filefilter_pics) + attrs + "sd/DCIM/ /Pictures/ " + BOTH + " 0 Photos/Photos\n", job(folders, "pics"));
		assertEquals(folders.getString(R.string.folders_filefilter_video) + attrs + "sd/DCIM/ /Videos/ " + BOTH + " 2 Videos/Videos\n", job(folders, "vids"));
		assertEquals("*.*" + attrs + "sd/Documents/ /Documents/ " + BOTH + " 3 Documents/Documents\n", job(folders, "twoway"));
		assertEquals("*.*" + attrs + "sd/Music/ /Music/ [eSyncLocalToRemote] 1 Music/Music\n", job(folders, "l2r"));
		// No pair has direction 2, so no r2l job is saved.
		assertNull(job(folders, "r2l"));
	}

	@Test
	public void saveRefusesMissingUncheckedEmptyOrNestedPairs() throws Exception {
		Activity folders = folders("");
		// The checks come in order: no rows, then no checked row, then a checked row missing a
		// side, then nested pairs.
		menu(folders, R.id.menu_next);
		assertTrue(screen(folders).contains("Add at least one folder pair to sync."));
		click(folders, R.id.btn_ok);
		click(folders, R.id.btn_pictures);
		tap(folders, 1, 1);
		menu(folders, R.id.menu_next);
		assertTrue(screen(folders).contains("Check at least one folder pair to sync."));
		click(folders, R.id.btn_ok);
		tap(folders, 1, 1);
		// Other adds the Home row, which has no folder on either side.
		click(folders, R.id.btn_other);
		menu(folders, R.id.menu_next);
		assertTrue(screen(folders).contains("Every checked folder pair needs a folder on both sides."));
		assertTrue(red(folders, 2, 2) && red(folders, 2, 4));
		click(folders, R.id.btn_ok);
		tap(folders, 2, 0);
		click(folders, R.id.btn_yes);
		// A second Pictures row repeats the pair of row 1, which counts as nested.
		click(folders, R.id.btn_pictures);
		menu(folders, R.id.menu_next);
		assertTrue(screen(folders).contains("A folder pair cannot lie inside another folder pair."));
		// The later of the two pairs is marked.
		assertTrue(red(folders, 2, 2) && red(folders, 2, 4) && !red(folders, 1, 2));
		// No refused Next starts another screen.
		assertNull(shadowOf(folders).peekNextStartedActivity());
	}

	@Test
	public void deletionsReachThePcOnlyWhenSwitchedOn() throws Exception {
		deletions(true);
		Activity folders = folders("");
		click(folders, R.id.btn_docs);
		menu(folders, R.id.menu_next);
		waitFor("the Sync screen", () -> shadowOf(folders).peekNextStartedActivity() != null);
		// With deletions on, only eSyncReadOnly is set.
		assertTrue(job(folders, "twoway").startsWith("*.* [eSyncReadOnly]\n"));
	}

	@Test
	public void restrictedPcOffersPhotosAndVideosOnlyAndKeepsItsFiles() throws Exception {
		deletions(true);
		// ostype=3 in peer.properties limits the buttons to Photos and Videos, blocks browsing the
		// PC and keeps eSyncSkipDeletes even with deletions on.
		Activity folders = folders("ostype=3\n");
		assertEquals("Photos\nVideos\nFolders\n", screen(folders));
		click(folders, R.id.btn_pictures);
		tap(folders, 1, 4);
		assertEquals("The folders of this computer cannot be browsed.\n", toast());
		assertNull(shadowOf(folders).peekNextStartedActivity());
		menu(folders, R.id.menu_next);
		waitFor("the Sync screen", () -> shadowOf(folders).peekNextStartedActivity() != null);
		assertTrue(job(folders, "twoway").startsWith("*.* [eSyncReadOnly, eSyncSkipDeletes]\n"));
	}

	@Test
	public void lostConnectionSavesAndReturnsToDevices() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_docs);
		// The user turns Wi-Fi off.
		wifi(false);
		waitFor("the disconnected dialog", () -> screen(folders).contains("Disconnected\nThe connection to PC was lost."));
		click(folders, R.id.btn_ok);
		// OK opens Devices with FLAG_ACTIVITY_CLEAR_TOP, and the Documents pair has already been
		// saved.
		Intent devices = shadowOf(folders).getNextStartedActivity();
		assertEquals(DevicesActivitySmall.class.getName(), devices.getComponent().getClassName());
		assertTrue((devices.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNotNull(job(folders, "twoway"));
	}

	@Test
	public void backLeavesThePc() throws Exception {
		Activity folders = folders("");
		assertTrue(LanteniaSyncApplication.syncEngine.isConnected());
		// Back finishes the screen and disconnects the sync engine.
		folders.onBackPressed();
		assertTrue(folders.isFinishing());
		assertFalse(LanteniaSyncApplication.syncEngine.isConnected());
	}
}
