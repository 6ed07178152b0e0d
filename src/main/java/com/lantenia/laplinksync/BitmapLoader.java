package com.lantenia.laplinksync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

/**
 * Decodes, scales and pads the thumbnails shown on buttons and grids. The loaders return a
 * size x size bitmap, or null when there is nothing to show.
 */
public class BitmapLoader {

	public static final String[] IMAGE_EXTENSIONS={"jpg", "jpeg", "png", "gif", "bmp", "webp"};
	public static final String[] VIDEO_EXTENSIONS={"mp4", "m4v", "3gp", "3gpp", "3g2", "mkv", "webm", "avi", "mov", "wmv", "mpg", "mpeg"};

	/**
	 * Decodes the image at path, sampled down by a power of two while both sides stay at least
	 * size pixels. For example, a 4000x3000 photo with size 128 is decoded at 1/16, 250x187.
	 */
	public static Bitmap decodeSampledBitmap(String path, int size) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth<=0 || options.outHeight<=0)
			return null;
		int sample=1;
		while (size>0 && options.outWidth/(sample*2)>=size && options.outHeight/(sample*2)>=size)
			sample*=2;
		options.inJustDecodeBounds=false;
		options.inSampleSize=sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Scales to width x height. The source is recycled once a new bitmap has been made from it.
	 */
	public static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean filter) {
		if (source==null)
			return null;
		Bitmap scaled=Bitmap.createScaledBitmap(source, width, height, filter);
		if (scaled!=source)
			source.recycle();
		return scaled;
	}

	/**
	 * Returns a copy with a transparent border of left dp on both sides and top dp above and
	 * below. The source is left as it is.
	 */
	public static Bitmap addPadding(Context context, Bitmap source, int left, int top) {
		float density=context.getResources().getDisplayMetrics().density;
		return pad(source, (int)(left*density), (int)(top*density));
	}

	/**
	 * Thumbnail of the first image, by name, directly in the folder at path. A path naming a file
	 * is used itself. padding adds that many pixels on every side.
	 */
	public static Bitmap loadFolderThumbnail(Context context, String path, int size, int padding) {
		File file=firstFile(path, IMAGE_EXTENSIONS);
		if (file==null)
			return null;
		return finish(decodeSampledBitmap(file.getAbsolutePath(), size), size, padding);
	}

	/**
	 * Same as loadFolderThumbnail for the first video, from a frame of it.
	 */
	public static Bitmap loadVideoThumbnail(Context context, String path, int size, int padding) {
		File file=firstFile(path, VIDEO_EXTENSIONS);
		if (file==null)
			return null;
		return finish(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND), size, padding);
	}

	/**
	 * Thumbnail of the file name in folder (folder may be null): a frame for a video, the picture
	 * for anything else that decodes, null when there is no such file.
	 */
	public static Bitmap loadFileThumbnail(String folder, String name, int size, int padding) {
		File file=new File(folder, name);
		if (!file.isFile())
			return null;
		VideoFileFilter videos=new VideoFileFilter();
		videos.setFilter(VIDEO_EXTENSIONS, false);
		Bitmap bitmap;
		if (videos.accept(file))
			bitmap=ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
		else
			bitmap=decodeSampledBitmap(file.getAbsolutePath(), size);
		return finish(bitmap, size, padding);
	}

	private static File firstFile(String path, String[] extensions) {
		File file=new File(path);
		if (!file.isDirectory())
			return file.isFile()?file:null;
		VideoFileFilter filter=new VideoFileFilter();
		filter.setFilter(extensions, false);
		File[] files=file.listFiles(filter);
		if (files==null || files.length==0)
			return null;
		Arrays.sort(files);
		return files[0];
	}

	private static Bitmap finish(Bitmap bitmap, int size, int padding) {
		Bitmap result=scaleBitmap(bitmap, size, size, true);
		if (result!=null && padding>0) {
			Bitmap padded=pad(result, padding, padding);
			result.recycle();
			result=padded;
		}
		return result;
	}

	private static Bitmap pad(Bitmap source, int left, int top) {
		Bitmap padded=Bitmap.createBitmap(source.getWidth()+2*left, source.getHeight()+2*top, Bitmap.Config.ARGB_8888);
		new Canvas(padded).drawBitmap(source, left, top, null);
		return padded;
	}

}
