/*
 * Wraps a native connection-manager handle: each public method checks its arguments, turns enum
 * values into ints, and forwards the call to a native method along with the handle. Device and
 * connection pointers that come back are wrapped in DiscoveredDeviceImpl or in a TCP or SSL
 * connection object, and a zero pointer becomes an InvalidParameter exception. A second handle,
 * callbacksImpl, tracks the registered callbacks so they can be removed before they are replaced
 * or the manager is released. After release, impl is 0, and finalize deletes the handle only if
 * release was never called.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

class LanteniaCMImpl implements LanteniaCM {

	/**
	 * Native manager handle passed as the first argument of the manager's native calls; it is 0
	 * once release has run.
	 */
	protected long impl = 0;
	/**
	 * Handle that the native setCallbacks returns for the registered adapter; it is 0 when none is
	 * registered, and removeCallbacks needs it.
	 */
	long callbacksImpl = 0;
	
	LanteniaCMImpl(long impl) {
		this.impl = impl;
	}
	
	/**
	 * These native calls take the manager handle, except deleteConnection and getConnectionType,
	 * which take a connection pointer.
	 */
	protected native boolean connectAsync(long impl, long remoteDevice, int connectionID, int connectionType);
	protected native void delete(long impl);
	protected native boolean stopDiscovery(long impl);
	protected native int getNumberOfDiscoveredDevices(long impl);
	protected native boolean enableConnectionType(long impl, int connType);
	protected native boolean enableDiscovery(long impl, short port, String guid, int capabilities, byte[] deviceInfo);
	protected native long getDiscoveredDevice(long impl, int deviceIndex);
	protected native long createDiscoveredDevice(long impl, int chanType, String chanGUID, String chanProps);
	protected native boolean listen(long impl, int connectionType, String port);
	protected native boolean stopListening(long impl, int connectionType);
	protected native long getConnection(long impl, int connID);
	protected native void deleteConnection(long connection);
	protected native void disconnectAll(long impl);
	protected native int getNextConnectionID(long impl);
	protected native void cancelConnect(long impl, int connectionID);
	protected native int getConnectionType(long connection);
	protected native long setCallbacks(long impl, LanteniaCMCallbacksImpl callbacks);
	protected native void removeCallbacks(long impl, long callbacksImpl);
	
	
	@Override
	public boolean connectAsync(DiscoveredDevice remoteDevice, int connectionID,
			ConnectionType connectionType) throws UltrasyncException {
		
		if (remoteDevice == null || connectionType == null) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NullPointer);
		}
		
		// Only DiscoveredDeviceImpl carries a native device pointer, so any other DiscoveredDevice
		// implementation is rejected as InvalidParameter.
		if (!(remoteDevice instanceof DiscoveredDeviceImpl)) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		}
		
		long deviceImpl = ((DiscoveredDeviceImpl) remoteDevice).getImpl();
		
		return connectAsync(impl, deviceImpl, connectionID, connectionType.value());
	}

	@Override
	public void cancelConnect(int connectionID) {
		cancelConnect(impl, connectionID);
	}

	@Override
	public void disconnectAll() {
		disconnectAll(impl);
	}

	@Override
	public boolean enableConnectionType(ConnectionType connectionType) {
		return enableConnectionType(impl, connectionType.value());
	}

	@Override
	public boolean enableDiscovery(short port, String guid,
			EnumSet capabilities, byte[] deviceInfo) {
		
		// EnumHelpers flattens the capabilities set into the int bit mask that the native call
		// takes.
		int caps = EnumHelpers.capabilitiesToInt(capabilities);
		
		return enableDiscovery(impl, port, guid, caps, deviceInfo);
	}

	@Override
	public boolean stopDiscovery() {
		return stopDiscovery(impl);
	}

	@Override
	public int getNumberOfDiscoveredDevices() {
		return getNumberOfDiscoveredDevices(impl);
	}

	@Override
	public DiscoveredDevice getDiscoveredDevice(int deviceIndex) throws UltrasyncException {
		
		long deviceImpl = getDiscoveredDevice(impl, deviceIndex);
		
		// A zero pointer means native found no device at that index, so it is reported as
		// InvalidParameter instead of being wrapped as a null handle.
		if (deviceImpl == 0) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		}
		
		return new DiscoveredDeviceImpl(deviceImpl);
	}

	@Override
	public DiscoveredDevice createDiscoveredDevice(ConnectionType chanType,
			String chanGUID, String chanProps) throws UltrasyncException {
		if (chanType == null || chanGUID == null || chanProps == null) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NullPointer);
		}
		
		// Empty strings are rejected as InvalidParameter, separately from null, which gives
		// NullPointer.
		if (chanGUID.length() == 0 || chanProps.length() == 0) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		}
		
		long deviceImpl = createDiscoveredDevice(impl, chanType.value(), chanGUID, chanProps);
		
		if (deviceImpl == 0) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		}
		
		return new DiscoveredDeviceImpl(deviceImpl);
	}

	@Override
	public boolean listen(ConnectionType chanType, String chanProps) throws UltrasyncException {
		
		if (chanType == null || chanProps == null) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NullPointer);
		}
		
		return listen(impl, chanType.value(), chanProps);
	}

	@Override
	public boolean stopListening(ConnectionType connectionType) throws UltrasyncException {
		if (connectionType == null) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.NullPointer);
		}
		
		return stopListening(impl, connectionType.value());
	}

	@Override
	public int getNextConnectionID() {
		return getNextConnectionID(impl);
	}

	@Override
	public LanteniaConnection getConnection(int connectionID) throws UltrasyncException {
		
		LanteniaConnectionImpl connection = null;
		long connectionPtr = getConnection(impl, connectionID);
		
		if (connectionPtr == 0) {
			throw new UltrasyncException(UltrasyncException.UltrasyncExceptionType.InvalidParameter);
		}
		
		// The native type code picks the wrapper: TCP gives LanteniaTCPConnectionImpl and LLSSL
		// gives LanteniaSSLConnectionImpl.
		int connectionType = getConnectionType(connectionPtr);
		if (connectionType == ConnectionType.TCPConnectionType.value()) {
			connection = new LanteniaTCPConnectionImpl(connectionPtr);
		}
		else if (connectionType == ConnectionType.LLSSLConnectionType.value()) {
			connection = new LanteniaSSLConnectionImpl(connectionPtr);
		}
		else {
			// Any other type is deleted at once so the native connection is not left without an
			// owner, and null is returned, so callers must check the result.
			deleteConnection(connectionPtr);
		}
		
		return connection;
	}

	public void release() {
		
		if (impl != 0) {
			// Callbacks are removed while the handle is still valid; zeroing impl afterwards makes
			// a second release a no-op and keeps finalize from deleting again.
			setCallbacks(null);
			
			delete(impl);
			impl = 0;
		}
	}

	@Override
	protected void finalize() {
		// Frees the native manager only when release was not called first.
		if (impl != 0) {
			delete(impl);
		}
	}

	@Override
	public void setCallbacks(LanteniaCMCallbacks callbacks) {
		
		// The previous registration is removed first, so at most one adapter is registered at a
		// time; passing null only unregisters.
		if (callbacksImpl != 0) {
			removeCallbacks(impl, callbacksImpl);
			callbacksImpl = 0;
		}
		
		if (callbacks != null) {
			
			// The listener is wrapped in a LanteniaCMCallbacksImpl adapter, and the handle that
			// native returns for it is kept for later removal.
			LanteniaCMCallbacksImpl callbacksImpl = new LanteniaCMCallbacksImpl(callbacks);
			
			this.callbacksImpl = setCallbacks(impl, callbacksImpl);
		}
	}
}
