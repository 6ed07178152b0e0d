// Stands in for the natives of com.lantenia.ultrasync.LanteniaConnectionImpl, the base of LanteniaTCPConnectionImpl
// and LanteniaSSLConnectionImpl (which add no natives that the app reaches): a connection as the connection
// manager hands it out.
package com.lantenia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.LanteniaConnectionImpl", isInAndroidSdk = false)
public class ShadowLanteniaConnectionImpl
{
	@Implementation protected boolean disconnect(long h) { return Engine.<Conn>get(h).disconnect(); }
	@Implementation protected int getConnectionID(long h) { return Engine.<Conn>get(h).id; }
	@Implementation protected void delete(long h) { Engine.drop(h); }
}
