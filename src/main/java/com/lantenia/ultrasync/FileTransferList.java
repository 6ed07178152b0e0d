/*
 * Declares a native-backed list of file transfer entries, where each entry pairs a left path and a
 * right path with per-entry option flags and statuses. A list has one FileTransferType, which
 * reset replaces. addEntry and entryAtIndex hand out entry views, and doTransfer runs the
 * transfers and returns a library status. dispose frees the list, and each entry has its own
 * dispose.
 */
package com.lantenia.ultrasync;

public interface FileTransferList {

	public int 						getLength();
	public FileTransferType			getType() throws UltrasyncException;
	public FileTransferListEntry 	addEntry(String leftPath, String rightPath) throws UltrasyncException;
	public FileTransferListEntry 	entryAtIndex(int index);
	public UltrasyncLibStatus		doTransfer();
	public void						cancel(int id);
	public void						reset(FileTransferType type);
	public void						dispose();
	
	/**
	 * A view of one entry, exposing its two paths, separate local and remote statuses, and option
	 * flags such as move, overwrite, compression and continue-on-error.
	 */
	public interface FileTransferListEntry {
		public String 				getLeftPath();
	    public String 				getRightPath();

	    public UltrasyncLibStatus	getLocalStatus();
	    public UltrasyncLibStatus	getRemoteStatus();

	    public boolean 				getIsFolder();
	    public void 				setIsFolder(boolean value);

	    public boolean 				getAttributesOnly();
	    public void 				setAttributesOnly(boolean attributesOnly);

	    public boolean 				getRemoteOperation();
	    public void 				setRemoteOperation(boolean remoteOperation);
	    
	    public boolean 				getAllowCompression();
	    public void 				setAllowCompression(boolean allowCompression);    
	    
	    public boolean 				getMove();
	    public void 				setMove(boolean move);
	    
	    public boolean 				getAllowOverwrite();
	    public void 				setAllowOverwrite(boolean allowOverwrite);
	    public boolean 				getContinueOnError();
	    public void 				setContinueOnError(boolean continueOnError);
	    public boolean 				getRenameOriginal();
	    public void 				setRenameOriginal(boolean renameOriginal);

	    public int 					getThumbnailFlags();
	    public void 				setThumbnailFlags(int thumbnailFlags);
	    
	    public void 				dispose();
	}

	/**
	 * The int codes that reset passes to native code; Get is 0 and List is 5.
	 */
	public enum FileTransferType {
		Get 	(0),
		Put		(1),
		Delete	(2),
		CopyMove(3),
		Skip	(4),
		List	(5);
		
		private final int val;
		public	int		  value() {return val;}
		FileTransferType(int val) {this.val=val;}	
		
	}
}
