/*
 * Abstract base for entries in a device tree, holding shared selection, size, state and icon
 * fields and defining a sort order on their keys. Subclasses supply keys, names, children and
 * filtering, and compareTo forwards to compareEntries.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DeviceEntry implements Comparable {
	protected int type = 1;
	public boolean selected = false;
	public long totalBytes = 0;
	public int state = 0;
	public int count = 0;
	public AtomicBoolean busy = new AtomicBoolean(false);
	public int index;
	public int iconSize = DeviceUtils.iconSize32;
	public Bitmap icon = null;
	
	public abstract boolean isExpanded();
	public abstract DeviceEntry []getChildren(int filter, boolean includeFiles);
	public abstract String getKey();
	public abstract String getName();
	public abstract boolean isConnectable();
	public abstract boolean matchesFilter(int filter, boolean includeFiles);
	public abstract void setSelected(boolean loadThumbnail);
	public abstract void setStatus(boolean loadThumbnail, int filter);
	public abstract String getDescription();

	/* Entries whose keys contain a colon sort after those without one. */
	public int compareEntries(DeviceEntry other) {
		int thisColonIndex, otherColonIndex, result;
		
		String thisKey = this.getKey();
		thisColonIndex = thisKey.indexOf(':');
		String otherKey = other.getKey();
		otherColonIndex = otherKey.indexOf(':');
		
		// Keys of the same kind compare ignoring case; e.g. "pc" against "PC2" is negative, while
		// "pc" against "a:b" gives -1 because only the second key has a colon.
		if ((thisColonIndex == -1) && (otherColonIndex == -1)) {
	    	result = thisKey.compareToIgnoreCase(otherKey);
	    } else if (thisColonIndex != -1 && otherColonIndex != -1) {
	    	result = thisKey.compareToIgnoreCase(otherKey);
	    } else if (thisColonIndex != -1) {
    		result = 1;
	    } else {
    		result = -1;
	    }
		
		return result;
	}

	@Override
	public int compareTo(Object arg0) {
		// The argument is cast, so comparing with anything but a DeviceEntry throws
		// ClassCastException.
		return compareEntries((DeviceEntry)arg0);
	}
}
