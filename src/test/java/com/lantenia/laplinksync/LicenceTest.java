/*
 * Each test starts loopback servers before it runs and stops them after; the registration server
 * refuses, and each posted form is kept as a map in LoopbackServers.registrations. A test sets up
 * an earlier run's registration through AuthClient and, where needed, another edition through the
 * package manager's shadow, then opens the splash. It then reads the status text and visible
 * button labels, idles the main looper to let timed steps run, and inspects the started activities
 * or services. Tests that take a started intent consume it, so later checks see only what follows.
 */
package com.lantenia.laplinksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lantenia.stubs.LoopbackServers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;

/** The splash as the gate: editions, trial, registration against the refusing server, buy, silent registration. */
public class LicenceTest extends AppTestBase {
	/**
	 * One day in milliseconds, 86,400,000; the L keeps the product in long arithmetic.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		// The update file is written under the temporary root and handed to the servers.
		LoopbackServers.start(app, write(new File(tmp.getRoot(), "update.txt"), "1\nhttp://127.0.0.1/none\n"));
	}

	@After
	public void stopServers() {
		LoopbackServers.stop();
	}

	/** What an earlier run of the app stored, written through the app's own encrypted settings. */
	private void stored(boolean serverContacted, long goodUntil) {
		// The app's settings are initialised with the application before the registration is
		// written through them.
		LanteniaSyncApplication.settings.init(app);
		AuthClient.saveRegistration(app, "Ada", "Lovelace", "ada@example.com", "", serverContacted, goodUntil, false);
	}

	/** This install as another edition: its package as the package manager reports it, and the store that installed it. */
	private void edition(int pkg, String installer) {
		PackageManager pm = app.getPackageManager();
		// Overwrites the package name in the shadow's package info, so the app reads this
		// edition's name, then records the given installer for that name.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.packageName = app.getString(pkg);
		pm.setInstallerPackageName(app.getString(pkg), installer);
	}

