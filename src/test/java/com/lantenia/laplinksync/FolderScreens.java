package com.lantenia.laplinksync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lantenia.ultrasync.SyncJob;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The Folders screen and its choosers on a stand-in PC "PC" and this device's storage, both filled by the test. */
public abstract class FolderScreens extends AppTestBase {
	protected final File sd = Environment.getExternalStorageDirectory();

	/** PC: Pictures (a.jpg, Trip/t.jpg), Music, Videos, Documents, Projects; device: Pictures (x.jpg, Holiday/, Party/), Documents. */
	protected Activity folders(String props) throws IOException {
		write(new File(peers, "PC/Pictures/a.jpg"), "jpg");
		write(new File(peers, "PC/Pictures/Trip/t.jpg"), "jpg");
		write(new File(peers, "PC/Music/b.mp3"), "mp3");
		write(new File(peers, "PC/Videos/v.mp4"), "mp4");
		write(new File(peers, "PC/Documents/c.txt"), "txt");
		write(new File(peers, "PC/Projects/p.txt"), "p");
		write(new File(peers, "PC/peer.properties"), props);
		write(new File(sd, "Pictures/x.jpg"), "x");
		write(new File(sd, "Pictures/Holiday/y.jpg"), "yy");
		write(new File(sd, "Pictures/Party/z.jpg"), "zzz");
		write(new File(sd, "Documents/d.txt"), "d");
		// What the splash starts: the index of the default local locations and media folders.
		ServiceController<LocalFSSummaryService> index = Robolectric.buildService(LocalFSSummaryService.class,
				new Intent().putExtra("SMALLDEVICE", true)).create().startCommand(0, 1);
		waitFor("the local index", () -> shadowOf(index.get()).isStoppedBySelf());
		return connect("PC");
	}

	protected static TableRow row(Activity folders, int i) {
		return (TableRow) ((TableLayout) folders.findViewById(R.id.syncitemlayout)).getChildAt(i);
	}

	/** Taps a row's view: 0 delete, 1 checkbox, 2 local folder, 3 direction, 4 remote folder. */
	protected static void tap(Activity folders, int row, int column) {
		row(folders, row).getChildAt(column).performClick();
		settle();
	}

	/** Each row as the user sees it: checkbox, local name, direction (0 both, 1 to PC, 2 from PC), remote name. */
	protected static String pairs(Activity folders) {
		StringBuilder sb = new StringBuilder();
		TableLayout table = folders.findViewById(R.id.syncitemlayout);
		for (int i = 1; i < table.getChildCount(); i++) {
			TableRow r = (TableRow) table.getChildAt(i);
			sb.append(((CheckBox) r.getChildAt(1)).isChecked() ? "[x] " : "[ ] ").append(first(r, 2)).append(' ')
					.append(r.getChildAt(3).getTag()).append(' ').append(first(r, 4)).append('\n');
		}
		return sb.toString();
	}

	private static String first(TableRow r, int column) {
		return ((TextView) r.getChildAt(column)).getText().toString().split("\n")[0];
	}

	/** The saved sync job of this kind for the screen's PC: its filter and attributes, then one line per folder pair. */
	protected String job(Activity folders, String kind) throws Exception {
		SyncJob job = LanteniaSyncApplication.syncEngine.getSyncJob(folders.getIntent().getStringExtra("DEVICEUUID"), kind, false);
		if (job == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(job.getFilesTypes() + " " + job.getAdvancedAttributes() + "\n");
		for (int i = 0; i < job.filesetLength(); i++) {
			SyncJob.FilesetEntry e = job.getFilesetEntry(i);
			sb.append(e.leftPath.replace(sd.getPath(), "sd")).append(' ').append(e.rightPath).append(' ').append(e.direction)
					.append(' ').append(e.userData).append(' ').append(e.leftName).append('/').append(e.rightName).append('\n');
		}
		job.release();
		return sb.toString();
	}

	/** Taps a row's folder button and opens the chooser it starts, the Folders screen going to the background. */
	protected Activity choose(Activity folders, int row, int column) {
		tap(folders, row, column);
		waitFor("the chooser to start", () -> shadowOf(folders).peekNextStartedActivity() != null);
		controller(folders).pause().stop();
		return follow(folders);
	}

	/** Waits for the chooser to close and hands its result back to the Folders screen, which comes to the front. */
	protected void back(Activity folders, Activity chooser) {
		waitFor("the chooser to close", chooser::isFinishing);
		controller(chooser).pause();
		shadowOf(folders).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		controller(folders).restart().start().resume();
		controller(chooser).stop().destroy();
		settle();
	}
}
