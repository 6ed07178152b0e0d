package com.lantenia.laplinksync;

import java.util.Comparator;

class ItemComparator implements Comparator<DeviceEntry> {
	private final FilesystemChooserActivity activity;
	
	ItemComparator(FilesystemChooserActivity owner) {
		activity = owner;
	}

	@Override
	public int compare(DeviceEntry entry1, DeviceEntry entry2) {
		return compareItems(entry1, entry2);
	}

	/**
	 * Expanded entries sort first, ordered by key without case. A non-expanded entry1 is compared
	 * by key when entry2 is not expanded either. Otherwise it sorts after entry2.
	 */
	public int compareItems(DeviceEntry entry1, DeviceEntry entry2) {
		int retval=0;
		// Directories are sorted first, in the alphabetical order of their keys
		if (entry1.isExpanded()) {
			if (!entry2.isExpanded()) {
				// Directories come before other entries
				retval = -1;
			} else {
				// Sort based on the key
				retval = entry1.getKey().compareToIgnoreCase(entry2.getKey());
			}
		// Files are sorted after directories in alphabetical order
		} else if (!entry2.isExpanded()) {
			retval=entry1.getKey().compareToIgnoreCase(entry2.getKey());
		} else { 
			retval = 1;
		}
		return retval;
	}
	
}
