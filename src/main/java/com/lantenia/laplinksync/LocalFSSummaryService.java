/*
 * Builds the sync app's default local folders and its image, music and video library summaries,
 * and stores them in static fields of BaseActivity for other code to read. onStartCommand records
 * whether the device is small and then runs scanTask on a new thread, so that work stays off the
 * main thread. Each scan queries MediaStore for one media type and groups the files by parent
 * directory. It then drops any directory that lies inside another listed directory and adds each
 * remaining directory's totals into the matching library summary. The small-device flag turns off
 * default selection and summary thumbnails.
 */
package com.lantenia.laplinksync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Background service that rebuilds the default local locations and the image, music and video
 * library summaries held in BaseActivity.
 */
public class LocalFSSummaryService extends Service {
	/**
	 * Set on each start command before the scan thread begins, and read by every scan method.
	 */
	boolean smallDevice = false;
	final Runnable scanTask = new SummaryServiceRunnable(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Defaults to false when the starter did not supply the extra.
		smallDevice = intent.getBooleanExtra("SMALLDEVICE", false);
		new Thread(scanTask).start();
		// START_NOT_STICKY means the system will not re-create the service just to rerun a scan
		// after it has been killed.
		return Service.START_NOT_STICKY;
	}

    @SuppressLint("UseSparseArrays")
	public void loadDefaultLocations() {
        // Built fully before it is swapped into the shared map, so readers never see a partly
        // filled set of locations. Keys 0 to 4 are the indexes passed to getDefaultLocation.
        HashMap<Integer, FileSystemItem> map = new HashMap<Integer, FileSystemItem>();
       
    	FileSystemItem photos = new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize128, BaseActivity.getDefaultLocation(this,0));
    	// Each default folder is created if it is missing, so the later listing always finds a
    	// real directory.
    	if (!photos.exists()) {
    		photos.makeDirectory();
    	}
    	// Photos and videos go through setStatus with their own index, while the other three use
    	// setSelected. In both cases the value is false on a small device and true otherwise.
    	photos.setStatus(smallDevice ? false : true, 0);
    	map.put(0, photos);
    	FileSystemItem music = new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize128, BaseActivity.getDefaultLocation(this,1));
    	if (!music.exists()) {
    		music.makeDirectory();
    	}
    	music.setSelected(smallDevice ? false : true);
    	map.put(1, music);
    	FileSystemItem videos = new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize128, BaseActivity.getDefaultLocation(this,2));
    	if (!videos.exists()) {
    		videos.makeDirectory();
    	}
    	videos.setStatus(smallDevice ? false : true, 2);
    	map.put(2, videos);
    	FileSystemItem docs = new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize128, BaseActivity.getDefaultLocation(this,3));
    	if (!docs.exists()) {
    		docs.makeDirectory();
    	}
    	docs.setSelected(smallDevice ? false : true);
    	map.put(3, docs);
    	FileSystemItem home = new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize128, BaseActivity.getDefaultLocation(this,4));
    	if (!home.exists()) {
    		home.makeDirectory();
    	}
    	home.setSelected(smallDevice ? false : true);
    	map.put(4, home);
    	// The old entries' bitmaps are recycled before the map is replaced, which frees their
    	// native memory at once instead of waiting for garbage collection.
    	synchronized(BaseActivity.mDefaultLocalLocations) {
	    	for (FileSystemItem entry : (Iterable<FileSystemItem>) BaseActivity.mDefaultLocalLocations.values()) {
	    		if (entry.icon != null) {
	    			entry.icon.recycle();
	    			entry.icon = null;
	    		}
	    	}
	    	System.gc();
			Runtime.getRuntime().gc();
    	}
    	// A second lock is taken for the swap, so between the two blocks other threads can still
    	// see the old entries, now with null icons.
    	synchronized(BaseActivity.mDefaultLocalLocations) {
    		BaseActivity.mDefaultLocalLocations.clear();
    		BaseActivity.mDefaultLocalLocations.putAll(map);
    	}
    }

    public void scanImages() {
    	// A new map is published at once and then filled while the cursor is read, so any reader
    	// during the scan sees a partial list.
    	BaseActivity.mImageDirList = new HashMap<String, FileSystemItem>();
    	String[] projection = new String[] {"*"};
    	Uri imageBase = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    	if (ViewUtils.isExternalStorageMounted()) {
        	Cursor c = getApplicationContext().getContentResolver().query(imageBase, projection, null, null, null);
    		if (c != null) {
    			if (c.moveToFirst()) {
    				do {
    					int pathIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
    					String path = c.getString(pathIndex);
    					if (path != null && path.length() > 0) {
    						File image = new File(path);
    						// One item per distinct parent directory. For example,
    						// /sdcard/DCIM/Camera/a.jpg and /sdcard/DCIM/Camera/b.jpg produce the
    						// single key /sdcard/DCIM/Camera.
    						if (!BaseActivity.mImageDirList.containsKey(image.getParentFile().getAbsolutePath())) {
    							BaseActivity.mImageDirList.put(image.getParentFile().getAbsolutePath(), new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize128, image.getParentFile().getAbsolutePath()));
    						}
    					}
    				} while (c.moveToNext());
    			}
    			// Closed only after the cursor has been read completely. Rows with a null or empty
    			// path are skipped.
    			c.close();
    		}
    	}
		removeNestedDirs(BaseActivity.mImageDirList);
		for (DeviceEntry entry : (Iterable<DeviceEntry>) BaseActivity.mImageDirList.values()) {
    		entry.setSelected(smallDevice ? false : true);
    		// The first directory icon that is still usable becomes the library thumbnail. Because
    		// HashMap iteration order is unspecified, which directory supplies it is arbitrary.
    		if (!smallDevice && BaseActivity.mImageLibSummary.icon == null && entry.icon != null && !entry.icon.isRecycled()) {
    			BaseActivity.mImageLibSummary.icon = entry.icon;
    		}
    		// These values are added to what the summary already holds, and nothing in this method
    		// resets them. Each directory adds its own count plus one for itself, so two
    		// directories holding 5 and 3 files add 10 to count.
    		BaseActivity.mImageLibSummary.totalBytes += entry.totalBytes;
    		BaseActivity.mImageLibSummary.count += entry.count;
    		BaseActivity.mImageLibSummary.state += entry.state;
    		BaseActivity.mImageLibSummary.count++;
    		// Every other directory icon is recycled to save memory. Only the one kept as the
    		// summary thumbnail survives.
    		if (entry.icon != null && entry.icon != BaseActivity.mImageLibSummary.icon) {
    			entry.icon.recycle();
    		}
    	}
    }

    public void scanMusic() {
    	BaseActivity.mMusicDirList = new HashMap<String, FileSystemItem>();
    	String[] projection = new String[] {"*"};
    	Uri musicBase = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    	if (ViewUtils.isExternalStorageMounted()) {
        	Cursor c = getApplicationContext().getContentResolver().query(musicBase, projection, null, null, null);
        	if (c != null) {
    			if (c.moveToFirst()) {
    				do {
    					int pathIndex = c.getColumnIndex(MediaStore.Audio.Media.DATA);
    					String path = c.getString(pathIndex);
    					if (path != null && path.length() > 0) {
    						File mediaFile = new File(path);
    						if (!BaseActivity.mMusicDirList.containsKey(mediaFile.getParentFile().getAbsolutePath())) {
    							BaseActivity.mMusicDirList.put(mediaFile.getParentFile().getAbsolutePath(), new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize128, mediaFile.getParentFile().getAbsolutePath()));
    						}
    					}
    				} while (c.moveToNext());
    			}
    			c.close();
    		}
    	}
		removeNestedDirs(BaseActivity.mMusicDirList);
		for (DeviceEntry entry : (Iterable<DeviceEntry>) BaseActivity.mMusicDirList.values()) {
    		// Unlike the image and video scans, music directories are selected even on a small
    		// device.
    		entry.setSelected(true);
    		if (!smallDevice && BaseActivity.mMusicLibSummary.icon == null && entry.icon != null && !entry.icon.isRecycled()) {
    			BaseActivity.mMusicLibSummary.icon = entry.icon;
    		}
    		BaseActivity.mMusicLibSummary.totalBytes += entry.totalBytes;
    		BaseActivity.mMusicLibSummary.count += entry.count;
    		BaseActivity.mMusicLibSummary.state += entry.state;
    		BaseActivity.mMusicLibSummary.count++;
    		if (entry.icon != null && entry.icon != BaseActivity.mMusicLibSummary.icon) {
    			entry.icon.recycle();
    		}
    	}
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public void scanVideos() {
    	BaseActivity.mVideoDirList = new HashMap<String, FileSystemItem>();
    	String[] projection = new String[] {"*"};
    	Uri videoBase = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (ViewUtils.isExternalStorageMounted()) {
        	Cursor c = getApplicationContext().getContentResolver().query(videoBase, projection, null, null, null);
        	if (c != null) {
    			if (c.moveToFirst()) {
    				do {
    					int pathIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);
    					String path = c.getString(pathIndex);
    					if (path != null && path.length() > 0) {
    						File mediaFile = new File(path);
    						if (!BaseActivity.mVideoDirList.containsKey(mediaFile.getParentFile().getAbsolutePath())) {
    							// Video directories use the 32-pixel icon size. The library
    							// thumbnail is built separately from the video files themselves.
    							BaseActivity.mVideoDirList.put(mediaFile.getParentFile().getAbsolutePath(), new FileSystemItem(getApplicationContext(), DeviceUtils.iconSize32, mediaFile.getParentFile().getAbsolutePath()));
    						}
    						// A thumbnail is tried for each video row until one succeeds, because
    						// the check relies on the summary icon still being null.
    						if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) &&
    								!smallDevice && BaseActivity.mVideoLibSummary != null && BaseActivity.mVideoLibSummary.icon == null) {
    							try {
    								Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    								if (thumbnail != null) {
    									// createScaledBitmap can return the source bitmap when it
    									// already has the target size, so the source is recycled
    									// only when a new bitmap was made.
    									BaseActivity.mVideoLibSummary.icon = Bitmap.createScaledBitmap(thumbnail, DeviceUtils.iconSize128, DeviceUtils.iconSize128, true);
    									if (BaseActivity.mVideoLibSummary.icon != thumbnail) thumbnail.recycle();
    								}
    							} catch (Exception e) {}
    						}
    					}
    				} while (c.moveToNext());
    			}
    			c.close();
    		}
    	}
		removeNestedDirs(BaseActivity.mVideoDirList);
		for (DeviceEntry entry : (Iterable<DeviceEntry>) BaseActivity.mVideoDirList.values()) {
    		entry.setSelected(smallDevice ? false : true);
    		BaseActivity.mVideoLibSummary.totalBytes += entry.totalBytes;
    		BaseActivity.mVideoLibSummary.count += entry.count;
    		BaseActivity.mVideoLibSummary.state += entry.state;
    		BaseActivity.mVideoLibSummary.count++;
    		// Every directory icon is recycled here, because the video summary thumbnail never
    		// comes from a directory item.
    		if (entry.icon != null) {
    			entry.icon.recycle();
    		}
    	}
    }

    // Drops every directory that lies below another directory of the map
    private void removeNestedDirs(HashMap map) {
    	if (map != null && map.size() > 0) {
    		ArrayList<String> dirs = new ArrayList<String>();
    		ArrayList<String> nestedDirs = new ArrayList<String>();
    		Set keys = map.keySet();
    		if (keys != null) {
    			for (Object key : keys) {
    				dirs.add((String) key);
    			}
    		}
    		// Every ordered pair of keys is compared below, so the sort order does not change
    		// which keys are removed.
    		Collections.sort(dirs, new StringLengthComparator(this));
    		int i = 0;
    		for (String parent : dirs) {
    			int j = 0;
    			for (String child : dirs) {
    				// Skipping the same index stops each directory from matching itself and
    				// removing every key.
    				if (i == j) {
    					j++;
    					continue;
    				}
    				// The added "/" keeps sibling names from matching. /sdcard/Music removes
    				// /sdcard/Music/Rock but not /sdcard/Musical. In the chain /a, /a/b, /a/b/c,
    				// both deeper keys are removed.
    				if (child.equals(parent) || child.startsWith(parent + "/")) {
    					nestedDirs.add(child);
    				}
    				j++;
    			}
    			i++;
    		}
    		// A child may be listed more than once when it lies under several parents, and
    		// removing an absent key does nothing.
    		for (String dir : nestedDirs) {
    			map.remove(dir);
    		}
    	}
    }
}
