/*
 * Fills thumbnails for each conflict row from index 4 on. A row's first cell carries a file path
 * as its tag; when that file exists, it is decoded, scaled to a thumbnailSize square and set on
 * the row's image view through ImageSetter on the UI thread. It always ends by awaiting uiBarrier,
 * releasing a thread that waits there, as PendingOperationWorker does after starting rebuildTask.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import java.io.File;
import java.util.concurrent.BrokenBarrierException;

class ThumbnailsLoader implements Runnable {
	final ConflictsActivity m_cActivity;
	ThumbnailsLoader(ConflictsActivity parent) {
        m_cActivity = parent;
	}
	public void run() {
		int childCount = m_cActivity.conflictTable.getChildCount();
		for(int i=4; i < childCount; i++) {
			// Before each row it checks whether a new UI operation is queued; if one is, it
			// reaches the barrier and returns early, so the next operation need not wait for the
			// rest of the rows.
			if(ConflictsActivity.uiOperations.peek() != null) {
				try {
					m_cActivity.uiBarrier.await();
				} catch (BrokenBarrierException bbe) {
				} catch (InterruptedException ie) {
				}
				return;
			}			
			TableRow row = (TableRow) m_cActivity.conflictTable.getChildAt(i);
			View cell = null;
			if(row != null) {
				cell = row.getChildAt(0);
			}
			if(cell != null) {
				String tag = (String)cell.getTag();
				if(tag != null) {
					File thumbFile = new File(tag);
					if(thumbFile.exists()) {
						ImageView iView = (ImageView)cell.findViewById(R.id.itemthumbnail);
						if(iView != null) {
					        Bitmap thumbnail = BitmapLoader.decodeSampledBitmap(thumbFile.getAbsolutePath(), m_cActivity.thumbnailSize);
					        Bitmap scaled;
					        if(thumbnail != null) {
					        	scaled = Bitmap.createScaledBitmap(thumbnail, m_cActivity.thumbnailSize, m_cActivity.thumbnailSize, true); 
					        	ImageSetter iSetter = new ImageSetter(m_cActivity,iView,scaled);
					       		m_cActivity.runOnUiThread(iSetter);
					        	// The source bitmap is recycled only when scaling produced a
					        	// separate bitmap, since the scaled one may be the same object
					        	// that is being shown.
					        	if (scaled != thumbnail) thumbnail.recycle();
					        }
						}
					}
				}
			}
		}
		
		try {
			m_cActivity.uiBarrier.await();
		} catch (BrokenBarrierException bbe) {
		} catch (InterruptedException ie) {
		}

	}

}
