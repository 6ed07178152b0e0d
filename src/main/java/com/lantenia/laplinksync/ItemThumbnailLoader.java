/*
 * Task for the activity's lastOperation: it asks the sync engine to download its file and, on
 * success, decodes the temp file into a square thumbnail of thumbnailSize. The thumbnail is set on
 * the image view in the third cell of the row at index getCount0, through an ImageSetter run on
 * the UI thread. Whatever happens, it ends by awaiting workerBarrier, so a thread waiting there,
 * as OperationWorker does, can go on.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import java.io.File;
import java.util.concurrent.BrokenBarrierException;

class ItemThumbnailLoader implements Runnable {
	final ConflictsActivity m_cActivity;
	ItemThumbnailLoader(ConflictsActivity parent) {
        m_cActivity = parent;
	}
	public void run() {
		if(LanteniaSyncApplication.syncEngine.downloadFile(m_cActivity.lastOperation, false)) {
			TableRow row = (TableRow) m_cActivity.conflictTable.getChildAt(m_cActivity.lastOperation.getCount0());
			View cell = null;
			if(row != null) {
				cell = row.getChildAt(2);
			}
			if(cell != null) {
				ImageView iView = (ImageView)cell.findViewById(R.id.itemthumbnail);
				if(iView != null) {
					String fName = m_cActivity.lastOperation.getParam("tempfilename");
					File tempFile = new File(fName);
					if(tempFile.exists()) {
				        Bitmap decoded = BitmapLoader.decodeSampledBitmap(tempFile.getAbsolutePath(), m_cActivity.thumbnailSize);
				        Bitmap scaled;
				        if(decoded != null) {
				        	scaled = Bitmap.createScaledBitmap(decoded, m_cActivity.thumbnailSize, m_cActivity.thumbnailSize, true); 
				        	ImageSetter iSetter = new ImageSetter(m_cActivity,iView,scaled);
				       		m_cActivity.runOnUiThread(iSetter);
				        	// decoded is recycled only when scaling made a new bitmap, since a
				        	// same-size request can return the same object that is still being
				        	// shown.
				        	if (scaled != decoded) decoded.recycle();
				        }
			        	// The temp file is deleted even when decoding failed.
			        	LanteniaSyncApplication.syncEngine.deleteTempFile(fName);
					}
				}
			}
		}
		
		try {
			m_cActivity.workerBarrier.await();
		} catch (BrokenBarrierException bbe) {
		} catch (InterruptedException ie) {
		}

	}

}
