/*
 * Callback told whether a registration attempt succeeded. RegistrationBase requires its context to
 * implement it.
 */
package com.lantenia.laplinksync;

public interface RegistrationListener {

        public abstract void registrationReturned(boolean success);
        
}
