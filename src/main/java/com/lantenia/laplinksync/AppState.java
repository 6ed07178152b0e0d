/*
 * Acts as the shared bridge between the app and the ultrasync library. Nearly all of its state is
 * static, so every instance shares one library, one connection manager, one connection and one
 * listener set. The library is created once, and listening and discovery start when it exists and
 * the app is both ready and resumed. A device is connected in two phases: connectDevice starts an
 * attempt under a connection id, and ProgressReport takes over the connection on ConnectComplete,
 * after which UltrasyncConnected loads the remote base folders. Library callbacks become
 * OperationData messages that a single-thread executor hands to listeners in the order they were
 * queued. Syncing runs getSyncJob, then initializeSyncEngines, resolveConflict as needed, then
 * performSyncs, which releases the engines.
 */
package com.lantenia.laplinksync;

import android.content.Context;
import android.content.IntentFilter;

import com.lantenia.ultrasync.BaseFolderList;
import com.lantenia.ultrasync.BaseFolderList.BaseFolder;
import com.lantenia.ultrasync.ConnectProgress;
import com.lantenia.ultrasync.ConnectionType;
import com.lantenia.ultrasync.DiscoveredDevice;
import com.lantenia.ultrasync.FileTransferList;
import com.lantenia.ultrasync.FileTransferList.FileTransferListEntry;
import com.lantenia.ultrasync.FileTransferList.FileTransferType;
import com.lantenia.ultrasync.LanteniaCM;
import com.lantenia.ultrasync.LanteniaCMCallbacks;
import com.lantenia.ultrasync.LanteniaCapabilities;
import com.lantenia.ultrasync.LanteniaConnection;
import com.lantenia.ultrasync.SyncEngine;
import com.lantenia.ultrasync.SyncJob;
import com.lantenia.ultrasync.SyncJob.ConflictResolution;
import com.lantenia.ultrasync.UltrasyncConnection;
import com.lantenia.ultrasync.UltrasyncConnection.ListFlags;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.AuthenticationPromptData;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.CallbackReturn;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.UltrasyncProgress;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.UserValidationReturn;
import com.lantenia.ultrasync.UltrasyncException;
import com.lantenia.ultrasync.UltrasyncLib;
import com.lantenia.ultrasync.UltrasyncLibFactory;
import com.lantenia.ultrasync.UltrasyncLibStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every field except deviceName is static, so a second instance works on the same connection and
 * library as the first, and each new instance empties the shared listener list.
 */
public class AppState implements LanteniaCMCallbacks, UltrasyncConnectionCallbacks {
	/**
	 * Set by startListening and cleared by stopListening; restartNetwork and pauseSession stop
	 * listening and discovery only while it is true.
	 */
	protected static boolean listening = false;
	protected static boolean transfersCancelled = false;
	/**
	 * Holds VirtualFileItem objects for the current connection and is cleared by disconnect.
	 */
	public static ArrayList remoteFolders = new ArrayList();
	protected static String userDataXml = "";
	/**
	 * 0 means neither a connection nor an attempt; connectDevice sets it before connectAsync, and
	 * ProgressReport compares incoming ids against it.
	 */
	protected static int connectionId = 0;
	/**
	 * Reset per connectDevice call: the first prompt is answered from stored credentials, and each
	 * later prompt asks the user.
	 */
	protected static int authPromptCount = 0;
	/**
	 * A single worker thread runs listener notifications one at a time in submission order, which
	 * performSyncs relies on to drain queued progress.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	protected static UltrasyncConnection connection = null;
	protected static UltrasyncLib ultrasyncLib = null;
	protected static LanteniaCM connectionManager = null;

	/**
	 * Together with ready and a non-null library, this gates startIfReady.
	 */
	protected static boolean resumed = false;
	public static HashMap syncEngines = null;

	/**
	 * Passed to both library initialization and discovery; the constructor adds
	 * DisableCompression, and a repeat add leaves the set unchanged.
	 */
	protected static EnumSet capabilities = EnumSet.noneOf(LanteniaCapabilities.class);

	/**
	 * ProgressCallback uses this pair to turn cumulative byte counts for one file into per-event
	 * deltas.
	 */
	protected static String lastFileName = null;
	protected static long lastByteCount = 0;

	public static AtomicBoolean busyFlag = new AtomicBoolean(false);

	/**
	 * Starts with no permits, so authenticationPromptCallback blocks until onAuthResponse releases
	 * one for a synchronous response.
	 */
	protected static Semaphore authSemaphore = new Semaphore(0);
	protected static String username = null;
	protected static String password = null;
	protected static boolean authAccepted = false;

	protected static boolean ready = false;
	protected static boolean currentFileCancelled = false;
	public static boolean isPhone = true;

	protected static AtomicInteger userCount = new AtomicInteger(0);

	/**
	 * connectedListener receives 1002, progressListener receives 1005, defaultListener receives
	 * 1000, 1003 and 1004, and the listeners list receives 1001, 1006 and 1007.
	 */
	protected static OperationListener connectedListener = null;
	protected static OperationListener progressListener = null;
	protected static OperationListener defaultListener = null;
	protected static ArrayList listeners = new ArrayList();

	protected String deviceName = null;

