/*
 * Backs a DiscoveredDevice with a native device handle, and each getter forwards that handle to
 * the native method of the same name. The capabilities and the connection type are converted from
 * native ints on the first call and then cached in fields. release deletes the native object and
 * zeroes the handle. After that, getImpl throws and finalize does nothing.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

import com.lantenia.ultrasync.UltrasyncException.UltrasyncExceptionType;

class DiscoveredDeviceImpl implements DiscoveredDevice, Comparable {

    //
    // Returns implementation of this object
    //
    long getImpl() throws UltrasyncException {
        // Throws InvalidObject once release has zeroed the handle, so a caller gets an exception
        // instead of a 0 handle.
        if (m_pDeviceImpl == 0) {
            throw new UltrasyncException(UltrasyncExceptionType.InvalidObject);
        }
        return m_pDeviceImpl;
    }

    DiscoveredDeviceImpl(long pDeviceImpl) {
        m_pDeviceImpl = pDeviceImpl;

        m_capabilities = null;
        m_type = null;
    }

    public void release() {
        if (m_pDeviceImpl != 0) {
            delete(m_pDeviceImpl);
            m_pDeviceImpl = 0;
        }
    }

    /**
     * Raw Comparable entry point; an argument that is not a DiscoveredDevice throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        return compareTo((DiscoveredDevice) o);
    }

    /**
     * Compares names ignoring case. If either getName throws UltrasyncException, the result stays
     * 0 and the two devices compare as equal.
     */
    public int compareTo(DiscoveredDevice s) {
        int result = 0;
        try {
            result = getName().compareToIgnoreCase(s.getName());
        } catch (UltrasyncException e) {
        }
        return result;
    }

    public String getName() {
        return getName(m_pDeviceImpl);
    }

    public String getUniqueID() {
        return getUniqueID(m_pDeviceImpl);
    }

    public short getPort() {
        return getPort(m_pDeviceImpl);
    }

    public String getIPAddress() {
        return getIPAddress(m_pDeviceImpl);
    }

    /**
     * Converts the native bit mask on the first call only. Later calls return the same set object,
     * so a change a caller makes to it is seen by later callers.
     */
    public EnumSet getCapabilities() {
        if (m_capabilities == null) {
            m_capabilities = EnumHelpers.intToCapabilitiesSet(getCapabilities(m_pDeviceImpl));
        }
        return m_capabilities;
    }

    public String getSTCDeviceName() {
        return getSTCDeviceName(m_pDeviceImpl);
    }

    /**
     * Cached after the first call; an unmatched native code becomes UnknownConnectionType.
     */
    public ConnectionType getType() {
        if (m_type == null) {
            m_type = EnumHelpers.intToConnectionType(getConnectionType(m_pDeviceImpl));
        }
        return m_type;
    }

    public String getAddress() {
        return getAddress(m_pDeviceImpl);
    }

    public short getTCPPort() {
        return getTCPPort(m_pDeviceImpl);
    }

    public short getSSLPort() {
        return getSSLPort(m_pDeviceImpl);
    }

    public byte[] getUserData() {
        return getUserData(m_pDeviceImpl);
    }

    public String getAvatarFilePath() {
        return getAvatarFilePath(m_pDeviceImpl);
    }

    /**
     * Deletes the native object only when release was never called.
     */
    protected void finalize() {
        if (m_pDeviceImpl != 0) {
            delete(m_pDeviceImpl);
        }
    }

    private native String getName(long pDeviceImpl);

    private native String getUniqueID(long pDeviceImpl);

    private native short getPort(long pDeviceImpl);

    private native String getIPAddress(long pDeviceImpl);

    private native int getCapabilities(long pDeviceImpl);

    private native String getSTCDeviceName(long pDeviceImpl);

    private native int getConnectionType(long pDeviceImpl);

    private native String getAddress(long pDeviceImpl);

    private native short getTCPPort(long pDeviceImpl);

    private native short getSSLPort(long pDeviceImpl);

    private native byte[] getUserData(long pDeviceImpl);

    private native String getAvatarFilePath(long pDeviceImpl);

    private native void delete(long pListImpl);

    private long m_pDeviceImpl = 0;
    private ConnectionType m_type = null;
    private EnumSet m_capabilities = null;

}
