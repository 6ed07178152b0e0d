// Stands in for the natives of com.lantenia.ultrasync.SyncEngineImpl: syncing a job's fileset entries (local folder
// here <-> folder on the PC) over a connection.
// initializeSync compares each enabled entry's two trees (files that pass the job's filter; folders unless
// SkipSubFolders) with their state at the last sync: a side changed (new, modified or deleted) is copied or
// deleted the way the entry's direction allows (deletions not with SkipDeletes); changed on both sides and not
// alike is a conflict (type 0 both present, 1 only local->remote or skip, 2 only remote->local or skip), resolved
// by the job's conflict resolution unless that is AlwaysAsk. The preview, for XmlListParser.parsePreview:
//   <Preview><Name>job</Name><GET sz isFolder>/pc/path<Target>/local/path</Target></GET>
//   <PUT sz isFolder>/local/path<Target>/pc/path</Target></PUT><DELETE isFolder>/local/path</DELETE>
//   <DELETE Remote="1" isFolder>/pc/path</DELETE>
//   conflicts: GET (PUT for type 1) with ConflictType, Direction (= type), ConflictListIndex, lwt, rwt, lsz, rsz
// </Preview>. resolveConflict(ConflictListIndex, ...) sets a conflict's resolution (all open ones with applyToAll).
// performSync makes folders, copies, deletes, calling ProgressCallback before (it can cancel all or skip the item)
// and after each item, TransferStatus, and SyncComplete at the end; it stops on cancel. It then records the new
// state (skipped conflicts, failed and cancelled items keep the old one, so they come back) and writes failed items,
// with localStatus or remoteStatus, to the errors file for XmlListParser.parseResults: <Errors><Name>job</Name>...
package com.lantenia.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import com.lantenia.ultrasync.SyncJob.SyncAdvanced;
import com.lantenia.ultrasync.SyncJob.SyncDirection;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.UltrasyncProgress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.SyncEngineImpl", isInAndroidSdk = false)
public class ShadowSyncEngineImpl
{
	static final int NOTHING = -1, GET = 0, PUT = 1, DEL_LOCAL = 2, DEL_REMOTE = 3, KEEP_BOTH = 4;
	private static final UltrasyncProgress[][] PROGRESS = {
		{UltrasyncProgress.ReceivingFile, UltrasyncProgress.FileReceiveStatus},
		{UltrasyncProgress.SendingFile, UltrasyncProgress.FileSent},
		{UltrasyncProgress.DeletingFile, UltrasyncProgress.FileDeleteStatus},
		{UltrasyncProgress.DeletingFile, UltrasyncProgress.FileDeleteStatus},
		{UltrasyncProgress.MovingFile, UltrasyncProgress.FileMoveStatus}};
	private static final AtomicInteger serial = new AtomicInteger();

	/** One path of one entry that needs something: an action, a conflict, or only a new state. */
	static final class Item
	{
		final JobStore.Entry entry;
		final String key, rel;
		final long[] l, r;
		final long[][] old;
		int action = NOTHING, conflict = -1, index, status = Disk.OK;
		boolean done, remoteSide;

		Item(JobStore.Entry entry, String key, String rel, long[] l, long[] r, long[][] old)
		{
			this.entry = entry;
			this.key = key;
			this.rel = rel;
			this.l = l;
			this.r = r;
			this.old = old;
		}

		File local() { return new File(entry.left, rel); }
		String remote() { return Disk.join(entry.right, rel); }
		boolean folder() { return Arrays.equals(l != null ? l : r, Disk.DIR); }
		/** folders made first, then files, then folders deleted (deepest first) */
		int phase() { return !folder() ? 1 : action == DEL_LOCAL || action == DEL_REMOTE ? 2 : 0; }
		boolean toLocal() { return action == GET || action == DEL_LOCAL || action == KEEP_BOTH; }
	}

	static final class Sync
	{
		final Conn conn;
		final JobStore.Job job;
		final List<Item> items = new ArrayList<>(), conflicts = new ArrayList<>();
		final int id = serial.incrementAndGet();
		String previewFile, errorsFile;
		volatile boolean cancel;
		int lastError = Disk.OK;