	public AppState(Context appContext, String configPath, boolean phone) {
		listeners.clear();
		isPhone = phone;
		// device type 3 for a phone, 2 for a tablet
		int deviceType = (isPhone)?3:2;
		// For a phone this yields
		// <UserData><DeviceType>3</DeviceType><OSType>1</OSType><AppType>0</AppType></UserData>.
		// It is advertised with discovery, and collectDevices reads each peer's copy.
		userDataXml = "<UserData>" 	+ "<DeviceType>" + Integer.toString(deviceType) + "</DeviceType>" + "<OSType>"
			 + Integer.toString(1) + "</OSType>" + "<AppType>" + Integer.toString(0) 
			 + "</AppType>" + "</UserData>";
		// The steps run in order, so if initializeLib throws, registerLocalFolders is skipped, the
		// exception is swallowed, and ultrasyncLib stays null.
		try {
			registerConnectivityReceiver(appContext);
			capabilities.add(LanteniaCapabilities.DisableCompression);
			initializeLib(configPath);
			registerLocalFolders(appContext);
		} catch (UltrasyncException ex) {

		}
	}

	/**
	 * The library is created only once per process, under the application lock. Later calls reuse
	 * it and ignore their config path; a library whose initialize threw is not kept, so the next call
	 * tries again.
	 */
	protected void initializeLib(String configPath) throws UltrasyncException {
		try {
			LanteniaSyncApplication.lock.lock();
			if (ultrasyncLib == null) {
				UltrasyncLib lib = UltrasyncLibFactory.create();
				lib.initialize(capabilities, configPath);
				ultrasyncLib = lib;
			}
		}
		finally {
			LanteniaSyncApplication.lock.unlock();
		}
	}

	/**
	 * Sets the count to zero without taking the lock and without shutting anything down.
	 */
	public static void resetUserCount() {
		userCount.set(0);
	}
	
	public static void addUser() {
		try {
			LanteniaSyncApplication.lock.lock();
			userCount.getAndIncrement();
		}
		finally {
			LanteniaSyncApplication.lock.unlock();
		}
	}
	
	/**
	 * The decrement and the zero test share the lock, so an addUser cannot slip between them. With
	 * two users, the first release goes 2 to 1 and returns false; the second goes 1 to 0, shuts
	 * down and returns true. A count already at 0 drops to -1 and does not shut down.
	 */
	public boolean releaseUser(Context appContext) {
		boolean retVal = false;
		try {
			LanteniaSyncApplication.lock.lock();
			userCount.getAndDecrement();
			if (userCount.get() == 0) {
				retVal = true;
				shutdown(appContext);
			}
		}
		finally {
			LanteniaSyncApplication.lock.unlock();
		}
		return retVal;
	}
	
	/**
	 * Called from restartNetwork and resumeSession; nothing starts until the library exists and
	 * both ready and resumed are true.
	 */
	public void startIfReady() {
		try {
			LanteniaSyncApplication.lock.lock();
			if ((ultrasyncLib != null) && ready && resumed) {
				startListening();
			}
		}
		finally {
			LanteniaSyncApplication.lock.unlock();
		}
	}
	
	/**
	 * Port choice: useAutoPorts gives "0", otherwise secure gives "8217" and plain gives "8216".
	 * Discovery is always enabled with 8216. Callbacks are attached only when the manager is first
	 * fetched.
	 */
	protected void startListening() {
		boolean useSecure = AuthClient.useSecure;
		ConnectionType discoveredVia = (useSecure)?ConnectionType.LLSSLConnectionType:ConnectionType.TCPConnectionType;
		String specificPort = (AuthClient.useAutoPorts)?"0":((useSecure)?"8217":"8216");
		try {
			if (connectionManager == null) {
				connectionManager = ultrasyncLib.getCM();
				if (connectionManager != null) {
					connectionManager.setCallbacks(this);
				}
			}
			if (connectionManager != null) {
				// The user data XML travels as UTF-8 bytes in the discovery announcement.
				byte[] userDataBytes = userDataXml.getBytes("UTF-8");
				if (!connectionManager.enableConnectionType(discoveredVia)) {
				}
				if (!connectionManager.enableDiscovery((short)8216, AuthClient.deviceName, capabilities, userDataBytes)) {
				}
				if (!connectionManager.listen(discoveredVia, specificPort)) {
				}
				// listening becomes true once all three calls return without throwing, whatever
				// they return.
				listening = true;
			}
		} catch (UnsupportedEncodingException ex) {
		} catch (UltrasyncException ex) {
		}
	}
	
	/**
	 * Restarting goes through startIfReady, so the network comes back only while the app is ready
	 * and resumed.
	 */
	public void restartNetwork() {
		if (listening) {
			stopListening();
			stopDiscovery();
		}
		startIfReady();
	}
	
	public void stopListening() {
		try {
			if (connectionManager != null) {
				connectionManager.stopListening(ConnectionType.AllConnectionTypes);
			}
		} catch (UltrasyncException ex) {
		} finally {
			// Clearing in finally keeps the flag false even when stopping throws.
			listening = false;
		}
	}
	
	public void stopDiscovery() {
		try {
			if (connectionManager != null) {
				connectionManager.stopDiscovery();
			}
		} catch (UltrasyncException ex) {
		}
	}

	public void shutdown(Context appContext) {
		teardown();
	}

	/**
	 * disconnect runs first because it may still need connectionManager. Callbacks are cleared
	 * before uninitialize. Every step swallows its error so the rest still runs. Afterwards
	 * initializeLib can create a fresh library.
	 */
	public void teardown() {
		disconnect();
		stopListening();
		stopDiscovery();
		if (connectionManager != null) {
			try {
				connectionManager.setCallbacks(null);
			} catch (UltrasyncException e) {}
			connectionManager = null;
		}
		if (ultrasyncLib != null) {
			try {
				ultrasyncLib.uninitialize();
			} catch (UltrasyncException e) {}
			ultrasyncLib = null;
		}
	}

