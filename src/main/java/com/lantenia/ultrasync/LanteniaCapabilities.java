package com.lantenia.ultrasync;

/**
 * Indicates which optional features are available in a connection. Connection 
 * information is used during connection handshake and during device discovery.
 */
public enum LanteniaCapabilities {
	/**
	 * Each value other than NoCapabilities has its own bit, so any combination fits in one int.
	 * For example, IsHub | SSLOnly = 0x02 | 0x20 = 0x22. NoCapabilities is 0 and adds no bit.
	 */
	NoCapabilities(0), 	///<No special capabilities in an LanteniaConnection.
	DisableCompression(0x01), ///<Disable any compression performed by the LanteniaConnection layer, even if it would otherwise be enabled by other flags. (CONN_SYS_DISABLE_COMPRESS)
	IsHub(0x02), ///<Tells remote host that this LanteniaConnection is a desktop. Only a desktop can connect to a mobile device. (CONN_SYS_HUB)
	PollSpoke(0x04), 	///<For receiving chunks, special for LAN and modem connections. Has no effect on Bluetooth connections. (CONN_SYS_POLL_SPOKE)
	OpenSystem(0x08), ///<In a closed system, we cannot enumerate or download key system files. In an open system, we can. (CONN_SYS_OPEN_SYSTEM)
	NoRecursiveDelete(0x10), ///<If the remote device does not support SD files with subfolders we have a client option to skip deleting such subfolders. (CONN_SYS_NO_RECURSIVE_DEL)
	SSLOnly(0x20), 	///<SSL peer must have and use cert for decryption. (CONN_SYS_SSL_ONLY)
	SSLClient(0x40), ///<Use SSL for client authentication, server cert will be replaced by the client’s prod cert.
	NewBriefcaseNegotiation(0x80), ///<Set/cleared in a reply to indicate if the host supports newer version of Briefcase functionality. (CONN_SYS_NEW_BRIEF_NEG)
	IsSTCUser(0x100), ///<Set by STClient/downloader exe file to indicate to 3rd party clients that they can use STC running in the background or install STC interactively for them. 
	IsSTCSelf(0x200), ///<Set by STClient/downloader exe file to indicate to itself that STC is running in the background and its installer should wait a bit (and eventually ask the user to interactively close it) and not move forward with the installation. 
	RequestImmediateReply(0x400), ///<Set by the sender to request the receiver to reply immediately without waiting until a timer triggers a reply.
	NoAttributeSupport(0x800); ///<Set if we do not want to support attributes when Mobile Sync is running in Desktop mode. In Connected mode we always support attributes.
	
	
	/**
	 * Bit value sent to the native layer. It must stay unique per constant so that combined sets
	 * can be told apart.
	 */
	private final int val;
	
	public int value() {
		return val;
	}

	/**
	 * The constants run from 0x01 up to 0x800, using twelve consecutive bits.
	 */
	LanteniaCapabilities(int val) {
        this.val = val;
    }
}
