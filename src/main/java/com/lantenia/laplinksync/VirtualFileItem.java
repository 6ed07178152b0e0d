/*
 * Keeps a path and a name as plain strings instead of a File. getKey returns the name and
 * getDescription returns the path. Because it always reports itself as expanded, ItemComparator
 * sorts it with the directories.
 */
package com.lantenia.laplinksync;

/**
 * Placeholder entry with a path and a key but no filesystem access. It never matches a filter and has no
 * children.
 */
public class VirtualFileItem extends DeviceEntry {

	public int iconIndex = 7;
	private String name = null;
	private String path = null;
	private boolean parentFromPath = false;

	public VirtualFileItem() {
		index = 5;
	}

	/**
	 * typeIndex 5 makes getName derive a parent from path.
	 */
	public VirtualFileItem(int typeIndex, int iconIndex, String path, String name) {
		index = typeIndex;
		this.iconIndex = iconIndex;
		this.path = path;
		this.name = name;
		if (typeIndex == 5)
			parentFromPath = true;
	}

	/**
	 * The name stays null until setName or setNameFromPath is called.
	 */
	public VirtualFileItem(int thumbSize, String path, boolean parent) {
		index = 5;
		iconSize = thumbSize;
		this.path = path;
		parentFromPath = parent;
	}

	@Override
	public String getKey() {
		return name;
	}

	@Override
	public String getName() {
		String retval = null;
		if (parentFromPath) {
			// A trailing slash is skipped before cutting at the previous slash, so both /a/b/ and
			// /a/b give /a. A path with no slash gives null.
			int pos = path.lastIndexOf("/");
			if (pos == path.length() - 1)
				pos = path.lastIndexOf("/", pos - 1);
			if (pos != -1)
				retval = path.substring(0, pos);
		}
		return retval;
	}

	@Override
	public String getDescription() {
		return path;
	}

	@Override
	public boolean isConnectable() {
		return false;
	}

	@Override
	public boolean isExpanded() {
		return true;
	}

	@Override
	public boolean matchesFilter(int filter, boolean includeFiles) {
		return false;
	}

	@Override
	public DeviceEntry[] getChildren(int filter, boolean warning) {
		return null;
	}

	public void setName(String value) {
		name = value;
	}

	public void setNameFromPath(String value) {
		// split drops trailing empty strings, so /sdcard/DCIM/ yields the parts "", sdcard and
		// DCIM, and the name becomes DCIM.
		String[] arr = value.split("/");
		name = arr[arr.length - 1];
		if (name == null || name.length() == 0)
			name = arr[arr.length - 2];
	}
	
	@Override
	public void setSelected(boolean load) {
	}

	@Override
	public void setStatus(boolean load, int filter) {
	}

}
