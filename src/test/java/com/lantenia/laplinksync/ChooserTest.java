/*
 * Robolectric tests for the two folder choosers a Folders row opens, checked through screen text,
 * toasts and real directories. Each test opens the Folders screen, taps a media button to add a
 * Pictures or Documents pair, and opens a chooser with choose(folders, row, side). Judging by the
 * tests, side 2 gives this device's chooser and side 4 the PC's. The test clicks and picks inside
 * the chooser, confirms with the Next menu item or leaves with back, then returns with
 * back(folders, chooser). Afterwards it reads the pair rows with pairs(), in the form "[x] local 0
 * remote". Created folders are checked on disk under sd for this device and under peers/PC for the
 * computer.
 */
package com.lantenia.laplinksync;

import static org.junit.Assert.*;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The two folder choosers a Folders row opens: this device's folders and the PC's, and the folder they may offer to create. */
public class ChooserTest extends FolderScreens {
	/**
	 * Expected texts join several rows with newlines, so one check pins the name, folder count,
	 * file count and size of each entry, and the order of adjacent entries.
	 */
	private static void waitToShow(Activity chooser, String text) {
		waitFor(text, () -> screen(chooser).contains(text));
	}

	/**
	 * The second test repeats only the typing and Done steps after a rejected name, because the
	 * name entry stays open after an error toast.
	 */
	private static void newFolder(Activity chooser, String name) {
		click(chooser, R.id.btnnew);
		type(chooser, R.id.et_dirname, name);
		click(chooser, R.id.btn_done);
	}