		Sync(Conn conn, JobStore.Job job)
		{
			this.conn = conn;
			this.job = job;
		}

		private boolean skipDeletes() { return (job.advanced & SyncAdvanced.eSyncSkipDeletes.value()) != 0; }

		private Map<String, long[]> scan(File root, File hide)
		{
			Map<String, long[]> found = new TreeMap<>();
			scan(root, "", hide, found);
			return found;
		}

		private void scan(File dir, String rel, File hide, Map<String, long[]> found)
		{
			for (File f : Disk.children(dir, 0, hide)) {
				String r = rel.isEmpty() ? f.getName() : rel + "/" + f.getName();
				if (f.isDirectory()) {
					if ((job.advanced & SyncAdvanced.eSyncSkipSubFolders.value()) == 0) {
						found.put(r, Disk.DIR);
						scan(f, r, hide, found);
					}
				} else if (Disk.matches(f.getName(), job.filesTypes, job.exclude))
					found.put(r, Disk.sig(f));
			}
		}

		boolean initialize()
		{
			items.clear();
			conflicts.clear();
			lastError = Disk.OK;
			cancel = false;
			if (!conn.open)
				return fail(Disk.COMM);
			for (JobStore.Entry e : job.entries) {
				if ((e.direction & SyncDirection.eSyncDisabled.value()) != 0)
					continue;
				File localRoot = new File(e.left), pcRoot = conn.peer.file(e.right);
				if (!localRoot.isDirectory() || pcRoot == null || !pcRoot.isDirectory())
					return fail(Disk.PATH_NOT_FOUND);
				boolean toPc = (e.direction & 3) != SyncDirection.eSyncRemoteToLocal.value(), toLocal = (e.direction & 3) != SyncDirection.eSyncLocalToRemote.value();
				String key = JobStore.key(job, e);
				Map<String, long[]> here = scan(localRoot, null), pc = scan(pcRoot, conn.hidden());
				Map<String, long[][]> state = conn.engine.jobs.state(key);
				TreeSet<String> paths = new TreeSet<>(here.keySet());
				paths.addAll(pc.keySet());
				paths.addAll(state.keySet());
				for (String rel : paths) {
					long[][] old = state.getOrDefault(rel, new long[2][]);
					Item it = new Item(e, key, rel, here.get(rel), pc.get(rel), old);
					boolean lc = !Arrays.equals(it.l, old[0]), rc = !Arrays.equals(it.r, old[1]);
					if (!lc && !rc)
						continue;
					items.add(it);
					if (Arrays.equals(it.l, it.r))
						continue;
					if (lc && rc) {
						it.conflict = toPc && toLocal ? (it.r == null ? 1 : it.l == null ? 2 : 0) : toPc ? 1 : 2;
						it.index = conflicts.size();
						conflicts.add(it);
						resolve(it, job.conflict);
					} else if (lc && toPc)
						it.action = it.l != null ? PUT : skipDeletes() ? NOTHING : DEL_REMOTE;
					else if (rc && toLocal)
						it.action = it.r != null ? GET : skipDeletes() ? NOTHING : DEL_LOCAL;
				}
			}
			StringBuilder xml = new StringBuilder("<Preview><Name>").append(Disk.esc(job.name)).append("</Name>");
			for (Item it : items)
				if (it.action != NOTHING)
					xml.append(element(it, it.action == KEEP_BOTH ? GET : it.action, ""));
				else if (it.conflict >= 0)
					xml.append(element(it, it.conflict == 1 ? PUT : GET, " ConflictType=\"" + it.conflict + "\" Direction=\"" + it.conflict
							+ "\" ConflictListIndex=\"" + it.index + "\"" + (it.l == null ? "" : " lwt=\"" + Disk.fileTime(it.l[0]) + "\" lsz=\"" + Disk.hex(size(it.l)) + "\"")
							+ (it.r == null ? "" : " rwt=\"" + Disk.fileTime(it.r[0]) + "\" rsz=\"" + Disk.hex(size(it.r)) + "\"")));
			previewFile = file("preview", xml.append("</Preview>"));
			return previewFile != null || fail(Disk.DENIED);
		}

