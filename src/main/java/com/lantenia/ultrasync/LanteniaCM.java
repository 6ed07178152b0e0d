/*
 * Declares the connection manager: it registers callbacks, runs discovery, listens for and makes
 * connections by ConnectionType, and looks up connections by int ID. Discovered devices are read
 * by index, with getNumberOfDiscoveredDevices giving the count. A device can also be built from a
 * destination and password with createDiscoveredDevice. Connection progress and device arrival or
 * departure reach the registered LanteniaCMCallbacks.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

public interface LanteniaCM 
{
    void setCallbacks(LanteniaCMCallbacks callbacks) throws UltrasyncException;
    
    int getNextConnectionID();
    
    void cancelConnect(int id); 
    
    boolean connectAsync(DiscoveredDevice device, int id, ConnectionType type) throws UltrasyncException;
    
    boolean listen(ConnectionType type, String address) throws UltrasyncException;
    
    boolean stopListening(ConnectionType type) throws UltrasyncException;
    
    boolean enableDiscovery(short port, String uuid, EnumSet caps, byte[] userData);
    
    boolean stopDiscovery() throws UltrasyncException;
    
    void disconnectAll() throws UltrasyncException;
    
    int getNumberOfDiscoveredDevices();
    
    DiscoveredDevice getDiscoveredDevice(int index) throws UltrasyncException;
    
    boolean enableConnectionType(ConnectionType type);

    DiscoveredDevice createDiscoveredDevice(ConnectionType type,
            String destination, String password) throws UltrasyncException;

    LanteniaConnection getConnection(int connectionId) throws UltrasyncException;

}
