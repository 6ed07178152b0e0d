/*
 * Base for the engine tests: before each test it resets the shared Engine, points the
 * ultrasync.peers system property at a fresh peers folder whose subfolders the engine discovers as
 * PCs, initializes the library on a config folder, and registers this object for the
 * connection-manager callbacks. Most callbacks turn what they are told into a short text event on
 * events, and await blocks on that queue until a wanted event arrives. connect starts discovery
 * and connectAsync, and ProgressReport hands off and starts the connection on ConnectComplete.
 * connect then returns the connected: event that UltrasyncConnected posts, or the connected:no
 * that a failed or dropped ProgressReport posts.
 */
package com.lantenia.ultrasync;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.lantenia.stubs.Engine;

/** An engine on a folder of stand-in PCs, with callbacks that record what the engine reports. */
public abstract class EngineTestBase implements LanteniaCMCallbacks, UltrasyncConnectionCallbacks {
	/**
	 * The rule gives each test a new root, so peers and config never carry files over from another
	 * test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	protected File peers, config;
	protected UltrasyncLib lib;
	/**
	 * Callbacks arrive on engine threads, so this is a blocking queue; tests read it only through
	 * await.
	 */
	protected final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	/**
	 * Never cleared within a test, so it collects the skipped events of every await call so far.
	 */
	protected final List<String> passed = new ArrayList<>();
	/**
	 * Each authentication prompt takes one password; once the queue is empty the prompt gets null
	 * and returns false.
	 */
	protected final Queue<String> passwords = new ConcurrentLinkedQueue<>();
	/**
	 * Volatile because the test thread sets it while IsThisUserAllowed reads it on a callback
	 * thread.
	 */
	protected volatile UserValidationReturn admit = UserValidationReturn.AcceptUser;
	/** ProgressCallback cancels all transfers once this many items are done. */
	protected volatile int cancelAfter = Integer.MAX_VALUE;
	/**
	 * Null until a ConnectComplete report has been handed off; SyncEngineTest needs it set before
	 * creating engines.
	 */
	protected UltrasyncConnection connection;

	@Before
	public void startEngine() throws Exception {
		// Engine.reset is static state that outlives one test, so it is cleared here and again in
		// forgetEngine.
		Engine.reset();
		peers = tmp.newFolder("peers");
		config = tmp.newFolder("config");
		// Set before the library is created and initialized, so that they see this test's peers
		// folder.
		System.setProperty("ultrasync.peers", peers.getPath());
		lib = UltrasyncLibFactory.create();
		lib.initialize(EnumSet.of(LanteniaCapabilities.DisableCompression), config.getPath());
		lib.getCM().setCallbacks(this);
	}

	@After
	public void forgetEngine() {
		Engine.reset();
	}

	/**
	 * Makes peers/name with each listed subfolder, plus a peer.properties only when properties is
	 * non-null; for example pc("Office", "password=secret\n", "Documents") yields
	 * peers/Office/Documents and peers/Office/peer.properties. mkdirs after the loop covers a call
	 * with no folders.
	 */
	protected File pc(String name, String properties, String... folders) throws IOException {
		File dir = new File(peers, name);
		for (String f : folders)
			new File(dir, f).mkdirs();
		dir.mkdirs();
		if (properties != null)
			write(new File(dir, "peer.properties"), properties);
		return dir;
	}

	protected static File write(File f, String text) throws IOException {
		// Parents are created first so nested paths such as Documents/sub/b.txt can be written
		// directly; returning f lets callers chain setLastModified.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	protected static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Waits for an event starting with prefix; the events passed on the way stay in passed. */
	protected String await(String prefix) throws InterruptedException {
		// Each poll waits up to five seconds, so the limit applies per event, not to the whole
		// wait; a timeout yields null and ends the loop. Events that do not match go to passed,
		// while the match is returned without being added.
		for (String e; (e = events.poll(5, TimeUnit.SECONDS)) != null; passed.add(e))
			if (e.startsWith(prefix))
				return e;
		throw new AssertionError("no " + prefix + " after " + passed);
	}

	/** Connects to the named PC as the app does: connectAsync, then on ConnectComplete hand-off, callbacks, start. */
	protected String connect(String name) throws Exception {
		LanteniaCM cm = lib.getCM();
		cm.enableDiscovery((short) 8216, "Tablet", EnumSet.noneOf(LanteniaCapabilities.class), new byte[0]);
		// Every discovered device with the wanted name is connected; if none matches, await fails
		// after its timeout.
		for (int i = 0; i < cm.getNumberOfDiscoveredDevices(); i++) {
			DiscoveredDevice d = cm.getDiscoveredDevice(i);
			if (d.getName().equals(name))
				assertTrue(cm.connectAsync(d, cm.getNextConnectionID(), ConnectionType.TCPConnectionType));
		}
		return await("connected:");
	}

	@Override public void ProgressReport(int id, ConnectProgress p) {
		events.add("cm:" + p);
		// The handoff moves the connection from the CM to the library; its checked exception is
		// wrapped because this callback cannot throw it.
		if (p == ConnectProgress.ConnectComplete) {
			try {
				connection = lib.handoffConnection(id);
			} catch (UltrasyncException e) {
				throw new RuntimeException(e);
			}
			connection.setCallbacks(this);
			connection.start();
		}
		// Both failure reports map to connected:no, so connect and await return on failure instead
		// of timing out.
		if (p == ConnectProgress.Disconnected || p == ConnectProgress.ConnectFailed)
			events.add("connected:no");
	}

	@Override public void DeviceArrived(String id) { events.add("arrived:" + id); }
	@Override public void DeviceDeparted(String id) { events.add("departed:" + id); }
	@Override public void UltrasyncConnectProgress(int id, ConnectProgress p) { events.add("conn:" + p); }

	@Override public boolean authenticationPromptCallback(int id, AuthenticationPromptData data) {
		data.username = "me";
		data.password = passwords.poll();
		events.add("prompt:" + data.password);
		return data.password != null;
	}

	@Override public UserValidationReturn IsThisUserAllowed(int id, String user, String token) {
		events.add("allowed?:" + id + ":" + user);
		return admit;
	}

	@Override public boolean UltrasyncConnected(int id, String name, String deviceId, String mfr, String caps) {
		events.add("connected:" + name);
		return true;
	}

	/**
	 * Only FileReceiveStatus, FileSent and FileDeleteStatus reports count. With cancelAfter set to
	 * 2, the second counted report brings it to 0 and returns CancelAllTransfers. The thread name
	 * lets tests check which thread made the call.
	 */
	@Override public CallbackReturn ProgressCallback(int id, UltrasyncProgress p, String file, int count, long size, UltrasyncLibStatus status, boolean remote) {
		events.add("progress:" + p + ":" + status + ":" + file + ":" + Thread.currentThread().getName());
		if (p == UltrasyncProgress.FileReceiveStatus || p == UltrasyncProgress.FileSent || p == UltrasyncProgress.FileDeleteStatus)
			cancelAfter--;
		return cancelAfter <= 0 ? CallbackReturn.CancelAllTransfers : CallbackReturn.ContinueOperation;
	}

	@Override public void PreviewFromRemote(int id, String preview) {}
	@Override public String RequestConflictResolutions(int id) { return null; }
	@Override public void ErrorsFromRemote(int id, String errors) {}
	@Override public boolean TransferStatus(int id, UltrasyncLibStatus status) { events.add("status:" + status); return false; }
	@Override public void SyncComplete(int id) { events.add("complete"); }
}
