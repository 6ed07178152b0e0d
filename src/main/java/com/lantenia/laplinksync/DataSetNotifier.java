package com.lantenia.laplinksync;

class DataSetNotifier implements Runnable {
	private final FilesystemChooserActivity activity;
	
	DataSetNotifier(FilesystemChooserActivity owner) {
		activity = owner;
	}

	/**
	 * Redraws the grid. On large screens it also queues a type-2 pass while pendingOperations is
	 * non-empty and no stop is requested.
	 */
	@Override
	public void run() {		
		activity.gridAdapter.notifyDataSetChanged();
		if (!BaseActivity.mbSmallScreenDevice) {
			if (activity.pendingOperations.size()>0 && !activity.stopRequested) {
				OperationData opData=new OperationData();
				opData.setType(2);
				FilesystemChooserActivity.operationQueue.offer(opData);
			}
		}			
	}

}
