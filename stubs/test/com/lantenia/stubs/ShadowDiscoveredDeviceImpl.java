// Stands in for the natives of com.lantenia.ultrasync.DiscoveredDeviceImpl: a PC found by discovery (see Peer for
// what its folder and peer.properties give), at 127.0.0.1.
package com.lantenia.stubs;

import com.lantenia.ultrasync.ConnectionType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.DiscoveredDeviceImpl", isInAndroidSdk = false)
public class ShadowDiscoveredDeviceImpl
{
	private static Peer peer(long h) { return Engine.get(h); }

	@Implementation protected String getName(long h) { return peer(h).name(); }
	@Implementation protected String getUniqueID(long h) { return peer(h).id(); }
	/**
	 * Every device reports the loopback address in this stub, unlike the real native, which gives
	 * the address the device was discovered at.
	 */
	@Implementation protected String getIPAddress(long h) { return "127.0.0.1"; }
	@Implementation protected int getCapabilities(long h) { return peer(h).capabilities(); }
	@Implementation protected short getTCPPort(long h) { return peer(h).port(ConnectionType.TCPConnectionType.value()); }
	@Implementation protected short getSSLPort(long h) { return peer(h).port(ConnectionType.LLSSLConnectionType.value()); }
	@Implementation protected byte[] getUserData(long h) { return peer(h).userData(); }
	@Implementation protected void delete(long h) { Engine.drop(h); }
}
