/*
 * Adds native queries for the server certificate's name and trust on top of the shared connection
 * base. It reports LLSSLConnectionType without a native call, and frees the connection on
 * finalization if release was skipped.
 */
package com.lantenia.ultrasync;

class LanteniaSSLConnectionImpl extends LanteniaConnectionImpl implements
		LanteniaSSLConnection {

	private native String getServerCertificateName(long impl);
	private native boolean isServerCertificateTrusted(long impl);
	
	LanteniaSSLConnectionImpl (long impl) {
		this.impl = impl;
	}
	
	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.LLSSLConnectionType;
	}

	@Override
	public String getServerCertificateName() {
		return getServerCertificateName(impl);
	}

	@Override
	public boolean isServerCertificateTrusted() {
		return isServerCertificateTrusted(impl);
	}
	
	@Override
	protected void finalize() {
		if (impl != 0) {
			delete(impl);
		}
	}
}
