/*
 * Declares a list of base folders, each holding a path, a display name and a BaseFolderID, with
 * calls to read the list, add local folders, apply the local list and release it. Each
 * BaseFolderID carries a fixed int code that EnumHelpers.intToBaseFolderID maps back to the
 * constant, or to null when no constant matches.
 */
package com.lantenia.ultrasync;

public interface BaseFolderList {
    
    public void release();

    public BaseFolder[] getList();
     
    public void addLocalFolder(String path, String displayName, BaseFolder.BaseFolderID id) 
         throws UltrasyncException;
     
    public void setLocalBaseFolderList() throws UltrasyncException;

    public class BaseFolder 
    {
        public String 		path;
        public String 		displayName;
        public BaseFolderID folderID;

        public enum BaseFolderID 
        {
        	UnknownFolderID(0x00000000),
        	Desktop(	0x00004000),
        	Documents(	0x00004005),
        	Music(		0x0000400D),
        	Pictures(	0x00004027),
        	Video(		0x0000400E),
        	Home(		0x00010000),
        	Root(		0x00010001),
        	Drive(		0x00000010),
        	Removable(	0x00020010),
        	Floppy(		0x00040010),
        	CDDrive(	0x00080010),
        	Remote(		0x00100010);
        	
        	/**
        	 * The code passed to native code and compared when decoding.
        	 */
        	private final int val;
        	public	int		  value() {return val;}
        	BaseFolderID(int val) {this.val=val;}
        }
    }
}