	/** The labels of the splash's visible buttons. */
	private static String buttons(Activity splash) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.btn_register, R.id.btn_cont, R.id.btn_buy }) {
			View b = splash.findViewById(id);
			if (b.getVisibility() == View.VISIBLE) {
				// The separator goes before every label but the first; with no button visible the
				// result is "".
				sb.append(sb.length() > 0 ? ", " : "").append(((TextView) b).getText());
			}
		}
		return sb.toString();
	}

	private static String status(Activity splash) {
		return ((TextView) splash.findViewById(R.id.regdetails)).getText().toString();
	}

	/** The address a store button asked the system to show. */
	private static String viewed(Activity a) {
		// Takes the next started intent off the list, so a second call sees a later one.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	/** Time passes on the splash without the user doing anything. */
	private static void idle(int seconds) {
		// Advances the main looper clock so delayed posts due within that time run, then settles
		// the rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	private void fill(Activity splash, String serial) {
		type(splash, R.id.firstName, "Ada");
		type(splash, R.id.lastName, "Lovelace");
		type(splash, R.id.email, "ada@example.com");
		type(splash, R.id.serialNumber, serial);
		click(splash, R.id.btn_register);
		String wait = splash.getString(R.string.register_wait_details);
		// The answer counts as in once the wait text has left the screen.
		waitFor("the registration server's answer", () -> !screen(splash).contains(wait));
	}

	@Test
	public void freshWebInstallRegistersIsRefusedAndRunsAsTrial() {
		WrapperActivity splash = open(WrapperActivity.class);
		// On a fresh install the splash opens straight into the registration dialog with its
		// serial field shown.
		assertTrue(screen(splash), dialog() != null && dialog().findViewById(R.id.serialNumber).isShown());
		click(splash, R.id.btn_register);
		// Blank fields are refused with a toast before anything is posted.
		assertEquals(app.getString(R.string.error_register_fields_blank_toast), toast().trim());
		assertTrue(LoopbackServers.registrations.isEmpty());

		// With no serial, the form asks for a PURCHASE of the trial product.
		fill(splash, "");
		waitFor("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Map<String, String> form = LoopbackServers.registrations.get(0);
		assertEquals("ada@example.com PURCHASE " + app.getString(R.string.register_trial_ll_product_id),
				form.get("EMAIL") + " " + form.get("VENDORCOMMAND") + " " + form.get("PRODUCT_ID"));
		// Refused, the new user runs the trial; without credentials the app opens in Settings.
		assertEquals(SettingsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// The next start shows the days left; with credentials stored, continuing opens Devices.
		AuthClient.setAccountId(app, "owner");
		// With an account id and token stored, Continue opens Devices instead of Settings.
		AuthClient.setAccountToken(app, "secret1");
		WrapperActivity again = open(WrapperActivity.class);
		assertNull(dialog());
		assertEquals("Trial version: 30 days left.", status(again));
		assertEquals("Register, Continue trial, Buy", buttons(again));
		click(again, R.id.btn_cont);
		waitFor("the app to open", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(DevicesActivitySmall.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serialRefusedByTheServerShowsTheSerialError() {
		// goodUntil is now plus 9.5 days (820,800,000 ms), and the status reads 10, so a part day
		// counts as a whole one.
		stored(true, ShadowSystem.currentTimeMillis() + 9 * DAY + DAY / 2);
		WrapperActivity splash = open(WrapperActivity.class);
		assertEquals("Trial version: 10 days left.", status(splash));
		click(splash, R.id.btn_register);
		fill(splash, "ABC1234-ABCDEF-123");
		assertEquals("ABC1234-ABCDEF-123 REGISTERSERIALNUMBER",
				LoopbackServers.registrations.get(0).get("VENDORSERIALNUMBER") + " " + LoopbackServers.registrations.get(0).get("VENDORCOMMAND"));
		// Five seconds after the refusal the splash has started nothing and keeps all three
		// buttons.
		idle(5);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("Register, Continue trial, Buy", buttons(splash));
		click(splash, R.id.btn_register);
		// Reopening the dialog shows the used-serial error left by the refusal.
		assertTrue(screen(splash), screen(splash).contains(app.getString(R.string.error_register_used_serialnumber)));
	}

	/** A stored trial that ended yesterday: the splash stops there, with the hard-luck text and only Register and Buy. */
	private WrapperActivity expired(boolean serverContacted) {
		// goodUntil one day in the past ends the trial.
		stored(serverContacted, ShadowSystem.currentTimeMillis() - DAY);
		WrapperActivity splash = open(WrapperActivity.class);
		idle(10);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(app.getString(R.string.register_hardluck), status(splash));
		assertEquals("Register, Buy", buttons(splash));
		return splash;
	}

	@Test
	public void expiredTrialStopsAtTheSplash() {
		WrapperActivity splash = expired(true);

		click(splash, R.id.btn_register);
		assertTrue(screen(splash), screen(splash).contains(app.getString(R.string.register_hardluck_regscreen)));
		fill(splash, "");
		// An expired trial needs a serial, so an empty one is refused locally and not posted.
		assertEquals(app.getString(R.string.error_register_need_serialnumber_toast), toast().trim());
		assertTrue(LoopbackServers.registrations.isEmpty());
		fill(splash, "ABC1234-ABCDEF-123");
		// A refused serial leaves the splash stuck with only Register and Buy.
		idle(10);
		assertEquals(1, LoopbackServers.registrations.size());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("Register, Buy", buttons(splash));

		click(splash, R.id.btn_buy);
		assertEquals(app.getString(R.string.register_playstore_url_market_ll), viewed(splash));
	}

	/** Registered once while the server could not be reached, and the trial has ended since: the splash stops, registering in the background. */
	@Test
	public void expiredTrialWithRegistrationPendingStopsAtTheSplash() {
		// With serverContacted false, the splash starts a background registration service even
		// though it stops.
		WrapperActivity splash = expired(false);
		waitFor("the background registration", () -> shadowOf(app).peekNextStartedService() != null);
		// Closing the splash takes the registration dialog it shows with it.
		click(splash, R.id.btn_register);
		// Destroying the splash while its dialog is open leaves no dialog behind.
		controller(splash).pause().stop().destroy();
		assertNull(dialog());
	}

	@Test
	public void amazonEditionOffersOnlyAmazon() {
		edition(R.string.pkg_ll_amazonfree, "com.amazon.venezia");
		stored(true, ShadowSystem.currentTimeMillis() - DAY);
		WrapperActivity splash = open(WrapperActivity.class);
		// This edition's expired splash shows only Buy, which opens the edition's own store
		// address.
		assertEquals(app.getString(R.string.register_amazon_hardluck), status(splash));
		assertEquals("Buy", buttons(splash));
		click(splash, R.id.btn_buy);
		assertEquals(app.getString(R.string.register_amazon_url), viewed(splash));
		// About in this edition buys from Amazon too.
		Activity about = open(AboutActivity.class);
		// About hides its usual Buy button and offers the edition's store button instead.
		assertEquals(View.GONE, about.findViewById(R.id.btn_buy).getVisibility());
		click(about, R.id.btn_amazon);
		assertEquals(app.getString(R.string.register_amazon_url), viewed(about));
	}

	@Test
	public void paidPlayEditionIsNotPaidForHere() {
		edition(R.string.pkg_ll_pspaid, "com.android.vending");
		WrapperActivity splash = open(WrapperActivity.class);
		idle(5);
		assertNull(screen(splash), dialog());
		assertEquals(app.getString(R.string.register_hardluck), status(splash));
		assertEquals("Buy", buttons(splash));
		click(splash, R.id.btn_buy);
		assertTrue(viewed(splash).startsWith("market://"));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void silentRegistrationPostsTheStoredDetails() {
		// Stored with serverContacted false and goodUntil 0, the splash still shows a 30-day trial
		// and starts the service.
		stored(false, 0);
		WrapperActivity splash = open(WrapperActivity.class);
		assertEquals("Trial version: 30 days left.", status(splash));
		waitFor("the registration service to be started", () -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		// The started service intent is only recorded, so the test builds and runs the service
		// from it.
		Robolectric.buildService(SilentRegistrationService.class, service).create().startCommand(0, 1);
		waitFor("the stored details to be posted", () -> !LoopbackServers.registrations.isEmpty());
		Map<String, String> form = LoopbackServers.registrations.get(0);
		assertEquals("Ada Lovelace ada@example.com", form.get("FIRSTNAME") + " " + form.get("LASTNAME") + " " + form.get("EMAIL"));
		// Reloads the registration on each poll until the service has stored that the server
		// answered.
		waitFor("the refusal to be stored", () -> {
			AuthClient.loadRegistration(app);
			return AuthClient.regServerContacted;
		});
	}

	@Test
	public void noStorageCardIsFatal() {
		// With storage removed, the splash shows the no-card error and no buttons at all.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		WrapperActivity splash = open(WrapperActivity.class);
		assertTrue(screen(splash), screen(splash).contains(app.getString(R.string.error_no_sdcard)));
		assertEquals("", buttons(splash));
	}
}
