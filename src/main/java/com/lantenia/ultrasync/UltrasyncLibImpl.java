package com.lantenia.ultrasync;

import java.util.EnumSet;

class UltrasyncLibImpl implements UltrasyncLib
{
	/**
	 * The static loaded flag makes repeat calls skip System.loadLibrary.
	 */
	void load()
	{
		if (!loaded)
		{
			System.loadLibrary("LanteniaUltrasync-jni");
			loaded = true;
		}
	}

	public boolean initialize(EnumSet capabilities, String configFilePath)  throws UltrasyncException
	{
		load();
		
		// impl is static, so this rejects a second initialize from any instance while an engine
		// exists, not only from this one.
		if (impl != 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		
		// init may return 0. In that case no LanteniaCM is made and true is still returned, but
		// every method that checks impl then throws InvalidObject.
		myImpl = impl = init(EnumHelpers.capabilitiesToInt(capabilities), configFilePath);
		if (impl != 0)
		{
			// The LanteniaCM wrapper is made only on the instance that initialized, so CMObject
			// stays null on other instances.
			long cmImpl = getCM(impl);
			CMObject = new LanteniaCMImpl(cmImpl);
		}
		return true;
	}

	public void disconnectAll()  throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject, "UltrasyncLib");
		
		disconnectAll(impl);
	}

	public boolean uninitialize()  throws UltrasyncException
	{
		boolean success = false;
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject, "UltrasyncLib");
		
		// Only the instance whose myImpl matches the shared handle goes on. Any other instance
		// returns false and leaves the engine in place.
		if (myImpl == impl)
		{
			// Both handles are cleared, and the LanteniaCM released, before the native
			// uninitialize runs on the saved copy. CMObject is non-null here because reaching this
			// branch means this instance's initialize got a nonzero handle.
			long implCopy = impl;
			impl = 0;
			myImpl = 0;
			
			CMObject.release();
			CMObject = null;
			
			success = uninitialize(implCopy);
		}
			
		return success;
	}

	public LanteniaCM getCM()  throws UltrasyncException
	{
		// Returns this instance's CMObject, which is null on an instance that did not run
		// initialize itself.
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);
		else
			return CMObject;
	}
	
	public String[] getSyncJobNames()  throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);
		
		return getSyncJobNames(impl);
	}
	
	public SyncJob getSyncJob(String jobName)  throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);

		SyncJob job = null;
		long jniResult = getSyncJob(impl, jobName);
		// Unlike getUserList, a zero handle here raises InvalidParameter, so callers never receive
		// null; createSyncJob below does the same.
		if (jniResult != 0) 
			job = new SyncJobImpl(jniResult);
		else
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		
		return job;
	}
	
	public SyncJob createSyncJob(String jobName)  throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);

		SyncJob job = null;
		long jniResult = createSyncJob(impl, jobName);
		if (jniResult != 0) 
			job = new SyncJobImpl(jniResult);
		else
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		
		return job;
	}
	
	public boolean syncJobExists(String jobName)  throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);

		return syncJobExists(impl, jobName);
	}
	
	public UltrasyncConnection handoffConnection(int connectingConnectID) throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);

		// handoffConnection uses the native createConnection, while getConnection uses the native
		// getConnection. Both turn a zero handle into InvalidParameter.
		long connectionImpl = createConnection(impl, connectingConnectID);
		if (connectionImpl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		return new UltrasyncConnectionImpl(connectionImpl);
	}
	
	public UltrasyncConnection getConnection(int connectingConnectID) throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);

		long connectionImpl = getConnection(impl, connectingConnectID);
		if (connectionImpl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		return new UltrasyncConnectionImpl(connectionImpl);
	}

	public String getConfigFilePath()
	{
		load();
		return getConfigFilePathJNI();
	}

	public void configChanged()
	{
		load();
		configChangedJNI();
	}
	
	public UserList getUserList() throws UltrasyncException 
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);
		
		UserList userList = null;
		long jniResult = getUserList(impl);
		// A zero handle from native code gives null rather than an exception.
		if (jniResult != 0) 
			userList = new UserListImpl(jniResult);
		
		return userList;
	}

	public void deleteFile(String fileToDelete) throws UltrasyncException
	{
		if (impl == 0)
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidObject);
		
		// impl is checked but not passed, because the native delete takes only the path.
		deleteFileJNI(fileToDelete);
	}

	public BaseFolderList createLocalBaseFolderList()
	{
		load();
		BaseFolderList baseFolderList = null;
		long jniResult = createBaseFolderList();
		if (jniResult != 0) 
			baseFolderList = new BaseFolderListImpl(jniResult, true);
		
		return baseFolderList;		
	}

	public String getCopyrightString()
	{
		load();
		return getCopyrightStringJNI();
	}
	
	public void release()
	{
		if (impl != 0)
		{
			// Exceptions are swallowed. On an instance that did not create the engine,
			// uninitialize returns false and nothing is freed.
			try
			{
				uninitialize();
			}
			catch(UltrasyncException e)
			{}
		}
	}
	
	protected void finalize()
	{
		// Deletes only if this instance created the engine that is still current, and clears the
		// shared handle so other instances no longer use it.
		if (impl != 0 && impl == myImpl)
		{
			delete(impl);
			impl = 0;
		}
	}

	protected static long impl = 0;
	/**
	 * This is nonzero only on the instance whose initialize produced the current engine, and
	 * comparing it with impl decides ownership.
	 */
	protected long myImpl = 0;
	protected LanteniaCMImpl CMObject = null;
	private static boolean loaded = false;

	protected native long init(int capabilities, String configFilePath);
	private native boolean uninitialize(long nativeHandle);
	protected native long getCM(long nativeHandle);
	private native void disconnectAll(long nativeHandle);
	private native void delete(long nativeHandle);
	private native long getUserList(long nativeHandle);
	private native String[] getSyncJobNames(long nativeHandle);
	private native long getSyncJob(long nativeHandle, String jobName);
	private native long createSyncJob(long nativeHandle, String jobName);
	private native boolean syncJobExists(long nativeHandle, String jobName);
	private native long createConnection(long nativeHandle, int connectingConnectID);
	private native long getConnection(long nativeHandle, int connectingConnectID);
	private native String getConfigFilePathJNI();
	private native void configChangedJNI();
	private native void deleteFileJNI(String fileToDelete);
	private native long createBaseFolderList();
	private native String getCopyrightStringJNI();
}
