/*
 * Loads default locations, scans music, images and videos in that order, then stops the service.
 */
package com.lantenia.laplinksync;

class SummaryServiceRunnable implements Runnable {
	final LocalFSSummaryService service;
	
	SummaryServiceRunnable(LocalFSSummaryService serv) {
		service = serv;
	}

	@Override
	public void run() {
		service.loadDefaultLocations();
		service.scanMusic();
		service.scanImages();
		service.scanVideos();
	    
	    service.stopSelf();
	}
}
