// Stands in for the engine inside the native library LanteniaUltrasync-jni (com.lantenia.ultrasync's JNI side):
// native handles (longs keyed to Java objects), the engine thread that callbacks arrive on, the initialized engine
// (connections, discovery, listening, user list, published folders, sync job store), and the public entry points
// that tests and the start use: reset() and a PC opening a session to this device (startPeerSession/endPeerSession).
package com.lantenia.stubs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.util.ReflectionHelpers;

public final class Engine
{
	// ---- native handles
	private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
	private static final AtomicLong lastHandle = new AtomicLong(0x10000);

	static long put(Object o)
	{
		if (o == null)
			return 0;
		long h = lastHandle.incrementAndGet();
		handles.put(h, o);
		return h;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(long h) { return (T) handles.get(h); }

	static void drop(long h) { handles.remove(h); }

	// ---- the engine thread: callbacks run on it, and calls that report progress run their work on it
	private static volatile Thread thread;
	private static volatile ExecutorService executor = newExecutor();

	private static ExecutorService newExecutor()
	{
		return Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "ultrasync-engine"); t.setDaemon(true); thread = t; return t; });
	}

	static void post(Runnable r)
	{
		executor.execute(() -> { try { r.run(); } catch (Throwable t) { t.printStackTrace(); } });
	}

	static <T> T onEngine(Callable<T> work)
	{
		try {
			return Thread.currentThread() == thread ? work.call() : executor.submit(work).get();
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a callback of the library's package-private bridge classes (LanteniaCMCallbacksImpl, UltrasyncConnectionCallbacksImpl). */
	static Object call(Object target, String name, Object... args)
	{
		if (target == null)
			return null;
		for (Method m : target.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		throw new IllegalArgumentException(name);
	}

	// ---- the initialized engine (one per process, as UltrasyncLibImpl.impl is static)
	static volatile Engine current;

	final String configPath;
	final JobStore jobs;
	final Map<Integer, Conn> conns = new ConcurrentHashMap<>();
	final Map<String, String> users = new ConcurrentHashMap<>();
	final Set<Integer> types = ConcurrentHashMap.newKeySet(), listening = ConcurrentHashMap.newKeySet();
	final AtomicInteger lastOutgoing = new AtomicInteger(), lastIncoming = new AtomicInteger();
	volatile Object cmCallbacks;
	volatile boolean discovering;
	volatile List<Peer> seen = new ArrayList<>();
	volatile List<ShadowBaseFolderListImpl.Folder> published = new ArrayList<>();

	Engine(String configPath)
	{
		this.configPath = configPath;
		File f = new File(configPath);
		jobs = new JobStore(f.isDirectory() ? new File(f, "ultrasync-jobs.ser") : f);
	}

	/** Reports to the connection manager's callbacks; runs on the engine thread. */
	void cm(String name, Object... args) { call(cmCallbacks, name, args); }

	void disconnectAll()
	{
		for (Conn c : conns.values())
			c.disconnect();
	}

	void shutdown()
	{
		disconnectAll();
		discovering = false;
		listening.clear();
		if (current == this)
			current = null;
	}

	/** Lists the PCs under ultrasync.peers, reporting each PC that came or went since the last look. */
	synchronized List<Peer> discover()
	{
		List<Peer> now = discovering ? Peer.all() : new ArrayList<>();
		Set<String> before = new HashSet<>(), after = new HashSet<>();
		seen.forEach(p -> before.add(p.id()));
		now.forEach(p -> after.add(p.id()));
		for (String id : after)
			if (!before.contains(id))
				post(() -> cm("DeviceArrived", id));
		for (String id : before)
			if (!after.contains(id))
				post(() -> cm("DeviceDeparted", id));
		seen = now;
		return now;
	}

	// ---- entry points for tests and the start

	/** Forgets the engine, every handle and UltrasyncLibImpl.impl; call before each test. Job files stay on disk. */
	public static void reset()
	{
		Engine e = current;
		current = null;
		if (e != null) {
			e.discovering = false;
			e.listening.clear();
			e.conns.clear();
		}
		executor.shutdownNow();
		executor = newExecutor();
		handles.clear();
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Engine.class.getClassLoader(), "com.lantenia.ultrasync.UltrasyncLibImpl"), "impl", 0L);
	}

	/**
	 * The PC named pcName (a folder under ultrasync.peers) opens a session to this device, logging in as user with
	 * token. The device must be listening. Returns the (negative) connection id, or 0 when refused at once. The
	 * connection manager then reports ConnectComplete; once the app has handed the connection off and started it,
	 * IsThisUserAllowed decides (UseUserList consults the engine's user list) and UltrasyncConnected follows.
	 */
	public static int startPeerSession(String pcName, String user, String token)
	{
		Engine e = current;
		Peer p = Peer.named(pcName);
		if (e == null || p == null || e.listening.isEmpty())
			return 0;
		Conn c = new Conn(e, -e.lastIncoming.incrementAndGet(), p, e.listening.iterator().next(), true, user, token);
		e.conns.put(c.id, c);
		post(() -> e.cm("ProgressReport", c.id, Conn.CONNECT_COMPLETE));
		return c.id;
	}

	/** The PC ends the session it opened; the app hears Disconnected. */
	public static boolean endPeerSession(int id)
	{
		Engine e = current;
		Conn c = e == null ? null : e.conns.get(id);
		return c != null && c.disconnect();
	}
}
