package com.lantenia.laplinksync;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for list entries, ordered by getKey through compareEntries.
 */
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
	public abstract DeviceEntry []getChildren(int index, boolean expanded);
	public abstract String getKey();
	public abstract String getName();
	public abstract boolean isConnectable();
	public abstract boolean connect(int devicesActivity, boolean cancel);
	public abstract void setSelected(boolean selected);
	public abstract void setStatus(boolean removed, int status);
	public abstract String getDescription();

	/* Entries whose keys contain a colon sort after those without one. */
	public int compareEntries(DeviceEntry page) {
		int thisColonIndex, deviceColonIndex, result;
		
		// getKey must not return null for either entry.
		String thisKey = this.getKey();
		thisColonIndex = thisKey.indexOf(':');
		String deviceKey = page.getKey();
		deviceColonIndex = deviceKey.indexOf(':');
		
		// Within the same group, keys compare case-insensitively. For example, "abc" sorts before
		// "ABD", and "Zeta" sorts before "a:1".
		if ((thisColonIndex == -1) && (deviceColonIndex == -1)) {
	    	result = thisKey.compareToIgnoreCase(deviceKey);
	    } else if (thisColonIndex != -1 && deviceColonIndex != -1) {
	    	result = thisKey.compareToIgnoreCase(deviceKey);
	    } else if (thisColonIndex != -1) {
    		result = 1;
	    } else {
    		result = -1;
	    }
		
		return result;
	}

	@Override
	public int compareTo(Object arg0) {
		// Comparing with anything but a DeviceEntry throws ClassCastException.
		return compareEntries((DeviceEntry)arg0);
	}
}
