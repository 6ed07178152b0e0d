// Stands in for one native connection with a PC (LanteniaConnection and UltrasyncConnection share it): connecting
// (ProgressReport steps), logging in (the authentication prompt when the PC has a password), a PC-opened session
// (IsThisUserAllowed), UltrasyncConnected, Disconnected, progress callbacks, and listing a PC folder into the XML
// file that XmlListParser.parseResponse reads:
//   <Listing GetLastError="status"><Directory>/listed</Directory><Directory>/listed/sub</Directory>...
//   <File sz="hex">/listed/file</File>...<Summary totalBytes="hex" dirs="folders+1" files="n"/></Listing>
// (the first Directory is the listed folder itself; the Summary counts the whole tree).
package com.lantenia.stubs;

import java.io.File;

import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.UltrasyncProgress;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.UserValidationReturn;

final class Conn
{
	// ConnectProgress values
	static final int CONNECTING = 2, CANCELLED = 3, CONNECT_COMPLETE = 4, CONNECT_FAILED = 5, AUTHENTICATING = 6,
			AUTHENTICATED = 7, AUTHENTICATION_FAILED = 8, DISCONNECTED = 9;
	// CallbackReturn ordinals
	static final int CANCEL_ALL = 0, CONTINUE = 1, CANCEL_FILE = 2;

	final Engine engine;
	final int id, type;
	final Peer peer;
	final boolean incoming;
	final String user, token;
	volatile Object callbacks;
	volatile boolean started, open, closed;
	volatile int cancels;

	Conn(Engine engine, int id, Peer peer, int type, boolean incoming, String user, String token)
	{
		this.engine = engine;
		this.id = id;
		this.peer = peer;
		this.type = type;
		this.incoming = incoming;
		this.user = user;
		this.token = token;
	}

	/** Outgoing: resolve, connect, then ConnectComplete, or ConnectFailed when the PC is gone or has no port for the type. */
	void connect()
	{
		for (int step = 0; step <= CONNECTING; step++) {
			if (closed)
				return;
			engine.cm("ProgressReport", id, step);
		}
		if (closed)
			return;
		if (!peer.dir.isDirectory() || peer.port(type) == 0) {
			closed = true;
			engine.conns.remove(id);
			engine.cm("ProgressReport", id, CONNECT_FAILED);
		} else
			engine.cm("ProgressReport", id, CONNECT_COMPLETE);
	}

	void cancelConnect()
	{
		if (started || closed)
			return;
		closed = true;
		engine.conns.remove(id);
		Engine.post(() -> engine.cm("ProgressReport", id, CANCELLED));
	}

	boolean start()
	{
		if (started || closed)
			return false;
		started = true;
		Engine.post(incoming ? this::admit : this::login);
		return true;
	}

	/** Up to three prompts; the app's answer must match the PC's password (and user name, when it has one). */
	private void login()
	{
		progress(AUTHENTICATING);
		String password = peer.get("password", null), name = peer.get("username", null);
		boolean ok = password == null;
		for (int tries = 0; !ok && tries < 3 && !closed; tries++) {
			String[] answer = new String[2];
			long h = Engine.put(answer);
			Object go = Engine.call(callbacks, "authenticationPromptCallback", h, id);
			Engine.drop(h);
			if (!Boolean.TRUE.equals(go))
				break;
			ok = password.equals(answer[1]) && (name == null || name.equals(answer[0]));
		}
		if (closed)
			return;
		if (!ok) {
			progress(AUTHENTICATION_FAILED);
			disconnect();
			return;
		}
		progress(AUTHENTICATED);
		connected();
	}

	/** A PC-opened session: the app accepts, refuses, or sends it to the user list. */
	private void admit()
	{
		Object answer = Engine.call(callbacks, "IsThisUserAllowed", id, user, token);
		int decision = answer == null ? UserValidationReturn.DisallowUser.ordinal() : (Integer) answer;
		if (decision == UserValidationReturn.AcceptUser.ordinal()
				|| (decision == UserValidationReturn.UseUserList.ordinal() && token != null && token.equals(engine.users.get(user))))
			connected();
		else
			disconnect();
	}

	private void connected()
	{
		open = true;
		Object ok = Engine.call(callbacks, "UltrasyncConnected", id, peer.name(), peer.id(), peer.get("manufacturer", ""),
				Integer.toString(peer.capabilities()));
		if (Boolean.FALSE.equals(ok))
			disconnect();
	}

	boolean disconnect()
	{
		if (closed)
			return false;
		closed = true;
		open = false;
		cancels++;
		engine.conns.remove(id);
		Engine.post(() -> { progress(DISCONNECTED); engine.cm("ProgressReport", id, DISCONNECTED); });
		return true;
	}

	private void progress(int code) { Engine.call(callbacks, "UltrasyncConnectProgress", id, code); }

	/** ProgressCallback; returns the CallbackReturn ordinal (continue when no callbacks are set). */
	int progress(UltrasyncProgress p, String file, int index, long size, int status, boolean remote)
	{
		Object r = Engine.call(callbacks, "ProgressCallback", id, p.value(), file, index, size, status, remote);
		return r == null ? CONTINUE : (Integer) r;
	}

	/** Lists a PC folder into out as ListFlags say; returns the status (the file is not written when cancelled without SaveResultsOnCancel). */
	int list(String path, int flags, File out)
	{
		if (!open)
			return Disk.COMM;
		File dir = peer.file(path);
		int status = dir != null && dir.isDirectory() ? Disk.OK : Disk.PATH_NOT_FOUND;
		StringBuilder xml = new StringBuilder();
		if (status == Disk.OK) {
			String base = Disk.join(path.replace('\\', '/'), "");
			xml.append("<Directory>").append(Disk.esc(base)).append("</Directory>");
			if ((flags & Disk.SUMMARIES_ONLY) == 0)
				for (File f : Disk.children(dir, flags, hidden()))
					if (f.isDirectory())
						xml.append("<Directory>").append(Disk.esc(Disk.join(base, f.getName()))).append("</Directory>");
					else if ((flags & Disk.DIRECTORIES_ONLY) == 0)
						xml.append("<File sz=\"").append(Disk.hex(f.length())).append("\">").append(Disk.esc(Disk.join(base, f.getName()))).append("</File>");
			long[] t = new long[3];
			if (!totals(dir, flags, t))
				status = Disk.CANCELLED;
			xml.append("<Summary totalBytes=\"").append(Disk.hex(t[2])).append("\" dirs=\"").append(t[1]).append("\" files=\"").append(t[0]).append("\"/>");
		}
		if (status == Disk.CANCELLED && (flags & Disk.SAVE_ON_CANCEL) == 0)
			return status;
		return Disk.write(out, "<Listing GetLastError=\"" + status + "\">" + xml + "</Listing>") ? status : Disk.DENIED;
	}

	/** Counts files, folders (this one included) and bytes of a tree, reporting running totals per folder when asked. */
	private boolean totals(File dir, int flags, long[] t)
	{
		t[1]++;
		for (File f : Disk.children(dir, flags, hidden()))
			if (f.isDirectory()) {
				if (!totals(f, flags, t))
					return false;
			} else {
				t[0]++;
				t[2] += f.length();
			}
		return (flags & Disk.RUNNING_TOTALS) == 0 || progress(UltrasyncProgress.LsRunningTotals, peer.pathOf(dir), (int) t[0], t[2], Disk.OK, true) == CONTINUE;
	}

	/** The PC's own settings file is not one of its files. */
	File hidden() { return new File(peer.dir, "peer.properties"); }
}
