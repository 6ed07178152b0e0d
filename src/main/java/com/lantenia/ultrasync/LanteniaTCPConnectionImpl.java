/*
 * Connection wrapper that reports TCPConnectionType without a native call and frees the native
 * connection on finalization if it was never released.
 */
package com.lantenia.ultrasync;

class LanteniaTCPConnectionImpl extends LanteniaConnectionImpl  {
	
	LanteniaTCPConnectionImpl(long impl) {
		this.impl = impl;
	}
	
	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.TCPConnectionType;
	}

	@Override
	protected void finalize() {
		if (impl != 0) {
			delete(impl);
		}
	}
}
