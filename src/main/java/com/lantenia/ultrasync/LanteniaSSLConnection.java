/*
 * Connection interface extended with queries on the server certificate's name and trust.
 */
package com.lantenia.ultrasync;

public interface LanteniaSSLConnection extends LanteniaConnection {
	
	public String getServerCertificateName();
	
	public boolean isServerCertificateTrusted();
	
}
