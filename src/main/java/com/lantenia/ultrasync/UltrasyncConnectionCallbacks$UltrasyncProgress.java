package com.lantenia.ultrasync;

/**
 * value() is matched against the int the engine reports, and an unmatched int becomes
 * CancellingOperation.
 */
public enum UltrasyncConnectionCallbacks$UltrasyncProgress
{
	SendingRequest(0, "SendingRequest"),
	RequestSent(1, "RequestSent"),
	ReceivingRequest(2, "ReceivingRequest"),
	RequestReceived(3, "RequestReceived"),
	SendingResponse(4, "SendingResponse"),
	ResponseSent(5, "ResponseSent"),
	ReceivingResponse(6, "ReceivingResponse"),
	ResponseReceived(7, "ResponseReceived"),
	SendingFile(8, "SendingFile"),
	FileSendStatus(9, "FileSendStatus"),
	ReceivingFile(10, "ReceivingFile"),
	FileReceiveStatus(11, "FileReceiveStatus"),
	SyncingFile(12, "SyncingFile"),
	FileSyncStatus(13, "FileSyncStatus"),
	MovingFile(14, "MovingFile"),
	FileMoveStatus(15, "FileMoveStatus"),
	DeletingFile(16, "DeletingFile"),
	FileDeleteStatus(17, "FileDeleteStatus"),
	CancellingOperation(18, "CancellingOperation"),
	FileSent(19, "FileSent"),
	LsRunningTotals(20, "LsRunningTotals");
	
	public int value() { return val;}
	/**
	 * Returns the description, which here always equals the constant name.
	 */
	public String toString() { return desc; }
	private int val;
	private String desc;
	UltrasyncConnectionCallbacks$UltrasyncProgress(int value, String description) {val = value; desc=description;}
}
