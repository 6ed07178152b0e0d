/*
 * Adapts callbacks from native code to a LanteniaCMCallbacks object, converting the raw progress
 * code with ConnectProgress.fromInt. Every event is dropped when the callbackee is null.
 */
package com.lantenia.ultrasync;

class LanteniaCMCallbacksImpl 
{
    private LanteniaCMCallbacks m_callbackee = null;
    
    LanteniaCMCallbacksImpl(LanteniaCMCallbacks callbackee)
    {
        m_callbackee = callbackee;
    }
    
    @SuppressWarnings("unused") //called by native code
    public void ProgressReport(int connectionId, int progressValue)
    {
        // An unknown progress code, such as 42, reaches the callbackee as Disconnected.
        if (m_callbackee != null)
            m_callbackee.ProgressReport(connectionId, ConnectProgress.fromInt(progressValue));
    }
    
    @SuppressWarnings("unused") //called by native code
    public void DeviceArrived(String uniqueId)
    {
        if (m_callbackee != null)
            m_callbackee.DeviceArrived(uniqueId);
    }
    
    @SuppressWarnings("unused") //called by native code
    public void DeviceDeparted(String uniqueId)
    {
        if (m_callbackee != null)
            m_callbackee.DeviceDeparted(uniqueId);
    }
}
