package com.lantenia.ultrasync;

/**
 * The connection ID doubles as direction: in the shown implementation, a negative ID marks an
 * incoming connection.
 */
public interface LanteniaConnection {
	
	/**
	 * Disconnects Ultrasync from the given connection
	 * The reference of this connection instance of
	 * the remote host is removed from the Ultrasync lib.
	 * 
	 * If this LanteniaConnection object was received as an 
	 * incoming connection (.i.e com.lantenia.ultrasync.LanteniaCM#getConnection returned 
	 * this LanteniaConnection object) you may not want to call 
	 * this method unless you no longer need the remote host 
	 * to access files on the local device.
	 * 
	 * @return Returns true is the disconnect was sent out properly.
	 */
	public abstract boolean disconnect();

	/**
	 * Tells whether the connection was initiated by the local or
	 * remote host.
	 * 
	 * @return Returns true if the connection was initiated by 
	 * the remote host.
	 */
	public abstract boolean isIncomingConnection();
	
	/**
	 * Gets the connection ID of this connection instance.
	 * 
	 * @return Returns the connection ID of this connections instance.
	 */
	public abstract int getConnectionID();
	
	/**
	 * Gets the connection type of the connection.
	 * 
	 * @return Returns the connection type of the connection.
	 */
	public abstract ConnectionType getConnectionType();
		
	/**
	 * Sends the given data over the connection. Different connection
	 * types may have different limits placed on the buffer size.
	 * 
	 * @param packet The buffer to send.
	 * @param packetLen The size of the buffer to send.
	 * @return Returns true if data was sent out or buffered.
	 * @throws UltrasyncException
	 */
	public abstract boolean send(byte[] packet, int packetLen) throws UltrasyncException;
	
	/**
	 * Sends the given data over the connection. Different connection
	 * types may have different limits placed on the buffer size.
	 * 
	 * This function behaves the same as 'send' except the data is 
	 * not sent out immediately. Instead it is buffered.
	 * 
	 * @param packet The buffer to send.
	 * @param packetSize The size of the buffer to send.
	 * @return Returns true if the buffer was successfully queued to be sent.
	 * @throws UltrasyncException
	 */
	public abstract boolean sendBuffered(byte[] packet, int packetSize)  throws UltrasyncException;
	
	/**
	 * Gets the number of bytes available to be read without blocking.
	 * 
	 * @return Returns the number of available bytes.
	 * @throws UltrasyncException
	 */
	public abstract int bytesAvailable() throws UltrasyncException;
	
	/**
	 * Fills the given buffer with up to maxBytesToRead bytes. The buffer must
	 * be maxBytesToRead or larger in size. The method will block until at 
	 * least one byte is available.
	 *
	 * @param buffer Byte array to receive data.
	 * @param maxBytesToRead Maximum size of data to read to the buffer.
	 * @return Returns the actual number of bytes read.
	 * @throws UltrasyncException
	 */
	public abstract int recv(byte[] buffer, int maxBytesToRead) throws UltrasyncException;
	
	
	/**
	 * Status reported by the native connection, returned as a raw int.
	 */
	public abstract int getStatus();
	
	/**
	 * Frees the native connection. After this the object must not be used. In the shown
	 * implementation, repeated calls have no effect.
	 */
	public abstract void release();
}
