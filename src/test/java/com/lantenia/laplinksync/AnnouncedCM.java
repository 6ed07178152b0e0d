package com.lantenia.laplinksync;

import com.lantenia.stubs.ShadowLanteniaCMImpl;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The connection manager stand-in, noting what this device shows the PCs: the name, port and user
 * data it is discovered by, and the connection type and port it listens on.
 */
@Implements(className = "com.lantenia.ultrasync.LanteniaCMImpl", isInAndroidSdk = false)
public class AnnouncedCM extends ShadowLanteniaCMImpl {
	static volatile String name, userData, port;
	static volatile int discoveryPort, type;
	static volatile boolean discovered, listening;

	@Override
	@Implementation
	protected boolean enableDiscovery(long h, short p, String guid, int capabilities, byte[] info) {
		discoveryPort = p;
		name = guid;
		userData = new String(info, StandardCharsets.UTF_8);
		return discovered = super.enableDiscovery(h, p, guid, capabilities, info);
	}

	@Override
	@Implementation
	protected boolean stopDiscovery(long h) {
		discovered = false;
		return super.stopDiscovery(h);
	}

	@Override
	@Implementation
	protected boolean listen(long h, int t, String p) {
		type = t;
		port = p;
		return listening = super.listen(h, t, p);
	}

	@Override
	@Implementation
	protected boolean stopListening(long h, int t) {
		listening = false;
		return super.stopListening(h, t);
	}
}
