// Stands in for the natives of com.lantenia.ultrasync.UltrasyncLibImpl (LanteniaUltrasync-jni): the engine's
// lifecycle, its connection manager, sync jobs, connection hand-off, user list, config path, file deletion, local
// base folder lists and copyright.
package com.lantenia.stubs;

import java.io.File;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps one current Engine: init returns 0 for a null config path, otherwise shuts down any
 * earlier Engine and registers a new one under a handle; the other calls look their Engine up by
 * that handle, while the handle-less JNI calls use the current one.
 */
@Implements(className = "com.lantenia.ultrasync.UltrasyncLibImpl", isInAndroidSdk = false)
public class ShadowUltrasyncLibImpl
{
	private static Engine engine(long h) { return Engine.get(h); }

	@Implementation
	protected long init(int capabilities, String configFilePath)
	{
		if (configFilePath == null)
			return 0;
		if (Engine.current != null)
			Engine.current.shutdown();
		Engine.current = new Engine(configFilePath);
		return Engine.put(Engine.current);
	}

	@Implementation
	protected boolean uninitialize(long h)
	{
		Engine e = engine(h);
		if (e != null)
			e.shutdown();
		return e != null;
	}

	@Implementation
	protected void delete(long h)
	{
		Engine e = engine(h);
		Engine.drop(h);
		if (e != null && e == Engine.current)
			e.shutdown();
	}

	@Implementation protected long getCM(long h) { return Engine.put(engine(h)); }
	@Implementation protected void disconnectAll(long h) { engine(h).disconnectAll(); }
	@Implementation protected long getUserList(long h) { return Engine.put(engine(h).users); }
	@Implementation protected String[] getSyncJobNames(long h) { return engine(h).jobs.names(); }
	@Implementation protected long getSyncJob(long h, String jobName) { return Engine.put(engine(h).jobs.get(jobName)); }
	@Implementation protected boolean syncJobExists(long h, String jobName) { return engine(h).jobs.exists(jobName); }
	@Implementation protected long createConnection(long h, int id) { return Engine.put(engine(h).conns.get(id)); }
	@Implementation protected long getConnection(long h, int id) { return Engine.put(engine(h).conns.get(id)); }
	@Implementation protected long createBaseFolderList() { return Engine.put(new ArrayList<ShadowBaseFolderListImpl.Folder>()); }

	@Implementation
	protected long createSyncJob(long h, String jobName)
	{
		return jobName == null || jobName.isEmpty() ? 0 : Engine.put(engine(h).jobs.create(jobName));
	}

	@Implementation
	protected String getConfigFilePathJNI()
	{
		Engine e = Engine.current;
		return e == null ? null : e.configPath;
	}

	/** The job file was changed from outside: read it again. */
	@Implementation
	protected void configChangedJNI()
	{
		Engine e = Engine.current;
		if (e != null)
			e.jobs.reload();
	}

	@Implementation
	protected void deleteFileJNI(String fileToDelete)
	{
		if (fileToDelete != null)
			new File(fileToDelete).delete();
	}

	@Implementation
	protected String getCopyrightStringJNI() { return "Ultrasync engine stand-in: Java shadows over folders of this machine"; }
}
