/*
 * Base for connection wrappers. Subclass constructors set impl to the native pointer from the
 * manager, and ID, status and disconnect are forwarded to native calls with that pointer. The
 * byte-transfer methods here throw NotImplemented, naming the interface method.
 */
package com.lantenia.ultrasync;

abstract class LanteniaConnectionImpl implements LanteniaConnection {

	protected long impl = 0;
	
	private native boolean disconnect(long impl);
	private native int getConnectionID(long impl);
	private native int getStatus(long impl);
	native void delete(long impl);
	
	@Override
	public boolean disconnect() {
		return disconnect(impl);
	}

	@Override
	public boolean isIncomingConnection() {
		int connID = getConnectionID(impl);
		
		// Incoming connections carry negative IDs, so an ID of -1 yields true and an ID of 3
		// yields false.
		return (connID < 0);
	}

	@Override
	public int getConnectionID() {
		return getConnectionID(impl);
	}

	@Override
	public boolean send(byte[] packet, int packetLen) throws UltrasyncException {
		throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NotImplemented, "LanteniaConnection.send");
	}

	@Override
	public boolean sendBuffered(byte[] packet, int packetSize) throws UltrasyncException {
		throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NotImplemented, "LanteniaConnection.sendBuffered");
	}
	
	@Override
	public int bytesAvailable() throws UltrasyncException {
		throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NotImplemented, "LanteniaConnection.bytesAvailable");
	}
	
	@Override
	public int recv(byte[] buffer, int maxBytesToRead) throws UltrasyncException {
		throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NotImplemented, "LanteniaConnection.recv");
	}

	@Override
	public int getStatus() {
		return getStatus(impl);
	}
	
	@Override
	public void release() {
		// Zeroing impl makes a second release a no-op and keeps subclass finalizers from deleting
		// again.
		if (impl != 0) {
			delete(impl);
			impl = 0;
		}
	}
}
