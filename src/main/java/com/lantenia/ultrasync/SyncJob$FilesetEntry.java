package com.lantenia.ultrasync;

import java.util.EnumSet;

/**
 * Contains file and directory information for a single file set.
 */
public class SyncJob$FilesetEntry {

	/**
	 * Full path to the left side of the file set.
	 */
	public String leftPath;
	
	/**
	 * Full path to the right side of the file set.
	 */
	public String rightPath;
	
	/**
	 * Display name for the left side of the file set.
	 * This field is optional.
	 */
	public String leftName;
	
	/**
	 * Display name for the right side of the file set.
	 * This field is optional.
	 */
	public String rightName;
	
	/**
	 * SyncDirection bitmask
	 */
	public EnumSet direction;
	
	/**
	 * The semicolon delimited list of allowed file extensions. Any other files than those specified
	 * here will be ignored in this sync job.
	 */
	public String filter;
	
	/**
	 * Custom user data for this file set.
	 */
	public String userData;
}
