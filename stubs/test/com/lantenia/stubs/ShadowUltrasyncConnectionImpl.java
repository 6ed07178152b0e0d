// Stands in for the natives of com.lantenia.ultrasync.UltrasyncConnectionImpl: a session with a PC (see Conn):
// callbacks, start (login or a PC-opened session's admission), disconnect, the PC's name, id, capabilities and base
// folders, listing a PC folder into an XML file, file transfer lists, sync engines, cancel and status messages.
package com.lantenia.stubs;

import java.io.File;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.UltrasyncConnectionImpl", isInAndroidSdk = false)
public class ShadowUltrasyncConnectionImpl
{
	private static Conn conn(long h) { return Engine.get(h); }

	@Implementation protected boolean disconnect(long h) { return conn(h).disconnect(); }
	@Implementation protected void delete(long h) { Engine.drop(h); }
	@Implementation protected boolean start(long h) { return conn(h).start(); }
	@Implementation protected String getRemoteDeviceName(long h) { return conn(h).peer.name(); }
	@Implementation protected String getRemoteDeviceID(long h) { return conn(h).peer.id(); }
	@Implementation protected int getRemoteCapabilities(long h) { return conn(h).peer.capabilities(); }
	@Implementation protected int getConnectionID(long h) { return conn(h).id; }

	/** Also called with 0 when the callbacks bridge unlinks itself after Disconnected. */
	@Implementation
	protected void setCallbacks(long h, @ClassName("com.lantenia.ultrasync.UltrasyncConnectionCallbacksImpl") Object callbacks)
	{
		Conn c = conn(h);
		if (c != null)
			c.callbacks = callbacks;
	}

	@Implementation
	protected long getRemoteBaseFolderList(long h)
	{
		return conn(h).open ? Engine.put(conn(h).peer.baseFolders()) : 0;
	}

	@Implementation
	protected long createSyncEngine(long h, long job)
	{
		JobStore.Job j = Engine.get(job);
		return conn(h).open && j != null ? Engine.put(new ShadowSyncEngineImpl.Sync(conn(h), JobStore.copy(j))) : 0;
	}

	/** The last argument is the file the listing is written to. */
	@Implementation
	protected boolean list(long h, String remoteFolder, int listFlags, int schedule, int timeout, int pauseScroll, String logErrors)
	{
		Conn c = conn(h);
		return logErrors != null && Engine.onEngine(() -> c.list(remoteFolder, listFlags, new File(logErrors))) == Disk.OK;
	}

	@Implementation
	protected long createFileTransferList(long h, int type)
	{
		return Engine.put(new ShadowFileTransferListImpl.Transfer(conn(h), type));
	}

	/** Cancels what the connection is transferring or listing. */
	@Implementation
	protected boolean cancel(long h, int transferID)
	{
		conn(h).cancels++;
		return conn(h).open;
	}

	/** The PC takes the message while the session is open. */
	@Implementation
	protected int sendStatusToRemote(long h, String message)
	{
		return conn(h).open ? Disk.OK : Disk.COMM;
	}
}
