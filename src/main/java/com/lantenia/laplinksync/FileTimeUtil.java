package com.lantenia.laplinksync;

/**
 * Converts the Windows FILETIME values of the engine's XML lists: counts of 100 ns intervals
 * since 1601-01-01 UTC.
 */
public class FileTimeUtil {

	// Milliseconds from 1601-01-01 to 1970-01-01 UTC: 134774 days
	static final long EPOCH_OFFSET_MILLIS = 11644473600000L;

	/**
	 * Returns Java time in milliseconds since 1970-01-01 UTC. For example, 116444736000000000
	 * gives 0.
	 */
	public static long fileTimeToMillis(long fileTime) {
		return fileTime / 10000L - EPOCH_OFFSET_MILLIS;
	}
}
