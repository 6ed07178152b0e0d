/*
 * Adapts a client UltrasyncConnectionCallbacks to the raw-integer signatures used across the
 * native boundary. UltrasyncConnectionImpl.setCallbacks builds one of these and hands it to native
 * code. Each method here converts incoming codes to enums, forwards them to the client, and turns
 * the client's enum answers back into ordinals. When no client is set, each method returns a fixed
 * default instead. ProgressCallback stores the last event, path, index and direction so
 * TransferProgressCallback can report byte counts for the same item, and a Disconnected progress
 * report detaches the adapter from its connection.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

class UltrasyncConnectionCallbacksImpl
{
	UltrasyncConnectionCallbacksImpl(UltrasyncConnectionCallbacks callback, UltrasyncConnection connection)
	{
		m_callbackee = callback;
		m_connection = connection;
	}
	
	/**
	 * The connection's callbacks are cleared and then m_connection is nulled, so a second call
	 * does nothing.
	 */
	void unlink()
	{
		if (m_connection != null) {
			m_connection.setCallbacks(null);
			m_connection = null;
		}
	}

	public void UltrasyncConnectProgress(int connectingConnectID, int updateCode)
	{
		ConnectProgress progress = ConnectProgress.fromInt(updateCode);
		if (m_callbackee != null)
			m_callbackee.UltrasyncConnectProgress(connectingConnectID, progress);
		
		// This runs after the client is notified, so the client still receives Disconnected before
		// the link is dropped.
		if (progress == ConnectProgress.Disconnected)
			unlink();
	}
	
	public boolean authenticationPromptCallback(long promptDataHandle, int connectingConnectID)
	{
		boolean success = false;
		if (m_callbackee != null)
		{
			// A fresh object starts with both fields null, and only the fields the client sets are
			// written back to the native prompt named by promptDataHandle. With no client, nothing
			// is written and false is returned.
			UltrasyncConnectionCallbacks.AuthenticationPromptData promptData = new UltrasyncConnectionCallbacks.AuthenticationPromptData();
			success = m_callbackee.authenticationPromptCallback(connectingConnectID, promptData);
			if (promptData.username != null)
				setUsername(promptDataHandle, promptData.username);
			if (promptData.password != null)
				setPassword(promptDataHandle, promptData.password);
		}
		return success;
	}
	
	public int IsThisUserAllowed(int connectingConnectID, String username, String manufacturerID)
	{
		// The ordinal is the returned value, so the declaration order of UserValidationReturn
		// fixes these numbers. With no client the answer is DisallowUser, ordinal 0.
		return m_callbackee != null ? m_callbackee.IsThisUserAllowed(connectingConnectID, username, manufacturerID).ordinal() : UltrasyncConnectionCallbacks.UserValidationReturn.DisallowUser.ordinal();
	}
	
	public boolean UltrasyncConnected(int connectingConnectID, String remoteDeviceName, String remoteDeviceId, String remoteDeviceMfrId, String capabilitiesStr)
	{
		return m_callbackee != null ? m_callbackee.UltrasyncConnected(connectingConnectID, remoteDeviceName, remoteDeviceId, remoteDeviceMfrId, capabilitiesStr) : false;
	}
	
	/**
	 * This is a linear scan over all constants. For example, 8 gives SendingFile, while a value
	 * with no match, such as 99, gives CancellingOperation.
	 */
	static UltrasyncConnectionCallbacks.UltrasyncProgress UltrasyncProgressFromInt(int value)
	{
		EnumSet<UltrasyncConnectionCallbacks.UltrasyncProgress> set = EnumSet.allOf(UltrasyncConnectionCallbacks.UltrasyncProgress.class);
		for(UltrasyncConnectionCallbacks.UltrasyncProgress up : set)
		{
			if (value == up.value())
				return up;
		}
		return UltrasyncConnectionCallbacks.UltrasyncProgress.CancellingOperation;
	}
	
	public int ProgressCallback(int connectingConnectID, int progressUpdateEnum, String fileName, int progressUpdateParam, long fileSize, int statusCode, boolean remote)
	{
		int callbackReturn = 0;
		if (m_callbackee != null)
		{
			// These are cached only when a client exists. TransferProgressCallback reads them, so
			// until the first ProgressCallback with a client they keep their defaults (null event
			// and path, 0, false).
			cached_event = UltrasyncProgressFromInt(progressUpdateEnum);
			cached_path = fileName;
			cached_fileIndex = progressUpdateParam;
			cached_remote = remote;
			// Ordinals again: CancelAllTransfers is 0, ContinueOperation 1 and CancelCurrentFile
			// 2, so reordering CallbackReturn changes what is returned.
			callbackReturn = m_callbackee.ProgressCallback(connectingConnectID, cached_event, fileName, progressUpdateParam, fileSize, UltrasyncLibStatus.fromInt(statusCode), remote).ordinal();
		}
		else
			callbackReturn = UltrasyncConnectionCallbacks.CallbackReturn.ContinueOperation.ordinal();
		return callbackReturn;
	}
	
	// Reports byte progress using the event, file and direction of the last ProgressCallback
	public int TransferProgressCallback(int connectingConnectID, long updateFileSize)
	{
		return m_callbackee != null ? m_callbackee.ProgressCallback(connectingConnectID, cached_event,
				cached_path, cached_fileIndex, updateFileSize, UltrasyncLibStatus.Success, cached_remote).ordinal() : UltrasyncConnectionCallbacks.CallbackReturn.ContinueOperation.ordinal();
	}
	
	public void PreviewFromRemote(int connectingConnectID, String previewWindowItem)
	{
		if (m_callbackee != null)
			m_callbackee.PreviewFromRemote(connectingConnectID, previewWindowItem);
	}
	
	public String RequestConflictResolutions(int connectingConnectID)
	{
		// Without a client, null is returned; TransferStatus below returns false in the same case.
		return m_callbackee != null ? m_callbackee.RequestConflictResolutions(connectingConnectID) : null;
	}
	
	public void ErrorsFromRemote(int connectingConnectID, String errorWindowItem)
	{
		if (m_callbackee != null)
			m_callbackee.ErrorsFromRemote(connectingConnectID, errorWindowItem);
	}
	
	public boolean TransferStatus(int connectingConnectID, int statusCode)
	{
		return m_callbackee != null ? m_callbackee.TransferStatus(connectingConnectID, UltrasyncLibStatus.fromInt(statusCode)) : false;
	}
	
	public void SyncComplete(int connectingConnectID)
	{
		if (m_callbackee != null)
			m_callbackee.SyncComplete(connectingConnectID);
	}
	
	private UltrasyncConnection m_connection;
	private UltrasyncConnectionCallbacks m_callbackee;
	/**
	 * These are written only by ProgressCallback and read only by TransferProgressCallback.
	 */
	UltrasyncConnectionCallbacks.UltrasyncProgress cached_event;
	String cached_path;
	int cached_fileIndex;
	boolean cached_remote;
	
	private native void setUsername(long promptHandle, String username);
	private native void setPassword(long promptHandle, String password);
}
