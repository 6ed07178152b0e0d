package com.lantenia.laplinksync;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items of a sync preview or of a sync's results, as XmlListParser fills them. localChanges
 * holds the entries that go from this device to the remote one (the left column) and remoteChanges
 * those that come from it (the right column), keyed by label. Each lists at most maxListSize
 * entries; the bytes of the others go to hiddenPutBytes and hiddenGetBytes. conflicts groups the
 * conflicting entries by the name of their sync job.
 */
public class DisplayItemList {

	public HashMap<String, SyncOptions> localChanges = new HashMap<String, SyncOptions>();
	public HashMap<String, SyncOptions> remoteChanges = new HashMap<String, SyncOptions>();
	public HashMap<String, ArrayList<SyncOptions>> conflicts = new HashMap<String, ArrayList<SyncOptions>>();
	public int localChangeCount = 0;
	public int remoteChangeCount = 0;
	public int fileCount = 0;
	public int folderCount = 0;
	public int transferCount = 0;
	public int deleteCount = 0;
	public int copyMoveCount = 0;
	public int errorCount = 0;
	// All conflicts, then those of type 0 (file smaller), 1 (date older) and 2 (contents differ)
	public int conflictCount = 0;
	public int fileSmallerConflicts = 0;
	public int dateOlderConflicts = 0;
	public int contentsDifferConflicts = 0;
	// Conflicts the user chose to skip
	public int skippedCount = 0;
	public long totalBytes = 0;
	public long hiddenGetBytes = 0;
	public long hiddenPutBytes = 0;
	public int maxListSize = 100;
	public boolean showGets = true;
	public boolean showPuts = true;
	public boolean showDeletes = true;
	public boolean showCopyMoves = true;
	public boolean showFolders = true;
	// 1 marks the lists of small screens and of sync results
	public int displayMode = 0;

}
