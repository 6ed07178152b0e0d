package com.lantenia.laplinksync;

import com.lantenia.ultrasync.SyncJob;
import com.lantenia.ultrasync.UltrasyncException;

import java.util.ArrayList;
import java.util.EnumSet;

public class FolderpairUtils {
	/*
	 * returns the direction code for a combination of direction flags:
	 * 0 = both ways, 1 = local to remote only, 2 = remote to local only
	 */
	public static int getDirectionCode(EnumSet<SyncJob.SyncDirection> directionFlags) {
		// Both flags or neither give 0, e.g. {eSyncRemoteToLocal} gives 2, {eSyncLocalToRemote}
		// gives 1, and both together give 0. eSyncDisabled does not change the code.
		int directionCode = 0;

		if (directionFlags.contains(SyncJob.SyncDirection.eSyncRemoteToLocal)
				&& !directionFlags.contains(SyncJob.SyncDirection.eSyncLocalToRemote)) {
			directionCode = 2;
		}
		else if (!directionFlags.contains(SyncJob.SyncDirection.eSyncRemoteToLocal)
				&& directionFlags.contains(SyncJob.SyncDirection.eSyncLocalToRemote)) {
			directionCode = 1;
		}
		return directionCode;
	}
	
	/*
	 * Creates a FileInfo list from the fileset entries of the given sync job
	 */
	public static ArrayList<FileInfo> getFolderpairs(SyncJob fileset)
	{
		ArrayList<FileInfo>retVal = new ArrayList<FileInfo>();
		
		int size = 0;
		try {
			// If the length cannot be read, size stays 0 and an empty list is returned.
			size = fileset.filesetLength();
		} catch (UltrasyncException e) {
		}
		if (size > 0) {
			for (int index = 0; index < size; index++) {
				try {
					// An entry that throws is skipped, and the remaining entries are still read.
					SyncJob.FilesetEntry entry = fileset.getFilesetEntry(index);
					if (entry != null) {
						FileInfo fileInfo = new FileInfo();
						EnumSet<SyncJob.SyncDirection> direction = entry.direction;
						
						// userData holds the entry's position as decimal text.
						int position = Integer.parseInt(entry.userData);
						String leftPath = "";
						String rightPath = "";
						// strip the trailing separator
						if ((entry.leftPath != null) && (entry.leftPath.length() > 2)) {
							leftPath = entry.leftPath.substring(0, entry.leftPath.length() -1);
						}
						if ((entry.rightPath != null) && (entry.rightPath.length() > 2)) {
							rightPath = entry.rightPath.substring(0, entry.rightPath.length() -1);
						}

						// rightName is carried in remoteName and rightPath in remotePath.
						fileInfo.displayName = entry.leftName;
						fileInfo.remoteName = entry.rightName;
						fileInfo.path = leftPath;
						fileInfo.remotePath = rightPath;
						fileInfo.position = position;
						fileInfo.visible = !direction.contains(SyncJob.SyncDirection.eSyncDisabled);
						fileInfo.type = getDirectionCode(direction);
						fileInfo.filterPattern = fileset.getFilesTypes();
	
						retVal.add(fileInfo);					
					}
				}
				catch (UltrasyncException err) {
					
				}
			}
		}
		return retVal;
	}	
}
