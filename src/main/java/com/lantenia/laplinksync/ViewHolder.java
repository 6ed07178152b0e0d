/*
 * Caches a grid cell's icon and text views. FileItemAdapter fills it once when it inflates a cell
 * and stores it as that view's tag.
 */
package com.lantenia.laplinksync;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	TextView nameText;
	TextView folderCountText;
	TextView fileCountText;
	TextView sizeText;
	ImageView icon;

	protected ViewHolder() {
	}
}
