/*
 * Wraps an optional discovered device and reads its name, unique id and user data, turning a
 * missing device or an UltrasyncException into an empty string. The user data string yields an
 * icon index, which selects a bundled icon that is then scaled. Instances sort by name, ignoring
 * case.
 */
package com.lantenia.laplinksync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lantenia.ultrasync.DiscoveredDevice;
import com.lantenia.ultrasync.UltrasyncException;

public class DeviceInfo implements Comparable {
	protected DiscoveredDevice device = null;

    public DeviceInfo() {
    }

	public DeviceInfo(DiscoveredDevice device) {
		this.device = device;
	}

	public boolean hasDevice() {
		return this.device != null;
	}
	
	public DiscoveredDevice getDevice() {
		return this.device;
	}

	/**
	 * Does nothing when no device is wrapped.
	 */
	public void release() {
		if (this.device != null) {
			this.device.release();
		}
	}

	public int compareTo(Object o) {
	    return compareByName((DeviceInfo)o);
	}
	
	public String getUniqueId() {
			String result = "";

			if (this.device != null) {
					try {
							result = this.device.getUniqueID();
					} catch (UltrasyncException e) {
							result = "";
					}
			}

			return result;
	}

	public String getName() {
		String name = "";

		if (this.device != null) {
			try {
				name = this.device.getName();
			} catch (UltrasyncException e) {
				name = "";
			}
		}

		return name;
	}

	public String getUserDataString() {
		String userDataString = "";
		DiscoveredDevice device = this.device;
		try {
			if (device != null) {
				byte[] userData = device.getUserData();
				// An empty array and an exception both give ""; other bytes decode with the
				// platform default charset.
				if (userData.length == 0) {
					userDataString = "";
				} else {
					userDataString = new String(userData);
				}
			}
		} catch (UltrasyncException e) {
			userDataString = "";
		}
		
		return userDataString;
	}

	public Bitmap getIcon(Context ctx, int iconSize) {
		Bitmap bitmap = null;
		if (this.device != null) {
			int iconIndex = getIconIndex();
			int resId = DeviceUtils.deviceIcons[iconIndex];
			Bitmap bitmapTemp = BitmapFactory.decodeResource(ctx.getResources(), resId);
			// Returns null without a device; otherwise decodes the chosen resource and scales it
			// to an iconSize square.
			bitmap = BitmapLoader.scaleBitmap(bitmapTemp, iconSize, iconSize, true);
		}

		return bitmap;
	}
	
	public int getIconIndex() {
		int iconIndex = DeviceUtils.parseDeviceType(this.getUserDataString());
		// Parsed indexes above 7 are capped at 7, so those types all use the icon at index 7.
		if (iconIndex > 7) {
			iconIndex = 7;
		}
		return iconIndex;
	}
    
    public int compareByName(DeviceInfo other) {
        // A device whose name can't be read counts as "" and so sorts before any named device.
        return getName().compareToIgnoreCase(other.getName());
    }
}
