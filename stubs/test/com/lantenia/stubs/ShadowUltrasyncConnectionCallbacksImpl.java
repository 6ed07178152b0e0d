// Stands in for the natives of com.lantenia.ultrasync.UltrasyncConnectionCallbacksImpl: the app's answer to an
// authentication prompt (user name and password) written back to the prompt the engine holds (see Conn.login).
package com.lantenia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.UltrasyncConnectionCallbacksImpl", isInAndroidSdk = false)
public class ShadowUltrasyncConnectionCallbacksImpl
{
	@Implementation
	protected void setUsername(long promptHandle, String username)
	{
		String[] answer = Engine.get(promptHandle);
		if (answer != null)
			answer[0] = username;
	}

	@Implementation
	protected void setPassword(long promptHandle, String password)
	{
		String[] answer = Engine.get(promptHandle);
		if (answer != null)
			answer[1] = password;
	}
}
