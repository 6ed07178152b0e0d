/*
 * Adapts the list of DeviceInfo entries for the small devices screen, drawing each row with the
 * device name and an iconSize36 icon. A row is highlighted when a selection exists and its name
 * equals activity.deviceName, and drawing that row moves activity.selectedIndex to it. That check
 * holds the same deviceList lock the item click listener uses.
 */
package com.lantenia.laplinksync;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class DeviceListAdapter extends ArrayAdapter {
    public DeviceListAdapter(DevicesActivitySmall activity, Context ctx, int textViewResourceId, ArrayList items) {
        super(ctx, textViewResourceId, items);
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void clear() {
        // Clears both the adapter and the kept list reference that getView reads from.
        super.clear();
        if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated without a parent; a recycled convertView is reused as it is.
            v = vi.inflate(R.layout.device_item, null);
            // The inner background view starts fully opaque.
            v.findViewById(R.id.background).getBackground().setAlpha(255);
        }
        DeviceInfo deviceInfo = (DeviceInfo)items.get(position);
        boolean isHighlighted = false;
        if (deviceInfo != null) {
            String deviceName = deviceInfo.getName();
            synchronized(this.activity.deviceList) {
	            // Matching by name lets the selection follow a device whose position changed
	            // between polls: a selected device moving from row 2 to row 0 sets selectedIndex
	            // to 0 when row 0 is drawn.
	            if ((this.activity.selectedIndex != -1) && deviceName.equals(this.activity.deviceName)) {
	            	this.activity.selectedIndex = position;
	            	isHighlighted = true;
	            }
            }
            ImageView iconView = (ImageView)v.findViewById(R.id.deviceimage);
            TextView tv = (TextView)v.findViewById(R.id.computertext);
            if (tv != null) {
                tv.setText(deviceName);
                if (isHighlighted) {
                	tv.setTextColor(this.activity.getResources().getColor(R.color.llshighlight));
                } else {
                	tv.setTextColor(this.activity.getResources().getColor(R.color.lighttext));
                }
                
                // The icon is set only inside the text view check, so a row without computertext
                // keeps the icon it had.
                if (iconView != null) {
                    Bitmap icon  = deviceInfo.getIcon(this.activity, DeviceUtils.iconSize36);
                    iconView.setImageBitmap(icon);
                    iconView.setPadding(0, 0, 0, 0);
                }
            }
        }

        // Alpha is set on every call because a recycled row may still carry the other value.
        if (isHighlighted) {
            v.getBackground().setAlpha(176);
        } else {
            v.getBackground().setAlpha(255);
		}
    	
        return v;
    }
    
    private ArrayList items;
    final DevicesActivitySmall activity;
}
