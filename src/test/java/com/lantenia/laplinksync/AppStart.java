/*
 * Walks one full first run of the app, from registration through settings, device choice, a folder
 * pair and a sync, back to the device list, pausing at each screen until it shows what a user
 * waits for.
 */
package com.lantenia.laplinksync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.lantenia.stubs.LoopbackServers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a new user does, on the stand-in PCs in the folder that the system property
 * peers names (default stubs/peers): the splash, then each screen the user reaches, printing what each shows
 * and saving its picture under target/screens.
 */
public class AppStart extends AppTestBase {
	private int shots = 0;

	/**
	 * Numbers each picture in the order taken, so 01-splash sorts before 02-registered in the
	 * folder.
	 */
	private void show(Activity activity, String step) throws Exception {
		File png = picture(activity, String.format("%02d-%s", ++shots, step));
		System.out.println("=== " + step + " (" + activity.getClass().getSimpleName() + ", " + png + ")");
		System.out.print(screen(activity));
	}

	@Test
	public void start() throws Exception {
		// The PCs are played in a copy of the given folder, so a sync leaves the folder as it was.
		Path given = Paths.get(System.getProperty("peers", "stubs/peers"));
		// Files.walk yields each folder before its contents, so every directory is created before
		// the files copied into it; the given root maps to peers itself.
		try (Stream<Path> files = Files.walk(given)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, peers.toPath().resolve(given.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The update server answers version 1 with a download link while the app runs.
		File update = write(new File(tmp.getRoot(), "update.txt"), "1\nhttps://shop.lantenia.example/download\n");
		LoopbackServers.start(RuntimeEnvironment.getApplication(), update);
		// This phone holds a document of its own.
		write(new File(Environment.getExternalStorageDirectory(), "Documents/phone-notes.txt"), "Written on the phone.\n");
		try {
			WrapperActivity splash = open(WrapperActivity.class);
			show(splash, "splash");
			type(splash, R.id.firstName, "Ada");
			type(splash, R.id.lastName, "Lovelace");
			type(splash, R.id.email, "ada@example.com");
			click(splash, R.id.btn_register);
			// Registering starts the next screen from the splash, which follow then opens as the
			// settings screen.
			waitFor("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
			show(splash, "registered");
			Activity settings = follow(splash);
			show(settings, "settings");
			type(settings, R.id.editText_username, "owner");
			click(settings, R.id.button_setPassword);
			type(settings, R.id.EditText_Pwd1, "secret1");
			type(settings, R.id.EditText_Pwd2, "secret1");
			show(settings, "password");
			// Done confirms the password before Next leaves the settings screen.
			click(settings, R.id.btn_done);
			menu(settings, R.id.menu_next);
			Activity devices = follow(settings);
			waitFor("the stand-in PCs to be found", () -> screen(devices).contains("OfficePC"));
			show(devices, "devices");
			pick(devices, "OfficePC");
			menu(devices, R.id.menu_next);
			waitFor("the connection to OfficePC", () -> shadowOf(devices).peekNextStartedActivity() != null);
			Activity folders = follow(devices);
			show(folders, "folders");
			// btn_docs is expected to add the Documents pair that the next picture shows.
			click(folders, R.id.btn_docs);
			show(folders, "documents-pair");
			menu(folders, R.id.menu_next);
			waitFor("the Sync screen", () -> shadowOf(folders).peekNextStartedActivity() != null);
			Activity sync = follow(folders);
			// The preview is ready once the preparing message is gone from the screen.
			waitFor("the preview", () -> !screen(sync).contains("Preparing the sync"));
			show(sync, "sync-preview");
			menu(sync, R.id.menu_startsync);
			waitFor("the results", () -> dialog() != null && dialog().findViewById(R.id.btn_done) != null);
			show(sync, "sync-results");
			// Lists the copy's Documents folder, so the output shows what the sync left on
			// OfficePC.
			System.out.println("OfficePC's Documents now: " + Arrays.toString(new File(peers, "OfficePC/Documents").list()));
			click(sync, R.id.btn_done);
			Activity again = follow(sync);
			waitFor("the stand-in PCs again", () -> screen(again).contains("OfficePC"));
			show(again, "devices-again");
		} finally {
			// Stops the servers even when a step fails, so no later test gets this answer.
			LoopbackServers.stop();
		}
	}
}
