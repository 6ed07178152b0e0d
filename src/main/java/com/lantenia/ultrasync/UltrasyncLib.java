package com.lantenia.ultrasync;

import java.util.EnumSet;

/**
 * An UltrasyncLib instance provides access to Ultrasync engine functionality (connections, syncs, etc). Instances are created via UltrasyncLibFactory.create().
 * The native library is loaded on first use.
 */
public interface UltrasyncLib
{
	/**
	 * Initializes the Ultrasync engine once per process (the engine handle is shared by all instances)
	 * @param capabilities Set of capabilities of this Ultrasync engine
	 * @param configFilePath Full path name of the config file to use
	 * @return true
	 * @throws UltrasyncException If the engine is already initialized
	 */
	public boolean initialize(EnumSet capabilities, String configFilePath)  throws UltrasyncException;
	/**
	 * Uninitializes the Ultrasync engine
	 * @return true if the Ultrasync engine is successfully uninitialized
	 */
	public boolean uninitialize() throws UltrasyncException;
	/**
	 * Disconnects all ultrasync sessions.
	 */
	public void disconnectAll()  throws UltrasyncException;

	/**
	 * Gets the copyright for the Ultrasync engine
	 * @return Copyright text string
	 */
	public String getCopyrightString();
	
	/**
	 * Gets the LanteniaCM object of the initialized engine
	 * @return LanteniaCM object
	 */
	public LanteniaCM getCM()  throws UltrasyncException;
	
	/**
	 * Gets the names of the sync jobs
	 * @return String array containing zero or more sync job names
	 */
	public String[] getSyncJobNames()  throws UltrasyncException;
	/**
	 * Gets a sync job
	 * @param jobName The name of an existing local sync job
	 * @return SyncJob object matching the given name
	 * @throws UltrasyncException If the sync job does not exist
	 */
	public SyncJob getSyncJob(String jobName)  throws UltrasyncException;
	/**
	 * Returns an empty sync job with the given name.
	 * @param jobName The name of the sync job to create
	 * @return The newly created SyncJob object
	 * @throws UltrasyncException If the sync job cannot be created
	 */
	public SyncJob createSyncJob(String jobName)  throws UltrasyncException;
	/**
	 * Tests for the existence of a sync job with the given name
	 * @param jobName Name of sync job to check
	 * @return True if there is a sync job with the given name, False otherwise
	 */
	public boolean syncJobExists(String jobName)  throws UltrasyncException;
	
	/**
	 * Hands off the connection with the given ID to this process
	 * @param connectingConnectID Unique ID for the connection to get
	 * @return UltrasyncConnection object for the given connection
	 * @throws UltrasyncException If the engine is not initialized or the connection is not valid
	 */
	public UltrasyncConnection handoffConnection(int connectingConnectID) throws UltrasyncException;
	/**
	 * Gets the UltrasyncConnection specified by the given connection ID
	 * @param connectingConnectID Unique ID for the connection to get
	 * @return UltrasyncConnection object for the given connection
	 * @throws UltrasyncException If the engine is not initialized or the connection is not valid
	 */
	public UltrasyncConnection getConnection(int connectingConnectID) throws UltrasyncException;
	
	/**
	 * Get the path of the config file being used by the Ultrasync engine
	 * @return Full path name of the config file being used by the Ultrasync engine
	 */
	public String getConfigFilePath();
	/**
	 * Notifies the Ultrasync engine that the config file has changed in some way.
	 */
	public void configChanged();
	
	/**
	 * Deletes the given file
	 * @throws UltrasyncException
	 */
	public void deleteFile(String fileToDelete) throws UltrasyncException;	

	/**
	 * Gets the current user list in effect for this instance of the Ultrasync engine
	 * @return UserList representing all of the user names allowed to connect to the local Ultrasync engine instance
	 */
	public UserList getUserList() throws UltrasyncException;

	/**
	 * Creates a BaseFolderList which represents all of the local resources available to clients
	 * @return BaseFolderList representing all of the local resources available to clients
	 */
	public BaseFolderList createLocalBaseFolderList();

	/**
	 * Frees the Ultrasync engine resources once its work is complete. This should be the last method called on this object.
	 */
	public void release();
}
