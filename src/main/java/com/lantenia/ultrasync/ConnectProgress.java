/*
 * Lists the connection progress stages that native callbacks report, each with an int code and the
 * text that toString returns. fromInt scans every constant for the code and falls back to
 * Disconnected when none matches, so an unknown code such as 42 reads as Disconnected.
 */
package com.lantenia.ultrasync;

import java.util.EnumSet;

public enum ConnectProgress 
{
  ResolvingAddress (0, "ResolvingAddress"),
  AddressResolved  (1, "AddressResolved"  ),
  Connecting       (2, "Connecting"       ),
  ConnectCancelled (3, "ConnectCancelled" ),
  ConnectComplete  (4, "ConnectComplete"  ),
  ConnectFailed    (5, "ConnectFailed"    ),
  Authenticating   (6, "Authenticating"   ),
  Authenticated    (7, "Authenticated"    ),
  AuthenticationFailed(8, "AuthenticationFailed"),
  Disconnected(9, "Disconnected");
	
  private int    val;
  private String desc;
  
  int asInt() { return val; }
  
  public String toString() { return desc; }
  
  ConnectProgress(int val, String s) 
  {
	  this.val = val; desc=s;
  }
  
  public static ConnectProgress fromInt(int value)
  {
      for (ConnectProgress type : EnumSet.allOf(ConnectProgress.class))
      {
          if (value == type.val)
          {
              return type;
          }
      }
      return Disconnected;
  }
};
