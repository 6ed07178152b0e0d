// Stands in for the natives of com.lantenia.ultrasync.FileTransferListImpl: a list of transfers between this
// machine (left paths) and a PC (right paths), done on the engine thread with ProgressCallback before and after
// each entry (which can cancel all or skip the entry). Get copies the PC's file or folder here (or a PNG thumbnail
// of it, or of a folder's first image, when thumbnail flags are set); Put copies here to the PC (with no left path
// and isFolder it makes the PC folder); Delete deletes the left path here and the right path on the PC; CopyMove
// copies (moves, with the move flag) the PC's left path to its right path; Skip does nothing; List writes the
// listing of the PC's right path into the left file. Get and Put move with the move flag, and overwrite only with
// allowOverwrite. Each entry keeps a local and a remote status (None where nothing was done on that side).
package com.lantenia.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.UltrasyncProgress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.FileTransferListImpl", isInAndroidSdk = false)
public class ShadowFileTransferListImpl
{
	static final int GET = 0, PUT = 1, DELETE = 2, COPY_MOVE = 3, SKIP = 4, LIST = 5;
	private static final UltrasyncProgress[][] PROGRESS = {
		{UltrasyncProgress.ReceivingFile, UltrasyncProgress.FileReceiveStatus},
		{UltrasyncProgress.SendingFile, UltrasyncProgress.FileSent},
		{UltrasyncProgress.DeletingFile, UltrasyncProgress.FileDeleteStatus},
		{UltrasyncProgress.MovingFile, UltrasyncProgress.FileMoveStatus}};

	static final class Entry
	{
		final String left, right;
		boolean folder, move, overwrite;
		int thumbnails, local = Disk.NONE, remote = Disk.NONE;

		Entry(String left, String right) { this.left = left; this.right = right; }
	}

	static final class Transfer
	{
		final Conn conn;
		int type;
		final List<Entry> entries = new ArrayList<>();
		volatile int cancels;

		Transfer(Conn conn, int type) { this.conn = conn; this.type = type; }

		int run()
		{
			int mine = cancels, connCancels = conn.cancels, overall = Disk.OK;
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				String label = e.left != null ? e.left : e.right;
				boolean toPc = type != GET;
				int go = !conn.open ? Conn.CANCEL_ALL : mine != cancels || connCancels != conn.cancels ? Conn.CANCEL_ALL
						: type < SKIP ? conn.progress(PROGRESS[type][0], label, i, 0, Disk.OK, toPc) : Conn.CONTINUE;
				if (go == Conn.CANCEL_ALL)
					cancels++;
				if (go != Conn.CONTINUE)
					e.local = e.remote = conn.open ? Disk.CANCELLED : Disk.COMM;
				else {
					long size = transfer(e);
					if (type < SKIP && conn.progress(PROGRESS[type][1], label, i, size, status(e), toPc) == Conn.CANCEL_ALL)
						cancels++;
				}
				if (overall == Disk.OK)
					overall = status(e);
			}
			return overall;
		}

		private static int status(Entry e)
		{
			return e.remote != Disk.OK && e.remote != Disk.NONE ? e.remote : e.local != Disk.OK && e.local != Disk.NONE ? e.local : Disk.OK;
		}

		/** Does one entry and returns the bytes it moved. */
		private long transfer(Entry e)
		{
			File here = e.left == null ? null : new File(e.left), pc = conn.peer.file(e.right);
			switch (type) {
			case GET:
				if (pc == null || !pc.exists())
					e.remote = Disk.NOT_FOUND;
				else {
					e.remote = Disk.OK;
					e.local = e.thumbnails != 0 ? Disk.thumbnail(pc, here, e.overwrite) : Disk.copy(pc, here, e.overwrite);
					if (e.local == Disk.OK && e.move && e.thumbnails == 0)
						e.remote = Disk.delete(pc, true);
				}
				return here != null && here.isFile() ? here.length() : 0;
			case PUT:
				if (here == null && e.folder) {
					e.local = Disk.OK;
					e.remote = Disk.mkdir(pc, e.overwrite);
				} else if (here == null || !here.exists())
					e.local = Disk.NOT_FOUND;
				else {
					e.local = Disk.OK;
					e.remote = Disk.copy(here, pc, e.overwrite);
					if (e.remote == Disk.OK && e.move)
						e.local = Disk.delete(here, true);
				}
				return pc != null && pc.isFile() ? pc.length() : 0;
			case DELETE:
				e.local = here == null ? Disk.OK : here.exists() ? Disk.delete(here, true) : Disk.NOT_FOUND;
				e.remote = e.right == null ? Disk.OK : pc != null && pc.exists() ? Disk.delete(pc, true) : Disk.NOT_FOUND;
				return 0;
			case COPY_MOVE:
				File from = conn.peer.file(e.left);
				e.local = Disk.OK;
				e.remote = Disk.copy(from, pc, e.overwrite);
				if (e.remote == Disk.OK && e.move)
					e.remote = Disk.delete(from, true);
				return pc != null && pc.isFile() ? pc.length() : 0;
			case LIST:
				e.local = Disk.OK;
				e.remote = here == null ? Disk.PATH_NOT_FOUND : conn.list(e.right, 0, here);
				return 0;
			default:
				e.local = e.remote = Disk.OK;
				return 0;
			}
		}
	}

	private static Transfer transfer(long h) { return Engine.get(h); }

	@Implementation protected int getLength(long h) { return transfer(h).entries.size(); }
	@Implementation protected long entryAtIndex(long h, int index) { return index; }
	@Implementation protected int doTransfer(long h) { Transfer t = transfer(h); return Engine.onEngine(t::run); }
	@Implementation protected void cancel(long h, int id) { transfer(h).cancels++; }
	@Implementation protected void delete(long h) { Engine.drop(h); }

	@Implementation
	protected long addEntry(long h, String leftPath, String rightPath)
	{
		transfer(h).entries.add(new Entry(leftPath, rightPath));
		return transfer(h).entries.size() - 1;
	}

	@Implementation
	protected void reset(long h, int type)
	{
		transfer(h).type = type;
		transfer(h).entries.clear();
	}
}
