/*
 * Holds the name, path, count, size, bitmap and flag fields of one file or folder entry, all
 * public and mutable. Entries are ordered by sortName. Only the String and copy constructors give
 * sortName a value; the no-argument constructor leaves it null.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;

public class FileInfo implements Comparable {

	public String displayName = "";
	public String path = "";
	public int fileCount = 0;
	public int folderCount = 0;
	public long totalBytes = 0;
	public Bitmap thumbnail = null;
	public String remoteName = "";
	public String remotePath = "";
	public int sortKey = 0;
	public int state = 0;
	public long modifiedTime = 0;
	public Bitmap largeThumbnail = null;
	public int type = 0;
	public boolean selected = false;
	public boolean visible = true;
	public int position = -1;
	public int index = -1;
	public boolean hidden = false;
	public boolean readOnly = false;
	public String filterPattern = "*.*";
	public boolean checked = false;
	public boolean expanded = false;
	private String sortName;

	public FileInfo() {
		sortName = null;
	}

	/**
	 * Copies sortName, displayName, path, remotePath, position, type and visible. Counts, bitmaps,
	 * times and the other flags keep their default values.
	 */
	public FileInfo(FileInfo other) {
		sortName = other.sortName;
		displayName = other.displayName;
		path = other.path;
		remotePath = other.remotePath;
		position = other.position;
		type = other.type;
		visible = other.visible;
	}

	public FileInfo(String value) {
		sortName = value;
	}

	/**
	 * Matches on type, visibility, position, path and remotePath. Both path strings on this object
	 * must be non-null.
	 */
	public boolean isSameAs(FileInfo other) {
		return (type == other.type && visible == other.visible
				&& position == other.position
				&& remotePath.equals(other.remotePath) && path
					.equals(other.path));
	}

	/**
	 * Ordering is case-sensitive, as in String.compareTo, and needs a non-null sortName on both
	 * entries.
	 */
	@Override
	public int compareTo(Object other) {
		FileInfo o = (FileInfo) other;
		return sortName.compareTo(o.sortName);
	}

	/**
	 * Returns false for both a null and an empty path.
	 */
	public boolean hasPath() {
		return path != null && path.length() > 0;
	}

	public boolean hasRemotePath() {
		return remotePath != null && remotePath.length() > 0;
	}

}
