package com.lantenia.laplinksync;

import android.content.Context;

import java.io.File;
import java.util.Stack;
import java.util.Vector;

/**
 * Entry backed by a java.io.File. Its type bits come from read and write access, checked once in
 * the constructor.
 */
public class FileSystemItem extends DeviceEntry {

	private File file=null;
	private Context context=null;
	
	public FileSystemItem() {
		index=5;
	}

	/**
	 * type keeps its inherited value when the path is missing or fully accessible. It becomes 4
	 * when unreadable and 2 when read-only. A read-only directory whose parent is null or "/" gets
	 * 4, like an unreadable one.
	 */
	public FileSystemItem(Context adapterContext, int thumbSize, String path) {
		index=5;
		context=adapterContext;
		iconSize=thumbSize;
		file=new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				if (!file.canRead())
					type=4;
				else if (!file.canWrite()) {
					String p=file.getParent();
					if (p==null || p.equals("/"))
						type=4;
					else
						type=2;
				}
			} else {
				if (!file.canRead())
					type=4;
				else if (!file.canWrite())
					type=2;
			}
		}
	}

	@Override
	public String getKey() {
		return file.getName();
	}

	@Override
	public String getName() {
		return file.getParent();
	}

	@Override
	public String getDescription() {
		return file!=null?file.getAbsolutePath():null;
	}

	@Override
	public boolean isConnectable() {
		return file.isFile();
	}

	@Override
	public boolean isExpanded() {
		return file.isDirectory();
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean makeDirectory() {
		return file.mkdir();
	}

	@Override
	public boolean matchesFilter(int filter, boolean includeFiles) {
		// Passes when type shares a bit with filter. A plain file also needs includeFiles set.
		boolean retval=(type&filter)>0;
		if (retval && file.isFile() && !includeFiles)
			retval=false;
		return retval;
	}

	/**
	 * Returns the children that pass the given filter
	 * @return An array of children, empty if there are none
	 */
	@Override
	public DeviceEntry[] getChildren(int filter, boolean warning) {
		Vector<DeviceEntry> items=new Vector<DeviceEntry>();
		File[] files=file.listFiles();
		DeviceEntry child;
		if (files!=null) {
			for (int i=0;i<files.length;++i) {
				// Trigger type determination now
				child=new FileSystemItem(context, iconSize, files[i].getAbsolutePath());
				if (child.matchesFilter(filter, warning))
					items.add(child);
			}
		}
		// Copies the Vector into a typed array. An empty or unlistable directory gives a
		// zero-length array, never null.
		Object[] temp=items.toArray();
		DeviceEntry[] retval=new DeviceEntry[temp.length];
		for (int i=0;i<temp.length;++i)
			retval[i]=(DeviceEntry)temp[i];
		return retval;
	}

	@Override
	public void setSelected(boolean load) {
		setStatus(load, 4);
	}

	/**
	 * Walks the whole subtree with an explicit stack. It totals child files in state, child
	 * folders in count and file bytes in totalBytes. Filters 0 and 2 list only image or video
	 * extensions; any other filter lists everything.
	 */
	@Override
	public void setStatus(boolean load, int filter) {
		VideoFileFilter vff=null;
		index=filter;
		if (filter==0) {
			vff=new VideoFileFilter();
			vff.setFilter(BitmapLoader.IMAGE_EXTENSIONS, true);
		} else if (filter==2) {
			vff=new VideoFileFilter();
			vff.setFilter(BitmapLoader.VIDEO_EXTENSIONS, true);
		}
		// Totals restart at zero on every call, so repeated calls never accumulate.
		totalBytes=0;
		state=0;  // This is for the number of children files
		count=0;  // This is for the number of children folders
		if (file!=null && file.exists()) {
			if (file.isFile()) {
				// A plain file reports its own length and zero counts.
				totalBytes=file.length();
				busy.set(true);
			} else {
				if (load) {
					if (filter==2)
						icon=BitmapLoader.loadVideoThumbnail(context, file.getAbsolutePath(), iconSize, 0);
					else
						icon=BitmapLoader.loadFolderThumbnail(context, file.getAbsolutePath(), iconSize, 0);
				}
				Stack<File> filestack=new Stack<File>();
				filestack.clear();
				filestack.push(file);
				File f;
				File[] files;
				while (!filestack.isEmpty()) {
					f=filestack.pop();
					// If the top folder gave no thumbnail, each popped subfolder is tried until
					// one loads.
					if (load && icon==null) {
						if (filter==2)
							icon=BitmapLoader.loadVideoThumbnail(context, f.getAbsolutePath(), iconSize, 0);
						else
							icon=BitmapLoader.loadFolderThumbnail(context, f.getAbsolutePath(), iconSize, 0);
					}
					files=f.listFiles(vff);
					if (files!=null) {
						for (int i=0;i<files.length;++i) {
							if (files[i].isDirectory()) {
								count+=1;
								filestack.push(files[i]);
							} else {
								state+=1;
								totalBytes+=files[i].length();
							}
						}
					}
				}
				busy.set(true);
			}
		} else
			busy.set(true);
	}

}
