/*
 * Describes a device found by discovery or built from a destination, exposing its name, IDs,
 * address, ports, capabilities, connection type and user data. It extends Comparable, and the
 * implementing class orders devices by name. release frees the native side.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

public interface DiscoveredDevice  extends Comparable
{
    public void release();

    public String 	getName() throws UltrasyncException;
    public String 	getUniqueID() throws UltrasyncException;
    public short 	getPort();
    public String 	getIPAddress();
    public EnumSet	getCapabilities();
    public String 	getSTCDeviceName();
    public ConnectionType getType();
    public String 	getAddress();
    public short 	getTCPPort() throws UltrasyncException;
    public short 	getSSLPort() throws UltrasyncException;
    public byte[] 	getUserData() throws UltrasyncException;
    public String 	getAvatarFilePath();
}
