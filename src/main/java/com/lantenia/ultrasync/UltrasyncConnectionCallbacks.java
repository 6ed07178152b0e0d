package com.lantenia.ultrasync;

/**
 * Interface which must be implemented by the client to be notified of certain events
 */
public interface UltrasyncConnectionCallbacks
{
	/**
	 * This callback is invoked when progress is made in the connection process. 
	 * @param connectionId The connection id of the UltrasyncConnection
	 * @param progressReportCode Current state of connection, see ConnectProgress
	 */
	public void UltrasyncConnectProgress(int connectionId, ConnectProgress progressReportCode);
	
	/**
	 * This callback is invoked when authentication credentials are requested during the connection process. 
	 * @param connectionId The connection id of the UltrasyncConnection
	 * @param promptData Object to fill with the user name and password to send back to Ultrasync
	 * @return Result passed back to the Ultrasync engine
	 */
	public boolean authenticationPromptCallback(int connectionId, UltrasyncConnectionCallbacks.AuthenticationPromptData promptData);

	/**
	 * Callback to decide whether a remote user may connect.
	 * @param connectingConnectionId The connection id of the UltrasyncConnection
	 * @param username The user name of the remote account
	 * @param manufacturerID The remote client's manufacturer ID
	 * @return The return from this method determines what occurs next, see UltrasyncConnectionCallbacks.UserValidationReturn. 
	 */
	public UltrasyncConnectionCallbacks.UserValidationReturn IsThisUserAllowed(int connectingConnectionId, String username, String manufacturerID);
	
	/**
	 * This callback is invoked when the UltrasyncConnection is connected
	 * @param connectionId The connection id of the UltrasyncConnection
	 * @param remoteDeviceName The name of the remote device that is connected
	 * @param remoteDeviceId The device ID of the remote device that is connected
	 * @param remoteDeviceMfrId The manufacturer ID of the remote device
	 * @param remoteCapabilities The capabilities of the remote device
	 * @return Result passed back to the Ultrasync engine
	 */
	public boolean UltrasyncConnected(int connectionId, String remoteDeviceName, String remoteDeviceId, String remoteDeviceMfrId, String remoteCapabilities);

	/**
	 * This callback is used to report the progress of an operation.
	 * @param connectionId The connection id of the UltrasyncConnection
	 * @param progressUpdate Enum indicating the current process
	 * @param localFile Name of the file being processed
	 * @param listingCount Index or count of the item being processed
	 * @param fileSize Size or byte count of the current file
	 * @param status The status of the operation
	 * @param remoteFile True if dealing with something on the remote device, false if it is local
	 * @return Whether to continue or cancel the operation
	 */
	public UltrasyncConnectionCallbacks.CallbackReturn ProgressCallback(int connectionId, UltrasyncConnectionCallbacks.UltrasyncProgress progressUpdate, String localFile, int listingCount, long fileSize, UltrasyncLibStatus status, boolean remoteFile);

	/**
	 * Receives preview text from the remote device.
	 * @param preview The text to display in a preview window
	 */
	public void PreviewFromRemote(int connectionId, String preview);
	/**
	 * @return The conflict resolutions to apply
	*/
	public String RequestConflictResolutions(int connectionId);
	/**
	 * Returns any errors while performing the sync operation
	 */
	public void ErrorsFromRemote(int connectionId, String errors);
	/**
	 * Reports the status of a transfer
	 */
	public boolean TransferStatus(int connectionId, UltrasyncLibStatus status);
	/**
	 * Called when the sync operation is complete.
	 */
	public void SyncComplete(int connectionId);

	/**
	 * Fields left null are not written back to the engine.
	 */
	public static class AuthenticationPromptData
	{
		public String username;
		public String password;
		public AuthenticationPromptData(){username=null; password=null;}
	}

	/**
	 * Callers return ordinal(), so the declaration order is the value native code sees.
	 */
	public enum CallbackReturn
	{
		CancelAllTransfers,
		ContinueOperation,
		CancelCurrentFile
	}

	/**
	 * value() is matched against the int the engine reports, and an unmatched int becomes
	 * CancellingOperation.
	 */
	public enum UltrasyncProgress
	{
		SendingRequest(0, "SendingRequest"),
		RequestSent(1, "RequestSent"),
		ReceivingRequest(2, "ReceivingRequest"),
		RequestReceived(3, "RequestReceived"),
		SendingResponse(4, "SendingResponse"),
		ResponseSent(5, "ResponseSent"),
		ReceivingResponse(6, "ReceivingResponse"),
		ResponseReceived(7, "ResponseReceived"),
		SendingFile(8, "SendingFile"),
		FileSendStatus(9, "FileSendStatus"),
		ReceivingFile(10, "ReceivingFile"),
		FileReceiveStatus(11, "FileReceiveStatus"),
		SyncingFile(12, "SyncingFile"),
		FileSyncStatus(13, "FileSyncStatus"),
		MovingFile(14, "MovingFile"),
		FileMoveStatus(15, "FileMoveStatus"),
		DeletingFile(16, "DeletingFile"),
		FileDeleteStatus(17, "FileDeleteStatus"),
		CancellingOperation(18, "CancellingOperation"),
		FileSent(19, "FileSent"),
		LsRunningTotals(20, "LsRunningTotals");
	
		public int value() { return val;}
		/**
		 * Returns the description, which here always equals the constant name.
		 */
		public String toString() { return desc; }
		private int val;
		private String desc;
		UltrasyncProgress(int value, String description) {val = value; desc=description;}
	}

	/**
	 * IsThisUserAllowed returns ordinal(), so reordering changes the meaning native code sees.
	 */
	public enum UserValidationReturn
	{
		DisallowUser,
		AcceptUser,
		UseUserList,
		ValidationCancelled
	}
}
