// Stands in for the natives of com.lantenia.ultrasync.LanteniaCMImpl (the connection manager): its callbacks,
// connection types, discovery of the PCs under ultrasync.peers (DeviceArrived/DeviceDeparted), listening,
// connection ids, connectAsync (ProgressReport steps on the engine thread), cancelConnect and connections.
package com.lantenia.stubs;

import java.util.List;

import com.lantenia.ultrasync.ConnectionType;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.LanteniaCMImpl", isInAndroidSdk = false)
public class ShadowLanteniaCMImpl
{
	private static Engine engine(long h) { return Engine.get(h); }

	@Implementation protected void delete(long h) { Engine.drop(h); }
	@Implementation protected int getNumberOfDiscoveredDevices(long h) { return engine(h).discover().size(); }
	@Implementation protected int getNextConnectionID(long h) { return engine(h).lastOutgoing.incrementAndGet(); }
	@Implementation protected void disconnectAll(long h) { engine(h).disconnectAll(); }
	@Implementation protected long getConnection(long h, int id) { return Engine.put(engine(h).conns.get(id)); }
	@Implementation protected void deleteConnection(long connection) { Engine.drop(connection); }
	@Implementation protected int getConnectionType(long connection) { return Engine.<Conn>get(connection).type; }

	@Implementation
	protected boolean enableDiscovery(long h, short port, String guid, int capabilities, byte[] deviceInfo)
	{
		engine(h).discovering = true;
		engine(h).discover();
		return true;
	}

	@Implementation
	protected boolean stopDiscovery(long h)
	{
		engine(h).discovering = false;
		engine(h).discover();
		return true;
	}

	@Implementation
	protected long getDiscoveredDevice(long h, int index)
	{
		List<Peer> seen = engine(h).seen;
		return index >= 0 && index < seen.size() ? Engine.put(seen.get(index)) : 0;
	}

	@Implementation
	protected boolean enableConnectionType(long h, int type)
	{
		engine(h).types.add(type);
		return true;
	}

	/** Listening needs the type enabled first; a PC can open a session only while this device listens. */
	@Implementation
	protected boolean listen(long h, int type, String port)
	{
		if (!engine(h).types.contains(type))
			return false;
		// The port argument is never read in this stub, unlike the real native, which listens on
		// that port.
		engine(h).listening.add(type);
		return true;
	}

	@Implementation
	protected boolean stopListening(long h, int type)
	{
		if (type == ConnectionType.AllConnectionTypes.value())
			engine(h).listening.clear();
		else
			engine(h).listening.remove(type);
		return true;
	}

	@Implementation
	protected boolean connectAsync(long h, long device, int id, int type)
	{
		Engine e = engine(h);
		Peer p = Engine.get(device);
		if (p == null || e.conns.containsKey(id))
			return false;
		Conn c = new Conn(e, id, p, type, false, null, null);
		e.conns.put(id, c);
		Engine.post(c::connect);
		return true;
	}

	@Implementation
	protected void cancelConnect(long h, int id)
	{
		Conn c = engine(h).conns.get(id);
		if (c != null)
			c.cancelConnect();
	}

	@Implementation
	protected long setCallbacks(long h, @ClassName("com.lantenia.ultrasync.LanteniaCMCallbacksImpl") Object callbacks)
	{
		engine(h).cmCallbacks = callbacks;
		return Engine.put(callbacks);
	}

	@Implementation
	protected void removeCallbacks(long h, long callbacks)
	{
		Engine e = engine(h);
		if (e != null && e.cmCallbacks == Engine.get(callbacks))
			e.cmCallbacks = null;
		Engine.drop(callbacks);
	}
}
