/*
 * Wraps a native transfer list handle and keeps its FileTransferType in Java. Entries are created
 * or looked up natively and returned as FileTransferListEntryImpl views that share the list
 * handle. dispose deletes the native list and zeroes the handle, after which getType throws
 * InvalidObject and finalize does nothing.
 */
package com.lantenia.ultrasync;

import com.lantenia.ultrasync.UltrasyncException.UltrasyncExceptionType;

class FileTransferListImpl implements FileTransferList {
	
	FileTransferListImpl(long pListImpl, FileTransferType type)
	{
		m_pListImpl = pListImpl;
		// Kept on the Java side, and reset updates it together with the native type.
		m_type = type;
}
	
	public int getLength()
	{
		return getLength(m_pListImpl);
	}
	
	public FileTransferType		  getType() throws UltrasyncException
	{
	    if (m_pListImpl == 0)
	    {
	        throw new UltrasyncException(UltrasyncExceptionType.InvalidObject);
	    }
		return m_type;
	}
	
	/**
	 * Rejects only the case where both paths are null; a single null path is passed on to native
	 * code.
	 */
	public FileTransferListEntry addEntry(String leftPath, String rightPath) throws UltrasyncException
	{
	    if (leftPath == null && rightPath==null)
	    {
	        throw new UltrasyncException(UltrasyncExceptionType.InvalidParameter);
	    }
	    
		long newEntry = addEntry(m_pListImpl, leftPath, rightPath);
		return new FileTransferListEntryImpl(m_pListImpl, newEntry);
	}

	public UltrasyncLibStatus doTransfer()
	{
		return EnumHelpers.intToUltrasyncLibStatus(doTransfer(m_pListImpl));
	}
	
	/**
	 * Each call builds a new view object, so two calls with one index return distinct objects.
	 */
	public FileTransferListEntry entryAtIndex(int index)
	{
		return new FileTransferListEntryImpl(m_pListImpl, entryAtIndex(m_pListImpl, index));
	}
	
	public void reset(FileTransferType type)
	{
		// The Java copy is updated before the native reset is called.
		m_type = type;
		reset(m_pListImpl, type.value());
	}
	
	public void cancel(int id)
	{
		cancel(m_pListImpl, id);
	}
	
    public void dispose()
    {
        // Zeroing the handle makes finalize skip a second deletion.
        if (m_pListImpl != 0)
        {
            delete(m_pListImpl);
            m_pListImpl = 0;
        }
    }
    
    protected void finalize() 
	{ 
        if (m_pListImpl != 0)
        {
            delete(m_pListImpl);
        }
	}
    
	private native int getLength(long pListImpl);
	private native long addEntry(long pListImpl, String leftPath, String rightPath);
	private native long entryAtIndex(long pListImpl, int index);
	private native int doTransfer(long pListImpl);
	private native void reset(long pListImpl, int type);
	private native void cancel(long pListImpl, int id);
	private native void delete(long pListImpl);
	
	private long m_pListImpl = 0;
	private FileTransferType m_type;
}
