package com.lantenia.ultrasync;

import java.util.EnumSet;

/**
 * An active UltrasyncConnection
 */
public interface UltrasyncConnection
{
	/**
     * Sets the callback class to receive event notifications and status updates.
     * @param callbacks Reference to a class derived from UltrasyncConnectionCallbacks, or null to remove the callbacks
     */
	public void setCallbacks(UltrasyncConnectionCallbacks callbacks);
	
	/**
	 * Starts the UltrasyncConnection
	 * @return True if connection is started properly
	 */
	public boolean start();

	/**
	 * Disconnects the connection
	 */
	public boolean disconnect() throws UltrasyncException;

	/**
	 * Gets the name of the remote device
	 * @return The name of the remote device
	 */
	public String getRemoteDeviceName();
	
	/**
	 * Gets the ID of the remote device
	 * @return The ID of the remote device
	 */
	public String getRemoteDeviceID();
	
	/**
	 * Gets the remote capabilities
	 * @return The capabilities of the remote device
	 */
	public EnumSet getRemoteCapabilities();

	/**
	 * Retrieves a list of available resources on the remote device
	 * @return BaseFolderList representing the remote resources, or null if none could be retrieved
	 */
	public BaseFolderList getRemoteBaseFolderList();

	/**
	 * Creates a SyncEngine to perform the actual synchronization
	 * @param job Synchronization session to perform
	 * @return SyncEngine to perform the synchronization, or null if none could be created
	 * @throws UltrasyncException If the given job is not a SyncJob created by this library
	 */
	public SyncEngine createSyncEngine(SyncJob job) throws UltrasyncException;

	/**
	 * Initiates a list on the remote device
	 * @param remoteFolder Remote folder to list
	 * @param listFlags Set of UltrasyncConnection.ListFlags values controlling the listing
	 * @return True if the list was successfully initiated
	 */
	public boolean list(String remoteFolder, EnumSet listFlags, int schedule, int timeout, int pauseScroll, String logErrors) throws UltrasyncException;

	/**
	 * Creates a file transfer list of the given type
	 * @param type The type of file transfer list to create
	 * @return A reference to a FileTransferList with the given type, or null if none could be created
	 */
	public FileTransferList createFileTransferList(FileTransferList.FileTransferType type);
	
	/**
	 * Cancels a file transfer
	 * @param transferID The transferID of the transfer to cancel
	 * @return True if the transfer was cancelled
	 */
	public boolean cancel(int transferID);

	/**
	 * Sends a status message to the remote device
	 * @param message String message to send 
	 * @return Status of the send operation
	 */
	public UltrasyncLibStatus sendStatusToRemote(String message) throws UltrasyncException;

	/**
	 * Gets the ID of this connection
	 * @return Connection id
	 */
	public int getConnectionID();

	/**
	 * Frees all resources associated with the current UltrasyncConnection.
	 */
	public void release();

	/**
	 * Values are distinct powers of two, so each flag occupies its own bit.
	 */
	public enum ListFlags
	{
		DirectoriesOnly(1),
		SummariesOnly(2),
		RunningTotals(4),
		DontListLinkTarget(8),
		SaveResultsOnCancel(16),
		ExcludeReadOnly(32),
		ExcludeHidden(64),
		ExcludeSystem(128);
	
		public int value() { return val;}
		private final int val;
		ListFlags(int value) { val = value;}
	}
}