		private boolean fail(int status)
		{
			lastError = status;
			return false;
		}

		private String file(String kind, StringBuilder xml)
		{
			File f = new File(new File(conn.engine.jobs.file.getAbsolutePath()).getParentFile(), kind + "-" + id + ".xml");
			return Disk.write(f, xml.toString()) ? f.getPath() : null;
		}

		private static long size(long[] s) { return s == null || s[1] < 0 ? 0 : s[1]; }

		private static String element(Item it, int action, String attributes)
		{
			String a = " sz=\"" + Disk.hex(size(action == GET || action == DEL_REMOTE ? it.r : it.l)) + "\" isFolder=\"" + (it.folder() ? 1 : 0) + "\"" + attributes;
			String local = Disk.esc(it.local().getPath()), pc = Disk.esc(it.remote());
			switch (action) {
			case GET: return "<GET" + a + ">" + pc + "<Target>" + local + "</Target></GET>";
			case PUT: return "<PUT" + a + ">" + local + "<Target>" + pc + "</Target></PUT>";
			case DEL_LOCAL: return "<DELETE" + a + ">" + local + "</DELETE>";
			default: return "<DELETE Remote=\"1\"" + a + ">" + pc + "</DELETE>";
			}
		}

		/** Sets the action a ConflictResolution value gives a conflict; AlwaysAsk and AlwaysSkip leave it skipped. */
		void resolve(Item it, int resolution)
		{
			Boolean fromLocal;
			switch (resolution) {
			case 0x04: fromLocal = it.r == null || (it.l != null && it.l[0] >= it.r[0]); break;
			case 0x08: fromLocal = true; break;
			case 0x10: fromLocal = false; break;
			case 0x20: fromLocal = (it.entry.direction & 3) != SyncDirection.eSyncRemoteToLocal.value(); break;
			case 0x40: fromLocal = it.l != null && it.r != null ? null : it.l != null; break;
			default: it.action = NOTHING; return;
			}
			it.action = fromLocal == null ? KEEP_BOTH : fromLocal ? (it.l != null ? PUT : DEL_REMOTE) : (it.r != null ? GET : DEL_LOCAL);
			if (skipDeletes() && (it.action == DEL_LOCAL || it.action == DEL_REMOTE))
				it.action = NOTHING;
		}

		boolean perform()
		{
			List<Item> todo = new ArrayList<>();
			for (Item it : items)
				if (it.action != NOTHING)
					todo.add(it);
			todo.sort(Comparator.comparingInt(Item::phase).thenComparing((a, b) -> a.phase() == 2 ? b.rel.compareTo(a.rel) : a.rel.compareTo(b.rel)));
			lastError = Disk.OK;
			for (int i = 0; i < todo.size(); i++) {
				Item it = todo.get(i);
				String label = it.action == DEL_REMOTE ? it.remote() : it.local().getPath();
				boolean pcSide = !it.toLocal();
				if (!conn.open) {
					lastError = Disk.COMM;
					break;
				}
				int go = cancel ? Conn.CANCEL_ALL : conn.progress(PROGRESS[it.action][0], label, i, 0, Disk.OK, pcSide);
				if (go == Conn.CANCEL_ALL) {
					cancel = true;
					break;
				}
				if (go == Conn.CANCEL_FILE)
					continue;
				it.status = apply(it);
				it.done = it.status == Disk.OK;
				if (!it.done && lastError == Disk.OK)
					lastError = it.status;
				if (conn.progress(PROGRESS[it.action][1], label, i, it.done && !it.folder() ? size(pcSide ? it.l : it.r) : 0, it.status, pcSide) == Conn.CANCEL_ALL)
					cancel = true;
				Engine.call(conn.callbacks, "TransferStatus", conn.id, it.status);
			}
			if (cancel)
				lastError = Disk.CANCELLED;
			saveState();
			StringBuilder xml = new StringBuilder("<Errors><Name>").append(Disk.esc(job.name)).append("</Name>");
			for (Item it : todo)
				if (it.status != Disk.OK)
					xml.append(element(it, it.action == KEEP_BOTH ? GET : it.action, (it.remoteSide ? " remoteStatus=\"" : " localStatus=\"") + it.status + "\""));
			errorsFile = file("errors", xml.append("</Errors>"));
			items.clear();
			Engine.call(conn.callbacks, "SyncComplete", conn.id);
			return lastError == Disk.OK;
		}

