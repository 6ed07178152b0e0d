// Stands in for the native library's sync job file: the jobs (SyncJob's settings and fileset entries), the default
// job (saveAsDefault) and the state of each entry's last sync, kept in one file in the config folder given to
// UltrasyncLib.initialize (ultrasync-jobs.ser; the given path itself when it is not a folder), so that they are
// there again when the engine is made again.
package com.lantenia.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.lantenia.ultrasync.SyncJob.ConflictResolution;

final class JobStore
{
	static final class Entry implements Serializable
	{
		String left, right, leftName, rightName, filter, data;
		int direction;
	}

	static final class Job implements Serializable
	{
		String name, filesTypes = "", displayName = "";
		int direction, conflict = ConflictResolution.eConflictAlwaysAsk.value(), advanced;
		boolean exclude;
		final List<Entry> entries = new ArrayList<>();

		Entry entry(String left)
		{
			for (Entry e : entries)
				if (e.left.equals(left))
					return e;
			return null;
		}
	}

	private static final class Data implements Serializable
	{
		final Map<String, Job> jobs = new TreeMap<>();
		/** job name + entry paths -> path inside the entry -> {local state, remote state} at the last sync */
		final Map<String, Map<String, long[][]>> state = new HashMap<>();
		Job defaults;
	}

	final File file;
	private Data data;

	JobStore(File file)
	{
		this.file = file;
		reload();
	}

	synchronized void reload()
	{
		data = new Data();
		if (file.isFile())
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				data = (Data) in.readObject();
			} catch (IOException | ClassNotFoundException e) {}
	}

	private void save()
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	synchronized String[] names() { return data.jobs.keySet().toArray(new String[0]); }

	synchronized boolean exists(String name) { return data.jobs.containsKey(name); }

	synchronized Job get(String name) { return copy(data.jobs.get(name)); }

	/** An empty job with the default job's settings. */
	synchronized Job create(String name)
	{
		Job j = data.defaults == null ? new Job() : copy(data.defaults);
		j.name = name;
		j.entries.clear();
		return j;
	}

	synchronized void write(Job j)
	{
		data.jobs.put(j.name, copy(j));
		save();
	}

	synchronized boolean delete(String name)
	{
		boolean had = data.jobs.remove(name) != null;
		data.state.keySet().removeIf(k -> k.startsWith(name + "\n"));
		save();
		return had;
	}

	synchronized void saveAsDefault(Job j)
	{
		data.defaults = copy(j);
		save();
	}

	static String key(Job j, Entry e) { return j.name + "\n" + e.left + "\n" + e.right; }

	synchronized Map<String, long[][]> state(String key) { return new HashMap<>(data.state.getOrDefault(key, new HashMap<>())); }

	synchronized void setState(String key, Map<String, long[][]> s)
	{
		data.state.put(key, s);
		save();
	}

	@SuppressWarnings("unchecked")
	static <T extends Serializable> T copy(T o)
	{
		if (o == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream(bytes).writeObject(o);
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
