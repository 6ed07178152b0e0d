package com.lantenia.laplinksync;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose extension is in the given list, compared without case. Folders pass
 * only when the filter is set up to keep them, so a walk over the tree can still go down.
 */
public class VideoFileFilter implements FileFilter {

	private String[] extensions=null;
	private boolean withFolders=false;

	public void setFilter(String[] exts, boolean folders) {
		extensions=exts;
		withFolders=folders;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return withFolders;
		String name=file.getName().toLowerCase();
		if (extensions!=null) {
			for (int i=0;i<extensions.length;++i) {
				if (name.endsWith("."+extensions[i]))
					return true;
			}
		}
		return false;
	}

}
