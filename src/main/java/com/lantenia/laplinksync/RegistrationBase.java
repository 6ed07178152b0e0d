/*
 * Holds one device's registration state, loaded from AuthClient when the object is built. It sends
 * registration requests as form-encoded HTTP POSTs to one of two server URLs, picked by a mode
 * number. The reply's status sets an integer result code. The reply body is searched for a
 * "Serial: " line, and in one path a "Date: " line, from which the serial number and expiry time
 * are taken. Expiry checks compare expiryMillis with nowMillis, which is captured once in the
 * constructor. saveSettings writes the state back through AuthClient, and subclasses supply the
 * license queries.
 */
package com.lantenia.laplinksync;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class RegistrationBase {

        // Local constants
        protected static long trialOffset = 0;
        /**
         * 31 days is 2,678,400,000 ms. parseExpiryDate multiplies this by a month count, so 12
         * months adds 372 days.
         */
        protected static long monthMillis = 1000L*60*60*24*31;   // (general assumption of 31 days per month)
        
        // State flags
        protected long nowMillis = 0;

        // Persistent state flags
        protected boolean responseReceived = false;            // Website response received (registered or trialed)
        /**
         * Cleared when a register call gets status 200.
         */
        protected boolean registrationPending = false;         // Registration sent to the web server, waiting for response
        protected boolean registered = false;                  // Subscription registered
        /**
         * 0 means no expiry is set, and Long.MAX_VALUE marks a registration that does not expire;
         * isExpired and getDaysRemaining test both values.
         */
        protected long    expiryMillis = 0;                    // Evaluation expiration time in milliseconds

        /**
         * The constructor replaces this default with its productCode argument, and isTrialType
         * reads this field.
         */
        protected int productType = 6;
        /**
         * Holds a string resource id, or 0 after an attempt that set no error. In the shown code,
         * only status 442 sets it.
         */
        protected int errorCode = 0;               // User facing error message resource

        // Android app listener interface to notify of completion    
        protected Context context = null;
        protected RegistrationListener listener = null;

        // Customer information
        public String firstName = null;             
        public String lastName = null;                
        public String email = null;            
        /**
         * Replaced by the serial parsed from a server reply that contains a "Serial: " line.
         */
        public String serialNumber = null;        // Serial number
        /**
         * Sent as LANGUAGE_ID and read from a string resource in the constructor.
         */
        private String languageId = "";
        /**
         * Sent as COUNTRYCODE and taken from the default locale in the constructor.
         */
        private String countryCode = "";

        // Registration sent by register
        private String registrationSerial = null;
        /**
         * Stored by setRegistrationInfo and read by register().
         */
        private int registrationProduct = 0;
        private int registrationMode = 0;

        // Constructor
	public RegistrationBase(Context context, int productCode) {
          // The context is cast to RegistrationListener, so a context that does not implement it
          // throws ClassCastException here.
          listener = (RegistrationListener)context;
          this.context = context;

          productType = productCode;
          
          // Get the current time
          Time now = new Time();
          now.setToNow();
          // nowMillis is not assigned anywhere else in this class, so every expiry and
          // days-remaining check measures against the time this object was built.
          nowMillis = now.toMillis(false);     // convert tm to millis
          
          // Read the storage keys
          AuthClient.loadRegistration(context);
          // These static fields hold stored values only because AuthClient.loadRegistration ran
          // just before them.
          registered = AuthClient.regSubscribed;
          expiryMillis = AuthClient.regGoodUntilDate;

          responseReceived = AuthClient.regServerContacted;
          registrationPending = AuthClient.regNeeded;  

          // User information
          firstName = AuthClient.regFirstName;
          lastName = AuthClient.regLastName;         
          email = AuthClient.regEmail;
          serialNumber = AuthClient.regCode;
          
          // Web site language and country assignment
          languageId = context.getResources().getString(R.string.register_language_id);
          // Both values are sent with every registration form.
          countryCode = getCountryCode(context);
	}

	// Error code accessor
	int getErrorCode() {
          return errorCode;
	}

        /**
         * Return the remaining evaluation period length in days.
         * Returns zero if expired.
         */
        protected int getDaysRemaining(int defaultDays) {
          // Partial days round up. With 1.5 days (129,600,000 ms) left, dividing by 86,400,000
          // gives 1 and the nonzero remainder adds 1, so 2 is returned. When no expiry is set,
          // defaultDays is returned unchanged, and an expired registration gives 0.
          if (!isExpired()) {

            if (expiryMillis != 0) {
              long remain = (expiryMillis - nowMillis);
              defaultDays = (int)(remain / (1000*60*60*24));

              if ((remain % (1000*60*60*24)) > 0) {
                defaultDays += 1;
              }
            }

          } else {
              defaultDays = 0;
          }

          return defaultDays;
        }

        /**
         * Return TRUE if we can register ourselves online for this platform
         */
        public boolean canRegisterOnline() {
          // Both of these checks return false in this class, and subclasses may override them.
          return false;
        }

        public boolean canPurchase() {
          return false;
        }

        /**
         * Return TRUE if this user registration has expired
         */
        public boolean isExpired()
          {
            // Expired only when an expiry is set, nowMillis has reached it and it is not the
            // Long.MAX_VALUE marker. An expiry exactly equal to nowMillis already counts as
            // expired.
            if (expiryMillis != 0) {
              if (nowMillis >= expiryMillis) {
                if (expiryMillis != Long.MAX_VALUE)
                  return true;
              }
            }

            return false;
          }


        /**
         * Select the product id for the given product type
         */
        private String getProductId(int productType, boolean paid) {
          String productId = null;

          // Types 1, 2 and 8 choose between a paid and a trial id by the paid flag. Types 3 to 7
          // ignore that flag, and any other type leaves the id null.
          switch (productType) {
          case 1:
            productId = paid ? context.getString(R.string.register_default_ll_product_id) : context.getString(R.string.register_trial_ll_product_id);
            break;
          case 2:
            productId = paid ? context.getString(R.string.register_default_ll_product_id) : context.getString(R.string.register_trial_ll_product_id);
            break;
          case 3:
            productId = context.getString(R.string.register_pstrial_ll_product_id);
            break;
          case 4:
            productId = context.getString(R.string.register_psdefault_ll_product_id);
            break;
          case 5:
            productId = context.getString(R.string.register_pstrial_ll_product_id);
            break;
          case 6:
            productId = context.getString(R.string.register_amazon_ll_product_id);
            break;
          case 7:
            productId = context.getString(R.string.register_trial_amazon_ll_product_id);
            break;
          case 8:   // Retail registration
            productId = paid ? context.getString(R.string.register_retail_aos_product_id) : context.getString(R.string.register_trial_aos_product_id);
            break;
            }

          return productId;
        }


        /**
         * Send user credentials to the registration site and save
         * the serial number it returns.
         */
        public int registerWithMode(String serial, int useProduct, int mode) {
          int returnVal = 0;

          // Mode 1 goes to registerAos, and mode 0 or any other value goes to registerLl. The
          // chosen method's result code is returned unchanged.
          switch (mode) {
          case 0:
            returnVal = registerLl(serial, useProduct);
            break;
          case 1:
            returnVal = registerAos(serial, useProduct);
            break;
          default:
            returnVal = registerLl(serial, useProduct);
            break;
        }
         
        return returnVal;
      }



        /**
         * Send user credentials to the AOS registration site and parse result.
         */
          private int registerAos(String serial, int product) {
          // Result codes: 1 when no usable answer is obtained, 2 after status 200, 3 when the
          // reply serial is accepted and 4 on status 442.
          int returnVal = 1;
          errorCode = 0;
           
          // A non-empty serial makes this a REGISTERSERIALNUMBER request carrying that serial.
          // Otherwise a PURCHASE request is sent with an empty serial.
          boolean paidUp = serial != null && serial.length() > 0;
          String productId = null;
          String vendorId = null;
          productId = getProductId(product, paidUp);
          vendorId = getVendorId(product, paidUp);


          // Set up the HTTP post request using parameters
          HttpClient client = new DefaultHttpClient();
          HttpPost post = new HttpPost(context.getString(R.string.register_url_aos));
        
          // Add your data
          List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
          nameValuePairs.add(new BasicNameValuePair("PURCHASE_ID", "0"));
          nameValuePairs.add(new BasicNameValuePair("RUNNING_NO", "1"));
          // Today's date from the device clock, in month/day/year form.
          nameValuePairs.add(new BasicNameValuePair("PURCHASE_DATE", (String)DateFormat.format("MM/dd/yyyy", new Date())));
          nameValuePairs.add(new BasicNameValuePair("PRODUCT_ID", productId));
          nameValuePairs.add(new BasicNameValuePair("VENDORSERIALNUMBER", !paidUp ? "" : serial));
          nameValuePairs.add(new BasicNameValuePair("VENDORUSERID", email));
          nameValuePairs.add(new BasicNameValuePair("QUANTITY", "1"));
          nameValuePairs.add(new BasicNameValuePair("REG_NAME", ""));
          nameValuePairs.add(new BasicNameValuePair("VENDORID", vendorId));
          nameValuePairs.add(new BasicNameValuePair("FIRSTNAME", firstName));
          nameValuePairs.add(new BasicNameValuePair("LASTNAME", lastName));     
          nameValuePairs.add(new BasicNameValuePair("COMPANY", ""));
          nameValuePairs.add(new BasicNameValuePair("EMAIL", email));
          nameValuePairs.add(new BasicNameValuePair("PHONE", ""));
          nameValuePairs.add(new BasicNameValuePair("FAX", ""));
          nameValuePairs.add(new BasicNameValuePair("STREET", ""));
          nameValuePairs.add(new BasicNameValuePair("ADDRESS2", ""));
          nameValuePairs.add(new BasicNameValuePair("ADDITIONAL2", ""));
          nameValuePairs.add(new BasicNameValuePair("CITY", ""));
          nameValuePairs.add(new BasicNameValuePair("ZIP", ""));
          nameValuePairs.add(new BasicNameValuePair("STATECODE", ""));
          nameValuePairs.add(new BasicNameValuePair("COUNTRYCODE", this.countryCode));
          nameValuePairs.add(new BasicNameValuePair("LANGUAGE_ID", this.languageId));
          nameValuePairs.add(new BasicNameValuePair("VENDORCOMMAND", paidUp ? "REGISTERSERIALNUMBER" : "PURCHASE"));
          post.setHeader("Content-type", "application/x-www-form-urlencoded");
        
          // Encode and send POST request
          UrlEncodedFormEntity encodeEnt = null;
          try {
              encodeEnt = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            // Should never happen
          }
          post.setEntity(encodeEnt);
          try {
              HttpResponse response;
              try {
                // Blocks until the server answers. A ClientProtocolException returns 1 here, and
                // any other IOException reaches the outer catch, which also returns 1.
                response = client.execute(post);
              
                // Look for server response status code
                int status = response.getStatusLine().getStatusCode();
                // Any HTTP reply, whatever its status, counts as contact with the server.
                responseReceived = true;

                switch (status) {
                     case 200:
                       returnVal = 2;
                       registrationPending = false;
                       break;

                     // Status 442 records an error message and returns 4, while any status other
                     // than 200 or 442 returns 1 without reading the body.
                     case 442:
                     errorCode = R.string.error_register_used_serialnumber;
                     return 4;
                     
                     default:
                     return 1;
                }

              } catch (ClientProtocolException e) {
                return returnVal;
              }

              try {
                HttpEntity entity = response.getEntity();
                String responseBody;
                if (entity != null) {
                  responseBody = EntityUtils.toString(entity);

                  if (responseBody != null) {
                    String parseToken = null;
                    int startPos = 0;
                    int endPos = 0;
                    int responseLength = responseBody.length();

                    // Pull out the serial string
                    String tokenName = "Serial: ";
                    // The serial runs from just after "Serial: " to the first CR or LF, or to the
                    // end of the body. For example, "Serial: XY-1\r\nDate: ..." yields "XY-1".
                    if ((startPos = responseBody.indexOf(tokenName)) != -1) {
                      startPos = startPos + tokenName.length();
                      for (endPos = startPos; endPos<responseLength; ++endPos) {
                        if (responseBody.charAt(endPos) == '\n' || responseBody.charAt(endPos) == '\r')
                          break;
                      }

                      serialNumber = responseBody.substring(startPos, endPos);

                      // Pull out the date of the registration
                      tokenName = "Date: ";
                      // The "Date: " line is cut out the same way. Without it, parseToken stays
                      // null and parseExpiryDate keeps the earlier or default expiry.
                      if ((startPos = responseBody.indexOf(tokenName)) != -1) {
                        startPos = startPos + tokenName.length();
                        for (endPos=startPos; endPos<responseLength; ++endPos) {
                          if (responseBody.charAt(endPos) == '\n' || responseBody.charAt(endPos) == '\r')
                            break;
                        }

                        parseToken = responseBody.substring(startPos, endPos);
                      }

                      // Set expiration data based on serial number
                      if (serialNumber != null && serialNumber.length() > 0 && paidUp) {
                        if (!isInvalidSerial(serialNumber)) {
                          if (isNotDemoSerial(serialNumber)) {
                            registered = true;
                            returnVal = 3;
                            expiryMillis = parseExpiryDate(serialNumber, parseToken);
                          }
                          else {
                            returnVal = 3;
                            expiryMillis = Long.MAX_VALUE;
                          }
                        }
                      }
                    }
                  }
                }
              } catch (ClientProtocolException e) {
                
              }
          } catch (IOException e) {
            
          }

          return returnVal;
        }
         


        /**
         * Send user credentials to web site and parse result.
         */
        private int registerLl(String serial, int product) {
          // Sends the same form as registerAos to a different URL; only the handling of the reply
          // differs.
          int returnVal = 1;
          errorCode = 0;
           
          boolean paidUp = serial != null && serial.length() > 0;
          String productId = null;
          String vendorId = null;
          productId = getProductId(product, paidUp);
          vendorId = getVendorId(product, paidUp);


          // Set up the HTTP post request using parameters
          HttpClient client = new DefaultHttpClient();
          HttpPost post = new HttpPost(context.getString(R.string.register_url_ll));
        
          // Add your data
          List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
          nameValuePairs.add(new BasicNameValuePair("PURCHASE_ID", "0"));
          nameValuePairs.add(new BasicNameValuePair("RUNNING_NO", "1"));
          nameValuePairs.add(new BasicNameValuePair("PURCHASE_DATE", (String)DateFormat.format("MM/dd/yyyy", new Date())));
          nameValuePairs.add(new BasicNameValuePair("PRODUCT_ID", productId));
          nameValuePairs.add(new BasicNameValuePair("VENDORSERIALNUMBER", !paidUp ? "" : serial));
          nameValuePairs.add(new BasicNameValuePair("VENDORUSERID", email));
          nameValuePairs.add(new BasicNameValuePair("QUANTITY", "1"));
          nameValuePairs.add(new BasicNameValuePair("REG_NAME", ""));
          nameValuePairs.add(new BasicNameValuePair("VENDORID", vendorId));
          nameValuePairs.add(new BasicNameValuePair("FIRSTNAME", firstName));
          nameValuePairs.add(new BasicNameValuePair("LASTNAME", lastName));
          nameValuePairs.add(new BasicNameValuePair("COMPANY", ""));
          nameValuePairs.add(new BasicNameValuePair("EMAIL", email));
          nameValuePairs.add(new BasicNameValuePair("PHONE", ""));
          nameValuePairs.add(new BasicNameValuePair("FAX", ""));
          nameValuePairs.add(new BasicNameValuePair("STREET", ""));
          nameValuePairs.add(new BasicNameValuePair("ADDRESS2", ""));
          nameValuePairs.add(new BasicNameValuePair("ADDITIONAL2", ""));
          nameValuePairs.add(new BasicNameValuePair("CITY", ""));
          nameValuePairs.add(new BasicNameValuePair("ZIP", ""));
          nameValuePairs.add(new BasicNameValuePair("STATECODE", ""));
          nameValuePairs.add(new BasicNameValuePair("COUNTRYCODE", this.countryCode));
          nameValuePairs.add(new BasicNameValuePair("LANGUAGE_ID", this.languageId));
          nameValuePairs.add(new BasicNameValuePair("VENDORCOMMAND", paidUp ? "REGISTERSERIALNUMBER" : "PURCHASE"));
          post.setHeader("Content-type", "application/x-www-form-urlencoded");
        
          // Encode and send POST request
          UrlEncodedFormEntity encodeEnt = null;
          try {
              encodeEnt = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            // Should never happen
          }
          post.setEntity(encodeEnt);
          try {
              // Any exception from here on is swallowed. The result stays 1, or 2 if status 200
              // had already been seen.
              HttpResponse response = client.execute(post);
              
              // Look for server response status code
              int status = response.getStatusLine().getStatusCode();
              responseReceived = true;

              switch (status) {
                      case 200:
                          returnVal = 2;
                          registrationPending = false;
                          break;

                      case 442:
                      errorCode = R.string.error_register_used_serialnumber;
                      return 4;
                     
                  default:
                          return 1;
              }

              HttpEntity entity = response.getEntity();
              String responseBody;
              if (entity != null) {
                responseBody = EntityUtils.toString(entity);
                 
                if (responseBody != null) {
                  int startPos = 0;
                  int endPos = 0;
                  int responseLength = responseBody.length();

                  // Pull out the serial string
                  String tokenName = "Serial: ";
                  if ((startPos = responseBody.indexOf(tokenName)) != -1) {
                    startPos = startPos + tokenName.length();
                    for (endPos = startPos; endPos<responseLength; ++endPos) {
                      if (responseBody.charAt(endPos) == '\n' || responseBody.charAt(endPos) == '\r')
                        break;
                    }

                    serialNumber = responseBody.substring(startPos, endPos);

                    // The result becomes 3 with a non-expiring expiryMillis when a serial was sent
                    // and the reply serial is not "-INVALID". Otherwise only a trial type still
                    // gets 3, and other types return 2. isTrialType reads the productType field,
                    // not the product argument, and registered is not set on this path.
                    if (serialNumber != null && serialNumber.length() > 0) {
                      if (!paidUp || isInvalidSerial(serialNumber)) {
                        if (!isTrialType())
                          return returnVal;
                      }

                      returnVal = 3;
                      expiryMillis = Long.MAX_VALUE;
                    }
                  }
                }
              }
          } catch (ClientProtocolException e) {
              
          } catch (IOException e) {
              
          }

          return returnVal;
        }
         
        
        /**
         * Select the vendor id for the given product type
         */
        private String getVendorId(int productType, boolean paid) {
          String returnVal = null;

          // Types 1 to 7 share one vendor string, type 8 chooses by the paid flag, and any other
          // type gives null.
          switch (productType) {
          case 1:
            returnVal = context.getString(R.string.register_vendor);
            break;
          case 2:
            returnVal = context.getString(R.string.register_vendor);
            break;
          case 3:
            returnVal = context.getString(R.string.register_vendor);
            break;
          case 4:
            returnVal = context.getString(R.string.register_vendor);
            break;
          case 5:
            returnVal = context.getString(R.string.register_vendor);
            break;
          case 6:
            returnVal = context.getString(R.string.register_vendor);
            break;
          case 7:
            returnVal = context.getString(R.string.register_vendor);
            break;
          case 8:   // Retail registration (AOS only)
            returnVal = paid ? context.getString(R.string.register_retail_aos_vendor_id) : context.getString(R.string.register_trial_aos_vendor_id);
            break;
            }

          return returnVal;
        }
         
        
        /**
         * Compute the expiry time from the month count in the serial's last three digits
         * and the registration date.
         */
        private long parseExpiryDate(String serial, String expiryDateString) {
          long expiryMillis = 0;

          // Starts from the current expiry, falling back to nowMillis + trialOffset when that is
          // 0.
          expiryMillis = this.expiryMillis;

          // Default to the current time plus the trial offset if no expiry is set
          if (expiryMillis == 0) {
            expiryMillis = nowMillis + trialOffset;
          }

          // Add the specified number of months to the registration date
          if (serial != null && serial.length() >= 3 && expiryDateString != null && expiryDateString.length() > 0) {
            // The last three characters are read as a month count. For example, a serial ending
            // "-012" gives 12, which adds 12 × 31 = 372 days to the reply date. Non-digit
            // characters make Long.parseLong throw NumberFormatException, which is not caught
            // here.
            long offsetMillis = Long.parseLong(serial.substring(serial.length() - 3));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long baseline = 0;

            try {
              // The date is parsed in the device's default time zone. If parsing fails, baseline
              // stays 0 and the months are counted from the epoch.
              baseline = format.parse(expiryDateString).getTime();
            } catch (ParseException e) {
            }

            // Produce the expiration date
            expiryMillis = baseline + (offsetMillis * monthMillis);
          }

          return expiryMillis;
        }

        
        /**
         * Return TRUE for product types 2 and 3
         */
        private boolean isTrialType() {
          return (productType == 3) || (productType == 2);
        }
         

        /**
         * Return TRUE if serial number is invalid
         */
        public boolean isInvalidSerial(String serialNumber) {
          // Null, empty and all-whitespace serials count as invalid. Any other serial is invalid
          // only when, after trimming, it ends with "-INVALID".
          boolean invalid = true;
          String currentInvalidMarker = "-INVALID";
          
          if (serialNumber != null && serialNumber.length() > 0) {
            serialNumber = serialNumber.trim();

            if (serialNumber != null && serialNumber.length() > 0 && !serialNumber.endsWith(currentInvalidMarker)) {
              invalid = false;
            }
          }

          return invalid;
        }

        /**
         * Returns false only for a serial that ends with "-000" after trimming, and null or empty
         * serials return true.
         */
        public boolean isNotDemoSerial(String serialNumber) {
          boolean validSerial = true;
          String repeatedInvalidMarker = "-000";
          
          if (serialNumber != null && serialNumber.length() > 0) {
            serialNumber = serialNumber.trim();

            if (serialNumber != null && serialNumber.length() > 0 && serialNumber.endsWith(repeatedInvalidMarker)) {
              validSerial = false;
            }
          }

          return validSerial;
        }
         

        /**
         * Return the country code of the default locale
         */
        private static String getCountryCode(Context context) {
          // Takes the default locale's region in upper case. JA and ZH are mapped to JP and CN,
          // and an empty region stays empty.
          String country = Locale.getDefault().getCountry().toUpperCase();

          // Map specific country codes
          if (country.equals("JA")) {
            country = "JP";
          }
          else if (country.equals("ZH")) {
            country = "CN";
          }

          return country;
        }

        
        /**
         * Let the application set the user information
         */
        public void setUserInfo(String firstName, String lastName, String email, String serialNumber) {
          this.firstName = firstName;
          this.lastName = lastName;
          this.email = email;

          // A null serial keeps the stored one, but null names or a null email overwrite the
          // stored values.
          if (serialNumber != null)
            this.serialNumber = serialNumber;
        }

        
        /**
         * Let the application set the serial, product and mode that register sends
         */
        public void setRegistrationInfo(String serial, int product, int mode) {
          // register() reads these fields. If this was never called, it sends a null serial with
          // product 0 and mode 0, which reaches registerLl with null product and vendor ids.
          registrationSerial = serial;
          registrationProduct = product;
          registrationMode = mode;
        }

        
        /**
         * Send the stored registration to the web site and save the result
         */
        public void register(Context context) {
          // The result code is discarded, and only the state fields set by the attempt are saved.
          // registrationPending is not part of the saved state.
          registerWithMode(registrationSerial, registrationProduct, registrationMode);
          saveSettings(context);
        }

        
        /**
         * Let the application reset its server contact state
         */
        public void clearSettings(Context context) {
          // Clears only the stored server-contacted flag; the in-memory responseReceived keeps its
          // value.
          AuthClient.setRegServerContacted(context, false);
        }
         

        /**
         * Let the application save its settings
         */
        public void saveSettings(Context context) {
          // An unset expiry is given a concrete end of nowMillis + trialOffset before it is
          // stored.
          if (this.expiryMillis == 0)
            expiryMillis = nowMillis + trialOffset;

          AuthClient.saveRegistration(context, firstName, lastName, email, serialNumber, responseReceived, expiryMillis, registered);
        }

        /**
         * Return TRUE if serial number is in the correct form
         */
        public static boolean isValidSerial(String serialNumber) {
          // Requires exactly 18 characters: A or a, two letters, four digits, a dash, six word
          // characters, a dash and three digits (1+2+4+1+6+1+3 = 18). A null serial throws
          // NullPointerException here.
          if (serialNumber.length() == 18) {
            return serialNumber.matches("[aA][a-zA-Z]{2}\\d{4}-\\w{6}-\\d{3}");
          }
          
          return false;
        }


        /**
         * Utility to convert a serial code to a W-prefixed serial code (returns empty string if not a serial);
         */
        public static String toWSerial(String serial) {
          // Only the leading A or a is replaced, so a valid "Abc..." becomes "Wbc...".
          return serial != null && isValidSerial(serial) ? serial.replaceAll("^[aA]", "W") : "";
        }
        

        /**
         * Utility to convert a serial code to an M-prefixed serial code (returns empty string if not a serial);
         */
        public static String toMSerial(String serial) {
          // Same check as toWSerial, but the leading A or a becomes M.
          return serial != null && isValidSerial(serial) ? serial.replaceAll("^[aA]", "M") : "";
        }

	/**
	 * License queries left to subclasses; nothing in this class calls them.
	 */
	abstract void refreshLicense(); 
	abstract boolean isActivated();
	abstract int getLicenseType(); 
        abstract boolean isLicensed();
        abstract int setDaysLeft(int i);
        
}