	@Test
	public void localChooserBrowsesToAFolderForThePair() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		// Row 1 is the Pictures pair just added, and 2 selects this device's chooser.
		Activity chooser = choose(folders, 1, 2);
		// It starts on the pair's folder, selected, with its counts.
		waitToShow(chooser, "Pictures\n2 folders\n3 files\n6 B");
		click(chooser, R.id.btnopen);
		waitToShow(chooser, "Holiday\n0 folders\n1 files\n2 B\nParty\n0 folders\n1 files\n3 B");
		pick(chooser, "Party");
		click(chooser, R.id.btnopen);
		// Party lists nothing, so there is no text to wait for; the wait ends once Holiday's entry
		// is gone.
		waitFor("Party's empty listing", () -> !screen(chooser).contains("Holiday"));
		click(chooser, R.id.btnup);
		waitToShow(chooser, "Holiday");
		newFolder(chooser, "Best");
		// The new folder sorts before Holiday and starts with zero counts.
		waitToShow(chooser, "Best\n0 folders\n0 files\n0 B\nHoliday");
		assertTrue(new File(sd, "Pictures/Best").isDirectory());
		pick(chooser, "Holiday");
		// The finished listings' please-wait does not come back when the screen returns.
		controller(chooser).pause().resume();
		assertNull(dialog());
		// Holiday is selected, so Next takes it as the local side; the PC side keeps Photos.
		menu(chooser, R.id.menu_next);
		back(folders, chooser);
		assertEquals("[x] Holiday 0 Photos\n", pairs(folders));
		// On the Folders row the counts share one line, separated by a comma.
		assertTrue(screen(folders).contains("Holiday\n0 folders, 1 files\n2 B"));
	}

	@Test
	public void localChooserChecksNewFolderNamesAndNeedsASelection() throws Exception {
		// Serves the media index under the MediaStore authority, so the Photos button lists
		// folders from it; Art comes from the file written next.
		Robolectric.setupContentProvider(ServicesTest.MediaIndex.class, MediaStore.AUTHORITY);
		write(new File(sd, "Download/Art/w.jpg"), "w");
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		Activity chooser = choose(folders, 1, 2);
		waitToShow(chooser, "Pictures\n2 folders");
		// Only the media button of the pair's kind shows; it lists the media folders of the index.
		assertEquals(View.GONE, chooser.findViewById(R.id.btnmusic).getVisibility());
		click(chooser, R.id.btnphotos);
		assertTrue(screen(chooser).contains("Photos\n/Pictures\nArt\n0 folders\n1 files\n1 B\nPictures\n2 folders\n3 files\n6 B\n"));
		// Switching to the media list leaves nothing selected, so Next toasts and the chooser
		// stays open.
		menu(chooser, R.id.menu_next);
		assertEquals("Please select a folder first.\n", toast());
		assertFalse(chooser.isFinishing());
		newFolder(chooser, "a:b");
		assertEquals("A folder name cannot contain :\n", toast());
		// The name entry is still open here, so the test clears the name and presses Done again
		// without reopening it.
		type(chooser, R.id.et_dirname, "");
		click(chooser, R.id.btn_done);
		assertEquals("Please enter a folder name.\n", toast());
		// Holiday already exists in Pictures, so creating it fails; the error toast comes later,
		// hence the wait.
		type(chooser, R.id.et_dirname, "Holiday");
		click(chooser, R.id.btn_done);
		waitFor("the error", () -> "The folder could not be created.\n".equals(toast()));
		// From a media list the folder is made in the pair's default folder, which then opens.
		newFolder(chooser, "Zed");
		// Zed listed beside Party shows that the Pictures listing opened after the create.
		waitToShow(chooser, "Party\n0 folders\n1 files\n3 B\nZed\n0 folders");
		assertTrue(new File(sd, "Pictures/Zed").isDirectory());
		click(chooser, R.id.btnhome);
		assertTrue(screen(chooser).contains(chooser.getString(R.string.fschooser_defaulthomepath)));
		menu(chooser, R.id.menu_actionbar_item_help);
		assertTrue(screen(chooser).contains("Tap a folder to select it"));
	}

	@Test
	public void remoteChooserBrowsesThePcForThePair() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		// Side 4 opens the PC's chooser, which starts on the pair's Photos library.
		Activity chooser = choose(folders, 1, 4);
		waitToShow(chooser, "Photos\n1 folders\n2 files\n6 B");
		click(chooser, R.id.btnopen);
		waitToShow(chooser, "Trip\n0 folders\n1 files\n3 B");
		menu(chooser, R.id.menu_next);
		back(folders, chooser);
		// The local side stays Pictures (shown as Photos), and the PC side becomes Trip.
		assertEquals("[x] Photos 0 Trip\n", pairs(folders));
		// Unlike the local case, the counts for a PC folder arrive later, so this waits instead of
		// asserting at once.
		waitFor("Trip's counts", () -> screen(folders).contains("Trip\n0 folders, 1 files\n3 B"));
	}

	@Test
	public void remoteChooserMakesFoldersOnThePcAndListsItsOtherFolders() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		Activity chooser = choose(folders, 1, 4);
		waitToShow(chooser, "Photos\n1 folders");
		click(chooser, R.id.btnhome);
		waitToShow(chooser, "Projects");
		click(chooser, R.id.btnphotos);
		// Photos is selected, then opened, so Fresh is made beside Trip in the PC's Pictures
		// folder.
		click(chooser, R.id.btnopen);
		waitToShow(chooser, "Trip");
		newFolder(chooser, "Fresh");
		waitToShow(chooser, "Fresh\n");
		assertTrue(new File(peers, "PC/Pictures/Fresh").isDirectory());
		click(chooser, R.id.btnup);
		waitToShow(chooser, "Photos\n");
		// Back leaves the pair as it was.
		chooser.onBackPressed();
		back(folders, chooser);
		assertEquals("[x] Photos 0 Photos\n", pairs(folders));
	}

	@Test
	public void remoteChooserClosesWhenThePcIsLost() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_docs);
		Activity chooser = choose(folders, 1, 4);
		// Turning Wi-Fi off loses the PC, and the chooser finishes by itself.
		wifi(false);
		waitFor("the chooser to close", chooser::isFinishing);
	}

	@Test
	public void mismatchedPairOffersToCreateTheMatchingFolder() throws Exception {
		Activity folders = folders("");
		click(folders, R.id.btn_pictures);
		click(folders, R.id.btn_pictures);
		// Three taps give three Pictures rows, which rows 1 to 3 below refer to.
		click(folders, R.id.btn_pictures);
		// A PC folder for the default local folder: Create makes it on this device.
		Activity chooser = choose(folders, 1, 4);
		click(chooser, R.id.btnopen);
		waitToShow(chooser, "Trip");
		menu(chooser, R.id.menu_next);
		back(folders, chooser);
		waitFor("the question", () -> screen(folders).contains("Create folder?"));
		assertTrue(screen(folders).contains("tap Create to create \"Trip\" inside \"Pictures\", to match the folder \"Trip\" on the computer."));
		click(folders, R.id.btn_yes);
		waitFor("Trip on this device", () -> new File(sd, "Pictures/Trip").isDirectory());
		// startsWith is used because rows 2 and 3 follow.
		assertTrue(pairs(folders).startsWith("[x] Trip 0 Trip\n"));
		// A local folder for the PC's library: Create makes it on the PC.
		chooser = choose(folders, 2, 2);
		click(chooser, R.id.btnopen);
		waitToShow(chooser, "Holiday");
		pick(chooser, "Holiday");
		menu(chooser, R.id.menu_next);
		back(folders, chooser);
		waitFor("the question", () -> screen(folders).contains("Create folder?"));
		click(folders, R.id.btn_yes);
		waitFor("Holiday on the PC", () -> new File(peers, "PC/Pictures/Holiday").isDirectory());
		// OK keeps the pair as chosen and creates nothing.
		chooser = choose(folders, 3, 2);
		click(chooser, R.id.btnopen);
		waitToShow(chooser, "Party");
		pick(chooser, "Party");
		menu(chooser, R.id.menu_next);
		back(folders, chooser);
		waitFor("the question", () -> screen(folders).contains("Create folder?"));
		click(folders, R.id.btn_no);
		// Row 3 keeps Party on this device against Photos on the PC, unmatched.
		assertEquals("[x] Trip 0 Trip\n[x] Holiday 0 Holiday\n[x] Party 0 Photos\n", pairs(folders));
		assertFalse(new File(peers, "PC/Pictures/Party").exists());
	}
}
