/*
 * Receives connection progress per connection ID, and device arrival and departure by unique ID.
 */
package com.lantenia.ultrasync;

public interface LanteniaCMCallbacks 
{
    void ProgressReport(int connectionId, ConnectProgress location);
    void DeviceArrived(String uniqueId);
    void DeviceDeparted(String uniqueId);
}
