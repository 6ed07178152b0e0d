/*
 * Drives the About screen as a user does: reaching it from the side navigation, checking for
 * updates against a loopback server that serves a local file, and tapping buy; each check reads
 * the started intent or the dialog shown.
 */
package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lantenia.stubs.LoopbackServers;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** About through the side navigation: update check against the update server, buy; the Account screen. */
public class AboutTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Stops the loopback servers after every test, so one test's update answer does not reach the
	 * next.
	 */
	@After
	public void stopServers() {
		LoopbackServers.stop();
	}

	/**
	 * Fails unless the screen's latest started intent is a view intent, and returns the link it
	 * opens.
	 */
	private static String viewed(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	/**
	 * The update check runs on its own thread, so this waits until the dialog with the expected
	 * title appears.
	 */
	private static void checkForUpdates(Activity about, int answerTitle) {
		click(about, R.id.btn_checkupdates);
		String title = about.getString(answerTitle);
		waitFor(title, () -> screen(about).contains(title));
	}

	@Test
	public void updateCheckFromTheSideNavigation() throws Exception {
		// The answer lists version 2 and a download link; the test expects it to count as newer
		// than the app.
		File answer = write(new File(tmp.getRoot(), "update.txt"), "2\nhttps://shop.lantenia.example/download/sync-2.apk\n");
		LoopbackServers.start(app, answer);
		Activity devices = open(DevicesActivitySmall.class);
		menu(devices, android.R.id.home);
		click(devices, R.id.side_navigation_menu_item3);
		Activity about = follow(devices);
		assertTrue(devices.isFinishing());

		checkForUpdates(about, R.string.about_updates_details_title);
		click(about, R.id.btn_no);
		assertEquals("https://shop.lantenia.example/download/sync-2.apk", viewed(about));
		assertNull(dialog());

		// Rewriting the same file changes the server's next answer: version 1 is expected to count
		// as no update.
		write(answer, "1\nhttps://shop.lantenia.example/download/sync-1.apk\n");
		checkForUpdates(about, R.string.about_no_updates_title);
		assertEquals(app.getString(R.string.btn_ok), ((TextView) find(about, R.id.btn_yes)).getText().toString());
		assertTrue(screen(about), !find(about, R.id.btn_no).isShown());
		click(about, R.id.btn_yes);
		assertNull(dialog());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void aboutTextAndBuy() {
		Activity about = open(AboutActivity.class);
		Spanned text = (Spanned) ((TextView) about.findViewById(R.id.abouttext)).getText();
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertTrue(images[0].getDrawable().getBounds().width() > 0);
		click(about, R.id.btn_buy);
		assertEquals(app.getString(R.string.register_buybtn_url_aos), viewed(about));

		// The online account screen opens (its button is not in this build).
		assertTrue(!open(AccountActivity.class).isFinishing());
	}
}
