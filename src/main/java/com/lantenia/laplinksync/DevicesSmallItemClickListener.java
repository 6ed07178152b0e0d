/*
 * Records the tapped device as the selection: clears stored credentials, copies name, unique id
 * and OS type from the entry, sets selectedIndex and redraws the list so the adapter highlights
 * that row.
 */
package com.lantenia.laplinksync;

import android.view.View;
import android.widget.AdapterView;

class DevicesSmallItemClickListener implements AdapterView.OnItemClickListener {
	DevicesSmallItemClickListener(DevicesActivitySmall activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		/* User selected a new device. */
		if (view != null) {
			synchronized (this.activity.deviceList) {
				// Both writes to selectedIndex hold the deviceList lock that the adapter's getView
				// also takes.
				if ((this.activity.selectedIndex != -1) && (this.activity.selectedIndex != position)) {
					/* User selected a different device; clear the selection */
					this.activity.selectedIndex = -1;
				}				
			}
			
			// Credentials are reset on every selection, even when the same device is tapped again.
			this.activity.username = "";
			this.activity.password = "";
			DeviceInfo selectedInfo = (DeviceInfo) this.activity.devices.get(position);
			this.activity.deviceName = selectedInfo.getName();
			this.activity.deviceUuid = selectedInfo.getUniqueId();
			String userData = selectedInfo.getUserDataString();
			if (userData == null) {
				userData = "";
			}
			this.activity.osType = DeviceUtils.parseOsType(userData);
            synchronized(this.activity.deviceList) {
                this.activity.selectedIndex = position;
            }
        	this.activity.deviceAdapter.notifyDataSetChanged();
		}
	}

	final DevicesActivitySmall activity;
}