	/**
	 * Skips this device by name, devices with neither TCP nor SSL port, and devices whose user
	 * data DeviceUtils classes as app type one. Every skipped device is released. With no manager,
	 * it returns true and only sorts the list.
	 */
	public boolean collectDevices(ArrayList devices) {
		boolean retVal = true;
		if (connectionManager != null) {
			try {
				int deviceCount = connectionManager.getNumberOfDiscoveredDevices();
				for (int index = 0; index < deviceCount; ++index) {
					DiscoveredDevice device = connectionManager.getDiscoveredDevice(index);
					if (!device.getName().equals(AuthClient.deviceName) && 
						((device.getTCPPort() != 0) || (device.getSSLPort() != 0))) {
						String deviceUserData = "";
						byte[] userData = device.getUserData();
						if (userData.length != 0) {
							// Decodes with the platform default charset, although the local copy
							// is sent as UTF-8.
							deviceUserData = new String(userData);
						}
						if (!DeviceUtils.isAppTypeOne(deviceUserData)) {
							DeviceInfo deviceInfo = new DeviceInfo(device);
							devices.add(deviceInfo);
						} else {
							device.release();
						}
					} else {
						device.release();
					}
				}
			} catch (UltrasyncException ex) {
				// releaseAll covers the whole list, including any entries the caller put there
				// before this call.
				DeviceUtils.releaseAll(devices);
				retVal = false;
			}
		}
		// Sorting runs on both the success and failure paths.
		Collections.sort(devices);
		return retVal;
	}

	public void disconnect() {
		// Does nothing unless a handed-off connection or a pending attempt exists.
		if (isConnected()) {
			remoteFolders.clear();
			UltrasyncConnection tempConnection = null;
			// Both fields are cleared before the library disconnect runs, so a Disconnected report
			// raised meanwhile sees connectionId 0, fails the id match in ProgressReport, and does
			// not run disconnect again.
			if (connection != null) {
				tempConnection = connection;
				connection = null;
				connectionId = 0;
			} else {
				// With only a pending attempt there is no connection object, so disconnectAll
				// drops every connection the manager holds.
				if (connectionId != 0) {
					connectionId = 0;
					try {
						connectionManager.disconnectAll();
					} catch (UltrasyncException e1) {
					}
				}
			}
			if (tempConnection != null) {
				try {
					tempConnection.disconnect();
				} catch (UltrasyncException e) {}
			}
			// Setting the map to null makes resolveConflict and performSyncs treat the session as
			// having no engines.
			if ((syncEngines != null) && (syncEngines.size() > 0)) {
				Collection coll = syncEngines.values();
				Iterator iter = coll.iterator();
				while (iter.hasNext()) {
					SyncEngine nextEngine = (SyncEngine)iter.next();
					nextEngine.release();
				}
				syncEngines.clear();
				syncEngines = null;
			}
			transfersCancelled = false;
			currentFileCancelled = false;
			// Balances the acquireLocks done in connectDevice or UltrasyncConnected.
			if ((LanteniaSyncApplication.connectivityMonitor != null) && (LanteniaSyncApplication.appContext != null)) {
				LanteniaSyncApplication.connectivityMonitor.releaseLocks(LanteniaSyncApplication.appContext);
			}
		}
	}
	
