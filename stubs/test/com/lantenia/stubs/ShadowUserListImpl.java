// Stands in for the natives of com.lantenia.ultrasync.UserListImpl: the engine's list of users (name and password)
// allowed to open a session to this device when the app answers IsThisUserAllowed with UseUserList.
package com.lantenia.stubs;

import java.util.Map;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.UserListImpl", isInAndroidSdk = false)
public class ShadowUserListImpl
{
	private static Map<String, String> users(long h) { return Engine.get(h); }

	@Implementation protected boolean addUser(long h, String user, String pass) { return user != null && pass != null && users(h).putIfAbsent(user, pass) == null; }
	@Implementation protected String[] getUserNames(long h) { return new TreeSet<>(users(h).keySet()).toArray(new String[0]); }
	@Implementation protected boolean removeUser(long h, String user) { return user != null && users(h).remove(user) != null; }
	@Implementation protected boolean validateUser(long h, String user, String pass) { return user != null && pass != null && pass.equals(users(h).get(user)); }
	@Implementation protected void delete(long h) { Engine.drop(h); }
}
