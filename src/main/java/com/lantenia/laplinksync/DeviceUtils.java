/*
 * Static helpers that map device and folder identifiers to icon and string resource positions,
 * read single-character fields out of device response text, collect a host's sync jobs from the
 * application's sync engine, release lists of devices, and create scratch files in the sync
 * folder. The resource arrays below are ordered by index, so getFolderTypeIndex results 0 to 4
 * select the photo, music, video, docs and home entries.
 */
package com.lantenia.laplinksync;

import com.lantenia.ultrasync.BaseFolderList;
import com.lantenia.ultrasync.BaseFolderList.BaseFolder.BaseFolderID;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks;
import com.lantenia.ultrasync.SyncJob;
import com.lantenia.ultrasync.UltrasyncConnectionCallbacks.UltrasyncProgress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DeviceUtils
{
	/**
	 * deviceIcons and deviceTableIcons hold eight entries in the same order, so one device type
	 * index picks matching icons in both; index 7 is the question icon, which parseDeviceType
	 * returns when no type tag is found.
	 */
	final public static int[] deviceIcons =
	{
			R.drawable.device_desktop,
			R.drawable.device_laptop,
			R.drawable.device_tablet,
			R.drawable.device_phone,
			R.drawable.device_cloud,
			R.drawable.device_ccf_generic_avatar,
			R.drawable.device_camera,
			R.drawable.device_question
	};

	final public static int[] deviceTableIcons =
	{
			R.drawable.tbl_desktop,
			R.drawable.tbl_laptop,
			R.drawable.tbl_tablet,
			R.drawable.tbl_phone,
			R.drawable.tbl_cloud,
			R.drawable.tbl_ccf_generic_avatar,
			R.drawable.tbl_camera,
			R.drawable.tbl_question
	};

	/**
	 * folderButtonIcons and defaultLocationStrings hold six entries in matching order, so one
	 * folder type index selects both the button icon and its default location text.
	 */
	final public static int[] folderButtonIcons =
	{
			R.drawable.btn_photo,
			R.drawable.btn_music,
			R.drawable.btn_video,
			R.drawable.btn_docs,
			R.drawable.btn_home,
			R.drawable.tbl_question
	};

	final public static int[] defaultLocationStrings =
	{
			R.string.folders_defaultloc_photo,
			R.string.folders_defaultloc_music,
			R.string.folders_defaultloc_video,
			R.string.folders_defaultloc_docs,
			R.string.folders_defaultloc_home,
			R.string.folders_defaultloc_question
	};

	final public static int[] syncArrowIcons =
	{
			R.drawable.arrow_tbl_twoway,
			R.drawable.arrow_tbl_l2r,
			R.drawable.arrow_tbl_r2l,
			R.drawable.tbl_question
	};

	final public static int[] conflictResolutionIcons =
	{
			R.drawable.conflictres_tbl_newer,
			R.drawable.conflictres_tbl_r2l,
			R.drawable.conflictres_tbl_l2r,
			R.drawable.conflictres_tbl_skip
	};

	/**
	 * These sizes are public and not final, so any caller can change them for every later reader.
	 */
	public static int iconSize128 = 128;
	public static int iconSize96 = 96;
	public static int iconSize64 = 64;
	public static int iconSize48 = 48;
	public static int iconSize36 = 36;
	public static int iconSize32 = 32;
	public static int iconSize24 = 24;
	public static int iconSize16 = 16;

	public static void releaseAll(ArrayList devices)
	{
		if (devices == null)
			return;

		// Removing from the front until the list is empty releases each device once and leaves the
		// caller's list empty; an element that is not a DeviceInfo throws ClassCastException
		// partway through, leaving the rest unreleased.
		while (!devices.isEmpty())
		{
			DeviceInfo device = (DeviceInfo) devices.remove(0);
			device.release();
		}
	}

	public static int parseDeviceType(String responseData)
	{
		// 7 is the last deviceIcons position and is returned when the response has no device type
		// tag.
		int deviceType = 7;
		String lowerCase = responseData.toLowerCase();
		String startTag = "<devicetype>";
		int startIndex = lowerCase.indexOf(startTag);
		if (startIndex != -1)
		{
			startIndex += startTag.length();
			// The match ignores case and reads only the one character after the tag, so
			// "<DeviceType>3..." gives 3; a non-digit there throws NumberFormatException, and a
			// tag at the very end of the text makes substring throw.
			deviceType = Integer.parseInt(lowerCase.substring(startIndex, startIndex +1));
		}

		return deviceType;
	}

	public static boolean isAppTypeOne(String responseData)
	{
		String lowerCase = responseData.toLowerCase();
		String startTag = "<apptype>";
		int startIndex = lowerCase.indexOf(startTag);
		if (startIndex != -1)
		{
			startIndex += startTag.length();
			int appType = Integer.parseInt(lowerCase.substring(startIndex, startIndex +1));
			// As with the device type, only one digit is read, so "<apptype>12" gives 1 and
			// returns true.
			return (appType == 1);
		}

		return false;
	}

	public static String parseOsType(String responseData)
	{
		String tagOsType = "<ostype>";
		String osType = "4";
		String lowerCase = responseData.toLowerCase();
		int idx = lowerCase.indexOf(tagOsType);
		if (idx != -1)
		{
			idx += tagOsType.length();
			// The character is returned as it stands with no digit check; "4" is returned when the
			// tag is missing.
			osType = lowerCase.substring(idx, idx +1);
		}
		return osType;
	}

	public static String createTempFilePath()
	{
		String path = null;
		try
		{
			// An empty file is really created on disk, named with prefix and suffix "tmp", and the
			// caller must delete it.
			File tmpFile = File.createTempFile("tmp", "tmp", LanteniaSyncApplication.syncFolder);
			path = tmpFile.getAbsolutePath();
		}
		catch (IOException e)
		{}

		// Null means the file could not be created, so callers must check before use.
		return path;
	}

	public static void addSyncJobs(String hostname, ArrayList jobs)
	{
		// Five fixed job names are queried in this order and only found jobs are appended; jobs
		// must not be null, and nothing stops a job already in the list from being added again.
		SyncJob job = LanteniaSyncApplication.syncEngine.getSyncJob(hostname, "pics", false);
		if (job != null)
			jobs.add(job);

		job = LanteniaSyncApplication.syncEngine.getSyncJob(hostname, "vids", false);
		if (job != null)
			jobs.add(job);

		job = LanteniaSyncApplication.syncEngine.getSyncJob(hostname, "twoway", false);
		if (job != null)
			jobs.add(job);

		job = LanteniaSyncApplication.syncEngine.getSyncJob(hostname, "l2r", false);
		if (job != null)
			jobs.add(job);

		job = LanteniaSyncApplication.syncEngine.getSyncJob(hostname, "r2l", false);
		if (job != null)
			jobs.add(job);

	}

	public static boolean needsLongPathPrefix(String path, int operationCode)
	{
		// Send operations are checked first, so they return false even for a path that starts with
		// the prefix.
		if (operationCode == UltrasyncConnectionCallbacks.UltrasyncProgress.SendingFile.value() ||
				operationCode == UltrasyncConnectionCallbacks.UltrasyncProgress.FileSendStatus.value())
		{
			return false;
		}

		// Receive operations return true even when path is null.
		if (operationCode == UltrasyncConnectionCallbacks.UltrasyncProgress.ReceivingFile.value() ||
				operationCode == UltrasyncConnectionCallbacks.UltrasyncProgress.FileReceiveStatus.value())
		{
			return true;
		}

		if (path == null)
		{
			return false;
		}

		// Any other operation decides by path alone: "//?/x" gives true, "C:/x" gives false.
		return path.startsWith("//?/");
	}

	public static int getFolderIconIndex(BaseFolderList.BaseFolder.BaseFolderID folderId, boolean editTable)
	{
		// Results are 0 to 5 or 7, never 6; editTable chooses 5 or 7 for every id not listed here,
		// Drive and Root included.
		if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Desktop)
			return 0;
		else if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Documents)
			return 1;
		else if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Music)
			return 2;
		else if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Pictures)
			return 3;
		else if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Video)
			return 4;
		else if (editTable)
			return 5;
		else
			return 7; // question mark
	}

	public static int getFolderTypeIndex(BaseFolderList.BaseFolder.BaseFolderID folderId)
	{
		// Desktop, drive and root map to home
		if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Desktop || folderId == BaseFolderList.BaseFolder.BaseFolderID.Drive || folderId == BaseFolderList.BaseFolder.BaseFolderID.Root)
			return 4;

		// Documents
		if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Documents)
			return 3;

		// Music
		if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Music)
			return 1;

		// Pictures
		if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Pictures)
			return 0;

		// Video
		if (folderId == BaseFolderList.BaseFolder.BaseFolderID.Video)
			return 2;

		// Any id not matched above, null included, falls through to 7.
		return 7;
	}
}
