// Stands in for the natives of com.lantenia.ultrasync.BaseFolderListImpl: a list of base folders, either this
// device's (built by the app and published to PCs with setLocalBaseFolderList) or a PC's (its sub-folders).
package com.lantenia.stubs;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lantenia.ultrasync.BaseFolderListImpl", isInAndroidSdk = false)
public class ShadowBaseFolderListImpl
{
	static final class Folder
	{
		final String path, name;
		final int id;

		Folder(String path, String name, int id) { this.path = path; this.name = name; this.id = id; }
	}

	private static List<Folder> list(long h) { return Engine.get(h); }

	@Implementation protected int getBaseFolderListLength(long h) { return list(h).size(); }
	@Implementation protected String getBaseFolderPath(long h, int item) { return list(h).get(item).path; }
	@Implementation protected String getBaseFolderName(long h, int item) { return list(h).get(item).name; }
	@Implementation protected int getBaseFolderID(long h, int item) { return list(h).get(item).id; }
	@Implementation protected void delete(long h) { Engine.drop(h); }
	@Implementation protected void addLocalFolder(long h, String path, String displayName, int id) { list(h).add(new Folder(path, displayName, id)); }

	@Implementation
	protected void setLocalBaseFolderList(long h)
	{
		Engine e = Engine.current;
		if (e != null)
			e.published = new ArrayList<>(list(h));
	}
}
