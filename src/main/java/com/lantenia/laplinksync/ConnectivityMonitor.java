/*
 * Reacts to connectivity-change broadcasts by checking whether Wi-Fi is enabled and taking a start
 * or a stop path. On the start path it records the DHCP netmask in a static field that other code
 * can read, creates a partial wake lock and a full Wi-Fi lock if they do not exist yet (without
 * acquiring them), and runs a ConnectivityStartTask given this receiver. On the stop path it
 * zeroes the netmask, releases whichever locks are held and runs a ConnectivityStopTask.
 * acquireLocks and releaseLocks let callers take and drop both locks later, reusing the lock
 * objects kept in this instance.
 */
package com.lantenia.laplinksync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class ConnectivityMonitor extends BroadcastReceiver {
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Static, so one value is shared by every receiver instance; 0 marks Wi-Fi as off, and a
     * missing DhcpInfo leaves the previous value in place.
     */
    public static int netmask = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if(isWifiEnabled(context)){
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dInfo = wm.getDhcpInfo();
                if(dInfo != null){
                    netmask = dInfo.netmask;
                }
                
                // The lock is only created here; acquireLocks is what acquires it, and this null
                // check keeps one lock object per receiver.
                if(wakeLock == null){
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if(pm != null){
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "syncapp");
                    }
                }
                if(wifiLock == null){
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "syncapp");
                }
                ConnectivityStartTask task = new ConnectivityStartTask(this);
                task.execute();
            } else {
            	netmask = 0;
            	// The isHeld checks avoid releasing a lock that was created but never acquired.
            	if(wifiLock != null && wifiLock.isHeld()){
                    wifiLock.release();
                }
                if(wakeLock != null && wakeLock.isHeld()){
                    wakeLock.release();
                }
                ConnectivityStopTask task = new ConnectivityStopTask(this);
                task.execute();
            }
        }
    }

    /**
     * Releases the locks of a connection that has ended, whether or not Wi-Fi is still enabled.
     */
    public void releaseLocks(Context context){
        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
        if(wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();
        }
    }
    
    /**
     * Returns true only for WIFI_STATE_ENABLED, so the enabling, disabling and unknown states and
     * a missing WifiManager all count as off.
     */
    public boolean isWifiEnabled(Context context){
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = false;
        if(wm != null){
            if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
                wifiOn = true;
            } else {
                wifiOn = false;
            }
        }
        
        return wifiOn;
    }
    
    public void acquireLocks(Context context){
        if(wakeLock == null){
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(pm != null){
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "syncapp");
            }
        }
        // Android wake and Wi-Fi locks are reference-counted by default, so acquiring only when
        // not held keeps one acquire matched by the single release in releaseLocks.
        if(wakeLock != null){
            if(!wakeLock.isHeld()){
                wakeLock.acquire();
            }
        }
        
        if(wifiLock == null){
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "syncapp");
        }
        if(wifiLock != null){
            if(!wifiLock.isHeld()){
                wifiLock.acquire();
            }
        }
    }

}
