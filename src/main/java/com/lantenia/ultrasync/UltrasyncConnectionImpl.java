/*
 * Wraps one native connection handle. Each public method passes the handle to a matching native
 * method and converts the result: integer bitmasks and status codes go through EnumHelpers, and
 * nonzero returned handles become BaseFolderListImpl, SyncEngineImpl or FileTransferListImpl
 * objects, with zero turned into null. Callbacks go through an UltrasyncConnectionCallbacksImpl
 * adapter that keeps a reference back to this connection. Both release and finalize delete the
 * native object; release also zeroes the handle so the finalizer does not delete it again.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

class UltrasyncConnectionImpl implements UltrasyncConnection
{
	public UltrasyncConnectionImpl(long _impl)
	{
		impl = _impl;
	}
	
	public void setCallbacks(UltrasyncConnectionCallbacks callbacks)
	{
		// Passing this lets the adapter call setCallbacks(null) on this connection when it sees
		// Disconnected. A null client passes null to native code.
		UltrasyncConnectionCallbacksImpl jniCallbacks = callbacks != null ? new UltrasyncConnectionCallbacksImpl(callbacks, this) : null;
		setCallbacks(impl, jniCallbacks);
	}
	
	public boolean start()
	{
		return (start(impl));
	}

	public boolean disconnect()
	{
		return disconnect(impl);
	}

	public String getRemoteDeviceName()
	{
		return getRemoteDeviceName(impl);
	}
	
	public String getRemoteDeviceID()
	{
		return getRemoteDeviceID(impl);
	}
	
	public EnumSet getRemoteCapabilities()
	{
		return EnumHelpers.intToCapabilitiesSet(getRemoteCapabilities(impl));
	}

	public BaseFolderList getRemoteBaseFolderList()
	{
		BaseFolderList baseFolderList = null;
		long jniResult = getRemoteBaseFolderList(impl);
		// false marks a remote list; createLocalBaseFolderList in UltrasyncLibImpl passes true.
		if (jniResult != 0) 
			baseFolderList = new BaseFolderListImpl(jniResult, false);
		
		return baseFolderList;
	}

	public SyncEngine createSyncEngine(SyncJob job) throws UltrasyncException
	{
		// Only a SyncJobImpl carries the native job handle that createSyncEngine needs, so any
		// other SyncJob implementation is rejected before a native call is made.
		if (!(job instanceof SyncJobImpl))
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		
		long jniResult = createSyncEngine(impl, ((SyncJobImpl)job).getImpl());
		if (jniResult != 0) 
			return new SyncEngineImpl(jniResult);
		return null;
	}

	public boolean list(String remoteFolder, EnumSet listFlags, int schedule, int timeout, int pauseScroll, String logErrors)
	{
		// ListFlags values are single bits from 1 to 128, and they are combined into one int
		// before the native call.
		return list(impl, remoteFolder, EnumHelpers.listFlagsSetToInt(listFlags), schedule, timeout, pauseScroll, logErrors);
	}

	public FileTransferList createFileTransferList(FileTransferList.FileTransferType type)
	{
		FileTransferListImpl transferList = null;
		long jniResult = createFileTransferList(impl, type.value());
		if (jniResult!=0)
			transferList = new FileTransferListImpl(jniResult, type);
		return transferList;
	}
	
	public boolean cancel(int transferID)
	{
		return cancel(impl, transferID);
	}

	public UltrasyncLibStatus sendStatusToRemote(String message)
	{
		return EnumHelpers.intToUltrasyncLibStatus(sendStatusToRemote(impl, message));
	}
	
	public int getConnectionID()
	{
		return getConnectionID(impl);
	}
	
	public void release()
	{
		if (impl != 0)
		{
			delete(impl);
			// Zeroing the handle makes later release calls and finalize skip delete.
			impl = 0;
		}
	}

	protected void finalize()
	{
		if (impl != 0)
			delete(impl);
	}

	/**
	 * Zero means there is no native object.
	 */
	private long impl = 0;
	
	private native boolean disconnect(long nativeHandle);
	private native void delete(long nativeHandle);
	private native void setCallbacks(long nativeHandle, UltrasyncConnectionCallbacksImpl callbacks);
	private native boolean start(long nativeHandle);
	private native String getRemoteDeviceName(long nativeHandle);
	private native String getRemoteDeviceID(long nativeHandle);
	private native int getRemoteCapabilities(long nativeHandle);
	private native long getRemoteBaseFolderList(long nativeHandle);
	private native long createSyncEngine(long nativeHandle, long job);
	private native boolean list(long nativeHandle, String remoteFolder, int listFlags, int schedule, int timeout, int pauseScroll, String logErrors);	
	private native long createFileTransferList(long nativeHandle, int type);
	private native boolean cancel(long nativeHandle, int transferID);
	private native int sendStatusToRemote(long nativeHandle, String message);
	private native int getConnectionID(long nativeHandle);
}
