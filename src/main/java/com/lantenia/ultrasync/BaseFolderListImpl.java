/*
 * Wraps a native list handle and passes it to every native call. getList copies the native entries
 * into new BaseFolder objects by index. Adding folders and applying the list are allowed only when
 * the list was built as local; otherwise they throw InvalidParameter before reaching native code.
 * release frees the native list and zeroes the handle, so a later release or finalize skips
 * deletion.
 */
package com.lantenia.ultrasync;

import com.lantenia.ultrasync.BaseFolderList.BaseFolder.BaseFolderID;
import com.lantenia.ultrasync.UltrasyncException.UltrasyncExceptionType;

class BaseFolderListImpl implements BaseFolderList
{
	public BaseFolderListImpl(long pListImpl, boolean isLocalList)
	{
		m_pListImpl = pListImpl;
		m_isLocalList = isLocalList;
	}

	/**
	 * Reads the length once, then fetches path, name and ID for each index from 0 to length-1. An
	 * ID code with no matching constant leaves folderID null, and a length of 0 gives an empty
	 * array.
	 */
	public BaseFolder[] getList()
	{
		int length = getBaseFolderListLength(m_pListImpl);
		BaseFolder[] results = new BaseFolder[length];
		for (int i=0; i<length; i++)
		{
			BaseFolder folder = new BaseFolder();
			folder.path = getBaseFolderPath(m_pListImpl, i);
			folder.displayName = getBaseFolderName(m_pListImpl, i);
			folder.folderID = EnumHelpers.intToBaseFolderID(getBaseFolderID(m_pListImpl, i));
			
			results[i] = folder;
		}
		
		return results;
	}
    
    public void addLocalFolder(String path, String displayName, BaseFolderID id) 
    throws UltrasyncException
	{
		if (!m_isLocalList) throw new UltrasyncException(UltrasyncExceptionType.InvalidParameter);
		addLocalFolder(m_pListImpl, path, displayName, id.value());
	}

    public void setLocalBaseFolderList() throws UltrasyncException
	{
		if (!m_isLocalList) throw new UltrasyncException(UltrasyncExceptionType.InvalidParameter);
		setLocalBaseFolderList(m_pListImpl);
	}
	
	public void release()
	{
		if (m_pListImpl != 0)
		{
			delete(m_pListImpl);
			// Without this zeroing, finalize would delete the same native list a second time.
			m_pListImpl = 0;
		}
	}
	
	protected void finalize() 
	{ 
		if (m_pListImpl != 0) delete(m_pListImpl);
	}
    
	private native int getBaseFolderListLength(long pListImpl);
	private native String getBaseFolderPath(long pListImpl, int item);
	private native String getBaseFolderName(long pListImpl, int item);
	private native int getBaseFolderID(long pListImpl, int item);
	private native void delete(long pListImpl);
	private native void addLocalFolder(long pListImpl, String path, String displayName, int id);
	private native void setLocalBaseFolderList(long pListImpl);
	
	private long m_pListImpl = 0;
	private boolean m_isLocalList = true;
}
