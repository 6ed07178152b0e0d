package com.lantenia.laplinksync;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Sync and Conflicts screens, on the pair of the stand-in PC's Documents and this device's Documents folder. */
public abstract class SyncScreens extends AppTestBase {
	protected File pc, here;
	private final List<File> slow = new ArrayList<>();

	@Before
	public void documents() {
		// What the splash sets before any later screen: the density scale, and a phone's layout.
		BaseActivity.mScale = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		BaseActivity.mbSmallScreenDevice = true;
		pc = new File(peers, "PC/Documents");
		here = new File(Environment.getExternalStorageDirectory(), "Documents");
		pc.mkdirs();
		here.mkdirs();
	}

	/** Connects to the PC and adds the Documents pair on Folders. */
	protected Activity folders() {
		Activity folders = connect("PC");
		click(folders, R.id.btn_docs);
		return folders;
	}

	/** Taps Next on Folders: the Sync screen, once its preview has ended (wait dialog gone, or Conflicts started). */
	protected SyncActivity next(Activity folders) {
		menu(folders, R.id.menu_next);
		waitFor("the Sync screen", () -> shadowOf(folders).peekNextStartedActivity() != null);
		SyncActivity sync = (SyncActivity) follow(folders);
		waitFor("the preview", () -> !screen(sync).contains("Preparing the sync") || shadowOf(sync).peekNextStartedActivity() != null);
		return sync;
	}

	/** Done on the results, or OK on the disconnected dialog: back on the device list (CLEAR_TOP, so Sync and Folders close), the PC is picked again: its Folders. */
	protected Activity again(Activity sync, Activity folders, int button) {
		click(sync, button);
		Intent devices = shadowOf(sync).peekNextStartedActivity();
		assertEquals(DevicesActivitySmall.class.getName(), devices.getComponent().getClassName());
		assertTrue((devices.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		controller(sync).pause().stop().destroy();
		controller(folders).pause().stop().destroy();
		Activity list = follow(sync);
		waitFor("the PC", () -> screen(list).contains("PC"));
		pick(list, "PC");
		menu(list, R.id.menu_next);
		waitFor("the connection", () -> shadowOf(list).peekNextStartedActivity() != null);
		return follow(list);
	}

	/** Taps Start sync: what the results dialog shows. */
	protected String run(Activity sync) {
		menu(sync, R.id.menu_startsync);
		return results();
	}

	protected static String results() {
		waitFor("the results", () -> dialog() != null && dialog().findViewById(R.id.btn_done) != null);
		return text(dialog().getWindow().getDecorView());
	}

	/** Whether the action bar item can be tapped. */
	protected static boolean enabled(Activity activity, int item) {
		return ((BaseActivity) activity).mMenu.findItem(item).isEnabled();
	}

	/** Whether a dialog showing this text has been shown. */
	protected static boolean shown(String what) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (text(d.getWindow().getDecorView()).contains(what)) {
				return true;
			}
		}
		return false;
	}

	/** As the system does when a screen started for a result finishes: hands its result to the screen that started it. */
	protected static void back(Activity from, Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	protected static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF_8);
	}

	/** A PC file that is still coming in: its copy waits until the test lets it go. */
	protected File slow(String name) throws Exception {
		File f = new File(pc, name);
		assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
		slow.add(f);
		return f;
	}

	/** Lets a slow file's copy go on and end. */
	protected void letGo(File f) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(f, "rw")) {
			in.write("slow".getBytes(UTF_8));
			File copy = new File(here, f.getName());
			waitFor("the copy of " + f.getName(), copy::exists);
		}
		slow.remove(f);
	}

	@After
	public void letGoAll() throws IOException {
		for (File f : slow) {
			new RandomAccessFile(f, "rw").close();
		}
	}
}
