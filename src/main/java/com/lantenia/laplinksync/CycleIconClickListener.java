package com.lantenia.laplinksync;

import android.view.View;
import android.widget.ImageButton;

/**
 * Steps a row's direction button to the next direction, 0 two-way, 1 local to remote, 2 remote
 * to local, then 0 again. The tag carries the direction until collectSyncItems copies it into
 * the pair.
 */
class CycleIconClickListener implements View.OnClickListener {
	final FoldersActivity activity;

	CycleIconClickListener(FoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int type = ((Integer) v.getTag() + 1) % 3;
		v.setTag(type);
		activity.loadIcon(type, (ImageButton) v);
	}
}
