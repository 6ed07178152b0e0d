package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Side navigation between Devices, Settings and About, and the help of each screen. */
public class NavigationTest extends AppTestBase {

	static boolean drawerOpen(Activity a) {
		return text(a.findViewById(R.id.side_navigation_view)).contains("About");
	}

	/** Taps an item of the open drawer: returns the screen it leads to, after checking the flags it is opened with. */
	Activity go(Activity from, int item, Class<?> to, int flag) {
		assertTrue(drawerOpen(from));
		click(from, item);
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		assertEquals(flag, next.getFlags() & flag);
		assertTrue(from.isFinishing());
		return follow(from);
	}

	@Test
	public void drawerMovesBetweenTheMainScreens() throws Exception {
		AuthClient.setOpenSystem(RuntimeEnvironment.getApplication(), true);
		SettingsActivity settings = open(SettingsActivity.class);
		menu(settings, android.R.id.home);
		assertTrue(drawerOpen(settings));
		settings.onBackPressed(); // closes the drawer first
		assertFalse(drawerOpen(settings) || settings.isFinishing());
		SettingsTest.swipe(settings, 260, 420, 40, 420); // a finger moving left keeps it closed
		assertFalse(drawerOpen(settings));
		SettingsTest.swipe(settings, 40, 420, 260, 420); // a finger moving right
		Activity about = go(settings, R.id.side_navigation_menu_item3, AboutActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
		SettingsTest.swipe(about, 5, 420, 5, 420); // a tap on the strip at the left edge
		Activity devices = go(about, R.id.side_navigation_menu_item1, DevicesActivitySmall.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		menu(devices, android.R.id.home);
		go(devices, R.id.side_navigation_menu_item2, SettingsActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Shows the screen's help, checks its text and inline images, and closes it with OK. */
	static void help(Activity a, int text) {
		menu(a, R.id.menu_actionbar_item_help);
		TextView shown = (TextView) dialog().findViewById(R.id.helpText);
		assertEquals(Html.fromHtml(a.getString(text)).toString(), shown.getText().toString());
		for (ImageSpan image : ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class)) {
			assertNotEquals(image.getSource(), 0, a.getResources().getIdentifier(image.getSource(), "drawable", a.getPackageName()));
			assertEquals(DeviceUtils.iconSize16, image.getDrawable().getBounds().width());
		}
		click(a, R.id.button_ok);
		assertNull(dialog());
	}

	/** Settings (without and with the advanced options), Devices (tablet, phone), Folders, both choosers, Sync, Conflicts. */
	@Test
	public void everyScreenExplainsItself() throws Exception {
		BaseActivity.mScale = 1f; // as the splash sets it
		write(new File(peers, "OfficePC/Documents/a.txt"), "pc");
		write(new File(Environment.getExternalStorageDirectory(), "Documents/a.txt"), "here");
		AuthClient.setOpenSystem(RuntimeEnvironment.getApplication(), true);
		SettingsActivity settings = open(SettingsActivity.class);
		help(settings, R.string.settings_help_noccf);
		SettingsTest.swipe(settings, 200, 420, 200, 150);
		help(settings, R.string.settings_help_full_noccf);
		help(open(DevicesActivity.class), R.string.devices_help_ll);
		help(open(DevicesActivitySmall.class), R.string.devices_help_ll);
		Activity folders = connect("OfficePC");
		help(folders, R.string.folders_help);
		click(folders, R.id.btn_docs);
		TableRow pair = (TableRow) ((TableLayout) folders.findViewById(R.id.syncitemlayout)).getChildAt(1);
		pair.getChildAt(2).performClick();
		help(follow(folders), R.string.fschooser_help);
		pair.getChildAt(4).performClick();
		waitFor("the computer's folders", () -> shadowOf(folders).peekNextStartedActivity() != null);
		help(follow(folders), R.string.fschooser_help);
		menu(folders, R.id.menu_next);
		waitFor("the sync preview", () -> shadowOf(folders).peekNextStartedActivity() != null);
		Activity sync = follow(folders);
		help(sync, R.string.sync_help);
		waitFor("the conflict", () -> shadowOf(sync).peekNextStartedActivity() != null);
		help(follow(sync), R.string.conflicts_help);
	}
}
