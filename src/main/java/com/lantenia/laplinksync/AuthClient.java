/*
 * Holds process-wide static state for the sync client: device identity, account id and token, sync
 * options and registration details, each mirrored to SharedPreferences. init must run first. It
 * reads the Android ID, pins two device numbers in the LLsync2 file, builds the cipher for the
 * encrypted LLsync3 registration file and loads the plain settings. Setters update the static
 * field and then commit the matching key. Registration methods read and write through
 * EncryptedPreferences with that shared cipher, and hasCredentials is recomputed whenever the id,
 * the token or open-system mode changes.
 */
package com.lantenia.laplinksync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * Singleton class - holds static values for device name, model, account id and token as well as the registration state.
 * <br>
 * 
 *
 */
public class AuthClient {
	/**
	 * Loaded by init from the LLsync2 keys id and tok, as empty strings when nothing is stored;
	 * null before init runs.
	 */
	public static String accountId = null;
	public static String accountToken = null;
	
	public static String deviceName = "";
	public static String deviceUuid = null;
	public static String deviceModel = "";
	public static boolean useSecure = true;
	public static boolean useAutoPorts = true;
	
	/**
	 * Both start as wall-clock time minus time since boot, roughly the boot instant in
	 * milliseconds; initDeviceIds then pins them to the first values ever stored, so the cipher
	 * input stays the same across restarts.
	 */
	private static long deviceInfo1 = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	/**
	 * init replaces this with the Android ID when that ID parses as hex.
	 */
	private static long deviceInfo2 = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	private static String packageName = null;
	/**
	 * Built once by initDeviceIds and shared by every EncryptedPreferences on LLsync3; it stays
	 * null until init has run.
	 */
	private static AESObfuscator prefsCipher = null;
	// Salt for the preferences cipher
	private static final byte[] encryptionKey= {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	/**
	 * True in open-system mode, or when id and token pass the length test of whichever method last
	 * recomputed it.
	 */
	public static boolean hasCredentials = false;
	public static boolean openSystem = false;
	public static boolean doDeletes = false;
	public static String lastFolder = "";
	public static String regFirstName = null;
	public static String regLastName = null;
	public static String regEmail = null;
	public static String regCode = null;
	/**
	 * Zero means no date is known; the save methods never store zero, so an earlier stored date
	 * survives.
	 */
	public static long regGoodUntilDate = 0;
	public static boolean regSubscribed = false;
	public static boolean regServerContacted = false;
	public static boolean regNeeded = true;
    public static File filesDir = null;
    public static Map infoMap = null;
    private static String skipExtensions = ".exe .jpg .jpeg .jpe .gif .png .gif87 .jpeg24 .zip .z .gz .tz .taz .tgz .lzh .mp3 .dat .mp2 .mpa .ra .rm .rp .asf .avi .qt .tbz2 .tbz .cab .iso .mpg .mpeg .mpeg2 .mp2 .m3u .mpeg3 .mpeg4 .mp4 .m4a .m4p .m4r .m4v .jar";
    public static Map extraMap = null;
	// Singleton instance
	private static final AuthClient instance = new AuthClient();
	// Singleton constructor - do nothing
	private AuthClient() {}
	public static AuthClient getInstance() {
		return instance;
	}

	/**
	 * A read whose result equals the current value (the default passed in) means nothing was
	 * stored, so the current value is written; otherwise the stored value replaces it. This keeps
	 * the first-seen number for as long as the preferences exist.
	 */
	private final void initDeviceIds(Context context) {
	 SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
   	 long sr = sw.getLong("DeviceInfo1", deviceInfo1);
   	 if(deviceInfo1 == sr) {
   		 //Store the value
   		 SharedPreferences.Editor se = sw.edit();
   		 se.putLong("DeviceInfo1", deviceInfo1);
   		 se.commit();
   	 }
   	 else
   		 deviceInfo1 = sr;
   	 sr = sw.getLong("DeviceInfo2", deviceInfo2);
   	 if(deviceInfo2 == sr) {
   		 // Without a parsed Android ID both numbers can hold the same boot time, so
   		 // elapsedRealtime is substituted to make the stored pair differ.
   		 if(deviceInfo2 == deviceInfo1) {
   			 deviceInfo2 = SystemClock.elapsedRealtime();
   		 }
   		 //Store the altered value
   		 SharedPreferences.Editor se = sw.edit();
   		 se.putLong("DeviceInfo2", deviceInfo2);
   		 se.commit();
   	 }
   	 else
   		 deviceInfo2 = sr;

   	 
   	 // The key input is deviceInfo1 XOR deviceInfo2 written in a radix from 7 to 15: the low four
   	 // bits of deviceInfo1, raised to at least 7. For example, low bits of 12 give base 12 and low
   	 // bits of 3 give base 7. Changing either stored number or this formula means existing LLsync3
   	 // values are read with a different key.
   	 if(prefsCipher == null)
   		 prefsCipher = new AESObfuscator(encryptionKey,packageName,Long.toString(deviceInfo1 ^ deviceInfo2, Math.max((int)(deviceInfo1&15), 7)));
	
	}
	/**
	 * The in-memory name changes even when the commit fails; the return value is the commit
	 * result.
	 */
	public static boolean setDeviceName(Context context, String name) {
		deviceName = name;
   	 	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
   	 	SharedPreferences.Editor se = sw.edit();
   	 	se.putString("devicename", name);
   	 	return se.commit();
	}
	
    /**
     * Open mode needs no credentials, so hasCredentials is forced true; otherwise id and token
     * must both be non-empty. The OpenSystem key is committed either way.
     */
    public static boolean setOpenSystem(Context context, boolean newendval) {
        openSystem = newendval;
        if(!openSystem) {
            if (accountId != null && accountId.length() > 0 && accountToken != null && accountToken.length() > 0) {
            	hasCredentials = true;
            } else {
            	hasCredentials = false;
            }
        } else
        	hasCredentials = true;
       	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
        SharedPreferences.Editor se = sw.edit();
        se.putBoolean("OpenSystem", newendval);
        return se.commit();
    }
    
    public static boolean setDoDeletes(Context context, boolean newendval) {
        doDeletes = newendval;
       	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
        SharedPreferences.Editor se = sw.edit();
        se.putBoolean("DoDeletes", newendval);
        return se.commit();
    }

	/**
	 * Setting an id always leaves open mode: setOpenSystem commits OpenSystem=false and already
	 * sees the new id. Only the result of the later commit of id is returned.
	 */
	public static boolean setAccountId(Context context, String newhost) {
        accountId = newhost;
        setOpenSystem(context,false);
       	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
        SharedPreferences.Editor se = sw.edit();
        se.putString("id", newhost);
        if (accountId != null && accountId.length() > 0 && accountToken != null && accountToken.length() > 0) {
        	hasCredentials = true;
        } else {
        	hasCredentials = false;
        }
        return se.commit();
	}
	/**
	 * Same flow as setAccountId, for the tok key.
	 */
	public static boolean setAccountToken(Context context, String newtok) {
		accountToken = newtok;
		setOpenSystem(context,false);
       	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
        SharedPreferences.Editor se = sw.edit();
        se.putString("tok", newtok);
        if (accountId != null && accountId.length() > 0 && accountToken != null && accountToken.length() > 0) {
        	hasCredentials = true;
        } else {
        	hasCredentials = false;
        }
        return se.commit();
	}
	/**
	 * Written through EncryptedPreferences on LLsync3 with the shared cipher, unlike the plain
	 * LLsync2 settings.
	 */
	public static boolean setRegServerContacted(Context context, boolean newstate) {
		SharedPreferences sw12 = context.getSharedPreferences("LLsync3", Context.MODE_PRIVATE);
		EncryptedPreferences nep = new EncryptedPreferences(sw12, prefsCipher);
	    nep.putBoolean("RegServerContacted", newstate);
	    regServerContacted = newstate;
	    return nep.commit();
	}
	/**
	 * A null regCodeIn or a goodUntilDate of 0 leaves the stored code or date as it was. newstate
	 * is stored as RegServerContacted and its negation as LLRegNeeded, so a contacted server means
	 * no registration is needed. Fields are updated before the single commit whose result is
	 * returned.
	 */
	public static boolean saveRegistration(Context context, String firstName, String lastName, String email, String regCodeIn, boolean newstate, long goodUntilDate, boolean subscribed) {
		SharedPreferences sw12 = context.getSharedPreferences("LLsync3", Context.MODE_PRIVATE);
		EncryptedPreferences nep = new EncryptedPreferences(sw12, prefsCipher);
	    nep.putString("RegFirstName", firstName);
	    nep.putString("RegLastName", lastName);
	    nep.putString("RegEmail", email);
	    if(regCodeIn != null) {
	    	nep.putString("RegCode", regCodeIn);
	    	regCode = regCodeIn;
	    }
	    nep.putBoolean("LLRegSubscribed", subscribed);
	    nep.putBoolean("RegServerContacted", newstate);
	    nep.putBoolean("LLRegNeeded", !newstate);
	    if(goodUntilDate!=0) {
	    	nep.putLong("RegGoodUntilDate", goodUntilDate);
	    	regGoodUntilDate = goodUntilDate;
	    }
	    
	    
	    regFirstName = firstName;
	    regLastName = lastName;
	    regEmail = email;
	    regSubscribed = subscribed;
	    regServerContacted = newstate;
	    regNeeded = newstate ? false : true;

	    return nep.commit();
	}
	/**
	 * A date of 0 is ignored, and the commit then writes nothing.
	 */
	public static boolean setRegGoodUntil(Context context, long goodUntilDate) {
		SharedPreferences sw12 = context.getSharedPreferences("LLsync3", Context.MODE_PRIVATE);
		EncryptedPreferences nep = new EncryptedPreferences(sw12, prefsCipher);
	    if(goodUntilDate!=0) {
	    	nep.putLong("RegGoodUntilDate", goodUntilDate);
	    	regGoodUntilDate = goodUntilDate;
	    }

	    return nep.commit();
	}
	/**
	 * Always returns true; missing keys give empty strings, date 0, not subscribed, not contacted,
	 * and registration needed.
	 */
	public static boolean loadRegistration(Context context) {
		boolean ret = true;
		SharedPreferences sw12 = context.getSharedPreferences("LLsync3", Context.MODE_PRIVATE);
		EncryptedPreferences nep = new EncryptedPreferences(sw12, prefsCipher);
		
		
		regFirstName = nep.getString("RegFirstName", "");
		regLastName = nep.getString("RegLastName", "");
		regEmail = nep.getString("RegEmail", "");
		regCode = nep.getString("RegCode", "");
		regGoodUntilDate = nep.getLong("RegGoodUntilDate", 0L);
		regSubscribed = nep.getBoolean("LLRegSubscribed",false);
		regServerContacted = nep.getBoolean("RegServerContacted",false);
		regNeeded = nep.getBoolean("LLRegNeeded", true);
		
		return ret;
	}
	
	/**
	 * Stores id and tok in the prefs file named by sharedPrefsKeyName, so each name keeps its own
	 * pair.
	 */
	public static boolean saveCredentials(Context context, String sharedPrefsKeyName, String account, String token) {
		SharedPreferences sw = context.getSharedPreferences(sharedPrefsKeyName, Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sw.edit();
	    se.putString("id", account);
	    se.putString("tok", token);
	    boolean ret = se.commit();

	    return ret;		
	}
	
	/**
	 * Appends to the caller's buffers, so they should arrive empty. The default ??? marks a
	 * missing id, and a stored ??? counts the same: both buffers are then cleared and false is
	 * returned. host is read from LLsync1 under the key equal to sharedPrefsKeyName, or stays
	 * empty.
	 */
	public static boolean loadCredentials(Context context, String sharedPrefsKeyName, StringBuffer host, StringBuffer account, StringBuffer token) {
		boolean ret = true;
		SharedPreferences sw = context.getSharedPreferences(sharedPrefsKeyName, Context.MODE_PRIVATE);
		account.append(sw.getString("id", "???"));
		token.append(sw.getString("tok", "???"));
		if(account.toString().equals("???")) {
			ret=false;
			account.delete(0,account.length());
			token.delete(0,token.length());
		}
		
       	SharedPreferences sw1 = context.getSharedPreferences("LLsync1", Context.MODE_PRIVATE);
       	host.append(sw1.getString(sharedPrefsKeyName,""));
		
		return ret;
	}
	
	
	

	
	/**
	 * Also caches the brand-and-model string in deviceModel each time it is called.
	 */
	public static String getDeviceModel(){
		deviceModel = Build.BRAND + " " + Build.MODEL;
		return deviceModel;
	}
	/**
	 * The random UUID is wrapped in braces and upper-cased with the configuration locale.
	 */
	private static String generateDeviceUuid(Context context) {
		return "{" + UUID.randomUUID().toString().toUpperCase(context.getResources().getConfiguration().locale) + "}";
	}
	/**
	 * Writes only when the value differs; the return value says whether it changed, not whether
	 * the commit succeeded.
	 */
	public static boolean setAutoPorts(Context context, boolean newVal) {
		boolean changed = false;
	   	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
	   	SharedPreferences.Editor se = sw.edit();
	   	if(newVal != useAutoPorts) {
	   		changed = true;
	   		useAutoPorts = newVal;
	   		se.putBoolean("UseAutoPorts", useAutoPorts);
	   	}
	   	if(changed)
	   		se.commit();
	   	return changed;
	}
	/**
	 * Same change-only write as setAutoPorts, for the UseSecure key.
	 */
	public static boolean setUseSecure(Context context, boolean newVal) {
		boolean changed = false;
	   	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
	   	SharedPreferences.Editor se = sw.edit();
	   	if(newVal != useSecure) {
	   		changed = true;
	   		useSecure = newVal;
	   		se.putBoolean("UseSecure", useSecure);
	   	}
	   	if(changed)
	   		se.commit();
	   	return changed;
	}
	/**
	 * Initialize the static values, try to load them from preferences when possible.
	 * <br>
	 *  
	 * @param context
	 */
	public void init(Context context) {
		
		packageName = context.getPackageName();
    	// Parsed as hex into deviceInfo2; an ID that does not fit a signed long, such as 16 hex
    	// digits starting with 8 or above, throws and keeps the boot-time value.
    	String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	if(ANDROID_ID != null) {
    	 try {
    		 deviceInfo2 = Long.parseLong(ANDROID_ID, 16);
    	 } catch(NumberFormatException nfe) {
    		 
    	 }
    	}

    	// Must come after packageName and the Android ID step, since the cipher built there uses
    	// both.
    	initDeviceIds(context);
    	SharedPreferences sw = context.getSharedPreferences("LLsync2", Context.MODE_PRIVATE);
    	AuthClient.deviceName = sw.getString("devicename", AuthClient.getDeviceModel());
    	// A fresh UUID serves as the default: if it comes back, nothing was stored, so it is saved
    	// and stays fixed afterwards.
    	String x = generateDeviceUuid(context);
    	deviceUuid = sw.getString("deviceuuid",x);
    	if(deviceUuid.equals(x)) {
		 	SharedPreferences.Editor se = sw.edit();
		 	se.putString("deviceuuid", deviceUuid);
		 	se.commit();
    	}
    	AuthClient.openSystem = sw.getBoolean("OpenSystem",false);
    	AuthClient.doDeletes = sw.getBoolean("DoDeletes",false);
    	AuthClient.lastFolder = sw.getString("LastFolder",""); 
        AuthClient.accountId = sw.getString("id", "");
        AuthClient.accountToken = sw.getString("tok", "");
        // Here the id needs at least 4 and the token at least 6 characters, stricter than the
        // non-empty test used by the setters.
        if(AuthClient.openSystem)
        	AuthClient.hasCredentials = true;
        else
        if (accountId != null && accountId.length() >= 4 && accountToken != null && accountToken.length() >= 6) {
        	AuthClient.hasCredentials = true;
        } else {
        	AuthClient.hasCredentials = false;
        }
    	AuthClient.useSecure = sw.getBoolean("UseSecure",true);
    	AuthClient.useAutoPorts = sw.getBoolean("UseAutoPorts",true);

       	filesDir = context.getFilesDir();
	}


}
