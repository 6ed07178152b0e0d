package com.lantenia.laplinksync;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.stubs.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app on a device with mounted storage, the engine stand-in and a folder of stand-in PCs:
 * starts screens as the app does, clicks what a user clicks and reads what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	protected File peers;
	private final List<ActivityController<?>> started = new ArrayList<>();
	private boolean wifiAnnounced;

	@Before
	public void setUpDevice() throws IOException {
		Engine.reset();
		peers = tmp.newFolder("peers");
		System.setProperty("ultrasync.peers", peers.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}

	/** Closes every screen the test opened, so the engine is torn down as the app does it. */
	@After
	public void closeApp() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
			}
		}
		if (LanteniaSyncApplication.syncEngine != null) {
			LanteniaSyncApplication.syncEngine.teardown();
			LanteniaSyncApplication.syncEngine = null;
		}
		Engine.reset();
	}

	/** Opens a screen as the system does for the intent, then lets it settle. */
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		started.add(controller);
		if (!wifiAnnounced && LanteniaSyncApplication.syncEngine != null) {
			// The system tells the engine's receiver, once it is registered, that Wi-Fi is up.
			wifiAnnounced = true;
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		settle();
		return controller.get();
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Opens the screen that activity started last; fails when it started none. */
	protected Activity follow(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
		}
		try {
			return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** On the phone's device list, picks the stand-in PC and connects to it: returns the screen that follows (Folders). */
	protected Activity connect(String pc) {
		Activity devices = open(DevicesActivitySmall.class);
		waitFor(pc + " to be found", () -> screen(devices).contains(pc));
		pick(devices, pc);
		menu(devices, R.id.menu_next);
		waitFor("the connection to " + pc, () -> shadowOf(devices).peekNextStartedActivity() != null);
		return follow(devices);
	}

	/** Runs what is due on the main thread, including what engine and worker threads posted. */
	protected static void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Lets the app run until the condition holds, as a user waits for a screen to change. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Wi-Fi goes on or off, and the system tells the app. */
	protected static void wifi(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	protected static void waitForDialog(Activity a, String text) {
		waitFor("a dialog showing " + text, () -> dialog() != null && screen(a).contains(text));
	}

	/** Whether a dialog showing this text is open, on top or under another. */
	protected static boolean showing(String text) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && text(d.getWindow().getDecorView()).contains(text));
	}

	/** The dialog on top, or null when none is showing. */
	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The text of the last toast shown. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		return t.getView() != null ? text(t.getView()) : ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the visible view with this id, on the dialog on top if it holds one, else on the screen. */
	protected static void click(Activity activity, int id) {
		View v = find(activity, id);
		if (!v.performClick()) {
			throw new AssertionError("nothing handles a click on " + v.getResources().getResourceEntryName(id));
		}
		settle();
	}

	/** Taps the action bar item with this id. */
	protected static void menu(Activity activity, int id) {
		if (!shadowOf(activity).clickMenuItem(id)) {
			throw new AssertionError("nothing handles menu item " + activity.getResources().getResourceEntryName(id));
		}
		settle();
	}

	/** Taps the row that shows this text in the screen's list (the phone's device list, a chooser's grid). */
	protected static void pick(Activity activity, String shown) {
		AdapterView<?> list = findList(activity.getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(shown)) {
				shadowOf(list).performItemClick(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	private static AdapterView<?> findList(View v) {
		if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static View find(Activity activity, int id) {
		Dialog d = dialog();
		View v = d != null ? d.findViewById(id) : null;
		if (v == null) {
			v = activity.findViewById(id);
		}
		if (v == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on screen");
		}
		return v;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) find(activity, id)).setText(text);
	}

	/** Every text a user sees in the view tree, one line each. */
	protected static String text(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String mark = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
			sb.append(mark).append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** What the user sees now: the screen, then the dialog on top of it. */
	protected static String screen(Activity activity) {
		String s = text(activity.getWindow().getDecorView());
		Dialog d = dialog();
		return d != null ? s + "--- dialog ---\n" + text(d.getWindow().getDecorView()) : s;
	}

	/** Saves a picture of the screen, and of the dialog on top, as target/screens/name.png. */
	protected static File picture(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View top = d.getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File out = new File("target/screens/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}

	protected static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Closes the screen as the system does, then checks that its polling thread (the named field) ends. */
	protected void closeEndsThread(Activity a, String field) throws Exception {
		controller(a).pause().stop().destroy();
		Field f = a.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Thread t = (Thread) f.get(a);
		t.join(15000);
		assertFalse(t.isAlive());
	}

	/** The controller of a screen the test opened, to move it through its life cycle as the system does. */
	protected ActivityController<?> controller(Activity activity) {
		for (ActivityController<?> c : started) {
			if (c.get() == activity) {
				return c;
			}
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " was not opened by the test");
	}
}