		private int apply(Item it)
		{
			File here = it.local(), pc = conn.peer.file(it.remote());
			switch (it.action) {
			case GET:
				it.remoteSide = pc == null || !pc.exists();
				here.getParentFile().mkdirs();
				return it.folder() ? Disk.mkdir(here, true) : Disk.copy(pc, here, true);
			case PUT:
				it.remoteSide = here.exists();
				pc.getParentFile().mkdirs();
				return it.folder() ? Disk.mkdir(pc, true) : Disk.copy(here, pc, true);
			case DEL_LOCAL:
				return Disk.delete(here, false);
			case DEL_REMOTE:
				it.remoteSide = true;
				return Disk.delete(pc, false);
			default:
				// keep both: the local version goes by a new name on both sides, the PC's takes the old name here
				String dot = it.rel.contains(".") ? it.rel.substring(it.rel.lastIndexOf('.')) : "";
				String base = it.rel.substring(0, it.rel.length() - dot.length()), copy;
				int n = 1;
				do
					copy = base + " (" + n++ + ")" + dot;
				while (new File(it.entry.left, copy).exists() || conn.peer.file(Disk.join(it.entry.right, copy)).exists());
				File hereCopy = new File(it.entry.left, copy);
				if (!here.renameTo(hereCopy))
					return Disk.DENIED;
				int s = Disk.copy(pc, here, true);
				if (s == Disk.OK)
					it.remoteSide = (s = Disk.copy(hereCopy, conn.peer.file(Disk.join(it.entry.right, copy)), true)) != Disk.OK;
				return s;
			}
		}

		/** Done items take their new state, items with nothing to do take what was found, the rest keep the old state. */
		private void saveState()
		{
			Map<String, Map<String, long[][]>> states = new HashMap<>();
			for (Item it : items) {
				Map<String, long[][]> s = states.computeIfAbsent(it.key, k -> conn.engine.jobs.state(k));
				long[][] now = it.done ? new long[][] {Disk.sig(it.local()), Disk.sig(conn.peer.file(it.remote()))}
						: it.action == NOTHING && it.conflict < 0 ? new long[][] {it.l, it.r} : it.old;
				if (now[0] == null && now[1] == null)
					s.remove(it.rel);
				else
					s.put(it.rel, now);
			}
			states.forEach(conn.engine.jobs::setState);
		}
	}

	private static Sync sync(long h) { return Engine.get(h); }

	@Implementation protected boolean initializeSync(long h, boolean randomAccess) { return sync(h).initialize(); }
	@Implementation protected String getPreviewFile(long h) { return sync(h).previewFile; }
	@Implementation protected String getErrorsFile(long h) { return sync(h).errorsFile; }
	@Implementation protected int getLastError(long h) { return sync(h).lastError; }
	@Implementation protected void cancel(long h) { sync(h).cancel = true; }
	@Implementation protected void delete(long h) { Engine.drop(h); }

	@Implementation
	protected boolean performSync(long h, boolean doPurge)
	{
		Sync s = sync(h);
		return Engine.onEngine(s::perform);
	}

	/** canContinue is not used by the stand-in. */
	@Implementation
	protected boolean resolveConflict(long h, int conflictID, int resolution, boolean applyToAll, boolean canContinue)
	{
		Sync s = sync(h);
		if (conflictID < 0 || conflictID >= s.conflicts.size())
			return false;
		for (Item it : s.conflicts)
			if (it == s.conflicts.get(conflictID) || (applyToAll && it.action == NOTHING))
				s.resolve(it, resolution);
		return true;
	}
}
