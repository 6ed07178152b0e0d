package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;

import org.junit.Test;

/** The Conflicts screen: files changed on both sides since the last sync. */
public class ConflictsTest extends SyncScreens {

	/** The file changed on both sides: the PC's version is the newer one. */
	private void both(String name) throws Exception {
		write(new File(here, name), "phone").setLastModified(System.currentTimeMillis() - 3600000);
		write(new File(pc, name), "pc");
	}

	/** Taps the state button of a table row (1 the action row, 4 the first conflict) this many times. */
	private static void tap(Activity conflicts, int row, int times) {
		TableRow r = (TableRow) ((TableLayout) conflicts.findViewById(R.id.individualtablelayout)).getChildAt(row);
		for (int i = 0; i < times; i++) {
			r.getChildAt(1).performClick();
		}
	}

	/** A row per conflict; each row's own button chooses newer wins, this device to PC, PC to this device or skip. */
	@Test
	public void eachConflictIsResolvedAsItsRowSays() throws Exception {
		for (String name : new String[] {"l.txt", "n.txt", "r.txt", "s.txt"}) {
			both(name);
		}
		SyncActivity sync = next(folders());
		Activity conflicts = follow(sync);
		String s = screen(conflicts);
		assertTrue(s, s.contains("PC\nl.txt\n5 bytes\n") && s.contains("s.txt\n2 bytes\n"));
		picture(conflicts, "conflicts");
		tap(conflicts, 4, 1);
		tap(conflicts, 6, 2);
		tap(conflicts, 7, 3);
		menu(conflicts, R.id.menu_next);
		back(conflicts, sync);
		assertTrue(enabled(sync, R.id.menu_startsync));
		String r = run(sync);
		assertTrue(r, r.startsWith("Sync finished\nItems sent\n1\nItems received\n2\n"));
		assertEquals("phone", read(new File(pc, "l.txt")));
		assertEquals("pc", read(new File(here, "n.txt")));
		assertEquals("pc", read(new File(here, "r.txt")));
		assertEquals("phone", read(new File(here, "s.txt")));
		assertEquals("pc", read(new File(pc, "s.txt")));
	}

	/** Conflicts all of one kind take the action row's choice together. */
	@Test
	public void oneChoiceForAll() throws Exception {
		both("a.txt");
		both("b.txt");
		SyncActivity sync = next(folders());
		Activity conflicts = follow(sync);
		tap(conflicts, 1, 1);
		menu(conflicts, R.id.menu_next);
		back(conflicts, sync);
		run(sync);
		assertEquals("phone", read(new File(pc, "a.txt")));
		assertEquals("phone", read(new File(pc, "b.txt")));
	}

	/** The action row's button cycles one choice for all rows, saying so when a row cannot take it. */
	@Test
	public void applyToAllNamesTheExceptions() throws Exception {
		write(new File(pc, "x.txt"), "x");
		write(new File(pc, "y.txt"), "y");
		Activity folders = folders();
		SyncActivity sync = next(folders);
		run(sync);
		// x changes on both sides; y changes here and goes from the PC, so it can only go to the PC or be skipped.
		both("x.txt");
		write(new File(here, "y.txt"), "phone y");
		new File(pc, "y.txt").delete();
		SyncActivity sync2 = next(again(sync, folders, R.id.btn_done));
		Activity conflicts = follow(sync2);
		tap(conflicts, 1, 1);
		assertTrue(screen(conflicts).startsWith("Some items cannot take this action and keep their own.\n"));
		tap(conflicts, 1, 1);
		assertTrue(screen(conflicts).startsWith("Tap the arrow below to choose one action for all conflicts.\n"));
		menu(conflicts, R.id.menu_next);
		back(conflicts, sync2);
		run(sync2);
		assertEquals("phone", read(new File(pc, "x.txt")));
		assertEquals("phone y", read(new File(pc, "y.txt")));
	}

	/** Back asks first; No stays, Yes skips every conflict and the sync goes on without them, listing the rest once. */
	@Test
	public void backSkipsAllAfterAsking() throws Exception {
		both("a.txt");
		both("b.txt");
		write(new File(pc, "new.txt"), "new file");
		SyncActivity sync = next(folders());
		Activity conflicts = follow(sync);
		conflicts.onBackPressed();
		assertTrue(screen(conflicts).contains("Tap Yes to skip all conflicting items, or No to stay here."));
		click(conflicts, R.id.btn_no);
		assertFalse(conflicts.isFinishing() || screen(conflicts).contains("Tap Yes"));
		conflicts.onBackPressed();
		click(conflicts, R.id.btn_yes);
		assertEquals("Skipping 2 conflicts.", toast().trim());
		back(conflicts, sync);
		String s = screen(sync);
		assertEquals(s, 2, s.split("\n8 bytes\n", -1).length);
		assertTrue(run(sync).startsWith("Sync finished\nItems sent\n0\nItems received\n1\n"));
		assertEquals("phone", read(new File(here, "a.txt")));
		assertEquals("pc", read(new File(pc, "b.txt")));
	}

	/** Wi-Fi goes while conflicts are shown: the screen closes and Sync shows the disconnected dialog. */
	@Test
	public void droppedConnectionClosesConflicts() throws Exception {
		both("a.txt");
		SyncActivity sync = next(folders());
		Activity conflicts = follow(sync);
		wifi(false);
		waitFor("Conflicts to close", conflicts::isFinishing);
		back(conflicts, sync);
		waitFor("the disconnected dialog", () -> screen(sync).contains("The connection to PC was lost."));
	}
}
