package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.lantenia.stubs.LoopbackServers;

import java.io.File;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Process start and the diagnostic report. Alone in its class: ACRA is armed once per process. */
public class StartupTest extends AppTestBase {
	@Test
	public void startArmsCrashReportsAndCleansTheTempFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.crash_report_url), ACRA.getConfig().formUri());
		File temp = new File(Environment.getExternalStorageDirectory(), ".LanteniaSync");
		assertTrue(temp.isDirectory());
		File listing = write(new File(temp, "listing.xml"), "<List/>");
		File thumb = write(new File(temp, "thumbs/a.png"), "png");
		app.onCreate(); // the next start of the process
		assertFalse(listing.exists());
		assertTrue(thumb.exists());

		// Settings' advanced area (a swipe up) sends a report, which the crash-report server stores.
		LoopbackServers.start(app, write(new File(tmp.getRoot(), "update.txt"), "1\nhttp://127.0.0.1/none\n"));
		try {
			SettingsActivity settings = open(SettingsActivity.class);
			settings.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 400, 0));
			settings.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 200, 0));
			assertEquals(View.VISIBLE, settings.findViewById(R.id.button_sendlogs).getVisibility());
			click(settings, R.id.button_sendlogs);
			// Only this report: other apps on this machine may post their crashes to the same port.
			waitFor("the report to arrive", () -> LoopbackServers.crashReports.stream()
					.anyMatch(r -> r.get("STACK_TRACE").startsWith("java.lang.Exception: Report requested by developer")
							&& "1.0".equals(r.get("APP_VERSION_NAME"))));
		} finally {
			LoopbackServers.stop();
		}
	}
}
