// Stands in for a PC on the local network that runs the desktop peer: a folder under the folder named by the system
// property ultrasync.peers. Its name is the PC's name, its sub-folders are its base folders, and its paths are
// written "/Base/sub/file". An optional peer.properties gives: password (login required when set), username
// (checked too when set), id (unique id; default a UUID made from the name), devicetype, ostype, apptype (its
// discovery user data; defaults 0, 0, 0), tcpport, sslport (defaults 8216, 8217; 0 = none), capabilities (int,
// default 0x02 IsHub), manufacturer.
package com.lantenia.stubs;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import com.lantenia.ultrasync.ConnectionType;
import com.lantenia.ultrasync.BaseFolderList.BaseFolder.BaseFolderID;

final class Peer
{
	final File dir;
	private final Properties props = new Properties();

	Peer(File dir)
	{
		this.dir = dir.getAbsoluteFile();
		File f = new File(dir, "peer.properties");
		if (f.isFile())
			try (Reader r = new FileReader(f)) { props.load(r); } catch (IOException e) {}
	}

	static List<Peer> all()
	{
		String root = System.getProperty("ultrasync.peers");
		File[] dirs = root == null ? null : new File(root).listFiles(File::isDirectory);
		List<Peer> result = new ArrayList<>();
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File d : dirs)
				result.add(new Peer(d));
		}
		return result;
	}

	static Peer named(String name)
	{
		for (Peer p : all())
			if (p.name().equals(name))
				return p;
		return null;
	}

	String name() { return dir.getName(); }

	String get(String key, String def) { return props.getProperty(key, def); }

	String id() { return get("id", UUID.nameUUIDFromBytes(name().getBytes(StandardCharsets.UTF_8)).toString()); }

	int capabilities() { return Integer.decode(get("capabilities", "0x02")); }

	short port(int connectionType)
	{
		String key = connectionType == ConnectionType.TCPConnectionType.value() ? "tcpport"
				: connectionType == ConnectionType.LLSSLConnectionType.value() ? "sslport" : null;
		return key == null ? 0 : Short.parseShort(get(key, connectionType == ConnectionType.TCPConnectionType.value() ? "8216" : "8217"));
	}

	byte[] userData()
	{
		return ("<UserData><DeviceType>" + get("devicetype", "0") + "</DeviceType><OSType>" + get("ostype", "0")
				+ "</OSType><AppType>" + get("apptype", "0") + "</AppType></UserData>").getBytes(StandardCharsets.UTF_8);
	}

	/** The file a PC path names, or null for a path outside the PC. */
	File file(String path)
	{
		if (path == null)
			return null;
		Path root = dir.toPath().normalize();
		Path p = root.resolve(path.replace('\\', '/').replaceAll("^/+", "")).normalize();
		return p.startsWith(root) ? p.toFile() : null;
	}

	String pathOf(File f)
	{
		return "/" + dir.toPath().relativize(f.getAbsoluteFile().toPath()).toString().replace('\\', '/');
	}

	/** Its sub-folders, identified by name (Documents, Music, Pictures, Video(s), Desktop...); any other is a Drive. */
	List<ShadowBaseFolderListImpl.Folder> baseFolders()
	{
		List<ShadowBaseFolderListImpl.Folder> result = new ArrayList<>();
		for (File d : Disk.children(dir, 0, null))
			if (d.isDirectory()) {
				BaseFolderID id = BaseFolderID.Drive;
				for (BaseFolderID b : BaseFolderID.values())
					if (b.name().equalsIgnoreCase(d.getName().replaceAll("s$", "")) || b.name().equalsIgnoreCase(d.getName()))
						id = b;
				result.add(new ShadowBaseFolderListImpl.Folder("/" + d.getName(), d.getName(), id.value()));
			}
		return result;
	}
}