	/**
	 * Requires a handed-off connection. The library writes a directories-only XML listing of
	 * folderId to a temporary file, and XmlListParser fills details and lastError from it.
	 */
	public boolean listRemoteFolders(String folderId, StringBuilder lastError, HashMap details) {
		boolean retVal = false;
		boolean connectionRetVal = false;
		
		String temporaryFileName = DeviceUtils.createTempFilePath();
		EnumSet<UltrasyncConnection.ListFlags> flags = EnumSet.of(UltrasyncConnection.ListFlags.ExcludeHidden, UltrasyncConnection.ListFlags.ExcludeSystem, UltrasyncConnection.ListFlags.DirectoriesOnly);
		try {
			connectionRetVal = connection.list(folderId, flags, 1, -1, -1, temporaryFileName);
		} catch (UltrasyncException e) {
		}
		 
		if (connectionRetVal) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(temporaryFileName);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(fis, "UTF-8");
				retVal = XmlListParser.parseResponse(parser, lastError, details, null);
				
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} finally {
				if (fis != null) {
					try { fis.close(); } catch(IOException ignored) {}
				}
				// The temporary file is removed through the library whether or not parsing
				// succeeded.
				deleteTempFile(temporaryFileName);
			}
		}
		return retVal;
	}

	public void deleteTempFile(String filePath) {
		try {
			if (ultrasyncLib != null) {
				ultrasyncLib.deleteFile(filePath);
			}
		} catch (UltrasyncException e) {}
	}

	/**
	 * A Get transfer writes the remote file named by the "filename" param into a new temporary
	 * path. Success needs the overall status and both the local and remote entry statuses. On
	 * success the caller receives the path as "tempfilename" and owns that file.
	 */
	public boolean downloadFile(OperationData inOutData, boolean generateThumbnails) {
		boolean retVal = false;
		String tempfileName = DeviceUtils.createTempFilePath();
		if (tempfileName != null) {
			try {
				FileTransferList fileList = connection.createFileTransferList(FileTransferType.Get);
				FileTransferListEntry fileEntry = fileList.addEntry(tempfileName, inOutData.getParam("filename"));
				fileEntry.setAllowOverwrite(true);
				fileEntry.setThumbnailFlags(3);
				fileEntry.setIsFolder(generateThumbnails);
				UltrasyncLibStatus result = fileList.doTransfer();
				if (result == UltrasyncLibStatus.Success) {
					retVal = (fileEntry.getLocalStatus() == UltrasyncLibStatus.Success) && 
							  (fileEntry.getRemoteStatus() == UltrasyncLibStatus.Success);
					if (retVal) {
						inOutData.putParam("tempfilename", tempfileName);
					}
				}
			} catch (UltrasyncException ex) {

			}
		}
		// On any failure, including an exception, the partial temporary file is deleted.
		if (!retVal) {
			deleteTempFile(tempfileName);
		}
		return retVal;
	}
	
	/**
	 * A Put of the folder named by "filename" with no local path. The result is true only when the
	 * overall status and both entry statuses are Success.
	 */
	public boolean uploadFolder(OperationData inOutData) {
		boolean retVal = true;
		try {
			FileTransferList fileList = connection.createFileTransferList(FileTransferType.Put);
			FileTransferListEntry fileEntry = fileList.addEntry(null, inOutData.getParam("filename"));
			fileEntry.setIsFolder(true);
			UltrasyncLibStatus result = fileList.doTransfer();
			if ((result != UltrasyncLibStatus.Success) ||
				(fileEntry.getLocalStatus() != UltrasyncLibStatus.Success) ||
				(fileEntry.getRemoteStatus() != UltrasyncLibStatus.Success)) {
				retVal = false;
				fileEntry.getRemoteStatus();
			}
		} catch (UltrasyncException ex) {
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Returns false with no connection. The listing asks for summaries with running totals; those
	 * arrive in ProgressCallback as LsRunningTotals, where only currentFileCancelled is checked,
	 * and XmlListParser writes the results into entry.
	 */
	public boolean listRemoteFiles(String folderId, StringBuilder lastError, DeviceEntry entry) {
		boolean retVal = false;
		
		String temporaryFileName = DeviceUtils.createTempFilePath();
		boolean connectionRetVal = false;
		if (connection != null) {
			try {
				EnumSet<ListFlags> flags = EnumSet.of(ListFlags.ExcludeHidden, ListFlags.ExcludeSystem, ListFlags.SummariesOnly, ListFlags.RunningTotals);
				connectionRetVal = connection.list(folderId, flags, -1, -1, -1, temporaryFileName);
			} catch (UltrasyncException ex) {
			}
			
			if (connectionRetVal) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(temporaryFileName);
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(fis, "UTF-8");
					retVal = XmlListParser.parseResponse(parser, lastError, null, entry);
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				} finally {
					if (fis != null) {
						try { fis.close(); } catch(IOException e) {}
					}
					deleteTempFile(temporaryFileName);
				}
			}
		}
		return retVal;
	}
	
	/**
	 * The job name is localId followed by remoteId, so localId "L1" and remoteId "R9" give "L1R9".
	 * A lookup error counts as "not found", and a job is created only when create is true.
	 */
	public SyncJob getSyncJob(String remoteId, String localId, boolean create) {
		SyncJob result = null;
		String jobName = localId + remoteId;
		try {
			result = ultrasyncLib.getSyncJob(jobName);
		} catch (UltrasyncException e) {
		}
		if ((result == null) && create) {
			// no job by that name, create it.
			try {
				result = ultrasyncLib.createSyncJob(jobName);
			} catch (UltrasyncException e) {
			}
		}
		return result;
	}
	
	/**
	 * The job name here is remoteId followed by localId. Each job's error is swallowed on its own,
	 * so one failure does not stop the rest.
	 */
	public void deleteSyncJobs(ArrayList remoteIds, String localId) {
		Iterator iter = remoteIds.iterator();
		while (iter.hasNext()) {
			String remoteId = (String)iter.next();
			try {
				SyncJob tempJob = ultrasyncLib.getSyncJob(remoteId + localId);
				tempJob.deleteSyncJob();
				tempJob.release();
			} catch (UltrasyncException e) {}
		}
	}
	
	public void deleteSyncJob(String remoteId, String localId) {
		try {
			SyncJob tempJob = ultrasyncLib.getSyncJob(remoteId + localId);
			tempJob.deleteSyncJob();
			tempJob.release();
		} catch (UltrasyncException e) {}
	}
	
	/**
	 * Clears both cancel flags so an earlier cancel does not abort the new run. An engine is kept
	 * only if it passes initializeSync(false) and yields a non-empty preview path; rejected
	 * engines are released at once.
	 */
	public HashMap initializeSyncEngines(OperationListener listener, ArrayList syncJobs) {
		HashMap retVal;
		progressListener = listener;
		transfersCancelled = false;
		currentFileCancelled = false;
		retVal = new HashMap();
		syncEngines = new HashMap();
		Iterator iter = syncJobs.iterator();
		while (iter.hasNext()) {
			SyncEngine tempEngine = null;
			try {
				SyncJob nextJob = (SyncJob)iter.next();
				String previewFile = null;
				// The key is the job name, and resolveConflict later looks up engines by this same
				// key.
				String remoteId = nextJob.getName();
				tempEngine = connection.createSyncEngine(nextJob);
				boolean sanityCheckResults = (tempEngine != null) && tempEngine.initializeSync(false);
				if ((tempEngine == null) || !sanityCheckResults) {
					if (tempEngine != null) {
						tempEngine.release();
					}
				} else {
					previewFile = tempEngine.getPreviewFile();
					if ((previewFile == null) || (previewFile.length() == 0)) {
						tempEngine.release();
					} else {
						syncEngines.put(remoteId, tempEngine);
						// The returned map links each kept job name to its preview file.
						retVal.put(remoteId, previewFile);
					}
				}
			} catch (UltrasyncException e) {
				if (tempEngine != null) {
					tempEngine.release();
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Each engine runs even after an earlier one fails or throws, and each is released. Error file
	 * paths are collected only for engines whose performSync returns false. The map is left empty
	 * rather than null.
	 */
	public ArrayList performSyncs(OperationListener listener) {
		ArrayList retVal = new ArrayList();
		progressListener = listener;
		boolean success = true;
		
		if ((syncEngines != null) && (syncEngines.size() > 0)) {
			Collection values = syncEngines.values();
			Iterator iter = values.iterator();
			while (iter.hasNext()) {
				SyncEngine nextEngine = (SyncEngine)iter.next();
				try {
					success = nextEngine.performSync(false);
					if (!success) {
						String errorFile = nextEngine.getErrorsFile();
						retVal.add(errorFile);
					}
					// don't break here, we need to release any remaining engines.
				} catch (UltrasyncException e) {
				} 
				nextEngine.release();
			}
			syncEngines.clear();
			try {
				connection.sendStatusToRemote("Sync Complete");
			} catch (UltrasyncException e) {
			}
		}
		// The progress notifications still queued reach the listener before its results are shown.
		try {
			// Because the executor has one thread and runs tasks in order, waiting on this empty
			// task means every earlier notification has already run.
			executor.submit(new OperationCallbackRunnable(this, null, null)).get();
		} catch (Exception e) {
		}
		return retVal;
	}
	
	/**
	 * 0, 1, 2 and 3 map to newest, local, remote and skip. Any other value means always ask.
	 */
	private SyncJob.ConflictResolution toConflictResolution(int resolution) {
		// For example, a resolution of 2 gives eConflictAlwaysCopyFromRemote, and 7 falls through
		// to eConflictAlwaysAsk.
		SyncJob.ConflictResolution retVal = ConflictResolution.eConflictAlwaysAsk;
		
		switch (resolution) {
		case 0:
			retVal = ConflictResolution.eConflictAlwaysCopyNewest;
			break;
			
		case 1:
			retVal = ConflictResolution.eConflictAlwaysCopyFromLocal;
			break;
			
		case 2:
			retVal = ConflictResolution.eConflictAlwaysCopyFromRemote;
			break;
			
		case 3:
			retVal = ConflictResolution.eConflictAlwaysSkip;
			break;
			
		default:
			// already set above...
			break;
		}
		return retVal;
	}
	
	/**
	 * Ignored silently when the id is empty, when no engines exist, or when the job name matches
	 * no engine; library errors are swallowed.
	 */
	public void resolveConflict(String remoteId, int entryIndex, int resolution, boolean useForAll) {
		if ((remoteId != null) && (remoteId.length() > 0) && (syncEngines != null) && (syncEngines.size() > 0)) {
			SyncEngine theSyncEngine = (SyncEngine)syncEngines.get(remoteId);
			if (theSyncEngine != null) {
				try {
					SyncJob.ConflictResolution resType = toConflictResolution(resolution);
					theSyncEngine.resolveConflict(entryIndex, resType, useForAll, false);
				} catch (UltrasyncException ex) {
					
				}
			}
		}
	}
	
	/**
	 * ProgressCallback reads this flag and cancels all transfers at the next progress event.
	 * disconnect and initializeSyncEngines clear it.
	 */
	public void cancelAllTransfers() {
		transfersCancelled = true;
	}

	/**
	 * Clears any earlier acceptance before the new session can prompt. A DeviceInfo without a
	 * device returns true without connecting.
	 */
	public boolean connectToDevice(final OperationListener listener, DeviceInfo device, boolean allowFallback) {
		boolean retVal;
		authAccepted = false;
		if (device.hasDevice()) {
			retVal = connectDevice(device.getDevice(), allowFallback);
		} else {
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Does nothing, and returns true, while a connection or attempt already exists (connectionId
	 * not 0). If the device advertises port 0 for the chosen type, allowFallback switches to the
	 * other type. Without that flag, 1004 is posted to defaultListener and retVal stays 1, so the
	 * call still returns true. Locks are acquired only when connectAsync accepts the attempt.
	 */
	public boolean connectDevice(DiscoveredDevice deviceToConnect, boolean allowFallback) {
		int retVal = 1;
		if (connectionId == 0) {
			ConnectionType whichConnection;
			boolean useSecure = AuthClient.useSecure;
			if (useSecure) {
				whichConnection = ConnectionType.LLSSLConnectionType;
			} else {
				whichConnection = ConnectionType.TCPConnectionType;
			}
			authPromptCount = 0;
			// determine whether or not a connection attempt can even be made.
			boolean specificPortZero = false;
			// If reading the ports throws, the flag stays false and the attempt goes ahead with
			// the chosen type.
			try {
				useSecure = AuthClient.useSecure;
				if ((deviceToConnect.getSSLPort() == 0) && useSecure) {
					specificPortZero = true;
				} else if ((deviceToConnect.getTCPPort() == 0) && !useSecure) {
					specificPortZero = true;
				}
			}
			catch (UltrasyncException ex) {
			}
			// fall back to the other connection type when allowed
			if (specificPortZero && allowFallback) {
				// For example, in secure mode with SSL port 0, allowFallback switches to TCP and
				// clears the flag so the attempt is made.
				useSecure = AuthClient.useSecure;
				whichConnection = (useSecure)?ConnectionType.TCPConnectionType:ConnectionType.LLSSLConnectionType;
				specificPortZero = false;
			}
			
			if (specificPortZero) {
				OperationData wrongModeOperation = new OperationData();
				wrongModeOperation.setType(1004);
				
				OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, defaultListener,  wrongModeOperation);
				executor.execute(callbackRunnable);
			} else {
				try {
					// The id is stored before connectAsync so ProgressReport can match
					// ConnectComplete against it, and it returns to 0 on rejection so isConnected
					// turns false again.
					connectionId = connectionManager.getNextConnectionID();
					retVal = (connectionManager.connectAsync(deviceToConnect, connectionId, whichConnection)) ? 1 : 0;
					if (retVal == 0) {
						connectionId = 0;
					}
					if ((retVal == 1) && (LanteniaSyncApplication.connectivityMonitor != null) && (LanteniaSyncApplication.appContext != null)) {
						LanteniaSyncApplication.connectivityMonitor.acquireLocks(LanteniaSyncApplication.appContext);
					}
				} catch (UltrasyncException ex) {
					connectionId = 0;
					disconnect();
					retVal = 0;
				}
			}
		}
		return (retVal == 1)?true:false;
	}
	
	/**
	 * Also true while an attempt is pending, before any connection has been handed off.
	 */
	public boolean isConnected() {
		return (connection != null) || (connectionId != 0);
	}
	
	public void clearProgressListener() {
		progressListener = null;
	}
	
	public void setConnectedListener(OperationListener listener) {
		connectedListener = listener;
	}
	
	public void clearConnectedListener() {
		connectedListener = null;
	}
	
	public void setDefaultListener(OperationListener listener) {
		defaultListener = listener;
	}
	
	public void clearDefaultListener() {
		defaultListener = null;
	}
	
	/**
	 * Adding the same listener twice is ignored; removal uses equals.
	 */
	public void addListener(OperationListener addListener) {
		if (!listeners.contains(addListener)) {
			listeners.add(addListener);
		}
	}
	
	public void removeListener(OperationListener removeListener) {
		listeners.remove(removeListener);
	}
	
	public void clearCurrentFileCancel() {
		currentFileCancelled = false;
	}
	
	public void setCurrentFileCancel() {
		currentFileCancelled = true;
	}
	
	public void setReady(boolean value) {
		ready = value;
	}
	
	/**
	 * Registers the default locations at indices 4, 3, 1, 0 and 2 as Root, Documents, Music,
	 * Pictures and Video. Each add fails on its own, and setLocalBaseFolderList installs whatever
	 * was added. The list is released in finally either way.
	 */
	public void registerLocalFolders(Context appContext) {
		BaseFolderList baseFolderList = null;
		try {
			baseFolderList = ultrasyncLib.createLocalBaseFolderList();
			try {
				baseFolderList.addLocalFolder(BaseActivity.getDefaultLocation(appContext, 4), 
						appContext.getResources().getString(DeviceUtils.defaultLocationStrings[4]), 
						BaseFolder.BaseFolderID.Root);
			} catch (UltrasyncException ultrasyncExStorage) {
			}
	
			try {
				baseFolderList.addLocalFolder(BaseActivity.getDefaultLocation(appContext, 3), 
						appContext.getResources().getString(DeviceUtils.defaultLocationStrings[3]), 
						BaseFolderList.BaseFolder.BaseFolderID.Documents);
			} catch (UltrasyncException ultrasyncExDocuments) {
			}
			
			try {
				baseFolderList.addLocalFolder(BaseActivity.getDefaultLocation(appContext, 1), 
						appContext.getResources().getString(DeviceUtils.defaultLocationStrings[1]), 
						BaseFolderList.BaseFolder.BaseFolderID.Music);
			} catch (UltrasyncException ultrasyncExMusic) {
			}
			
			try {
				baseFolderList.addLocalFolder(BaseActivity.getDefaultLocation(appContext, 0), 
						appContext.getResources().getString(DeviceUtils.defaultLocationStrings[0]), 
						BaseFolderList.BaseFolder.BaseFolderID.Pictures);
			} catch (UltrasyncException ultrasyncExPictures) {
			}
			
			try {
				baseFolderList.addLocalFolder(BaseActivity.getDefaultLocation(appContext, 2), 
						appContext.getResources().getString(DeviceUtils.defaultLocationStrings[2]), 
						BaseFolderList.BaseFolder.BaseFolderID.Video);
			} catch (UltrasyncException ultrasyncExVideo) {
			}
			
			baseFolderList.setLocalBaseFolderList();
		} catch (UltrasyncException ex) {
		} finally {
			if (baseFolderList != null) {
				baseFolderList.release();
			}
		}
	}
	
	/**
	 * One message object is shared by every listener's task; the tasks run on the executor in list
	 * order.
	 */
	protected void broadcast(int OperationType) {
		OperationData message = new OperationData();
		message.setType(OperationType);
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			OperationListener listener = (OperationListener)iter.next();
			OperationCallbackRunnable runnableCaller = new OperationCallbackRunnable(this, listener, message);
			executor.execute(runnableCaller);
		}
	}
	
	/**
	 * A denial keeps the earlier credentials but clears authAccepted. Accepted credentials become
	 * the ones used for the first prompt of later connections.
	 */
	public void onAuthResponse(boolean isAsync, boolean denied, String userName,
			String password) {
		if (denied) {
			authAccepted = false;
		} else {
			authAccepted = true;
			username = userName;
			// The password parameter hides the static field, so the field must be named through
			// the class.
			AppState.password = password;
		}
		// Only a synchronous response releases the permit that a blocked
		// authenticationPromptCallback is waiting for.
		if (!isAsync) {
			authSemaphore.release();
		}
	}

	/**
	 * Appends to remoteFolders without clearing it; disconnect clears it. A null list returns
	 * false.
	 */
	private boolean loadRemoteFolders() {
		boolean retVal = true;
		try {
			BaseFolderList remoteList = connection.getRemoteBaseFolderList();
			BaseFolder[] baseFolders = remoteList.getList();
			if (baseFolders == null) {
				// The bare Exception sends a null list to the generic catch, so it returns false
				// just like a library error.
				throw new Exception();
			}
			for (int index = 0; index < baseFolders.length; ++index) {
				BaseFolder folder = baseFolders[index];
				// Each remote base folder becomes an item with a type index and an icon index
				// derived from its folder id, plus its path and display name.
				VirtualFileItem item = new VirtualFileItem(DeviceUtils.getFolderTypeIndex(folder.folderID),
						DeviceUtils.getFolderIconIndex(folder.folderID, true), folder.path, 
						folder.displayName);
				remoteFolders.add(item);
			}
			remoteList.release();
		} catch (UltrasyncException ex) {
			retVal = false;
		}
		catch (Exception e) {
			retVal = false;
		}
		return retVal;
	}
	
	@Override
	public void UltrasyncConnectProgress(int connectionId, ConnectProgress progress) {
	}

	/**
	 * Runs on the library's thread. After the first prompt, each prompt posts 1003 to
	 * defaultListener and blocks that thread until onAuthResponse answers. If the stored password
	 * is wrong, the second prompt asks the user, and a denial or an interrupt returns false.
	 */
	@Override
	public boolean authenticationPromptCallback(int connectionId,
			AuthenticationPromptData data) {
		boolean retVal = true;
			
		if (authPromptCount == 0) {
			data.username = username;
			data.password = password;
		} else {
			OperationData needPassword = new OperationData();
			needPassword.setType(1003);
			OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, defaultListener, needPassword);
			// Cleared before posting so an acceptance from an earlier prompt cannot approve this
			// one.
			authAccepted = false;
			executor.execute(callbackRunnable);
			
			try {
				// wait for onAuthResponse
				authSemaphore.acquire();
				if (authAccepted) {
					data.username = username;
					data.password = password;
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (InterruptedException e) {
				retVal = false;
			}
		}
		// Counts every prompt, whether it was answered from storage or by the user.
		++authPromptCount;
		return retVal;
	}

	/**
	 * Positive ids are accepted outright, the same split UltrasyncConnected uses. Otherwise
	 * openSystem accepts anyone, or both token and id must match AuthClient. In any other case
	 * UseUserList leaves the decision to the library.
	 */
	@Override
	public UserValidationReturn IsThisUserAllowed(int connectionId, String userId,
			String userToken) {
		UserValidationReturn retVal = UserValidationReturn.UseUserList;
		
		if (connectionId > 0) {
			retVal = UserValidationReturn.AcceptUser;
		}
		else {
			if (AuthClient.openSystem) {
				retVal = UserValidationReturn.AcceptUser;
			}
			else {
				if (AuthClient.accountToken.equals(userToken) && AuthClient.accountId.equals(userId)) {
					retVal = UserValidationReturn.AcceptUser;
				}
			}
		}
		
		return retVal;
	}

	@Override
	public boolean UltrasyncConnected(int connectionId, String remoteDeviceName, String remoteDeviceId, String remoteDeviceMfrId, String remoteCapabilities) {
		boolean authenticated = true;
		
		// For a positive id, the remote folders must load or the connection is dropped and false
		// returned; on success 1002 goes to connectedListener. Any other id acquires locks and
		// posts 1000 with the remote display name to defaultListener.
		if ((connectionId > 0)) {
			authenticated = loadRemoteFolders();
			if (!authenticated) {
				disconnect();
			} else {
				OperationData connected = new OperationData();
				connected.setType(1002);
				OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, connectedListener, connected);
				executor.execute(callbackRunnable);
			}
		} else {
			if ((LanteniaSyncApplication.connectivityMonitor != null) && (LanteniaSyncApplication.appContext != null)) {
				LanteniaSyncApplication.connectivityMonitor.acquireLocks(LanteniaSyncApplication.appContext);
			}
			OperationData discovered = new OperationData();
			discovered.setType(1000);
			discovered.putParam("displayname", remoteDeviceName);
			OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, defaultListener, discovered);
			executor.execute(callbackRunnable);
		}
		return authenticated;
	}

	@Override
	public CallbackReturn ProgressCallback(int connectionId,
			UltrasyncProgress progress, String fileName, int count, long byteCount,
			UltrasyncLibStatus status, boolean remoteFile) {
		CallbackReturn retVal = CallbackReturn.ContinueOperation;
		
		// Example: "a.jpg" reports 4096 and then 10240, so the listener gets 4096 (a new name) and
		// then 6144. A different file name starts counting again from its first total.
		if (progress != UltrasyncProgress.LsRunningTotals) {
			long bytesToSendBack = byteCount;
			if (lastFileName != null && lastFileName.equals(fileName)) {
				bytesToSendBack = byteCount - lastByteCount;
				lastByteCount = byteCount;
			}
			else {
				lastFileName = new String(fileName);
				lastByteCount = byteCount;
			}
	
			if (progressListener != null) {
				OperationData progressMessage = new OperationData();
				progressMessage.setType(1005);
				progressMessage.putParam("filename", fileName);
				progressMessage.setCount0(count);
				// count1 and count2 carry the numeric values of the status and the progress enums.
				progressMessage.setCount1(status.value());
				progressMessage.setCount2(progress.value());
				progressMessage.setSize(bytesToSendBack);
				progressMessage.setFlag(remoteFile);
				OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, progressListener, progressMessage);
				executor.execute(callbackRunnable);
			}
			// Either flag returns CancelAllTransfers here; only the running-totals branch uses
			// CancelCurrentFile.
			if (transfersCancelled || currentFileCancelled) {
				retVal = CallbackReturn.CancelAllTransfers;
			}
		} else {
			if (currentFileCancelled) {
				retVal = CallbackReturn.CancelCurrentFile;
			}
		}

		return retVal;
	}

	@Override
	public void PreviewFromRemote(int connectionId, String previewFile) {
	}

	@Override
	public String RequestConflictResolutions(int connectionId) {
		return null;
	}

	@Override
	public void ErrorsFromRemote(int connectionId, String errorsFile) {
	}

	@Override
	public boolean TransferStatus(int connectionId, UltrasyncLibStatus status) {
		return false;
	}

	@Override
	public void SyncComplete(int connectionId) {
	}

	@Override
	public void ProgressReport(int connectionId,
			com.lantenia.ultrasync.ConnectProgress progress) {
		// A cancelled or failed connect for any id clears the session and broadcasts 1001 to all
		// listeners.
		if ((progress == ConnectProgress.ConnectCancelled) || (progress == ConnectProgress.ConnectFailed)) {
			disconnect();
			broadcast(1001);
		} else if (progress == ConnectProgress.Disconnected) {
			// A disconnect from any other id is ignored, so stale connections do not end the
			// current session.
			if (AppState.connectionId == connectionId) {
				disconnect();
				broadcast(1001);
			}
		} else if (progress == ConnectProgress.ConnectComplete) {
			boolean authenticate = true;
			// ConnectComplete is taken only when no id is held or when it matches the held one;
			// any other completed connection is fetched and disconnected, so at most one stays
			// active.
			if ((AppState.connectionId != 0) && (AppState.connectionId != connectionId)) {
				authenticate = false;
			}
			if (authenticate) {
				try {
					AppState.connectionId = connectionId;
					connection = ultrasyncLib.handoffConnection(AppState.connectionId);
					// Callbacks are attached before start so events raised by starting reach this
					// object.
					connection.setCallbacks(this);
					connection.start();
				} catch (UltrasyncException ex) {
				}
			} else {
				try {
					LanteniaConnection tempConnection = connectionManager.getConnection(connectionId);
					tempConnection.disconnect();
				} catch (UltrasyncException e) {}
			}
		}
	}

	@Override
	public void DeviceArrived(String uniqueId) {
	}

	@Override
	public void DeviceDeparted(String uniqueId) {
	}
	
	/**
	 * One monitor is shared across the app and created on first use; it is registered with the
	 * context on every call.
	 */
	public void registerConnectivityReceiver(Context appContext) {
		if (LanteniaSyncApplication.connectivityMonitor == null) {
			LanteniaSyncApplication.connectivityMonitor = new ConnectivityMonitor();
		}
		IntentFilter monitorFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		appContext.registerReceiver(LanteniaSyncApplication.connectivityMonitor, monitorFilter);
	}

	public void resumeSession() {
		// Set before startIfReady because that method checks it; 1007 goes to every listener
		// whether or not listening started.
		resumed = true;
		if (ready) {
			startIfReady();
		}
		OperationData comingActive = new OperationData();
		comingActive.setType(1007);
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			OperationListener nextListener = (OperationListener)iter.next();
			OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, nextListener, comingActive);
			executor.execute(callbackRunnable);
		}
	}
	
	public void pauseSession() {
		// Cleared first so a concurrent startIfReady will not restart the network while pausing.
		resumed = false;
		// An open session is dropped and 1001 sent to listeners, then 1006 always follows.
		// Listening and discovery stop last.
		if (isConnected()) {
			disconnect();
			OperationData disconnected = new OperationData();
			disconnected.setType(1001);
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				OperationListener nextListener = (OperationListener)iter.next();
				OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, nextListener, disconnected);
				executor.execute(callbackRunnable);
			}
		}
		OperationData goingInactive = new OperationData();
		goingInactive.setType(1006);
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			OperationListener nextListener = (OperationListener)iter.next();
			OperationCallbackRunnable callbackRunnable = new OperationCallbackRunnable(this, nextListener, goingInactive);
			executor.execute(callbackRunnable);
		}
		if (listening) {
			stopListening();
			stopDiscovery();
		}
	}
}
