/*
 * Holds public, mutable fields for sync options and progress: flags, status, error code, byte
 * counts, progress, times, label and thumbnail size. It has no logic. status starts at the
 * library's Success value and errorCode at -1.
 */
package com.lantenia.laplinksync;

import android.graphics.Bitmap;

import com.lantenia.ultrasync.UltrasyncLibStatus;

public class SyncOptions {

	public boolean verbose = false;
	public boolean cancelRequested = false;
	public boolean paused = false;
	public boolean failed = false;
	public boolean enabled = true;
	public boolean visible = true;
	public int status = UltrasyncLibStatus.Success.value();
	public int bufferSize = 128;
	public int errorCode = -1;
	public long bytesTotal = 0;
	public long bytesDone = 0;
	public String label = "";
	public String message = "";
	public boolean hasError = false;
	public int itemCount = 0;
	public int progress = 0;
	public String source = null;
	public long startTime = 0;
	public long endTime = 0;
	public boolean completed = false;
	public boolean ready = false;
	public Bitmap thumbnail = null;
	public int width = 0;
	public int height = 0;

}
